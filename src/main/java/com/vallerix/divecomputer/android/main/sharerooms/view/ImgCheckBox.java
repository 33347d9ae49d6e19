/*
 * Shows a fixed check-mark image whose visibility stands for the checked state. The bitmap is
 * decoded once into a static field shared by every instance. setCheckState only shows or hides the
 * view, and setSize rewrites its layout width and height.
 */
package com.vallerix.divecomputer.android.main.sharerooms.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.vallerix.divecomputer.R;

public class ImgCheckBox extends androidx.appcompat.widget.AppCompatImageView {
    public static Bitmap checkBitmap = null;
    public ImgCheckBox(Context context) {
        super(context);
        loadImage();
    }

    public ImgCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadImage();
    }

    public ImgCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadImage();
    }

    public final void loadImage(){
        // The bitmap is decoded only on first use, and every later instance reuses the same one.
        if(ImgCheckBox.checkBitmap==null) {
            ImgCheckBox.checkBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.selectbox_album_img);
        }
        this.setImageBitmap(ImgCheckBox.checkBitmap);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setCheckState(boolean check){
        // INVISIBLE keeps the view's space, so unchecking does not shift the surrounding layout.
        if(check) setVisibility(VISIBLE);
        else setVisibility(INVISIBLE);
    }
    public void setSize(int w,int h){
        ViewGroup.LayoutParams params = this.getLayoutParams();
        // Needs existing layout params, for example after the view has been added to a parent,
        // because params is used without a null check.
        params.width = w;
        params.height= h;
        this.setLayoutParams(params);
    }
}
