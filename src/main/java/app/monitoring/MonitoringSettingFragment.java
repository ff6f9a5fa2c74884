/*
 * Shows a paged list of monitoring data entries, each with a title and start time, reusing the
 * terminal group list screen. Its parameters come through IntentExtras under the
 * TerminalGroupListFragment key. loadData requests the page in currentPage, and the adapter's
 * load-more callback calls it again. Responses with code 1 and id 65542 either replace the rows
 * (page 1) or add to them. Any other code closes the loading dialog and shows the error handling.
 */
package app.monitoring;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.RequestManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.data.SectionWrapper;
import cn.soldalix.groups.logic.transport.data.VVisionResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.hardware.terminal.TerminalGroupListFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 视频监控应用设置页面
 *
 */
@FragmentName("MonitoringSettingFragment")
public class MonitoringSettingFragment extends TerminalGroupListFragment implements BaseQuickAdapter.RequestLoadMoreListener{

    /**
     * Page to request next; it starts at 1 and after each response takes the page number that
     * response reported.
     */
    public int currentPage = 1 ;

    public static Intent newIntent(Context context, ParameterEntity e) {
        Intent intent = BaseFragment.newIntent(context, MonitoringSettingFragment.class);
        IntentExtras.putParameter(intent, TerminalGroupListFragment.class, e);
        return intent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getAdapter().setOnLoadMoreListener(this, getRecyclerView());
    }

    @Override
    public void convertItem(BaseRVHolderWrapper holder, SectionWrapper item) {
        // Every section item must wrap a VVisionResp.DataItem, or this cast fails.
        VVisionResp.DataItem dataItem = (VVisionResp.DataItem)item.t;
        holder.setText(R.id.key, dataItem.title);
        holder.setText(R.id.value, dataItem.startTime);
    }
    @Override
    protected void dispatchResponse(Response response) {
        // Responses that arrive after the fragment is detached are ignored.
        if (!isAdded()) {
            return;
        }

        Request request = response.getRequestInfo();

        BaseResp r = (BaseResp) response.getData();
        // Only code 1 responses are handled by request id; a null data object or any other code
        // goes to the error branch.
        if (r != null && r.getCode() == 1) {
            switch (request.getRequestId()) {
                case 65542:
                    VVisionResp resp = (VVisionResp)response.getData();
                    List<VVisionResp.DataItem> dataItems = resp.datas;
                    sectionItems = new ArrayList<>();
                    if (Utility.isNotEmpty((Collection<?>) dataItems)) {
                        for (VVisionResp.DataItem dataItem : dataItems) {
                            // Null entries in the returned list are skipped.
                            if (null == dataItem) {
                                continue;
                            }
                            sectionItems.add(new SectionWrapper(dataItem));
                        }
                    }
                    // Page 1 replaces the rows; later pages are added after the rows already
                    // shown.
                    if(currentPage == 1) {
                        adapter.setNewData(sectionItems);
                    }else {
                        adapter.addData(sectionItems);
                    }

                    // When the response reports more data, the load-more footer is reset so it can
                    // fire again; otherwise it shows that the end has been reached.
                    if (resp.hasMore()) {
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                    currentPage = resp.currentPage;
                    break;
                default:
                    super.dispatchResponse(response);
                    break;
            }
        } else {
            dismissLoadingDialog();
            UIAction.handleErrorResponse(this, getActivity(), response, 0);
        }
    }

    @Override
    public void onLoadMoreRequested() {

        loadData();
    }

    @Override
    protected void loadData() {
        // Sends the current query parameters with currentPage, with this fragment as the listener.
        new RequestManager(getAppContext()).requestDataList(queryParams, currentPage, this);
    }
}
