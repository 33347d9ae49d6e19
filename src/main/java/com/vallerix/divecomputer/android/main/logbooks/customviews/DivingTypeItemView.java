/*
 * A square, tappable image tile for choosing dive types. Each tap toggles a checked flag. Drawing
 * adds a centered caption near the bottom and, when checked, a check image stretched over the
 * whole tile. The check bitmap and caption Paint are static, so all tiles share them; each new
 * tile's constructor resets the paint's size, color and alignment. The caption and checkability
 * come from the DivingTypeItem attributes or from setText and setCheckable. The one-argument
 * constructor passes null attributes.
 */
package com.vallerix.divecomputer.android.main.logbooks.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;



import com.vallerix.divecomputer.R;

public class DivingTypeItemView extends ImageView {
    public boolean checked = false;
    public boolean checkable = true;

    /**
     * Last size reported to onSizeChanged; onDraw places the caption from these.
     */
    public int width;
    public int height;
    public String text;
    /**
     * Whole-view rectangle the check image is scaled into.
     */
    public Rect bounds;

    public static Bitmap checkBitmap;
    public static Paint textPaint;
    /**
     * Per-tile caption color. The shared paint is recolored before every caption draw, because
     * another tile may have left a different color on it.
     */
    public int textColor;

    public DivingTypeItemView(Context context){
        this(context, null);
    }

    public boolean isChecked() {
        return checked;
    }

    public String getText(){
        return text;
    }

    public void onDraw(Canvas canvas){
        super.onDraw(canvas);
        if(text != null) {
            int bottomMargin = 0;
            // Inside a StaggeredGridLayoutManager, the caption is lifted by the item's bottom
            // margin; elsewhere that margin counts as 0.
            if(getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams){
                bottomMargin = ((StaggeredGridLayoutManager.LayoutParams) getLayoutParams()).bottomMargin;
            }

            // These two captions are drawn in white; all others use textColor.
            if(text.equals("Reef") || text.equals("암초")){
                textPaint.setColor(Color.WHITE);
            } else {
                textPaint.setColor(textColor);
            }

            // Centered horizontally, with the baseline 10 dp plus the margin above the bottom. For
            // example, height 300 px, 10 dp = 30 px and margin 0 put the baseline at y 270.
            canvas.drawText(text, width / 2, height - getResources().getDimension(R.dimen.dp_10) - bottomMargin, textPaint);
        }
        if(checked){
            // Drawn after the caption, so the check image lies over it.
            canvas.drawBitmap(checkBitmap, null, bounds, textPaint);
        }
    }

    // Measured as a square: the width spec is used for both dimensions.
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured as a square: the width spec is used for both dimensions.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;

        bounds = new Rect(0, 0, width, height);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Toggles once per tap, when the finger is lifted.
        if(checkable && event.getAction() == MotionEvent.ACTION_UP) {
            checked = !checked;
            playSoundEffect(SoundEffectConstants.CLICK);
            invalidate();
        }
        return super.onTouchEvent(event);
    }



    public DivingTypeItemView(Context context, AttributeSet attrs){
        super(context, attrs);
        // Decoded once while the static field is set; later tiles reuse it, whatever context they
        // are created with.
        if(checkBitmap == null){
            checkBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_divingtype_sel);
        }
        if(textPaint == null){
            textPaint = new Paint();
        }

        textPaint.setTextSize(getResources().getDimension(R.dimen.sp_28));
        textColor = ContextCompat.getColor(context, R.color.base_text_color);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setAdjustViewBounds(true);

        TypedArray attributeArray = getContext().obtainStyledAttributes(
                attrs,
                R.styleable.DivingTypeItem);
        // Indices follow the order of R.styleable.DivingTypeItem: 1 is the caption and 0 is the
        // checkable flag, which defaults to true. This array is never recycled.
        text = attributeArray.getString(1);
        checkable = attributeArray.getBoolean(0, true);

        setScaleType(ScaleType.FIT_XY);
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /**
     * Unlike setText, this does not invalidate, so the check image changes only on the next
     * redraw.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setText(String text){
        this.text = text;
        invalidate();
    }
}
