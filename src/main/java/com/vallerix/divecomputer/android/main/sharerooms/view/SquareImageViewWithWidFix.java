/*
 * An ImageView that is measured from its width spec alone, so its height follows the same rules as
 * its width.
 */
package com.vallerix.divecomputer.android.main.sharerooms.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageViewWithWidFix extends ImageView {
    public SquareImageViewWithWidFix(Context context) {
        super(context);
    }

    public SquareImageViewWithWidFix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageViewWithWidFix(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Passing the width spec as the height spec means that, for example, an exact 200px width
     * measures as 200×200.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //가로 세로를 가로기준으로 설정.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
