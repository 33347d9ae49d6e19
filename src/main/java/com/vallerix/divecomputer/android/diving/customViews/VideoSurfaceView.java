/*
 * Provides a surface for the camera preview. On each surface change it sets an RGBA_8888
 * push-buffer format and hands the new size to the session's camera manager. It registers itself
 * as the callback of its own holder.
 */
package com.vallerix.divecomputer.android.diving.customViews;

import app.session.SessionHolder;

import android.content.Context;

import com.vallerix.divecomputer.android.diving.SharedDivingSession;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        getHolder().addCallback(this);
    }

    public void ensureSession ( ){
        SessionHolder.getDivingSession();
    }

    @Override
    public void surfaceChanged (SurfaceHolder holder, int format, int width, int height)
    {
        Log.d("VideoSurfaceView", "SurfaceChanged");
        holder.setFormat(PixelFormat.RGBA_8888);
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Passes mode 2, so the camera switches only when the session's view mode is 2.
        showOnCamera(SessionHolder.getDivingSession(), 2, width, height);
    }

    /**
     * The surface's size is the camera's view size; the camera's preview of the session's mode
     * goes on the surface of that mode once its size is known.
     */
    static void showOnCamera(SharedDivingSession session, int mode, int width, int height) {
        // With no session or camera manager there is nothing to size, and the call returns.
        if (session == null || session.getCameraManager() == null) return;
        session.getCameraManager().setViewWidth(width);
        session.getCameraManager().setViewHeight(height);
        // The size is stored whatever the mode, but the preview switches only for the matching
        // mode.
        if (session.getViewMode() == mode) session.getCameraManager().switchMode(mode);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        Log.d("VideoSurfaceView", "SurfaceCreated");
        holder.setFormat(PixelFormat.RGBA_8888);
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        Log.d("VideoSurfaceView", "SurfaceDestroyed");
    }
};
