/*
 * Lists the places for a patrol and opens the live detail of the tapped one. The group number
 * comes from the "group_number" argument and is turned into a school id with ContentHelper. That
 * id is sent to RequestManager.getPatrolPlaces, whose reply, request id 65548, fills the list with
 * GroupInfo items. A tap starts PatorlClassLiveDetailActivity with the group number, the school id
 * and the item, and closes this screen.
 */
package cn.soldalix.architecture.patrol_class;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.RequestManager;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.VVisionResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.KeyValueRecyclerAdapter;
import cn.soldalix.groups.utils.FragmentName;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * 巡堂课--选择场所
 *
 */
@FragmentName("SelectPlaceFragment")
public class SelectPlaceFragment extends KeyValueRecyclerAdapter{
    /**
     * Holds the school id looked up from groupNumber. It is sent to getPatrolPlaces and passed on
     * to the detail screen.
     */
    private String requestUrl ;
    /**
     * Read from the arguments in onViewCreated.
     */
    public String groupNumber ;

    public static final Intent createIntent(Context context, String url) {
        Intent intent = BaseFragment.newIntent(context,SelectPlaceFragment.class);
        // The url parameter is stored under the "group_number" key that onViewCreated reads.
        intent.putExtra("group_number",url);
        return  intent;
    }

    @Override
    protected void dispatchResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 65548:
                dismissLoadingDialog();
                VVisionResp r = (VVisionResp) response.getData();
                List<VVisionResp.GroupInfo> results = r.groups;
                getAdapter().setNewData(results);
                break ;
            default:
                super.dispatchResponse(response);
                break;
        }
    }

    @Override
    protected boolean isResponseCheckEnabled() {
        return true;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        showLoadingMessage(R.string.loading_data);
        // groupNumber is already set here, because onViewCreated runs before onActivityCreated.
        requestUrl = ContentHelper.ContentRecord.getSchoolId(getActivity(),groupNumber);
        ensureHandler();
        new RequestManager(getAppContext()).getPatrolPlaces(requestUrl,new WeakRefResponseListener(this));

        setTitle(R.string.patrol_class_title);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view,@Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // This read must happen before onActivityCreated, which uses groupNumber to look up the
        // school id.
        this.groupNumber = getArguments().getString("group_number");
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);

        // The row is read from getAdapter(), the same adapter that the 65548 reply filled.
        VVisionResp.GroupInfo item = (VVisionResp.GroupInfo) getAdapter().getItem(position);
        // The tapped GroupInfo is handed over as the "data" extra together with both ids, and this
        // screen is closed.
        startActivityAndClose(
                PatorlClassLiveDetailActivity.createIntent(getActivity(),groupNumber,requestUrl,item));

    }
}
