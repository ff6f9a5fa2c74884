/*
 * Shows a paged list of one user's consumption records grouped by month. onActivityCreated creates
 * BandApi and requests the first page. dispatchResponse flattens each month into a header item
 * followed by its records, then replaces or appends the adapter data depending on loadingMore.
 * onLoadMoreRequested advances page and requests again, so page and loadingMore are the state
 * shared between paging and response handling.
 */
package cn.soldalix.architecture.user_base_info;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BandApi;
import cn.soldalix.groups.logic.transport.data.ConsumptionRecordResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseSectionListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

@FragmentName("ConsumptionRecordFragment")
public class ConsumptionRecordFragment extends BaseSectionListFragment<ConsumptionRecordResp.ConsumptionMonth.ConsumptionRecord> implements BaseQuickAdapter.RequestLoadMoreListener{
    /**
     * Starts at 1 and is only ever incremented.
     */
    int page = 1;
    /**
     * Set to true on the first load-more and never reset here, so every response after that is
     * appended.
     */
    private boolean loadingMore;
    private BandApi bandApi;
    @SimpleAutowire("userName")
    String userName;
    @SimpleAutowire("userId")
    Long userId;
    private boolean showTitle;
    private String schoolId;

    /**
     * userId is unboxed by putLong, so a null userId throws. title is stored as false, which hides
     * the title bar.
     */
    public static ConsumptionRecordFragment newInstance(String name, Long userId,String schoolId){
        Bundle args = new Bundle();
        args.putString("userName",name);
        args.putLong("userId",userId);
        args.putBoolean("title",false);
        args.putString("school_id",schoolId);
        ConsumptionRecordFragment fragment = new ConsumptionRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // An absent "title" key reads as false.
        showTitle = args.getBoolean("title");
        schoolId = args.getString("school_id");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bandApi is created here, so loadRecords cannot run before the activity is created.
        beforeRequest();
        bandApi = new BandApi(getActivity().getApplicationContext());
        loadRecords();
    }

    private void loadRecords(){
        // The result returns to dispatchResponse through a weak reference to this fragment.
        bandApi.getConsumptionRecords(userId,schoolId,page, new WeakRefResponseListener(this));
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title bar is hidden when the fragment is embedded, but the title and subtitle are
        // still set.
        if(!showTitle){
            View layout = view.findViewById(R.id.title_bar);
            layout.setVisibility(View.GONE);
        }
        UIAction.setTitle(this,R.string.consume);
        UIAction.setSubtitle(this, StringUtils.nullToEmpty(userName));
        updateEmptyView();
    }

    @Override
    public void onSectionBind(BaseRVHolderWrapper holder, ConsumptionRecordResp.ConsumptionMonth.ConsumptionRecord record) {
        super.onSectionBind(holder, record);
        holder.setText(R.id.consume_location,record.remark);
        holder.setText(R.id.time,record.tradeTime);
        holder.setText(R.id.amount,record.amount);
        // A null balance is replaced by the balance_fmt text.
        String balance = record.balance;
        if(balance == null){
            balance = getString(R.string.balance_fmt);
        }
        holder.setText(R.id.balance,balance);
        holder.setText(R.id.type,record.card);
    }

    @Override
    public void onContentBind(BaseRVHolderWrapper holder, ConsumptionRecordResp.ConsumptionMonth.ConsumptionRecord record) {
        super.onContentBind(holder,record);
        holder.setText(R.id.section_title,record.remark);
    }

    @Override
    protected boolean hasSubTitle() {
        return true;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_consume_record;
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != 12038) {
            super.dispatchResponse(response);
        } else {
            ConsumptionRecordResp resp = (ConsumptionRecordResp) response.getData();
            // Cases other than request 12038 go to the superclass.
            List<ConsumptionRecordResp.ConsumptionMonth> data = resp.details;
            // An empty detail list reveals the empty view and ends loading; adapter data and the
            // load-more listener are left as they were.
            if(Utility.isEmpty(data)){
                ViewUtil.show(adapter.getEmptyView().findViewById(R.id.empty_view));
                adapter.loadMoreEnd();
            }else{
                // Each month gets a section header item followed by its records
                List<ConsumptionRecordResp.ConsumptionMonth.ConsumptionRecord> records = new ArrayList<>();
                for (ConsumptionRecordResp.ConsumptionMonth month : data) {
                    // Header items get itemType 1 and carry the month in remark. For example, two
                    // months with 3 and 2 records give 7 items.
                    ConsumptionRecordResp.ConsumptionMonth.ConsumptionRecord sec = new ConsumptionRecordResp.ConsumptionMonth.ConsumptionRecord();
                    sec.itemType = 1;
                    sec.remark = month.month;
                    records.add(sec);
                    records.addAll(month.records);
                }
                // The first page replaces the list; later pages append to it.
                if (loadingMore) {
                    adapter.addData(records);
                } else {
                    adapter.setNewData(records);
                }

                Integer pageNum = resp.pageNum;
                // A positive pageNum keeps paging enabled; null or 0 ends loading and removes the
                // load-more listener.
                if (pageNum != null && pageNum > 0) {
                    adapter.loadMoreComplete();
                    adapter.setOnLoadMoreListener(this, recyclerView);
                } else {
                    adapter.loadMoreEnd();
                    adapter.setOnLoadMoreListener(null, recyclerView);
                }
            }
        }
    }

    @Override
    protected boolean isResponseCheckEnabled() {
        return true;
    }

    @Override
    public void onLoadMoreRequested() {
        // Moves page forward before the request, for example from 1 to 2.
        loadingMore = true;
        page++;
        loadRecords();
    }
}
