/*
 * Feeds a list view with message threads, one row each showing a name (or the address when there
 * is no name), a snippet, a message count and a check box. The selection is a list of row
 * positions kept apart from the threads, and setThreadLists leaves it untouched. A box is drawn
 * checked when its position is selected or its thread reports isSelectHalf. Taps on a box or a row
 * go to the click-event callback, and the adapter never changes the selection on a tap by itself.
 */
package com.chinamobile.mcloud.sdk.backup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.activity.ShowCloudThreadActivity;
import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSThreads;

import java.util.ArrayList;
import java.util.List;

/**
 * Message threads (of the phone or of the cloud) with a check box each, shown while showBox is
 * set: the selection is kept by position; a thread partly picked (selectHalf) shows its box
 * checked too. Box taps and row taps go to the click events.
 */
public class SMSThreadShowAdapter extends BaseAdapter {

    private final Context mContext;
    private final ShowCloudThreadActivity.OnClickEvent mClickEvent;
    /**
     * Never null: the constructor and setThreadLists both put an empty list in place of null.
     */
    private List<SMSThreads> mThreads;
    /**
     * Holds row positions, not threads. setSelect and setSelectAll keep each position at most
     * once, but setSelectedList copies what it is given, duplicates included.
     */
    private final List<Integer> mSelected = new ArrayList<>();
    private boolean mShowBox;

    public SMSThreadShowAdapter(Context context, List<SMSThreads> threads, ShowCloudThreadActivity.OnClickEvent clickEvent,
            boolean showBox, boolean isLocal) {
        mContext = context;
        mThreads = threads == null ? new ArrayList<SMSThreads>() : threads;
        mClickEvent = clickEvent;
        mShowBox = showBox;
    }

    public void setThreadLists(List<SMSThreads> threads) {
        mThreads = threads == null ? new ArrayList<SMSThreads>() : threads;
        notifyDataSetChanged();
    }

    /** Selects every thread or none; gives how many are selected. */
    public int setSelectAll(boolean all) {
        // Clearing first means selecting all twice still holds 0..n-1 once each. With three
        // threads, true gives 3 and false gives 0.
        mSelected.clear();
        if (all) {
            for (int i = 0; i < mThreads.size(); i++) {
                mSelected.add(i);
            }
        }
        notifyDataSetChanged();
        return mSelected.size();
    }

    /** Toggles the thread's selection; true when it is selected now. */
    public boolean setSelect(int position) {
        boolean selected;
        if (mSelected.contains(position)) {
            // Integer.valueOf makes this remove by value. remove(int) would instead remove the
            // entry at that index of the list.
            mSelected.remove(Integer.valueOf(position));
            selected = false;
        } else {
            mSelected.add(position);
            selected = true;
        }
        notifyDataSetChanged();
        return selected;
    }

    /** The selected positions (the adapter's own list). */
    public List<Integer> getSelectPostion() {
        // The live list is returned, so a caller that changes it changes the selection without
        // notifyDataSetChanged being called.
        return mSelected;
    }

    /** The selected threads, in list order. */
    public List<SMSThreads> getSelect() {
        List<SMSThreads> list = new ArrayList<>();
        // Walks the threads rather than the positions, so the result follows list order whatever
        // order the positions were picked in. Positions at or past the thread count are skipped.
        for (int i = 0; i < mThreads.size(); i++) {
            if (mSelected.contains(i)) {
                list.add(mThreads.get(i));
            }
        }
        return list;
    }

    public void setSelectedList(List<Integer> positions) {
        mSelected.clear();
        if (positions != null) {
            mSelected.addAll(positions);
        }
        notifyDataSetChanged();
    }

    public void isShowCheck(boolean showBox) {
        // Only stores the flag. Rows show the change when the list next draws them, since no
        // notifyDataSetChanged is called here.
        mShowBox = showBox;
    }

    @Override
    public int getCount() {
        return mThreads.size();
    }

    @Override
    public Object getItem(int position) {
        return mThreads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so the text, the box state and both listeners are set again below for
        // every position.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_sms_thread, parent, false);
        final SMSThreads thread = mThreads.get(position);
        TextView name = view.findViewById(R.id.tv_name);
        name.setText(thread.getPersonName() != null ? thread.getPersonName() : thread.getAddress());
        ((TextView) view.findViewById(R.id.tv_snippet)).setText(thread.getSnippet());
        ((TextView) view.findViewById(R.id.tv_count)).setText(String.valueOf(thread.getMessageCount()));
        CheckBox box = view.findViewById(R.id.cb_select);
        box.setVisibility(mShowBox ? View.VISIBLE : View.GONE);
        // A half-selected thread is drawn checked even when its position is not selected, so a
        // checked box does not mean getSelect returns that thread.
        box.setChecked(mSelected.contains(position) || thread.isSelectHalf());
        // clickCheckBoxBefore always runs before clickCheckBox for the same position. The box's
        // new checked state is not read or stored here, so the selection changes only if the
        // callback changes it.
        box.setOnClickListener(v -> {
            if (mClickEvent != null) {
                mClickEvent.clickCheckBoxBefore(position);
                mClickEvent.clickCheckBox(position);
            }
        });
        view.setOnClickListener(v -> {
            if (mClickEvent != null) {
                mClickEvent.clickThread(position, thread);
            }
        });
        return view;
    }
}
