package com.vallerix.divecomputer.android.main.logbooks.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallerix.divecomputer.R;

/**
 * 하부 메뉴바 개별항목을 표시하는 Layout클라스
 */
public class BottomBarItemView extends LinearLayout {

    public ImageView imageView;
    public TextView textView;
    public View itemView;
    public Context context;

    /**  text resource ID */

    public int resID;

    public BottomBarItemView(Context context) {
        super(context);
        this.context = context;
        //initialize layout and add into
        initViews();
    }

    public BottomBarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        //initialize layout and add into
        initViews();
    }

    public BottomBarItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        //initialize layout and add into
        initViews();
    }

    /**
     * Sets text and icon before the listener and returns this, so calls can be chained after
     * construction.
     */
    public BottomBarItemView setItem(int textID, int resImg, OnClickListener onClickListener) {
        //initialize all the componets in the layout by every params passed in
        setTextAndIcon(textID, resImg);
        setOnClickListener(onClickListener);
        return this;
    }

    /**
     * Load layout content from an XML resource  and add into "this"
     */
    public final void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false so the layout params come from the XML, then added by
        // hand on the next line.
        itemView = inflater.inflate(R.layout.bottombar_item_select, this, false);
        addView(itemView);
        //***************** initialize layout binding **********************************
        imageView = (ImageView) itemView.findViewById(R.id.imgv);
        textView = (TextView) itemView.findViewById(R.id.tv);

    }

    public int getResID() {
        return resID;
    }

    public void setResID(int resID) {
        this.resID = resID;
    }

    public BottomBarItemView setTextAndIcon(int textIDIn, int resImg) {
        resID = textIDIn;
        // textIDIn must be a string resource ID; any other int makes getString fail. The ID is
        // also kept in resID.
        textView.setText(context.getString(resID));
        imageView.setImageResource(resImg);
        return this;
    }

    /**
     * Dims the whole item to 10% opacity when not selectable. Only focusability changes; the click
     * listener stays attached and still fires.
     */
    public void setSelectable(boolean selectable) {
        if (selectable) {
            this.setAlpha(1.0f);
            this.setFocusable(true);
        } else {
            this.setAlpha(0.1f);
            this.setFocusable(false);
        }

    }


}
