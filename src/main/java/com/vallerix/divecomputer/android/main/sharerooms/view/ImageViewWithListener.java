/*
 * Wraps ImageView so that one listener hears about every image or background change made through
 * the five overridden setters. Each setter first lets ImageView apply the change, then calls the
 * listener with this view and a flag, then writes a debug log line. The flag is true only for
 * setImageBitmap. The listener is a single public field, so setting a new one replaces the old
 * one.
 */
package com.vallerix.divecomputer.android.main.sharerooms.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

/**
 * 이미지나 배경이 설정될때마다 리스너로 알려주는 ImageView.
 */
public class ImageViewWithListener extends ImageView {
    protected ImageViewWithListener() {
        super(null);
    }

    public ImageViewWithListener(Context context) {
        super(context);
    }

    public ImageViewWithListener(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Receives the view that changed, and is called only after the new image or background is
     * already applied.
     */
    public static interface OnImageChangeListiner{
        /**
         * @param bitmapSet bitmap이 설정된 경우에는 true, 나머지경우에는 false.
         */
        void onImageChanged(ImageView imageWrapper,boolean bitmapSet);
    }

    public void setImageChangeListiner(OnImageChangeListiner listiner){
        this.imageChangeListener=listiner;
    }

    /**
     * Null means no listener, and every setter checks for it before calling.
     */
    public OnImageChangeListiner imageChangeListener = null;

    @Override
    public void setImageBitmap(Bitmap bm){
        // Calling super first means the listener already sees the new bitmap when it runs.
        super.setImageBitmap(bm);
        if(imageChangeListener!=null)
            imageChangeListener.onImageChanged(this,true);
        Log.d("ImageViewWithListener","setImageBitmap");
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        if(imageChangeListener!=null)
            imageChangeListener.onImageChanged(this,false);
        Log.d("ImageViewWithListener","setImageDrawable");
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        if(imageChangeListener!=null)
            imageChangeListener.onImageChanged(this,false);
        Log.d("ImageViewWithListener","setImageResource");
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        super.setBackgroundDrawable(drawable);
        if(imageChangeListener!=null)
            imageChangeListener.onImageChanged(this,false);
        Log.d("ImageViewWithListener","setBackgroundDrawable");
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
        if(imageChangeListener!=null)
            imageChangeListener.onImageChanged(this,false);
        Log.d("ImageViewWithListener","setBackgroundResource");
    }
}
