package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.PraxisAnswer;

/**
 * The answers of a sort question (type 17) as grid cells, in the order given: number and content
 * (value, else content). Horizontal: all answers side by side, one column each, so the number
 * sits above the content. In result mode a cell that is not in its right place is shown in red,
 * the others in green: an answer's correctFlag decides (right when it is AnswerFlags.value);
 * without one, the answer key (the right order, entries separated by commas) is compared with the
 * answer's order at its position.
 */
public class SortGridAdapter extends BaseListAdapter<PraxisAnswer> {

    private static final int COLOR_NORMAL = Color.parseColor("#333333");
    private static final int COLOR_RIGHT = Color.parseColor("#34c759");
    private static final int COLOR_WRONG = Color.parseColor("#ff3b30");

    private final boolean horizontal;
    private String answerKey;
    private boolean resultMode;

    public SortGridAdapter(Context context, boolean horizontal) {
        super(context);
        this.horizontal = horizontal;
    }

    public void setAnswerKey(String answerKey) {
        this.answerKey = answerKey;
    }

    public void setResultMode(boolean resultMode) {
        this.resultMode = resultMode;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = new TextView(getContext());
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            cell.setPadding(pad, pad, pad, pad);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            cell.setGravity(horizontal ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        PraxisAnswer answer = getItem(position);
        String value = answer == null ? null : answer.getValue();
        if (value == null && answer != null) {
            value = answer.getContent();
        }
        String number = (position + 1) + (horizontal ? "<br/>" : ". ");
        cell.setText(Html.fromHtml(number + (value == null ? "" : value)));
        int color = COLOR_NORMAL;
        if (resultMode && answer != null) {
            color = isInRightPlace(answer, position) ? COLOR_RIGHT : COLOR_WRONG;
        }
        cell.setTextColor(color);
        return cell;
    }

    private boolean isInRightPlace(PraxisAnswer answer, int position) {
        String flag = answer.getCorrectFlag();
        if (flag != null) {
            return String.valueOf(Constants.AnswerFlags.value).equals(flag);
        }
        if (answerKey == null) {
            return false;
        }
        String[] keys = answerKey.split(",");
        return position < keys.length && keys[position].trim().equals(answer.getOrder());
    }
}
