/*
 * Provides a camera preview surface. It registers itself for its own surface callbacks and sets
 * each surface to RGBA_8888 push buffers. On every size change it passes the diving session and
 * the new dimensions to VideoSurfaceView.showOnCamera.
 */
package com.vallerix.divecomputer.android.diving.customViews;

import app.session.SessionHolder;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface view for use with camera
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        // Without this registration none of the surface callbacks below run, so showOnCamera is
        // never reached.
        getHolder().addCallback(this);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("CameraSurfaceView", "SurfaceChanged");

        holder.setFormat(PixelFormat.RGBA_8888);
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // SurfaceHolder calls this after surfaceCreated and again on each resize, so showOnCamera
        // receives the current width and height each time.
        VideoSurfaceView.showOnCamera(SessionHolder.getDivingSession(), 1, width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("CameraSurfaceView", "SurfaceCreated");

        holder.setFormat(PixelFormat.RGBA_8888);
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("CameraSurfaceView", "SurfaceDestroyed");
    }

    public void pause() {
    }

}
