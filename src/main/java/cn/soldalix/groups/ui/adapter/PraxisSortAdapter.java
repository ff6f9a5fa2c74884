/*
 * Draws each answer of a sort question as one row built in code: a weighted text of number and
 * content, then a drag handle. Both setters only store a flag, so a change shows on the next bind.
 * The text's colour and the handle's visibility are set again on every bind, so a recycled row
 * shows the current answer and flags.
 */
package cn.soldalix.groups.ui.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.PraxisAnswer;

import java.util.List;

/**
 * 排序题（类型 17）的一行一项：序号、内容（value，没有时用 content），可拖动时末尾有拖动把手
 * "≡"。displayUncorrect 时把不在正确位置（correctFlag 不是 AnswerFlags.value）的项标红。
 * 列表就是调用方的那一个，拖动时由调用方交换其中的项。
 */
public class PraxisSortAdapter extends RecyclerView.Adapter<PraxisSortAdapter.Holder> {

    /**
     * Kept, not copied. The caller reorders this same list and then notifies the adapter.
     */
    private final List<PraxisAnswer> data;
    private boolean showDragView;
    private boolean displayUncorrect;

    public PraxisSortAdapter(List<PraxisAnswer> data) {
        this.data = data;
    }

    public void setShowDragView(boolean showDragView) {
        this.showDragView = showDragView;
    }

    public void setDisplayUncorrect(boolean displayUncorrect) {
        this.displayUncorrect = displayUncorrect;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        // 8 dp turned into pixels for the row's padding. At density 2 this is 16 px, also used as
        // the handle's left gap.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, parent.getResources().getDisplayMetrics());
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView text = new TextView(parent.getContext());
        // Width 0 with weight 1 lets the text take all space left over, so the handle sits at the
        // row's right end.
        row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView handle = new TextView(parent.getContext());
        // Every row gets a handle; onBindViewHolder hides it with GONE when dragging is off, so no
        // space is kept for it.
        handle.setText("\u2261");
        handle.setPadding(pad, 0, 0, 0);
        row.addView(handle);
        return new Holder(row, text, handle);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        PraxisAnswer answer = data.get(position);
        // A null answer shows only its number. For example, position 0 with a null answer gives
        // "1. ".
        String value = answer == null ? null : answer.getValue();
        if (value == null && answer != null) {
            value = answer.getContent();
        }
        // The number comes from the position, so after the caller swaps two items and notifies,
        // rows are numbered again from 1. The value is parsed as HTML.
        holder.text.setText(Html.fromHtml((position + 1) + ". " + (value == null ? "" : value)));
        boolean wrong = displayUncorrect && answer != null
                && !String.valueOf(Constants.AnswerFlags.value).equals(answer.getCorrectFlag());
        holder.text.setTextColor(wrong ? Color.parseColor("#ff3b30") : Color.parseColor("#333333"));
        holder.handle.setVisibility(showDragView ? TextView.VISIBLE : TextView.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never reached with it.
        return data == null ? 0 : data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;
        final TextView handle;

        Holder(LinearLayout itemView, TextView text, TextView handle) {
            super(itemView);
            this.text = text;
            this.handle = handle;
        }
    }
}
