/*
 * Shows the signed-in student's clothing reservation for one publish, with a QR header and a
 * totals footer. onActivityCreated sends the clothing request first. Then, if mJsonInfo parses, it
 * draws the QR and applies the deadline rules to the edit button, scan button and QR.
 * handleResponse shows only the first returned group's items and hides the scan button and QR when
 * every item has status "6". The views are created in onViewCreated, which Android runs before
 * onActivityCreated.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ClothingRequest;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.model.EncourageRecord;
import cn.soldalix.groups.logic.transport.data.ScanInfoData;
import cn.soldalix.groups.logic.transport.data.welcome.articles.PublishInfo;
import cn.soldalix.groups.logic.transport.data.welcome.clothing.StudentClothingResp;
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
 * 说明： 服装评估 - 学生预约后 - 确认
 * <p>学生扫码使用
 */
@FragmentName("StudentClothingConfirmFragment")
public class StudentClothingConfirmFragment extends BaseListFragment<StudentClothingResp.ClothingGroup.ClothingItem> {

    /**
     * Publish id used both in the clothing request and in the QR payload.
     */
    @SimpleAutowire("publishId")
    private String mPublishId;

    /**
     * Optional EncourageRecord JSON; when it is empty, the list still loads but no QR is drawn and
     * no button is shown.
     */
    @SimpleAutowire("text")
    private String mJsonInfo;

    /**
     * Null until mJsonInfo parses; onAddClick serialises it for StudentSelectClothingFragment.
     */
    private EncourageRecord orderInfo;

    private ImageButton scanButton;
    private Button editButton;
    private ImageView avatarView;
    private TextView tipView;

    // 接收状态
    private String receiveStatus;

    private View footerView;
    private View headerView;
    private TextView totalCountView;
    private TextView totalPriceView;

    /**
     * Hides the footer for a null or empty list. Otherwise it shows the item count and price sum,
     * with null prices adding zero. Example: prices 80, null and 20 give a count of 3 and a total
     * of "100.0".
     */
    private void showTotals(List<StudentClothingResp.ClothingGroup.ClothingItem> items) {
        if (items == null || items.isEmpty()) {
            footerView.setVisibility(View.GONE);
            return;
        }
        footerView.setVisibility(View.VISIBLE);
        totalCountView.setText(getString(R.string.clothing_total_size_fmt, items.size()));
        float total = 0F;
        for (StudentClothingResp.ClothingGroup.ClothingItem item : items) {
            total += (item.getPrice() == null ? 0 : item.getPrice());
        }
        totalPriceView.setText(getString(R.string.clothing_total_price_fmt, String.valueOf(total)));
    }

    /**
     * Only hides, never shows. If every item has status "6", the QR and scan button are hidden;
     * otherwise visibility stays as onActivityCreated set it. An empty list counts as all received
     * and hides both.
     */
    private void hideIfAllReceived(List<StudentClothingResp.ClothingGroup.ClothingItem> items) {

        boolean hasNoReceived = false;

        for (StudentClothingResp.ClothingGroup.ClothingItem group : items) {
            String status = group.getStatus();
            if (!"6".equals(status)) {
                hasNoReceived = true;
                break;
            }
        }
        if (!hasNoReceived) {
            avatarView.setVisibility(View.GONE);
            scanButton.setVisibility(View.GONE);
        }
    }

