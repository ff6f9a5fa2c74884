/*
 * Shows the signed-in student's reserved items for one publish, with a QR image in the header and
 * totals in the footer. onActivityCreated parses mJsonInfo into an EncourageRecord and then its
 * nested PublishInfo. It finishes the screen if either one, or the publish id, is missing;
 * otherwise it requests the item list and draws the QR from a ScanInfoData. The reply arrives in
 * handleResponse, which fills the adapter, updates the totals and may hide the scan button and QR.
 * Android runs onViewCreated before onActivityCreated, so every view field is set before the other
 * methods use it; a local refresh broadcast, listened for only after the add button is tapped,
 * re-runs the request.
 */
package cn.soldalix.architecture.welcome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ArticleRequest;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.model.EncourageRecord;
import cn.soldalix.groups.logic.transport.data.ScanInfoData;
import cn.soldalix.groups.logic.transport.data.welcome.articles.DailyArticleListResp;
import cn.soldalix.groups.logic.transport.data.welcome.articles.PublishInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.DateFormatUtils;
import cn.soldalix.groups.utils.FragmentArgs;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageUtils;
import cn.soldalix.groups.utils.QrCodeUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.Date;
import java.util.List;

/**
 * 说明： 物品领用 - 学生预约后 - 确认
 * <p>学生扫码使用
 */
@FragmentName("StudentArticlesConfirmFragment")
public class StudentArticlesConfirmFragment extends BaseListFragment<DailyArticleListResp.ArticleItem> {

    /**
     * Raw JSON of an EncourageRecord; empty or unparsable text makes onActivityCreated finish the
     * screen.
     */
    @SimpleAutowire("text")
    private String mJsonInfo;

    /**
     * Publish id as text, built with String.valueOf from PublishInfo.getId; it is sent with every
     * list request and written into the QR data.
     */
    private String publishId;

    /**
     * Non-null only while registered with LocalBroadcastManager, which is how the register and
     * unregister methods avoid a second call.
     */
    private RefreshReceiver refreshReceiver;

    private ImageButton scanButton;
    private Button editButton;
    private ImageView avatarView;
    private TextView tipView;

    // 接收状态
    private String receiveStatus;

    /**
     * Parsed from mJsonInfo; its msgId, type and publishInfo feed the QR and the deadline checks,
     * and onAddClick serialises it again for the reservation screen.
     */
    private EncourageRecord orderInfo;

    private View footerView;
    private View headerView;
    private TextView totalCountView;
    private TextView totalPriceView;

