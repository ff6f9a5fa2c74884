/*
 * Shows the personal recent-changes list and lets callers feed it server responses. onCreateView
 * inflates the layout and calls init, which creates the adapter and makes tvPersonal open the file
 * list screen. Callers then use refresh to replace the list or addData to append to it. Both skip
 * a null response or a null qryResentChangeRspObject and toggle layout_empty to match the item
 * count. Because both methods use mAdapter directly, they rely on onCreateView having run first.
 */
package com.chinamobile.mcloud.sdk.main.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseFragment;
import com.chinamobile.mcloud.sdk.base.data.qryResentChange.McsQryResentChangeResObject;
import com.chinamobile.mcloud.sdk.base.data.qryResentChange.McsQryResentChangeRsp;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.main.R;
import com.chinamobile.mcloud.sdk.main.adapter.MainPersonalNewsFragmentAdapter;

public class MainPersonalNewsFragment extends CloudSdkBaseFragment {

    /**
     * Null until init runs; isNoData treats that state as empty.
     */
    private MainPersonalNewsFragmentAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_main_activity_personal, container, false);
        init(inflate);
        return inflate;
    }

    private void init(View inflate) {
        TextView tvPersonal = inflate.findViewById(R.id.tvPersonal);
        // Tapping tvPersonal opens the file list screen by route name, with no extra parameters.
        tvPersonal.setOnClickListener(view -> {
            ActivityUtil.startActivity("/file/cloudSdk/CloudSdkFileListActivity");
        });


        RecyclerView recyclerview = inflate.findViewById(R.id.recyclerview);

        mAdapter = new MainPersonalNewsFragmentAdapter();

        recyclerview.setAdapter(mAdapter);

    }

    @Override
    protected void handleMessage(Message msg) {

    }

    /**
     * Reports true both before the view is created (no adapter yet) and when the adapter holds
     * zero items.
     */
    public boolean isNoData() {
        if (mAdapter == null) {
            return true;
        }

        if (mAdapter.getItemCount() > 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Appends one page of items, for example when loading more. A null body or a null
     * qryResentChangeRspObject leaves the list and the empty view untouched.
     */
    public void addData(McsQryResentChangeRsp body) {
        if (body == null) {
            return;
        }
        McsQryResentChangeResObject qryResentChangeRspObject = body.qryResentChangeRspObject;
        if (qryResentChangeRspObject == null) {
            return;
        }
        // The items are added as given; this method does not check them for duplicates.
        mAdapter.addData(qryResentChangeRspObject.items);

        //adapter刷新
        mAdapter.notifyDataSetChanged();
        // getView() is null once the view is destroyed, so the empty-state toggle is skipped then;
        // otherwise layout_empty is visible only when there are 0 items.
        if (getView() != null) {
            getView().findViewById(R.id.layout_empty).setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Replaces the whole list, for example on pull-to-refresh. It applies the same null checks and
     * empty-state rule as addData.
     */
    public void refresh(McsQryResentChangeRsp body) {
        if (body == null) {
            return;
        }
        McsQryResentChangeResObject qryResentChangeRspObject = body.qryResentChangeRspObject;
        if (qryResentChangeRspObject == null) {
            return;
        }

        // Existing items are dropped in favour of this response's items.
        mAdapter.setData(qryResentChangeRspObject.items);
        //adapter刷新
        mAdapter.notifyDataSetChanged();
        if (getView() != null) {
            getView().findViewById(R.id.layout_empty).setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
