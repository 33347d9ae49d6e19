/*
 * Turns a sectioned adapter into the flat cell list a GridView needs. setAdapter wraps a
 * StickyGridHeadersBaseAdapter in SectionAdapter, which keeps two parallel lists: the cell kind or
 * flat item index, and the section. It rebuilds them when the wrapped adapter reports a change or
 * the column count is set. Header cells measure their header to the full row width and draw it
 * past their own column, as clipping is off. Filler cells copy the height of the cell before them
 * so rows line up. Clicks on a header row go to the header listeners; item clicks pass on the flat
 * item index.
 */
package com.vallerix.divecomputer.android.main.sharerooms.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView that shows the sections of a {@link StickyGridHeadersBaseAdapter}: each section
 * starts on a new row with its header drawn across the whole row, followed by the section's
 * items; the last row of a section is padded with empty cells. The section adapters report no
 * flat count themselves, so the positions are worked out here from getHeaderCount() and
 * getCountForHeader(), and getView() of the adapter gets the flat item index. Item clicks give
 * that flat item index; header clicks give the adapter's own header view.
 */
public class StickyGridHeadersGridView extends GridView {

    public interface OnHeaderClickListener {
        void onHeaderClick(AdapterView<?> parent, View view, long id);
    }

    public interface OnHeaderLongClickListener {
        boolean onHeaderLongClick(AdapterView<?> parent, View view, long id);
    }

    private OnHeaderClickListener headerClickListener;
    private OnHeaderLongClickListener headerLongClickListener;
    private SectionAdapter sectionAdapter;
    private int columns;
    private boolean areHeadersSticky;

    public StickyGridHeadersGridView(Context context) {
        super(context);
        // Clipping is turned off so a header can draw across the columns to the right of its own
        // cell.
        setClipChildren(false);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClipChildren(false);
    }

    /**
     * Headers are laid out in the grid and scroll with their rows, which is the non-sticky
     * behaviour; sticky headers (pinned to the top) are not drawn.
     */
    public void setAreHeadersSticky(boolean areHeadersSticky) {
        this.areHeadersSticky = areHeadersSticky;
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        headerClickListener = listener;
    }

