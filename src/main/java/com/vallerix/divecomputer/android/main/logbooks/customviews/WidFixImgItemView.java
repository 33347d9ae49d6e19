/*
 * Keeps an ImageView's height tied to its width through aspectRatio, a height-to-width factor.
 * setImageBitmap and setRatioFromBitmap take the factor from the bitmap's pixel size. A null
 * bitmap, setImageResource and setBackgroundResource reset it to 0.6667, and setAspectRatio stores
 * any value. onMeasure, setAspectRatio and setRatioFromBitmap then set the layout params to the
 * current width and to the factor times that width, and request another layout. None of them
 * resize until the view has a non-zero width.
 */
package com.vallerix.divecomputer.android.main.logbooks.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

public class WidFixImgItemView extends ImageView {
    /**
     * Height divided by width; while it is 0, its initial value, onMeasure leaves the size alone.
     */
    public float aspectRatio;

    public WidFixImgItemView(Context context) {
        super(context);
    }

    public WidFixImgItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WidFixImgItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // This compares the measured sizes in pixels;
        // the tolerance of 5 stops a relayout loop once the size is close.
        if(aspectRatio != 0 && getWidth() != 0 && Math.abs(getMeasuredHeight() - aspectRatio * (float)getMeasuredWidth()) > 5){
            // The width stays the current laid-out width and only the height is derived, e.g.
            // width 300 with ratio 0.6667 gives (int)200.01 = 200; requestLayout makes the new
            // params apply on the next pass, where the 5 px check then passes.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = getWidth();
            params.height = (int)(aspectRatio * getWidth());
            requestLayout();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);

    }


    @Override
    public void setBackgroundResource(@DrawableRes int resid) {
        super.setBackgroundResource(resid);
        // Any background resource resets the ratio to the default, replacing one taken from a
        // bitmap.
        aspectRatio = 0.6667f;
        Log.d("ImageViewWithListener", "setBackgroundResource");
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Null falls back to the default ratio; a bitmap with zero width keeps the previous ratio
        // instead of dividing by zero.
        if(bm == null){
            if(aspectRatio != 0.6667f){
                aspectRatio = 0.6667f;
            }
        }else{
            if(bm.getWidth() == 0){
                Log.d("ImageViewWithListener", "\uc4af!!!!!");
            } else
                aspectRatio = (float)bm.getHeight() / (float)bm.getWidth();
        }
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        aspectRatio = 0.6667f;
    }

    /**
     * Applies the ratio at once with no tolerance check; before the first layout (width 0) only
     * the field is stored, and onMeasure applies it once the view has a width.
     */
    public void setAspectRatio(float ratio){
        aspectRatio = ratio;
        ViewGroup.LayoutParams params = getLayoutParams();
        if(getWidth() != 0) {
            params.width = getWidth();
            params.height = (int)(ratio * (float)getWidth());
            requestLayout();
        }
    }
    /**
     * Sets only the ratio, not the image, then compares the laid-out height rather than the
     * measured one and corrects it only when it is more than 5 px off, so repeated calls with the
     * same bitmap cause no extra layout.
     */
    public void setRatioFromBitmap(Bitmap bmp){
        if(bmp == null){
            aspectRatio = 0.6667f;
        }else{
            aspectRatio = (float)bmp.getHeight() / (float)bmp.getWidth();
        }
        if(aspectRatio != 0 && getWidth() != 0 && Math.abs(getHeight() - aspectRatio * (float)getWidth()) > 5){
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = getWidth();
            params.height = (int)(aspectRatio * (float)getWidth());
            requestLayout();
        }
    }
}
