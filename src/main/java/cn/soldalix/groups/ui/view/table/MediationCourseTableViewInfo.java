package cn.soldalix.groups.ui.view.table;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.MediationCourseTableResp;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

/**
 * The course table of a course change: a row of column titles (setHeaders, each column its width)
 * over rows of cells (addRow), each cell a course (its name and teacher) or empty. A tap on a cell
 * that holds a course (one with an id) is told to the OnCellClickListener.
 */
public class MediationCourseTableViewInfo extends LinearLayout {

    /** A cell with a course was tapped. */
    public interface OnCellClickListener {
        void onItemSelected(MediationCourseTableResp.TableData.CourseItem selectItem);
    }

    private OnCellClickListener cellClickListener;
    private int[] columnWidths = new int[0];

    public MediationCourseTableViewInfo(Context context) {
        this(context, null);
    }

    public MediationCourseTableViewInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCellClickListener(OnCellClickListener listener) {
        this.cellClickListener = listener;
    }

    /** Removes the headers and every row. */
    public void clearTable() {
        removeAllViews();
        columnWidths = new int[0];
    }

    /** The title row: one title a column, widths in pixels (a missing width: wrap the text). */
    public void setHeaders(String[] headers, int[] widths) {
        columnWidths = widths == null ? new int[0] : widths;
        LinearLayout row = newRow();
        for (int i = 0; i < headers.length; i++) {
            TextView cell = newCell(i);
            cell.setText(StringUtils.nullToEmpty(headers[i]));
            cell.setBackgroundResource(R.color.bg_table_header);
            row.addView(cell);
        }
        addView(row);
    }

    /** A row of cells, in the columns' order; a null cell stays empty. */
    public void addRow(ArrayList<MediationCourseTableResp.TableData.CourseItem> items) {
        LinearLayout row = newRow();
        for (int i = 0; items != null && i < items.size(); i++) {
            final MediationCourseTableResp.TableData.CourseItem item = items.get(i);
            TextView cell = newCell(i);
            if (item != null) {
                String name = StringUtils.nullToEmpty(item.getName());
                String teacher = item.getTeacherName();
                cell.setText(StringUtils.isEmpty(teacher) ? name : name + "\n" + teacher);
                if (item.getId() != null) {
                    cell.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (cellClickListener != null) {
                                cellClickListener.onItemSelected(item);
                            }
                        }
                    });
                }
            }
            row.addView(cell);
        }
        addView(row);
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView newCell(int column) {
        TextView cell = new TextView(getContext());
        int width = column < columnWidths.length ? columnWidths[column] : LayoutParams.WRAP_CONTENT;
        cell.setLayoutParams(new LayoutParams(width, LayoutParams.MATCH_PARENT));
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        cell.setPadding(padding / 2, padding, padding / 2, padding);
        cell.setMinHeight(padding * 8);
        return cell;
    }
}
