/*
 * Shows a scrolling month-by-month calendar grid where the user picks a start and an end day.
 * dates holds every cell of every month in order, padded with blank cells (dayOfMonth 0) to whole
 * weeks; months groups the same cells per month as header sections, and both grow together through
 * addMonthAt. Each cell's rangeState picks its background: 0 none, 1 lone start, 2 range start, 3
 * inside, 4 range end, 5 one-day range. onDateClick and highlightRange set these states and the
 * start and end fields, and the Saver hands the pair to the host on save.
 */
package com.vallerix.divecomputer.android.main.logbooks.stepfragment;

import app.session.SessionHolder;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.main.sharerooms.view.StickyGridHeadersBaseAdapter;
import com.vallerix.divecomputer.android.main.sharerooms.view.StickyGridHeadersGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DayPickerFragment extends Fragment {
    /**
     * Made visible once a start day is set; clearing the start does not hide it again.
     */
    public View saveLayout;
    /**
     * Its alpha doubles as the enabled flag: 1.0 after an end day is set, 0.1 after it is cleared,
     * and the click handler only saves at exactly 1.0.
     */
    public View saveButton;

    public TextView yearText;
    public TextView startText;
    public TextView endText;

    public StickyGridHeadersGridView gridView;

    public int defaultTextColor;

    public DayAdapter adapter;

    public ArrayList<MonthObject> months;
    public ArrayList<DateObject> dates;

    /**
     * Today's date parts, filled in onCreate; buildMonth compares cells against them to find
     * today, so they must be set before any month is built.
     */
    public int currentMonth = -1;
    public int currentYear;
    public int currentDay = -1;
    /**
     * Set by buildMonth on the cell matching today.
     */
    public DateObject todayDate;
    public DateObject startDateObject;
    public DateObject endDateObject;

    public Saver saver;

    public Locale locale;

    /**
     * Index 0 prepends the month and its cells; any other index appends at the end whatever its
     * value, which keeps months and dates in the same order.
     */
    public final void addMonthAt(int index, Calendar cal) {
        MonthObject month;

        if (index == 0) {
            month = buildMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
            months.add(0, month);
            dates.addAll(0, month.days);
        } else {
            month = buildMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
            months.add(month);
            dates.addAll(month.days);
        }
    }

    /**
     * Null clears only the text, leaving saveLayout visible. The state is written onto the shared
     * DateObject, so the grid shows it on the next redraw; the Korean locale puts the weekday
     * under the date instead of above it.
     */
    public void setStartDate(DateObject d, int rangeState) {
        startDateObject = d;
        if (d == null) {
            startText.setText("");
        } else {
            saveLayout.setVisibility(View.VISIBLE);
            startDateObject.rangeState = rangeState;
            SimpleDateFormat df;
            if (locale == Locale.KOREA) {
                df = new SimpleDateFormat("MMM dd'\n'EEEE", locale);
            } else {
                df = new SimpleDateFormat("EEEE'\n'MMM dd", locale);
            }
            Calendar cal = Calendar.getInstance();
            cal.set(d.year, d.month, d.dayOfMonth);
            startText.setText(df.format(cal.getTime()));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Grey for days outside a selection; selected days are drawn in white.
        defaultTextColor = Color.parseColor("#9B9B9B");

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        currentYear = cal.get(Calendar.YEAR);
        currentMonth = cal.get(Calendar.MONTH);
        currentDay = cal.get(Calendar.DAY_OF_MONTH);

        locale = SessionHolder.getLocale();

        months = new ArrayList<>();
        dates = new ArrayList<>();

        Calendar startCal = Calendar.getInstance();
        startCal.setTime(new Date());
        // Builds 36 months from 24 months back: the 24 past months, the current one at index 24,
        // and 11 ahead.
        startCal.add(Calendar.MONTH, -24);
        for (int i = 0 ; i < 36 ; ++i) {
            addMonthAt(months.size(), startCal);
            startCal.add(Calendar.MONTH, 1);
        }
    }

    @TargetApi(21)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_datepicker, container, false);

        saveLayout = root.findViewById(R.id.ll_save);
        saveButton = root.findViewById(R.id.bt_save);

        yearText = (TextView) root.findViewById(R.id.title_year);
        startText = (TextView) root.findViewById(R.id.tv_start);
        endText = (TextView) root.findViewById(R.id.tv_end);

        gridView = (StickyGridHeadersGridView) root.findViewById(R.id.grid_view);
        // One column per weekday, Sunday first, matching the padding buildMonth adds.
        gridView.setNumColumns(7);
        gridView.setNestedScrollingEnabled(false);
        gridView.setAreHeadersSticky(false);
        // Seven times the normal friction slows flings over the long grid.
        gridView.setFriction(ViewConfiguration.getScrollFriction() * 7.f);
        adapter = new DayAdapter();
        gridView.setOnHeaderClickListener(adapter);
        // After binding, the grid jumps to today: the position adds 7 for each month header above
        // it, and 24 months come before the current one.
        gridView.setAdapter(adapter);

        // 오늘로 스크롤
        gridView.setSelection(dates.indexOf(todayDate) + (7 * 24));

        // Starts at the current year; getHeaderView overwrites it as headers are bound.
        yearText.setText("" + currentYear);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alpha 1.0 means an end day is set, so a half-picked range is never saved; saver
                // must be set before any save tap.
                if (v.getAlpha() == 1.0f) {
                    if (getActivity() != null) {
                        saver.onSave(startDateObject, endDateObject);
                    }

                }
            }
        });

        return root;
    }

    // TODO : 좀 더 간단하게 할 수 있을 것 같은데..

    public final MonthObject buildMonth(int year, int month) {
        // Builds one month's cells; Calendar's day constants in Sunday-to-Saturday order map
        // weekdays to grid columns.
        int[] strDays = {Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
                Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY};

        MonthObject obj = new MonthObject();
        obj.year = year;
        obj.month = month;

        ArrayList<DateObject> dates = new ArrayList<>();
        Calendar cal = Calendar.getInstance(); // 캘린더 클래스에서 현재 날짜와 시간을 추출
        cal.set(year, month, 1);

        int i = 0;
        // Leading blanks, one per weekday before the 1st: a month starting on a Wednesday gets 3
        // (Sunday, Monday, Tuesday).
        for (i = 0; i < 7; ++i) {
            if (strDays[i] == cal.get(Calendar.DAY_OF_WEEK)) {
                break;
            }
            dates.add(new DateObject(year, month, 0, 0));
        }

        // Adds each day until cal rolls into the next month, marking the cell that matches today's
        // fields.
        do {
            DateObject d = new DateObject(year, month, cal.get(Calendar.DAY_OF_MONTH), 0);
            if (d.year == currentYear && d.month == currentMonth && d.dayOfMonth == currentDay) {
                d.isToday = true;
                todayDate = d;
            }
            dates.add(d);

            cal.add(Calendar.DAY_OF_MONTH, 1);
        } while (month == cal.get(Calendar.MONTH)); // Nov이면 Dec이 아니면서 추가해야함.

        // Back on the last day, the loop adds one blank for each weekday after it: a Thursday end
        // adds 2, a Saturday end none, so a month's cell count is always a multiple of 7.
        cal.add(Calendar.DAY_OF_MONTH, -1); // 제거
        boolean check = false;
        for (i = 0; i < 7; ++i) {
            if (check) {
                dates.add(new DateObject(year, month, 0, 0));
            } else {
                if (strDays[i] == cal.get(Calendar.DAY_OF_WEEK)) {
                    check = true;
                }
            }
        }

        obj.days = dates;
        return obj;
    }

    /**
     * Host callback for the save button, set through setSaver.
     */
    public abstract static class Saver {
        public abstract void onSave(DateObject startDateObject, DateObject endDateObject);
    }

    /**
     * A null end dims the save button to 0.1, which also blocks saving; a real end restores 1.0.
     */
    public void setEndDate(DateObject d, int rangeState) {
        endDateObject = d;
        if (d == null) {
            endText.setText("");
            saveButton.setAlpha(0.1f);
        } else {
            saveButton.setAlpha(1.0f);
            endDateObject.rangeState = rangeState;
            SimpleDateFormat df;
            if (locale == Locale.KOREA) {
                df = new SimpleDateFormat("MMM dd'\n'EEEE", locale);
            } else {
                df = new SimpleDateFormat("EEEE'\n'MMM dd", locale);
            }
            Calendar cal = Calendar.getInstance();
            cal.set(d.year, d.month, d.dayOfMonth);
            endText.setText(df.format(cal.getTime()));
        }
    }

    /**
     * Restores a range from yyyy-MM-dd strings with the time part dropped; the month text is
     * 1-based, hence d.month + 1. Scanning dates in order, the start cell gets 2, cells up to the
     * end get 3 (blank padding included, so the band runs through it) and the end gets 4, or 5
     * when both strings name the same day.
     */
    public void highlightRange(String startDate, String endDate) {
        String[] startDateSplit = startDate.split(" ")[0].split("-");
        String[] endDateSplit = endDate.split(" ")[0].split("-");
        boolean isStarted = false;
        for (int i = 0; i < dates.size(); ++i) {
            DateObject d = dates.get(i);
            if (isStarted) {
                if (Integer.parseInt(endDateSplit[0]) == d.year && Integer.parseInt(endDateSplit[1]) == d.month + 1 && Integer.parseInt(endDateSplit[2]) == d.dayOfMonth) {
                    setEndDate(d, 4);
                    break;
                }
                d.rangeState = 3;
            } else {
                if (Integer.parseInt(startDateSplit[0]) == d.year && Integer.parseInt(startDateSplit[1]) == d.month + 1 && Integer.parseInt(startDateSplit[2]) == d.dayOfMonth) {
                    isStarted = true;
                    setStartDate(d, 2);
                    if (Integer.parseInt(endDateSplit[0]) == d.year && Integer.parseInt(endDateSplit[1]) == d.month + 1 && Integer.parseInt(endDateSplit[2]) == d.dayOfMonth) {
                        setEndDate(d, 5);
                        break;
                    }
                }
            }
        }
        // Same header offset as onCreateView: 7 per month before the start month. If no start date
        // matched, startDateObject is null and the scroll is skipped.
        if (startDateObject != null) {
            gridView.setSelection(dates.indexOf(startDateObject) + ((startDateObject.year - months.get(0).year) * 12 + (startDateObject.month - months.get(0).month)) * 7);
            yearText.setText("" + startDateObject.year);
        }
        // Redraws every cell so the new states show.
        adapter.notifyDataSetChanged();

    }

    public void setSaver(Saver saver) {
        this.saver = saver;
    }

    /**
     * Feeds the grid through the sticky-header methods: getHeaderCount and getCountForHeader size
     * each month section from months, and getView reads cells from dates by flat position; the
     * plain BaseAdapter methods below return fixed values.
     */
    public class DayAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter, StickyGridHeadersGridView.OnHeaderClickListener {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Indexed by rangeState, 0 to 5.
            int[] resources = {android.R.color.transparent,
                    R.drawable.datepicker_type_start,
                    R.drawable.datepicker_type_period_start,
                    R.drawable.datepicker_type_period_middle,
                    R.drawable.datepicker_type_period_end,
                    R.color.second_logo_color};

            Context context = parent.getContext();
            DateHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_daypicker_date, parent, false);
                holder = new DateHolder(convertView);
                convertView.setTag(holder);
                // The listener is added once per inflated cell and reads the holder from the tag,
                // so a recycled cell reports the date it shows now.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DateHolder holder = (DateHolder) v.getTag();
                        if (holder != null) {
                            onDateClick(holder);
                        }
                    }
                });
            } else {
                holder = (DateHolder) convertView.getTag();
            }

            DateObject date = dates.get(position);
            // Rebound each time so the click listener sees this position's date.
            holder.date = date;
            holder.background.setBackgroundResource(resources[date.rangeState]);
            if (date.dayOfMonth != 0) {
                holder.dateText.setText("" + date.dayOfMonth);
                // The today marker shows only when today is not part of a selection.
                if (date.isToday && date.rangeState == 0) {
                    holder.background.setBackgroundResource(R.drawable.datepicker_today);
                }
                if (date.rangeState == 0) {
                    holder.dateText.setTextColor(defaultTextColor);
                } else {
                    holder.dateText.setTextColor(Color.WHITE);
                }
            } else {
                holder.dateText.setText("");
            }

            return convertView;
        }

        @Override
        public int getCountForHeader(int header) {
            return months.get(header).days.size();
        }

        @Override
        public int getHeaderCount() {
            return months.size();
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            MonthHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_daypicker_month, parent, false);
                holder = new MonthHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MonthHolder) convertView.getTag();
            }

            {
                MonthObject obj = months.get(position);
                SimpleDateFormat df = new SimpleDateFormat("MMMM", locale);
                Calendar cal = Calendar.getInstance();
                cal.set(obj.year, obj.month, 1);
                holder.monthText.setText(df.format(cal.getTime()));
                // The year label follows whichever header was bound last.
                yearText.setText("" + obj.year);
            }
            // Binding the last month's header appends 12 more months from the following one and
            // refreshes, so the grid grows as the user scrolls down; a last month of December
            // rolls cal into January of the next year.
            if (position == months.size() - 1) {
                MonthObject obj = months.get(position);
                Calendar cal = Calendar.getInstance();
                cal.set(obj.year, obj.month, 1);

                cal.add(Calendar.MONTH, 1);

                for (int i = 0; i < 12; ++i) {
                    addMonthAt(months.size(), cal);
                    cal.add(Calendar.MONTH, 1);
                }

                notifyDataSetChanged();
            }

            return convertView;
        }

        /**
         * Tap rules: blank cells are ignored; with no start, the tap becomes a lone start (1); a
         * tap before the start clears any range or lone start and starts anew there; a tap on or
         * after the start with no end closes the range; with a full range, any tap clears it and
         * starts anew.
         */
        public final void onDateClick(DateHolder holder) {
            DateObject date = holder.date;

            if (date.dayOfMonth == 0) {
                return;
            }

            // key order is date order, so compareTo > 0 means the tapped day is earlier than the
            // start.
            if (startDateObject == null) {
                setStartDate(date, 1);
            } else if (startDateObject.key.compareTo(date.key) > 0) {
                // 하위로 시작된 경우는 초기화.
                if (endDateObject != null) {
                    // 새로 하는데 End가 있는 경우.
                    boolean isReset = false;
                    // Clears states from the start cell through the end cell, matched by identity.
                    for (int i = 0; i < dates.size(); ++i) {
                        if (dates.get(i) == startDateObject) {
                            isReset = true;
                        }
                        if (isReset) {
                            dates.get(i).rangeState = 0;
                        }

                        if (dates.get(i) == endDateObject) {
                            break;
                        }
                    }
                    setStartDate(null, 0);
                    setEndDate(null, 0);
                } else if (startDateObject != null) {
                    startDateObject.rangeState = 0;
                    setStartDate(null, 0);
                }
                setStartDate(date, 1);

            } else if (endDateObject == null){
                // 이전 날짜인 경우만 이렇게
                startDateObject.rangeState = 2;

                // The start is now 2; tapping the same day again makes a one-day range (5), a
                // later day an ordinary end (4).
                if (startDateObject.key.equals(date.key)) {
                    // 혼자 선택
                    setEndDate(date, 5);
                } else {
                    setEndDate(date, 4);
                }

                // indexOf matches by identity, as DateObject keeps Object's equals; every cell
                // strictly between start and end, blanks included, becomes 3.
                int startIndex = dates.indexOf(startDateObject);
                int endIndex = dates.indexOf(date);
                for (int i = startIndex + 1; i < endIndex; ++i) {
                    DateObject d = dates.get(i);
                    d.rangeState = 3;
                }
            } else {
                // 새로 하는데 End가 있는 경우.
                boolean isReset = false;
                // Same clearing as above, then the tapped day becomes a new lone start.
                for (int i = 0; i < dates.size(); ++i) {
                    if (dates.get(i) == startDateObject) {
                        isReset = true;
                    }
                    if (isReset) {
                        dates.get(i).rangeState = 0;
                    }

                    if (dates.get(i) == endDateObject) {
                        break;
                    }
                }
                setStartDate(null, 0);
                setEndDate(null, 0);
                setStartDate(date, 1);

            }

            notifyDataSetChanged();
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public void onHeaderClick(AdapterView<?> adapterView, View view, long itemId) {

        }
    }

    /**
     * Views of one day cell plus the DateObject it currently shows.
     */
    public class DateHolder {

        public RelativeLayout background;

        public TextView dateText;

        public DateObject date;

        public DateHolder(View root) {

            background = (RelativeLayout) root.findViewById(R.id.rl_bg);

            dateText = (TextView) root.findViewById(R.id.tv_date);
        }
    }

    public class MonthHolder {

        public TextView monthText;

        public MonthHolder(View root) {

            RelativeLayout background = (RelativeLayout) root.findViewById(R.id.rl_bg);

            monthText = (TextView) root.findViewById(R.id.tv_month);
        }
    }

    /**
     * One month's section; days holds its blank padding cells and the same objects that appear in
     * dates.
     */
    public class MonthObject {
        public int year;
        public int month;
        public ArrayList<DateObject> days;
    }

    /**
     * One grid cell; dayOfMonth 0 marks padding, and month is Calendar's 0-based month.
     */
    public class DateObject {
        public int year;
        public int month;
        public int dayOfMonth;

        public String key;

        public boolean isToday = false;

        public int rangeState;

        public DateObject(int year, int month, int dayOfMonth, int rangeState) {
            this.year = year;
            this.month = month;
            this.dayOfMonth = dayOfMonth;

            this.rangeState = rangeState;
            this.isToday = false;

            // e.g. month 2 and day 5 give the year followed by 0205; with four-digit years, string
            // order matches date order, which onDateClick relies on.
            this.key = year + String.format("%02d%02d", month, dayOfMonth);
        }
    }
}