    public void setOnHeaderLongClickListener(OnHeaderLongClickListener listener) {
        headerLongClickListener = listener;
        // Long clicks come through the grid's item long-click listener, so this replaces any
        // listener set there before. Only cells of a header row, fillers included, lead to the
        // header listener.
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (sectionAdapter == null || headerLongClickListener == null) {
                    return false;
                }
                int header = sectionAdapter.headerOfRow(position);
                if (header < 0) {
                    return false;
                }
                View headerView = getHeaderView(header);
                // The header must be on screen, and the listener gets the section index as the id.
                return headerView != null && headerLongClickListener.onHeaderLongClick(parent, headerView, header);
            }
        });
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // Kept at 1 or more because rebuild and headerOfRow take the position modulo this value.
        // The cell list depends on the column count, so it is rebuilt.
        columns = numColumns > 0 ? numColumns : 1;
        if (sectionAdapter != null) {
            sectionAdapter.rebuild();
            sectionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Any other adapter is shown as it is, with no header handling.
        if (adapter instanceof StickyGridHeadersBaseAdapter) {
            sectionAdapter = new SectionAdapter((StickyGridHeadersBaseAdapter) adapter);
            super.setAdapter(sectionAdapter);
        } else {
            sectionAdapter = null;
            super.setAdapter(adapter);
        }
    }

    /** The shown header view of the given section, or null when that section is not on screen. */
    public View getHeaderView(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof HeaderCell && ((HeaderCell) child).section == position) {
                // The adapter's header view is the HeaderCell's only child.
                return ((HeaderCell) child).getChildCount() > 0 ? ((HeaderCell) child).getChildAt(0) : null;
            }
        }
        return null;
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (sectionAdapter == null) {
            return super.performItemClick(view, position, id);
        }
        // A click anywhere in a header row, fillers included, counts as a header click. It plays
        // the click sound itself because super.performItemClick is not called for it.
        int header = sectionAdapter.headerOfRow(position);
        if (header >= 0) {
            View headerView = getHeaderView(header);
            if (headerClickListener != null && headerView != null) {
                playSoundEffect(android.view.SoundEffectConstants.CLICK);
                headerClickListener.onHeaderClick(this, headerView, header);
                return true;
            }
            return false;
        }
        int item = sectionAdapter.itemAt(position);
        if (item < 0) {
            return false;
        }
        // The listener gets the flat item index as its position, not the grid cell position.
        return super.performItemClick(view, item, id);
    }

    /** The cell that holds a section's header; it sits in the first column and draws across the row. */
    private class HeaderCell extends FrameLayout {
        int section;

        HeaderCell(Context context) {
            super(context);
            setClipChildren(false);
        }

        private int rowWidth() {
            // Before the grid has a width (0 at the first measure), the screen width is used
            // instead.
            int width = StickyGridHeadersGridView.this.getWidth() - getPaddingLeftOfGrid() - getPaddingRightOfGrid();
            return width > 0 ? width : getResources().getDisplayMetrics().widthPixels;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = 0;
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                // A fixed height in the header's layout params is used exactly; otherwise the
                // header takes the height it asks for.
                int heightSpec = lp != null && lp.height > 0
                        ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                child.measure(MeasureSpec.makeMeasureSpec(rowWidth(), MeasureSpec.EXACTLY), heightSpec);
                height = child.getMeasuredHeight();
            }
            // The cell keeps the column width from the grid, while its child is measured to the
            // full row width.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                // The child is laid out at its full row width, wider than the cell, and it can
                // draw beyond the cell because clipping is off.
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            }
        }
    }

    /** An empty cell that takes the height of the cell before it in the same row. */
    private class FillerCell extends View {
        int position;

        FillerCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = 0;
            // position is the flat cell position, and subtracting the first visible position turns
            // it into a child index. In a header row this copies the header's height, directly or
            // through the filler before it; in a padding row it copies the last item's height.
            View before = getChildAt(position - 1 - getFirstVisiblePosition());
            // If the neighbouring cell is not attached, the filler gets height 0.
            if (before != null && before != this) {
                height = before.getMeasuredHeight();
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    private int getPaddingLeftOfGrid() {
        return getPaddingLeft();
    }

    private int getPaddingRightOfGrid() {
        return getPaddingRight();
    }

    /**
     * Negative markers can share the list with flat item indexes, which start at 0.
     */
    private static final int KIND_HEADER = -1;
    private static final int KIND_FILLER = -2;

    /** Lays the sections out cell by cell: header row, items, padding cells. */
    private class SectionAdapter extends BaseAdapter {
        final StickyGridHeadersBaseAdapter inner;
        // per cell: KIND_HEADER, KIND_FILLER or the flat item index
        final ArrayList<Integer> cells = new ArrayList<>();
        // per cell: the section it belongs to
        final ArrayList<Integer> sections = new ArrayList<>();

        SectionAdapter(StickyGridHeadersBaseAdapter inner) {
            this.inner = inner;
            // Each change in the wrapped adapter rebuilds the cell lists before the grid is told,
            // so the grid reads positions that match the new data.
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    rebuild();
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    rebuild();
                    notifyDataSetInvalidated();
                }
            });
            rebuild();
        }

        /**
         * Each section takes a header row (the header plus columns-1 fillers), then its items,
         * then fillers up to the end of its last row. Example with 3 columns, section 0 of 4 items
         * and section 1 of 2 items: the cells are H0 F F | 0 1 2 | 3 F F | H1 F F | 4 5 F, 15 in
         * all. A section of 0 items gets only its header row.
         */
        void rebuild() {
            cells.clear();
            sections.clear();
            int flat = 0;
            int headers = inner.getHeaderCount();
            for (int h = 0; h < headers; h++) {
                add(KIND_HEADER, h);
                for (int c = 1; c < columns; c++) {
                    add(KIND_FILLER, h);
                }
                int count = inner.getCountForHeader(h);
                for (int i = 0; i < count; i++) {
                    add(flat++, h);
                }
                // A full last row (a count that is a multiple of columns) needs no padding.
                int rest = count % columns;
                if (rest != 0) {
                    for (int c = rest; c < columns; c++) {
                        add(KIND_FILLER, h);
                    }
                }
            }
        }

        private void add(int cell, int section) {
            cells.add(cell);
            sections.add(section);
        }

        /** The section whose header row holds this cell, or -1 for item cells and section padding. */
        int headerOfRow(int position) {
            if (position < 0 || position >= cells.size()) {
                return -1;
            }
            // Every section starts on a row boundary, so the row's first cell tells whether this
            // is a header row. Example: with 3 columns, position 10 is in the row starting at 9,
            // which is a header, giving section 1.
            int rowStart = position - position % columns;
            return cells.get(rowStart) == KIND_HEADER ? sections.get(position) : -1;
        }

        int itemAt(int position) {
            if (position < 0 || position >= cells.size()) {
                return -1;
            }
            int cell = cells.get(position);
            return cell >= 0 ? cell : -1;
        }

        @Override
        public int getCount() {
            // Rebuilds lazily if the lists are empty while the wrapped adapter reports sections.
            if (cells.isEmpty() && inner.getHeaderCount() > 0) {
                rebuild();
            }
            return cells.size();
        }

        @Override
        public Object getItem(int position) {
            int item = itemAt(position);
            return item >= 0 ? inner.getItem(item) : null;
        }

        @Override
        public long getItemId(int position) {
            int item = itemAt(position);
            return item >= 0 ? inner.getItemId(item) : -1;
        }

        @Override
        public int getViewTypeCount() {
            // Types 0 to n-1 belong to the wrapped adapter, n is used for headers and n+1 for
            // fillers, so the grid recycles each kind only into the same kind.
            return inner.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int cell = cells.get(position);
            if (cell == KIND_HEADER) {
                return inner.getViewTypeCount();
            }
            if (cell == KIND_FILLER) {
                return inner.getViewTypeCount() + 1;
            }
            return inner.getItemViewType(cell);
        }

        @Override
        public boolean isEnabled(int position) {
            int cell = cells.get(position);
            // Fillers in a header row stay enabled so a tap anywhere on the row reaches
            // performItemClick as a header click. Fillers that pad a section's last row are
            // disabled.
            return cell != KIND_FILLER || headerOfRow(position) >= 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because the padding fillers are disabled.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cell = cells.get(position);
            if (cell == KIND_HEADER) {
                HeaderCell holder = convertView instanceof HeaderCell ? (HeaderCell) convertView : new HeaderCell(parent.getContext());
                holder.section = sections.get(position);
                View old = holder.getChildCount() > 0 ? holder.getChildAt(0) : null;
                // The old child is offered as the convert view, so the wrapped adapter can reuse
                // it.
                View header = inner.getHeaderView(holder.section, old, holder);
                if (header != old) {
                    holder.removeAllViews();
                    // A view can have only one parent, and adding one that is still attached
                    // elsewhere throws.
                    if (header.getParent() instanceof ViewGroup) {
                        ((ViewGroup) header.getParent()).removeView(header);
                    }
                    holder.addView(header);
                }
                return holder;
            }
            if (cell == KIND_FILLER) {
                FillerCell filler = convertView instanceof FillerCell ? (FillerCell) convertView : new FillerCell(parent.getContext());
                filler.position = position;
                // The height is copied from a neighbouring cell at measure time, so a reused
                // filler must be measured again.
                filler.requestLayout();
                return filler;
            }
            // Item cells hold the flat item index, which is the position the wrapped adapter's
            // getView receives.
            return inner.getView(cell, convertView, parent);
        }
    }
}