    /**
     * Hides the footer for a null or empty list. Otherwise it shows the item count and the price
     * sum, where null prices add zero but still count as items. Example: prices 12.5, null and 3
     * give a count of 3 and a total shown as "15.5".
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
     * Re-requests the list whenever a local broadcast with ArticleRequest.ACTION_REFRESH arrives;
     * any other action does nothing.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=  intent.getAction();
            if (ArticleRequest.ACTION_REFRESH.equals(action)) {
                loadStatus();
            }
        }
    }

    /**
     * Registers once on the app context's LocalBroadcastManager, so repeated add-button taps reuse
     * one receiver instead of stacking duplicates that would each trigger a reload.
     */
    private void registerRefreshReceiver() {
        if (refreshReceiver == null) {
            refreshReceiver = new RefreshReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ArticleRequest.ACTION_REFRESH);
            LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(refreshReceiver, intentFilter);
        }
    }

    /**
     * Clearing the field after unregistering lets a later onAddClick register again.
     */
    private void unregisterRefreshReceiver() {
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }

    /**
     * Asks for this publish's items for the signed-in user. The reply comes back to handleResponse
     * with request id 147458.
     */
    private void loadStatus() {
        // Always the signed-in user's id; this screen takes no other student id.
        String studentId = getUserId();
        new ArticleRequest(getAppContext()).loadStudentArticles(publishId, studentId, getResponseListener());
    }

    /**
     * Changes visibility only when the scan button is already visible, and never makes anything
     * visible. A null or empty list hides the scan button and QR. Otherwise both stay shown while
     * at least one item's status differs from "6". Example: statuses "6" and "2" keep both
     * visible; "6" and "6" hide both.
     */
    protected void updateActionButtons(List<DailyArticleListResp.ArticleItem> data) {

        if (data == null || data.isEmpty()) {
            if (scanButton.getVisibility() == View.VISIBLE) {
                scanButton.setVisibility(View.GONE);
                avatarView.setVisibility(View.GONE);
            }
            return;
        }

        if (scanButton.getVisibility() != View.VISIBLE) {
            return;
        }

        boolean hasNoReceived = false;

        for (DailyArticleListResp.ArticleItem group : data) {
            String status = group.getStatus();
            if (!"6".equals(status)) {
                hasNoReceived = true;
                break;
            }
        }
        scanButton.setVisibility(hasNoReceived ? View.VISIBLE : View.GONE);
        avatarView.setVisibility(hasNoReceived ? View.VISIBLE : View.GONE);
    }

    /**
     * Registers the refresh receiver before leaving, so a refresh broadcast sent while the
     * reservation screen is open reloads this list. It then opens
     * StudentSelectArticlesReserveFragment with orderInfo as JSON.
     */
    @Override
    protected void onAddClick(View v, int position) {
        super.onAddClick(v, position);
        registerRefreshReceiver();
        // 跳转预约详情 - 物品预约
        String json =  Utility.toJson(orderInfo);
        Intent intent = StudentSelectArticlesReserveFragment.newIntent(getActivity(), json);
        launchActivity(intent);
    }

    /**
     * Opens the scan screen with the extra "scan_result" set to true.
     */
    @Override
    protected void onScanClick(View v, int position) {
        super.onScanClick(v, position);
        Intent intent = NormalActivity.createScanIntent(getActivity());
        intent.putExtra("scan_result", true);
        launchActivity(intent);
    }


    /**
     * Validates in order and finishes the screen at the first failure: empty mJsonInfo, unparsable
     * EncourageRecord, empty or unparsable publishInfo, then an empty publish id. The list request
     * goes out only after all of these pass.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (StringUtils.isEmpty(mJsonInfo)) {
            finish();
            return;
        }

        this.orderInfo = Utility.fromJson(mJsonInfo, EncourageRecord.class);
        if (orderInfo == null) {
            finish();
            return;
        }

        String publishinfoJson = orderInfo.getPublishInfo();
        if (StringUtils.isEmpty(publishinfoJson)) {
            finish();
            return;
        }

        PublishInfo publish = Utility.fromJson(publishinfoJson, PublishInfo.class);
        if (publish == null) {
            finish();
            return;
        }

        publishId = publish.getId() == null ? "" : String.valueOf(publish.getId());
        if (StringUtils.isEmpty(publishId)) {
            finish();
            return;
        }

        loadStatus();

        if (orderInfo == null) {
            scanButton.setVisibility(View.VISIBLE);
            return;
        }

        String studentId = getUserId();

        // QR payload: publish id, msgId, the signed-in user's id and name, and the order type,
        // serialised with Utility.toJson and drawn into the header image.
        ScanInfoData scanInfoData = new ScanInfoData();
        scanInfoData.setPublishId(publishId);
        // A msgId that is null or not a decimal long builds no QR either; the scan button shows.
        try {
            scanInfoData.setMsgId(Long.parseLong(orderInfo.getMsgId()));
        } catch (NumberFormatException e) {
            scanButton.setVisibility(View.VISIBLE);
            return;
        }
        scanInfoData.setStudentId(studentId);
        scanInfoData.setName(UserInfo.getInstance().getName());
        scanInfoData.setType(orderInfo.getType());

        avatarView.setImageBitmap(QrCodeUtils.createQrCode(getActivity(), Utility.toJson(scanInfoData)));

        tipView.setText(getString(R.string.articles_list_title));

        if (StringUtils.isEmpty(publishinfoJson)) {
            scanButton.setVisibility(View.VISIBLE);
            return;
        }

        // From here on, a missing or unparsable deadline shows the scan button and skips the
        // deadline rules, leaving the QR as drawn.
        String deadLinetime = publish.getDeadline();
        if (StringUtils.isEmpty(deadLinetime)) {
            scanButton.setVisibility(View.VISIBLE);
            return;
        }
        Date deadLineDate = DateFormatUtils.parseDate(getActivity(), deadLinetime);
        if (deadLineDate == null) {
            scanButton.setVisibility(View.VISIBLE);
            return;
        }

        // Stored for convert, where a value equal to Constants.ReceiveStatus.YES blanks the status
        // text of every row.
        receiveStatus = publish.getReceiveStatus();

        // Before the deadline, the QR is hidden and the edit button shows only when editStatus
        // equals YES. After it, a receiveStatus of YES hides the QR and edit button, and any other
        // value shows both the scan button and the QR. Example: with the deadline passed and
        // receiveStatus null, the scan button and QR both appear.
        Date d = new Date();
        // 截止时间未到
        if (d.before(deadLineDate)) {
            if (String.valueOf(Constants.ReceiveStatus.YES).equals(publish.getEditStatus())) {
                editButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.GONE);
            }
            avatarView.setVisibility(View.GONE);
        } else {
            // 已领取
            if (String.valueOf(Constants.ReceiveStatus.YES).equals(publish.getReceiveStatus())) {
                editButton.setVisibility(View.GONE);
                avatarView.setVisibility(View.GONE);
            } else {
                scanButton.setVisibility(View.VISIBLE);
                avatarView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Unregisters the refresh receiver together with the view, matching the registration done in
     * onAddClick.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterRefreshReceiver();
    }

    /**
     * Builds the title, add button, footer and header, then adds the edit and scan buttons hidden;
     * onActivityCreated and handleResponse decide later which of them to show.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setTitle(this, R.string.articles_reserve_title);

        UIAction.addImageButton(view, R.drawable.ic_add, this);

        footerView = addFooterView(R.layout.clothig_footer_view);
        footerView.setVisibility(View.GONE);
        totalCountView = (TextView) footerView.findViewById(R.id.total);
        totalPriceView = (TextView) footerView.findViewById(R.id.price);

        headerView = addHeaderView(R.layout.clothing_header_view);
        avatarView = (ImageView) headerView.findViewById(R.id.avatar);
        tipView = (TextView) headerView.findViewById(R.id.tip);

        editButton = UIAction.addTextButton(view, R.string.edit, this);
        scanButton = UIAction.addImageButton(view, R.drawable.ic_scan, this);

        editButton.setVisibility(View.GONE);
        scanButton.setVisibility(View.GONE);
    }

    /**
     * Packs json as the single fragment argument. onActivityCreated expects it to parse as an
     * EncourageRecord whose publishInfo carries an id.
     */
    public static Intent newIntent(Context context, String json) {
        Intent intent = BaseFragment.createIntent(context, StudentArticlesConfirmFragment.class);
        FragmentArgs.putArgs(intent, StudentArticlesConfirmFragment.class, json);
        return intent;
    }

    /**
     * For request 147458, a code of 1 fills the list, totals and buttons and then falls through to
     * super.handleResponse. Any other code, or null data, shows the error and returns before
     * super. Other request ids go straight to super.
     */
    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() == 147458) {
            DailyArticleListResp r = (DailyArticleListResp) response.getData();
            if (r != null && r.getCode() == 1) {
                List<DailyArticleListResp.ArticleItem> data = r.getItems();
                adapter.setNewData(data);
                showTotals(data);
                updateActionButtons(data);
            } else {
                showResponseError(response);
                return;
            }
        }
        super.handleResponse(response);
    }

    /**
     * Status text is blank for every row once receiveStatus equals YES. Otherwise status "6" gets
     * the received label and any other value, null included, gets the not-received label.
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
        if (String.valueOf(Constants.ReceiveStatus.YES).equals(receiveStatus)) {
            statusView.setText("");
        } else  if ("6".equals(data)) {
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
