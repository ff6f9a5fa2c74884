/*
 * Shows the family news list. onCreateView inflates the layout and runs initView, which adds a
 * thin divider, attaches a MainFamilyNewsFragmentAdapter, and fills it with seven
 * default-constructed FamilyNewsBean items. No data is fetched and no state is kept after setup.
 * handleMessage does nothing, so messages sent to this fragment have no effect.
 */
package com.chinamobile.mcloud.sdk.main.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseFragment;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.common.itemdecoration.Divider;
import com.chinamobile.mcloud.sdk.common.itemdecoration.LinearItemDecoration;
import com.chinamobile.mcloud.sdk.main.R;
import com.chinamobile.mcloud.sdk.main.adapter.MainFamilyNewsFragmentAdapter;
import com.chinamobile.mcloud.sdk.main.adapter.viewholder.MainNewsBaseViewHolder;
import com.chinamobile.mcloud.sdk.main.data.FamilyNewsBean;

import java.util.ArrayList;
import java.util.List;

public class MainFamilyNewsFragment extends CloudSdkBaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_main_activity_family, container, false);
        initView(inflate);
        return inflate;
    }


    private void initView(View view) {
        // The RecyclerView comes from the just-inflated view, so initView must run after inflation
        // and before the view is returned.
        RecyclerView recyclerview = view.findViewById(R.id.recyclerview);
        //item分隔线
        recyclerview.addItemDecoration(new LinearItemDecoration(
                new Divider.Builder()
                        .sizeInPx(2)
                        .color(Color.parseColor("#0D001026"))
                        .build()));
        // The adapter is held only in this local variable and the RecyclerView, so nothing outside
        // initView can update the list later.
        RecyclerBaseAdapter<FamilyNewsBean, MainNewsBaseViewHolder> adapter = new MainFamilyNewsFragmentAdapter();
        recyclerview.setAdapter(adapter);
        // Seven blank beans give the list its fixed row count; what each row shows depends on the
        // adapter and FamilyNewsBean defaults.
        List<FamilyNewsBean> datas = new ArrayList<>();
        datas.add(new FamilyNewsBean());
        datas.add(new FamilyNewsBean());
        datas.add(new FamilyNewsBean());
        datas.add(new FamilyNewsBean());
        datas.add(new FamilyNewsBean());
        datas.add(new FamilyNewsBean());
        datas.add(new FamilyNewsBean());
        adapter.setData(datas);
    }

    /**
     * Overrides the base hook with no action, so any message delivered here is ignored.
     */
    @Override
    protected void handleMessage(Message msg) {

    }
}
