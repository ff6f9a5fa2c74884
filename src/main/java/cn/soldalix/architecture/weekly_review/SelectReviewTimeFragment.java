/*
 * Lists the available review periods and returns the one the user taps to the screen that started
 * it. Period data is requested in onActivityCreated; a 1338 response fills the list, and each row
 * shows its formatted start and end dates. The tapped Category is serialised to JSON and sent back
 * through returnText. PublishWeeklyReviewFragment reads that text with Utility.getIntentText and
 * parses it back into a Category.
 */
package cn.soldalix.architecture.weekly_review;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * 周评: 选择时间
 */
@FragmentName("SelectReviewTimeFragment")
public class SelectReviewTimeFragment extends BaseListFragment<CategoryResp.Category> {

    /**
     * 创建选择周评时间段的意图
     *
     * @param context 上下文信息
     */
    public static Intent createIntent(Context context) {
        return IntentUtils.createIntent(context, SelectReviewTimeFragment.class);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.smart_terminal_vscreen_periods);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final DataRequest request = new DataRequest(getActivity());
        // handleResponse dismisses the loading dialog once the response arrives.
        request.request(createResponseListener());
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 1338) {
            dismissLoadingDialog();
            CategoryResp.Category item = (CategoryResp.Category)response.getData();
            List<CategoryResp.Category> categories = item.getDatas();
            if (Utility.isEmpty(categories)) {
                // An empty period list leaves the list unchanged.
                return;
            }
            // 刷新视图。
            adapter.setNewData(categories);
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void converter(BaseRVHolderWrapper holderWrapper, CategoryResp.Category item) {
        super.converter(holderWrapper, item);
        // Both stored dates are parsed and then reformatted into the same start–end label shown on
        // the period row of the publish screen.
        holderWrapper.setText(R.id.key, getString(R.string.scap_asse_type, DateUtils.formatDate(DateUtils.parseDate(item.startDate)),
                DateUtils.formatDate(DateUtils.parseDate(item.endDate))));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // 把当前所选的时间区间，以字符串的形式返回。
        Object item = adapter.getItem(position);
        // The whole Category is returned, so the caller gets startTime/endTime and
        // startDate/endDate together.
        returnText(JsonUtils.getGson().toJson(item));
    }
}