    /**
     * Opens StudentSelectClothingFragment with orderInfo as JSON; no refresh receiver is
     * registered here.
     */
    @Override
    protected void onAddClick(View v, int position) {
        super.onAddClick(v, position);
        // 跳转预约详情 - 服装评价
        String json =  Utility.toJson(orderInfo);
        Intent intent = StudentSelectClothingFragment.newIntent(getActivity(), json);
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
     * The request goes out before any check, so the list loads even without order JSON. Unparsable
     * JSON shows the scan button. Otherwise the QR is drawn before publishInfo is examined, so a
     * missing or unparsable publishInfo or deadline leaves the QR drawn while also showing the
     * scan button.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String studentId = getUserId();
        new ClothingRequest(getAppContext()).loadStudentClothing(mPublishId, studentId, getResponseListener());
        if (StringUtils.isEmpty(mJsonInfo)) {
            return;
        }
        this.orderInfo = Utility.fromJson(mJsonInfo, EncourageRecord.class);
        if (orderInfo == null) {
            scanButton.setVisibility(View.VISIBLE);
            return;
        }

        // QR payload: mPublishId, the signed-in user's id and name, the order type and the msgId,
        // serialised with Utility.toJson.
        ScanInfoData scanInfoData = new ScanInfoData();
        scanInfoData.setPublishId(mPublishId);
        scanInfoData.setStudentId(getUserId());
        scanInfoData.setName(UserInfo.getInstance().getName());
        scanInfoData.setType(orderInfo.getType());
        // A msgId that is null or not a decimal long builds no QR either; the scan button shows.
        try {
            scanInfoData.setMsgId(Long.parseLong(orderInfo.getMsgId()));
        } catch (NumberFormatException e) {
            scanButton.setVisibility(View.VISIBLE);
            return;
        }
        avatarView.setImageBitmap(QrCodeUtils.createQrCode(getActivity(), Utility.toJson(scanInfoData)));

        tipView.setText(getString(R.string.clothing_list_title));

        String publishinfoJson = orderInfo.getPublishInfo();
        if (StringUtils.isEmpty(publishinfoJson)) {
            scanButton.setVisibility(View.VISIBLE);
            return;
        }
        PublishInfo publish = Utility.fromJson(publishinfoJson, PublishInfo.class);
        if (publish == null) {
            scanButton.setVisibility(View.VISIBLE);
            return;
        }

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

        // Before the deadline, the QR is hidden and the edit button shows only when editStatus
        // equals YES. After it, a receiveStatus of YES hides the QR and edit button, and any other
        // value shows the scan button and the QR. Example: past the deadline with an empty
        // receiveStatus, both appear.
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
     * Adds the edit and scan buttons hidden, a hidden footer and the header; onActivityCreated and
     * handleResponse decide visibility later.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(R.string.clothing_order_title);

        editButton = UIAction.addTextButton(view, R.string.edit, this);
        scanButton = UIAction.addImageButton(view, R.drawable.ic_scan, this);

        editButton.setVisibility(View.GONE);
        scanButton.setVisibility(View.GONE);


        footerView = addFooterView(R.layout.clothig_footer_view);
        footerView.setVisibility(View.GONE);
        totalCountView = (TextView) footerView.findViewById(R.id.total);
        totalPriceView = (TextView) footerView.findViewById(R.id.price);

        headerView = addHeaderView(R.layout.clothing_header_view);
        avatarView = (ImageView) headerView.findViewById(R.id.avatar);
        tipView = (TextView) headerView.findViewById(R.id.tip);
    }

    /**
     * Passes publishId and json as arguments; json may be empty, which leaves the screen as a
     * plain list with no QR.
     */
    public static Intent newIntent(Context context, String publishId, String json) {
        Intent intent = BaseFragment.createIntent(context, StudentClothingConfirmFragment.class);
        FragmentArgs.putArgs(intent, StudentClothingConfirmFragment.class, publishId, json);
        return intent;
    }

    /**
     * Status text is blank when receiveStatus equals YES. Otherwise status "6" gets the received
     * label and any other value, null included, gets the not-received label.
     */
    @Override
    public void convert(BaseRVHolderWrapper helper, StudentClothingResp.ClothingGroup.ClothingItem item) {
        super.convert(helper, item);
        ImageView iconView = (ImageView) helper.getView(R.id.icon);
        ImageUtils.loadImage(getActivity(), item.getImage(), iconView);
        // 品名
        helper.setText(R.id.name, StringUtils.emptyIfNull(item.getName()));
        // 价格
        helper.setText(R.id.mobile_num, getString(R.string.clothing_price_fmt, String.valueOf(item.getPrice())));

        item.getSize();

        TextView statusView = (TextView) helper.getView(R.id.subjects);
        String data = item.getStatus();
        if (String.valueOf(Constants.ReceiveStatus.YES).equals(receiveStatus)) {
            statusView.setText("");
        } else if ("6".equals(data)) {
            statusView.setText(R.string.clothing_receive_title);
        } else {
            statusView.setText(R.string.clothing_no_receive_title);
        }
    }

    /**
     * Only request 151553 is handled here, and a code of 1 shows the first group's items only.
     * Other groups are ignored, and an empty group list leaves the adapter unchanged. A handled
     * reply does not reach super.handleResponse; replies with other request ids go only to super.
     */
    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() == 151553) {
            StudentClothingResp r = (StudentClothingResp) response.getData();
            if (r != null && r.getCode() == 1) {
                List<StudentClothingResp.ClothingGroup> data = r.getGroups();
                if (data != null && !data.isEmpty()) {
                    StudentClothingResp.ClothingGroup dataGroup = data.get(0);
                    List<StudentClothingResp.ClothingGroup.ClothingItem> items = dataGroup.getItems();
                    adapter.setNewData(items);
                    showTotals(items);
                    if (items != null) {
                        hideIfAllReceived(items);
                    }
                }
            } else {
                showResponseError(response);
            }
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    protected int getItemLayout() {
        return R.layout.clothing_list_item;
    }
}
