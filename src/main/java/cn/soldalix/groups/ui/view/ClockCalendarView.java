/*
 * Lays out clock-in records as a week grid: a header row of weekday names from a string array,
 * then rows of seven equal cells, with each record's yyyy-MM-dd date placed under its weekday.
 * setData, setIsTeacher and setCurrentSelectData each store their value and call refresh, which
 * discards every child row and rebuilds the grid. Cells are circles, green for state "1" and grey
 * otherwise, or transparent in teacher mode, and the selected record gets a blue ring. A tap
 * passes the cell's record to the listener.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ClockStatisticsResp;

/**
 * 打卡日历：一行星期（日 一 二 ... 六），下面按周排开各条打卡记录的日期（记录的 date 为 yyyy-MM-dd）。
 * 已打卡（state "1"）的日子标绿色，未打卡的标灰色，选中的日子加蓝框；点一天回调 OnRecordSelectListener。
 * 老师（setIsTeacher(true)）看的是全班的统计，日期不标打卡状态。
 */
public class ClockCalendarView extends LinearLayout {

    public interface OnRecordSelectListener {
        void onRecordSelected(ClockStatisticsResp.ClockRecord record);
    }

    /**
     * Own copy of the data; setData clears it and copies the given list, and null leaves it empty.
     */
    private final List<ClockStatisticsResp.ClockRecord> records = new ArrayList<ClockStatisticsResp.ClockRecord>();
    private OnRecordSelectListener listener;
    private boolean isTeacher;
    /**
     * Compared by reference in refresh, so only the same record object that was passed to setData
     * is ringed, not an equal copy.
     */
    private ClockStatisticsResp.ClockRecord selected;

    public ClockCalendarView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ClockCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnRecordSelectListener listener) {
        this.listener = listener;
    }

    public void setIsTeacher(boolean isTeacher) {
        this.isTeacher = isTeacher;
        refresh();
    }

    public void setData(List<ClockStatisticsResp.ClockRecord> data) {
        records.clear();
        if (data != null) {
            records.addAll(data);
        }
        refresh();
    }

    public void setCurrentSelectData(ClockStatisticsResp.ClockRecord record) {
        this.selected = record;
        refresh();
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    /** 按当前的记录和选中项重画 */
    public void refresh() {
        removeAllViews();
        String[] weekdays = getResources().getStringArray(R.array.clock_calendar_weekdays);
        LinearLayout header = newRow();
        for (String day : weekdays) {
            TextView text = newCell();
            text.setText(day);
            text.setTextColor(Color.parseColor("#999999"));
            header.addView(text, cellParams());
        }
        if (records.isEmpty()) {
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        LinearLayout row = newRow();
        int column = 0;
        for (int i = 0; i < records.size(); i++) {
            final ClockStatisticsResp.ClockRecord record = records.get(i);
            String label = record.getDate();
            // -1 marks a date that did not parse; such a record takes the next column and shows
            // its raw date string as the label.
            int weekday = -1;
            try {
                calendar.setTime(format.parse(record.getDate()));
                weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                label = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            } catch (ParseException | RuntimeException ignored) {
            }
            // Example: a Wednesday record (weekday 3) first in a row at column 0 gets three blank
            // cells before it, and column then becomes 4 after its cell.
            if (weekday > column) {
                for (; column < weekday; column++) {
                    row.addView(new View(getContext()), cellParams());
                }
            } else if (weekday >= 0 && weekday < column) {
                fill(row, column);
                row = newRow();
                column = 0;
                for (; column < weekday; column++) {
                    row.addView(new View(getContext()), cellParams());
                }
            }
            // Reached only by an unparsed date after a full row, since a parsed weekday of 0 to 6
            // never leaves column at 7.
            if (column == 7) {
                row = newRow();
                column = 0;
            }
            TextView cell = newCell();
            cell.setText(label);
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            // Teacher mode leaves the fill transparent and the text color unset.
            if (!isTeacher) {
                bg.setColor("1".equals(record.getState()) ? Color.parseColor("#34c759") : Color.parseColor("#dddddd"));
                cell.setTextColor("1".equals(record.getState()) ? Color.WHITE : Color.parseColor("#333333"));
            } else {
                bg.setColor(Color.TRANSPARENT);
            }
            if (record == selected) {
                bg.setStroke(dp(2), Color.parseColor("#2f8cf0"));
            }
            cell.setBackground(bg);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRecordSelected(record);
                    }
                }
            });
            row.addView(cell, cellParams());
            column++;
        }
        // Pads the last row so its cells keep the same width as full weeks.
        fill(row, column);
    }

    private void fill(LinearLayout row, int column) {
        // Blank views occupy the empty cells so the weight-1 cells line up under the header
        // columns.
        for (int c = column; c < 7; c++) {
            row.addView(new View(getContext()), cellParams());
        }
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, dp(40)));
        return row;
    }

    private TextView newCell() {
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        return text;
    }

    private LayoutParams cellParams() {
        LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        lp.setMargins(dp(4), dp(2), dp(4), dp(2));
        return lp;
    }
}
