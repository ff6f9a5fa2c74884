/*
 * Lets a student order school clothing from one publication and submits the order.
 * onActivityCreated takes the publish id from the record's PublishInfo, or failing that from the
 * record's own publishId, and closes the screen when neither exists. A single request (151553)
 * returns clothing groups and the student's earlier orders. The groups are flattened into one
 * list, and the ordered entries are pre-checked by name and size. Taps toggle ids in checkedIds,
 * and submitting sends each checked item with its size (151554). The screen closes when the
 * reply's code is 1.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ClothingRequest;
import cn.soldalix.groups.logic.model.EncourageRecord;
import cn.soldalix.groups.logic.transport.data.ActionResp;
import cn.soldalix.groups.logic.transport.data.dd.clothing.ClothingListResp;
import cn.soldalix.groups.logic.transport.data.welcome.articles.PublishInfo;
import cn.soldalix.groups.logic.transport.data.welcome.clothing.StudentClothingResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentArgs;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 校服订购 - 学生预约：这次发布（"text"，EncourageRecord JSON 里的 PublishInfo）的校服（请求 151553
 * 的各组），学生已订的（同一回复的订单，按品名和尺码对上）先勾上；点行勾选或取消，提交（151554）后
 * 关闭页面。
 */
@FragmentName("StudentSelectClothingFragment")
public class StudentSelectClothingFragment extends BaseListFragment<StudentClothingResp.ClothingGroup.ClothingItem> {

    /**
     * Filled from the "text" argument that newIntent stores. It holds the record JSON.
     */
    @SimpleAutowire("text")
    private String mJsonInfo;

    private String publishId;
    /**
     * Clothing ids the student has checked. They are filled by checkOrdered and toggled by taps,
     * and they survive setNewData because they are ids, not positions.
     */
    private final Set<Long> checkedIds = new HashSet<>();

