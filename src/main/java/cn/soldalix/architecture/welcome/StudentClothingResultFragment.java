/*
 * Shows a student's clothing order as a list with a header and a totals footer. onViewCreated adds
 * the hidden footer and the header and keeps their text views, and onActivityCreated, which
 * Android runs afterwards, requests the clothing data and fills the header. The reply reaches
 * handleResponse, which puts the first order's items into the adapter and lets showTotals fill or
 * hide the footer, while bindItem draws each row. The title's scan icon opens the scan screen.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ClothingRequest;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.welcome.clothing.StudentClothingResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentArgs;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;

import com.soldalix.SimpleAutowire;

import java.util.List;

/**
 * 校服领取回执
 */
@FragmentName("StudentClothingResultFragment")
public class StudentClothingResultFragment extends BaseListFragment<StudentClothingResp.Order.Item> {

    @SimpleAutowire("publishId")
    private String mPublishId;
    /**
     * Compared in bindItem with the string form of Constants.ReceiveStatus.YES; when equal, every
     * row's status text is blank.
     */
    private String receivedFlag;
    private View footerView;
    private TextView totalView;
    private TextView priceView;
    private View headerView;
    private ImageView avatarView;
    private TextView tipView;

    @Override
    protected int getItemLayoutId() {
        return R.layout.clothing_list_item;
    }

    @Override
    protected void handleResponse(Response response) {
        // Only request id 151553 is this screen's clothing load; any other id goes to the base
        // class.
        if (response.getRequestInfo().getRequestId() != 151553) {
            super.handleResponse(response);
            return;
        }
        StudentClothingResp resp = (StudentClothingResp) response.getData();
        // A null body or any code other than 1 shows an error and leaves the list and footer as
        // they were.
        if (resp == null || resp.getCode() != 1) {
            showResponseError(response);
            return;
        }
        List<StudentClothingResp.Order> orders = resp.getOrders();
        // Only the first order is shown; with no orders the adapter keeps its data and the footer
        // stays hidden.
        if (orders != null && !orders.isEmpty()) {
            List<StudentClothingResp.Order.Item> list = orders.get(0).getItems();
            mAdapter.setNewData(list);
            showTotals(list);
        }
    }

    /**
     * An empty or null list hides the footer; otherwise it shows the item count and the summed
     * price.
     */
    private void showTotals(List<StudentClothingResp.Order.Item> list) {
        if (list != null && !list.isEmpty()) {
            footerView.setVisibility(View.VISIBLE);
            totalView.setText(getString(R.string.clothing_total_size_fmt, list.size()));
            float pirce = 0F;
            for (StudentClothingResp.Order.Item item : list) {
                // A null price counts as zero, so items priced 12.5, null and 30 sum to 42.5,
                // shown as "42.5" through String.valueOf.
                pirce += item.getPrice() == null ? 0F : item.getPrice().floatValue();
            }
            priceView.setText(getString(R.string.clothing_total_price_fmt, String.valueOf(pirce)));
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRightImageClick(View view, int position) {
        super.onRightImageClick(view, position);
        Intent intent = NormalActivity.createScanIntent(getActivity());
        intent.putExtra("scan_result", true);
        launchIntent(intent);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, StudentClothingResp.Order.Item item) {
        super.bindItem(holder, item);
        ImageView iconView = ((ImageView) holder.getView(R.id.icon));
        ImageLoader.loadIcon(getActivity(), item.getIcon(), iconView);
        holder.setText(R.id.name, StringUtils.nullToEmpty(item.getName()));
        holder.setText(R.id.mobile_num, getString(R.string.clothing_price_fmt, String.valueOf(item.getPrice())));
        item.getSize();
        TextView textView = (TextView) holder.getView(R.id.subjects);
        String status = item.getStatus();
        // A matching receivedFlag blanks the status; otherwise status "6" shows the receive title
        // and any other value, null included, shows the no-receive title.
        if (String.valueOf(Constants.ReceiveStatus.YES).equals(receivedFlag)) {
            textView.setText("");
        } else {
            if ("6".equals(status)) {
                textView.setText(R.string.clothing_receive_title);
            } else {
                textView.setText(R.string.clothing_no_receive_title);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the current user's id as the student id; the reply comes back to handleResponse
        // through the response listener.
        String studentId = getUserId();
        ClothingRequest asyncExecutorService = new ClothingRequest(getAppContext());
        asyncExecutorService.loadStudentClothing(mPublishId, studentId, getResponseListener());
        // The header views were found in onViewCreated, which runs before this method.
        tipView.setText(getString(R.string.clothing_list_title));
        avatarView.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText(R.string.clothing_order_title);

        // The footer stays hidden until showTotals gets a non-empty item list.
        footerView = addFooterView(R.layout.clothig_footer_view);
        footerView.setVisibility(View.GONE);

        totalView = (TextView) footerView.findViewById(R.id.total);
        priceView = (TextView) footerView.findViewById(R.id.price);

        headerView = addHeaderView(R.layout.clothing_header_view);

        avatarView = (ImageView) headerView.findViewById(R.id.avatar);
        tipView = (TextView) headerView.findViewById(R.id.tip);
    }


    /**
     * Builds an intent that hosts this fragment and stores the given string as its arguments
     * through FragmentArgs.
     */
    public static Intent newIntent(Context context, String studentId) {
        Intent intent = BaseFragment.createIntent(context, StudentClothingResultFragment.class);
        FragmentArgs.putArgs(intent, StudentClothingResultFragment.class, studentId);
        return intent;
    }

}
