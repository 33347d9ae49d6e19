/*
 * A selectable header row for a dive-information panel. It is a vertical LinearLayout that holds
 * an inflated row (icon, title, optional clicker icon) and, optionally, an expandable body below
 * that row. The XML constructors read the DiveInfoItem attributes before calling init, which needs
 * those fields to build the children. The one-argument constructor skips the attributes, so every
 * resource id stays 0 and the title stays null. select and deselect switch several things
 * together: the body's visibility, the icon, the title's color and weight, and the background.
 * They also set the selected flag that isItemSelected reports.
 */
package com.vallerix.divecomputer.android.main.logbooks.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;


import app.util.DiveUtils;

import com.vallerix.divecomputer.R;

public class DiveInfoItemView extends LinearLayout {

    public LayoutInflater inflater;
    public ImageView iconView;
    public ImageView clickerView;
    public TextView titleView;
    /**
     * The body that select shows and deselect hides; null when no expand layout was given and
     * setExpandView was never called.
     */
    public View expandView;

    /**
     * Icon shown while collapsed; 0 means none, and then deselect leaves whatever icon is current.
     */
    public int iconResId;
    /**
     * Icon shown while selected; 0 leaves the icon unchanged on select.
     */
    public int iconExpandedResId;
    /**
     * Layout that init inflates as the body; 0 means no body, and setExpandView sets it to -1.
     */
    public int expandLayoutResId;
    public int clickerIconResId;

    public String title;
    public boolean selected = false;
    public View rootView;

    /**
     * Title colors, resolved once in init from the logo and label color resources.
     */
    public int selectedColor;
    public int normalColor;

    public DiveInfoItemView(Context context) {
        super(context);
        init();
    }

    public DiveInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributeArray = getContext().obtainStyledAttributes(
                attrs,
                R.styleable.DiveInfoItem);

        // Must run before init, which builds the children from the fields filled here.
        readAttributes(attributeArray);
        init();
    }

    public DiveInfoItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray attributeArray = getContext().obtainStyledAttributes(
                attrs,
                R.styleable.DiveInfoItem, defStyle, 0);

        readAttributes(attributeArray);
        init();
    }

    /**
     * The indices are positions inside R.styleable.DiveInfoItem, so they must follow that array's
     * order. A missing resource attribute comes back as 0, which every later check treats as "not
     * set". Recycles the array, so it cannot be used after this call.
     */
    public final void readAttributes(TypedArray a) {

        iconResId = a.getResourceId(3, 0);
        iconExpandedResId = a.getResourceId(2, 0);

        title = a.getString(4);
        expandLayoutResId = a.getResourceId(1, 0);
        clickerIconResId = a.getResourceId(0, 0);
        a.recycle();
    }

    /**
     * Changes only the UI and the flag; no listener is notified. Calling it twice just sets the
     * same values again.
     */
    public void select() {
        selected = true;
        if (expandView != null) {
            expandView.setVisibility(VISIBLE);
        }
        if (iconExpandedResId != 0) {
            iconView.setImageResource(iconExpandedResId);
        }

        titleView.setTextColor(selectedColor);
        titleView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        setBackgroundResource(R.color.white);

        invalidate();
    }

    /**
     * Restores the collapsed look that init sets up, and also returns the title to normal weight
     * and the icon to iconResId.
     */
    public void deselect() {
        selected = false;
        if (expandView != null) {
            expandView.setVisibility(GONE);
        }
        if (iconResId != 0) {
            iconView.setImageResource(iconResId);
        }
        titleView.setTextColor(normalColor);

        titleView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        setBackgroundResource(R.drawable.header_background_with_border);

        invalidate();
    }

    public boolean isItemSelected(){
        return selected;
    }

    /**
     * Children are added in a fixed order. The row goes first, so it is always child 0, and the
     * body, if any, is second. setExpandView relies on this order when it removes the last child.
     */
    public final void init() {

        setOrientation(VERTICAL);

        selectedColor = ContextCompat.getColor(getContext(), R.color.logo_color);
        normalColor = ContextCompat.getColor(getContext(), R.color.label_color);

        // 5 dp in pixels, used as the body's left, right and bottom margins.
        int margin1Dp = DiveUtils.dpToPx(getResources(), 5);

        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against this view but not attached, so the root gets LinearLayout.LayoutParams;
        // addView attaches it.
        rootView = inflater.inflate(R.layout.layout_diveinfo_item, this, false);
        addView(rootView);

        iconView = (ImageView) rootView.findViewById(R.id.imageview);
        clickerView = (ImageView) rootView.findViewById(R.id.img_clicker);
        titleView = (TextView) rootView.findViewById(R.id.textview);

        iconView.setImageResource(iconResId);
        titleView.setText(title);

        //Set properties
        if (iconResId != 0) {
            iconView.setImageResource(iconResId);
        }
        if (title != null) {
            titleView.setText(title);
        }

        if (expandLayoutResId != 0) {
            expandView = inflater.inflate(expandLayoutResId, this, false);
            // The cast holds because inflating against this LinearLayout produced LinearLayout
            // params. The margins are set on that same object before addView, so they apply.
            LinearLayout.LayoutParams params = (LayoutParams) expandView.getLayoutParams();
            params.setMargins(margin1Dp, 0, margin1Dp, margin1Dp);
            addView(expandView);
            // Starts hidden until select runs.
            expandView.setVisibility(GONE);
        }

        if (clickerIconResId != 0) {
            clickerView.setImageResource(clickerIconResId);
        }
        titleView.setTextColor(normalColor);

        setBackgroundResource(R.drawable.header_background_with_border);
    }

    public View getExpandView() {
        return expandView;
    }

    /**
     * If a second child exists, it is treated as the current body and removed, so at most one body
     * stays attached. The new view must already carry LinearLayout.LayoutParams, since they are
     * cast without a check. Like an inflated body, it starts hidden.
     */
    public void setExpandView(View expandViewViewParam) {
        int margin1Dp = DiveUtils.dpToPx(getResources(), 5);

        if (getChildCount() > 1) {
            removeViewAt(getChildCount() - 1);
        }
        LinearLayout.LayoutParams params = (LayoutParams) expandViewViewParam.getLayoutParams();
        params.setMargins(margin1Dp, 0, margin1Dp, margin1Dp);
        addView(expandViewViewParam);
        expandViewViewParam.setVisibility(GONE);

        // Any non-zero value means a body exists.
        expandLayoutResId = -1;

        this.expandView = expandViewViewParam;
    }

    /**
     * Shows the new icon at once, whatever the selected state; the next deselect puts iconResId
     * back.
     */
    public void setIconExpandedResId(int iconExpandedResId){
        this.iconExpandedResId = iconExpandedResId;
        iconView.setImageResource(iconExpandedResId);
    }

    /**
     * Copies the view id into the tag, boxed as an Integer, before registering the listener.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
                setTag(getId());
                super.setOnClickListener(l);
    }

    public void setText(String str){
        titleView.setText(str);
    }
}