    public static Intent newIntent(Context context, String json) {
        Intent intent = BaseFragment.createIntent(context, StudentSelectClothingFragment.class);
        FragmentArgs.putArgs(intent, StudentSelectClothingFragment.class, json);
        return intent;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.clothing_order_title);
        UIAction.addTextButton(view, R.string.submit, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EncourageRecord orderInfo = StringUtils.isEmpty(mJsonInfo) ? null
                : Utility.fromJson(mJsonInfo, EncourageRecord.class);
        PublishInfo publish = orderInfo == null || StringUtils.isEmpty(orderInfo.getPublishInfo()) ? null
                : Utility.fromJson(orderInfo.getPublishInfo(), PublishInfo.class);
        // The PublishInfo id takes priority. The record's own publishId is the fallback.
        if (publish != null && publish.getId() != null) {
            publishId = String.valueOf(publish.getId());
        } else if (orderInfo != null && !StringUtils.isEmpty(orderInfo.getPublishId())) {
            publishId = orderInfo.getPublishId();
        } else {
            finish();
            return;
        }
        showLoadingById(R.string.loading_data, true);
        new ClothingRequest(getAppContext()).loadStudentClothing(publishId, getUserId(), getResponseListener());
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 151553) {
            // Dismissed before the code check, so the dialog also closes on an error.
            dismissLoadingDialog();
            StudentClothingResp r = (StudentClothingResp) response.getData();
            if (r == null || r.getCode() != 1) {
                showResponseError(response);
                return;
            }
            // The groups are flattened in order. For example, groups of 2 and 3 items give a 5-row
            // list. Null groups and null item lists add nothing.
            List<StudentClothingResp.ClothingGroup.ClothingItem> items = new ArrayList<>();
            if (r.getGroups() != null) {
                for (StudentClothingResp.ClothingGroup group : r.getGroups()) {
                    if (group.getItems() != null) {
                        items.addAll(group.getItems());
                    }
                }
            }
            // Runs before setNewData, so the first bind already shows the earlier orders as
            // checked.
            checkOrdered(items, r.getOrders());
            adapter.setNewData(items);
            if (items.isEmpty()) {
                showEmptyView();
            }
            return;
        }
        if (requestId == 151554) {
            dismissLoadingDialog();
            ActionResp r = (ActionResp) response.getData();
            // Only code 1 counts as saved. Anything else shows the error and keeps the screen
            // open.
            if (r == null || r.getCode() != 1) {
                showResponseError(response);
                return;
            }
            showToast(R.string.welcome_select_saved);
            finish();
            return;
        }
        super.handleResponse(response);
    }

    /** 已订的：订单里品名和尺码相同的校服 */
    private void checkOrdered(List<StudentClothingResp.ClothingGroup.ClothingItem> items,
                              List<StudentClothingResp.Order> orders) {
        // Every item that matches an ordered entry gets checked, so the same name and size in two
        // groups checks both. A null item name compares as "", which never equals a null ordered
        // name. Two null sizes count as equal. For example, an order for ("shirt", "M") checks the
        // item ("shirt", "M") but not ("shirt", "L"). The cost is orders × ordered items × list
        // size.
        if (orders == null) {
            return;
        }
        for (StudentClothingResp.Order order : orders) {
            if (order.getItems() == null) {
                continue;
            }
            for (StudentClothingResp.Order.Item ordered : order.getItems()) {
                for (StudentClothingResp.ClothingGroup.ClothingItem item : items) {
                    if (item.getId() != null && StringUtils.nullToEmpty(item.getName()).equals(ordered.getName())
                            && (item.getSize() == null ? ordered.getSize() == null : item.getSize().equals(ordered.getSize()))) {
                        checkedIds.add(item.getId());
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        StudentClothingResp.ClothingGroup.ClothingItem item =
                (StudentClothingResp.ClothingGroup.ClothingItem) adapter.getItem(position);
        if (item == null || item.getId() == null) {
            return;
        }
        // remove returns false when the id was absent, and the id is then added, so each tap flips
        // the check.
        if (!checkedIds.remove(item.getId())) {
            checkedIds.add(item.getId());
        }
        adapter.notifyDataSetChanged();
    }

    /** 提交：所选校服，一件也没选时提示 */
    @Override
    protected void onAddClick(View v, int position) {
        // Each checked row becomes one ClothingItem carrying the publication, clothing id, size
        // and student. Rows are taken in display order.
        List<ClothingListResp.ClothingItem> items = new ArrayList<>();
        for (StudentClothingResp.ClothingGroup.ClothingItem item : adapter.getData()) {
            if (item.getId() != null && checkedIds.contains(item.getId())) {
                ClothingListResp.ClothingItem selected = new ClothingListResp.ClothingItem();
                selected.publishId = publishId;
                selected.clothingId = item.getId();
                selected.size = item.getSize();
                selected.studentId = getUserId();
                items.add(selected);
            }
        }
        // An empty selection is not sent; a toast asks the student to pick something.
        if (items.isEmpty()) {
            showToast(R.string.welcome_select_none);
            return;
        }
        showLoadingById(R.string.please_wait, false);
        new ClothingRequest(getAppContext()).saveStudentClothing(items, getUserId(), getResponseListener());
    }

    @Override
    public void convert(BaseRVHolderWrapper helper, StudentClothingResp.ClothingGroup.ClothingItem item) {
        super.convert(helper, item);
        ImageUtils.loadImage(getActivity(), item.getImage(), (ImageView) helper.getView(R.id.icon));
        helper.setText(R.id.name, StringUtils.emptyIfNull(item.getName()));
        helper.setText(R.id.mobile_num, getString(R.string.clothing_price_fmt, String.valueOf(item.getPrice())));
        // The size line shows only for items that have a size, and it is blanked when there is
        // none.
        helper.setVisible(R.id.subjects, item.getSize() != null);
        helper.setText(R.id.subjects, item.getSize() == null ? "" : getString(R.string.clothing_size_fmt, item.getSize()));
        // Checkbox state is read from checkedIds, so notifyDataSetChanged is what refreshes it
        // after a tap.
        helper.setChecked(R.id.checkbox, item.getId() != null && checkedIds.contains(item.getId()));
    }

    @Override
    protected int getItemLayout() {
        return R.layout.welcome_select_item;
    }
}
