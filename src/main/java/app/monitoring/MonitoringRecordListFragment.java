/*
 * Lists monitoring recordings for a school. The school id comes from the activity intent in
 * onViewCreated. The inherited onActivityCreated calls refreshData, which requests the recordings.
 * The 65544 response fills the list, and item taps do nothing.
 */
package app.monitoring;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.RequestManager;
import cn.soldalix.groups.logic.transport.data.VVisionResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频监控录像列表
 *
 */
@FragmentName("MonitoringRecordListFragment")
public class MonitoringRecordListFragment extends MonitoringListFragment {

    public String schoolId;
    public String groupId;
    public String keyword;

    public static final Intent newIntent(Context context, String schoolId) {
        Intent intent = BaseFragment.newIntent(context, MonitoringRecordListFragment.class);
        intent.putExtra("school_id", schoolId);

        return intent;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    }

    @Override
    protected void refreshData() {
        showLoadingMessage(R.string.loading_data);
        // groupId and keyword are passed exactly as they are set on this instance.
        new RequestManager(getAppContext()).requestRecordings(groupId, schoolId, keyword, new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch(requestId) {
            case 65544:
                dismissLoadingDialog();
                // The loading dialog shown in refreshData is closed before the rows are replaced.
                VVisionResp vVisionResp = (VVisionResp) response.getData();
                List<VVisionResp.Recording> recordings = vVisionResp.recordings;
                List<MonitoringItem> items = new ArrayList<MonitoringItem>();
                // The recordings are copied into a MonitoringItem list so they can be handed to
                // setItems.
                items.addAll(recordings);
                setItems(items);
                break;

            default:
                super.dispatchResponse(response);
                break;
        }
    }


    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Read before the superclass runs, and well before onActivityCreated calls refreshData, so
        // the request has the school id.
        schoolId = getActivity().getIntent().getStringExtra("school_id");
        super.onViewCreated(view, savedInstanceState);
        String prefix = getString(R.string.monitoring_video);
        // Toasts the school id in front of the label, or only the label when the id is empty.
        showShortToast(StringUtils.isNotEmpty(schoolId)? schoolId + " " + prefix:prefix);
    }

}
