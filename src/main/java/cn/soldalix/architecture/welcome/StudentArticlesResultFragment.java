/*
 * Lists one student's items for a publish, read-only, with totals in a footer. onViewCreated
 * builds a header with a fixed tip and a hidden image, plus a hidden footer. onActivityCreated
 * then sends the list request, and handleResponse fills the adapter and the footer. No buttons or
 * broadcasts are involved.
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
import cn.soldalix.groups.logic.ArticleRequest;
import cn.soldalix.groups.logic.transport.data.welcome.articles.DailyArticleListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentArgs;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.StringUtils;

import com.soldalix.SimpleAutowire;

import java.util.List;

/**
 * 说明： 物品领用 - 领取结果
 */
@FragmentName("StudentArticlesResultFragment")
public class StudentArticlesResultFragment extends BaseListFragment<DailyArticleListResp.ArticleItem> {

    /**
     * Publish id handed to the list request as given, with no emptiness check.
     */
    @SimpleAutowire("publishId")
    private String mPublishId;

    /**
     * Optional; when non-empty it replaces the signed-in user's id in the request.
     */
    @SimpleAutowire("userId")
    private String mStudentId;

    private ImageView avatarView;
    private TextView tipView;

    private View footerView;
    private View headerView;
    private TextView totalCountView;
    private TextView totalPriceView;

    /**
     * Hides the footer for a null or empty list. Otherwise it shows the item count and the sum of
     * prices, with null prices counted as zero. Example: prices 5 and 7.5 give a count of 2 and a
     * total of "12.5".
     */
    private void showTotals(List<DailyArticleListResp.ArticleItem> items) {
        if (items == null || items.isEmpty()) {
            footerView.setVisibility(View.GONE);
            return;
        }
        footerView.setVisibility(View.VISIBLE);
        totalCountView.setText(getString(R.string.clothing_total_size_fmt, items.size()));
        float total = 0F;
        for (DailyArticleListResp.ArticleItem item : items) {
            total += (item.getPrice() == null ? 0 : item.getPrice());
        }
        totalPriceView.setText(getString(R.string.clothing_total_price_fmt, String.valueOf(total)));
    }

    /**
     * Defaults to getUserId and switches to mStudentId only when that is non-empty, so an empty
     * string behaves the same as a missing argument.
     */
    private void loadResults() {
        String studentId = getUserId();
        if (!StringUtils.isEmpty(mStudentId)) {
            studentId = mStudentId;
        }
        new ArticleRequest(getAppContext()).loadStudentArticles(mPublishId, studentId, getResponseListener());
    }

    /**
     * Request 147458 with code 1 updates the list and footer and still reaches
     * super.handleResponse; a failure shows the error and returns early.
     */
    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() == 147458) {
            DailyArticleListResp r = (DailyArticleListResp) response.getData();
            if (r != null && r.getCode() == 1) {
                List<DailyArticleListResp.ArticleItem> data = r.getItems();
                adapter.setNewData(data);
                showTotals(data);
            } else {
                showResponseError(response);
                return;
            }
        }
        super.handleResponse(response);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadResults();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setTitle(this, R.string.articles_reserve_title);

        footerView = addFooterView(R.layout.clothig_footer_view);
        footerView.setVisibility(View.GONE);
        totalCountView = (TextView) footerView.findViewById(R.id.total);
        totalPriceView = (TextView) footerView.findViewById(R.id.price);

        headerView = addHeaderView(R.layout.clothing_header_view);
        avatarView = (ImageView) headerView.findViewById(R.id.avatar);
        tipView = (TextView) headerView.findViewById(R.id.tip);
        tipView.setText(getString(R.string.articles_list_title));
        // The header image stays hidden, since this screen draws no QR.
        avatarView.setVisibility(View.GONE);
    }

    /**
     * Passes publishId and studentId as arguments; studentId may be empty, in which case the
     * request falls back to the signed-in user.
     */
    public static Intent newIntent(Context context, String publishId, String studentId) {
        Intent intent = BaseFragment.createIntent(context, StudentArticlesResultFragment.class);
        FragmentArgs.putArgs(intent, StudentArticlesResultFragment.class, publishId, studentId);
        return intent;
    }

    /**
     * Status text depends only on the item: status "6" gets the received label, and anything else,
     * null included, gets the not-received label.
     */
    @Override
    public void convert(BaseRVHolderWrapper helper, DailyArticleListResp.ArticleItem item) {
        super.convert(helper, item);
        ImageView iconView = (ImageView) helper.getView(R.id.icon);
        ImageUtils.loadImage(getActivity(), item.getImage(), iconView);
        // 物品品名
        helper.setText(R.id.name, StringUtils.emptyIfNull(item.getName()));
        // 价格
        helper.setText(R.id.mobile_num, getString(R.string.clothing_price_fmt, String.valueOf(item.getPrice())));

        TextView statusView = (TextView) helper.getView(R.id.subjects);
        String data = item.getStatus();
        if ("6".equals(data)) {
            statusView.setText(R.string.clothing_receive_title);
        } else {
            statusView.setText(R.string.clothing_no_receive_title);
        }
    }

    @Override
    protected int getItemLayout() {
        return R.layout.clothing_list_item;
    }
}
