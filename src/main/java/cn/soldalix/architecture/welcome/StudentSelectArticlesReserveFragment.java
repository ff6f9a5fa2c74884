/*
 * Lets a student choose which articles of one publication to reserve and submits the choice.
 * onActivityCreated takes the publish id from the record's PublishInfo, closes the screen when
 * there is none, and fires two requests at once: the student's current picks (147458) and the
 * articles on offer (147459). The picked ids go into checkedIds, independent of the adapter's
 * rows, so the two replies can arrive in either order. Taps toggle ids in that set, and convert
 * draws each checkbox from it. Submitting sends the checked rows (147460), broadcasts
 * ArticleRequest.ACTION_REFRESH and closes the screen.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ArticleRequest;
import cn.soldalix.groups.logic.model.EncourageRecord;
import cn.soldalix.groups.logic.transport.data.welcome.articles.DailyArticleListResp;
import cn.soldalix.groups.logic.transport.data.welcome.articles.PublishInfo;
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
 * 物品领用 - 学生预约：这次发布（"text"，EncourageRecord JSON 里的 PublishInfo）中学生可选的物品
 * （请求 147459），已选的（147458）先勾上；点行勾选或取消，提交（147460）后广播
 * {@link ArticleRequest#ACTION_REFRESH}，关闭页面。
 */
@FragmentName("StudentSelectArticlesReserveFragment")
public class StudentSelectArticlesReserveFragment extends BaseListFragment<DailyArticleListResp.ArticleItem> {

    /**
     * Filled from the "text" argument that newIntent stores. It holds the record JSON, whose
     * publishInfo field is itself JSON.
     */
    @SimpleAutowire("text")
    private String mJsonInfo;

    /**
     * The publication id as a string. It is used by both loads and copied into every submitted
     * item.
     */
    private String publishId;
    /**
     * Holds article ids rather than row positions, so the checks survive setNewData. Ids are only
     * added or removed, never cleared.
     */
    private final Set<Long> checkedIds = new HashSet<>();

    public static Intent newIntent(Context context, String json) {
        Intent intent = BaseFragment.createIntent(context, StudentSelectArticlesReserveFragment.class);
        FragmentArgs.putArgs(intent, StudentSelectArticlesReserveFragment.class, json);
        return intent;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.articles_reserve_title);
        UIAction.addTextButton(view, R.string.submit, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The PublishInfo string inside the record is parsed as a second JSON step.
        EncourageRecord orderInfo = StringUtils.isEmpty(mJsonInfo) ? null
                : Utility.fromJson(mJsonInfo, EncourageRecord.class);
        PublishInfo publish = orderInfo == null || StringUtils.isEmpty(orderInfo.getPublishInfo()) ? null
                : Utility.fromJson(orderInfo.getPublishInfo(), PublishInfo.class);
        // Without a publication id neither list can be loaded, so the screen closes.
        if (publish == null || publish.getId() == null) {
            finish();
            return;
        }
        publishId = String.valueOf(publish.getId());
        showLoadingById(R.string.loading_data, true);
        ArticleRequest request = new ArticleRequest(getAppContext());
        // Both requests are sent together and their order of return is not fixed. handleResponse
        // copes with either order.
        request.loadStudentArticles(publishId, getUserId(), getResponseListener());
        request.loadOptionalArticles(publishId, getUserId(), getResponseListener());
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 147458 || requestId == 147459) {
            DailyArticleListResp r = (DailyArticleListResp) response.getData();
            // A missing body or a code other than 1 shows the error and leaves the list and checks
            // unchanged.
            if (r == null || r.getCode() != 1) {
                dismissLoadingDialog();
                showResponseError(response);
                return;
            }
            if (requestId == 147458) {
                // 已选的物品
                if (r.getItems() != null) {
                    for (DailyArticleListResp.ArticleItem item : r.getItems()) {
                        if (item.getId() != null) {
                            checkedIds.add(item.getId());
                        }
                    }
                }
                // Rebinds the rows in case the options arrived first, so their checkboxes pick up
                // the new ids.
                adapter.notifyDataSetChanged();
            } else {
                // Only the options reply ends the loading dialog. If the picks reply arrives
                // later, it only updates the checks.
                dismissLoadingDialog();
                adapter.setNewData(r.getItems());
                if (Utility.isEmpty(r.getItems())) {
                    // Also reached when the item list is null.
                    showEmptyView();
                }
            }
            return;
        }
        if (requestId == 147460) {
            dismissLoadingDialog();
            // Sent before finish so that listeners can reload once this screen closes.
            LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(new Intent(ArticleRequest.ACTION_REFRESH));
            showToast(R.string.welcome_select_saved);
            finish();
            return;
        }
        super.handleResponse(response);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        DailyArticleListResp.ArticleItem item = (DailyArticleListResp.ArticleItem) adapter.getItem(position);
        if (item == null || item.getId() == null) {
            return;
        }
        // remove returns false when the id was absent, and the id is then added. For example, the
        // first tap on id 7 adds it, and a second tap removes it.
        if (!checkedIds.remove(item.getId())) {
            checkedIds.add(item.getId());
        }
        // Needed because convert reads the checkbox state from checkedIds, not from the view.
        adapter.notifyDataSetChanged();
    }

    /** 提交：所选物品，一个也没选时提示 */
    @Override
    protected void onAddClick(View v, int position) {
        // One DailyArticleItem is built per checked row, in display order, carrying the
        // publication, article and student.
        List<DailyArticleListResp.DailyArticleItem> items = new ArrayList<>();
        for (DailyArticleListResp.ArticleItem item : adapter.getData()) {
            if (item.getId() != null && checkedIds.contains(item.getId())) {
                DailyArticleListResp.DailyArticleItem selected = new DailyArticleListResp.DailyArticleItem();
                selected.publishId = publishId;
                selected.articleId = item.getId();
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
        new ArticleRequest(getAppContext()).saveStudentArticles(items, getUserId(), getResponseListener());
    }

    @Override
    public void convert(BaseRVHolderWrapper helper, DailyArticleListResp.ArticleItem item) {
        super.convert(helper, item);
        ImageUtils.loadImage(getActivity(), item.getImage(), (ImageView) helper.getView(R.id.icon));
        helper.setText(R.id.name, StringUtils.emptyIfNull(item.getName()));
        helper.setText(R.id.mobile_num, getString(R.string.clothing_price_fmt, String.valueOf(item.getPrice())));
        // A row without an id can never be checked or submitted.
        helper.setChecked(R.id.checkbox, item.getId() != null && checkedIds.contains(item.getId()));
    }

    @Override
    protected int getItemLayout() {
        return R.layout.welcome_select_item;
    }
}
