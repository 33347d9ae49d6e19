/*
 * Draws a solid band dividerHeight pixels tall between RecyclerView rows, using paint.
 * getItemOffsets opens a gap above every row except adapter position 0, and onDraw fills those
 * gaps. Both fields are public and are read on every layout and draw pass.
 */
package com.vallerix.divecomputer.android.main.logbooks.customviews;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public int dividerHeight;
    public Paint paint;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        //(0번 포지션 = 헤더) 위치일 경우는 패딩을 적용하지 않습니다.
        if (parent.getChildAdapterPosition(view) == 0) return;
        // The gap opens above the row, so it lies between this row and the one before it.
        outRect.top = dividerHeight;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // Stops one short of the last child, so no band is drawn below the bottom visible row.
        // Each band starts at a child's bottom plus its bottom margin: bottom 300, margin 0 and
        // height 2 fill y 300 to 302.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            final ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerHeight;

            c.drawRect(left, top, right, bottom, paint);
        }
    }

}
