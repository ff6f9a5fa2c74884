/*
 * Shows the dormitory assigned to a student, a QR code of the student's scan data, and title
 * buttons to reset the choice or to scan. onActivityCreated parses mJsonInfo into an
 * EncourageRecord, builds the QR code, starts the dorm info request and sets button and QR
 * visibility from the record's extJson config and end time. handleResponse then fills the dorm,
 * floor and price rows and may hide scan and QR again. The reset button opens the dorm info or
 * selection screen; a selection started with request code 1 finishes this page with its returned
 * data.
 */
package cn.soldalix.architecture.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.DormitoryManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.model.EncourageRecord;
import cn.soldalix.groups.logic.transport.data.ScanInfoData;
import cn.soldalix.groups.logic.transport.data.dd.dormitory.DormitoryConfig;
import cn.soldalix.groups.logic.transport.data.dd.dormitory.DormitoryUserResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.DateFormatUtils;
import cn.soldalix.groups.utils.FragmentArgs;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.QrCodeUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.Date;

@FragmentName("StudentDormConfirmFragment")
public class StudentDormConfirmFragment extends BaseFragment {

    /**
     * Set only in onActivityCreated; stays null when mJsonInfo is empty, and then the reset
     * handler does nothing.
     */
    private EncourageRecord dormInfo;
    private Button resetButton;
    private ImageButton scanButton;
    @SimpleAutowire("text")
    private String mJsonInfo;
    private TextView priceView;
    private View footerView;
    private View headerView;
    private ImageView avatarView;
    private TextView tipView;
    private TextView dormKeyView;
    private TextView dormValueView;
    private TextView floorKeyView;
    private TextView floorValueView;

    /**
     * Gives the base class the student_dorm_confirm layout id; onViewCreated looks up footer_view,
     * header_view, dorm_item and floor_item in the resulting view.
     */
    @Override
    protected int popBackStackSelf() {
        return R.layout.student_dorm_confirm;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText(R.string.dormitory_select_title);
        resetButton = UIAction.addTitleRightTextButton(view, R.string.traffic_reset_select, this);
        scanButton = UIAction.addTitleRightImageButton(view, R.drawable.ic_scan, this);

        // Both title buttons start hidden; only onActivityCreated and handleResponse change them
        // later.
        resetButton.setVisibility(View.GONE);
        scanButton.setVisibility(View.GONE);

        footerView = view.findViewById(R.id.footer_view);
        footerView.setVisibility(View.GONE);
        priceView = (TextView) footerView.findViewById(R.id.total);
        TextView tapView = (TextView) footerView.findViewById(R.id.price);

        headerView = view.findViewById(R.id.header_view);
        avatarView = (ImageView) headerView.findViewById(R.id.avatar);
        tipView = (TextView) headerView.findViewById(R.id.tip);

        // The dorm and floor rows use the same key and value ids, so each is looked up inside its
        // own container.
        View dorm = view.findViewById(R.id.dorm_item);
        dormKeyView = (TextView) dorm.findViewById(R.id.key);
        dormValueView = (TextView) dorm.findViewById(R.id.value);
        dormValueView.setGravity(Gravity.RIGHT);

        View floor = view.findViewById(R.id.floor_item);
        floorKeyView = (TextView) floor.findViewById(R.id.key);
        floorValueView = (TextView) floor.findViewById(R.id.value);
        floorValueView.setGravity(Gravity.RIGHT);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no JSON the page keeps both buttons and the footer hidden and makes no request.
        if (StringUtils.isEmpty(mJsonInfo)) {
            return;
        }

        dormInfo = Utility.fromJson(mJsonInfo, EncourageRecord.class);

        // JSON that does not parse into a record leaves only the scan button showing.
        if (dormInfo == null) {
            scanButton.setVisibility(View.VISIBLE);
            return;
        }
        String publishId = dormInfo.getPublishId();
        // A record without a publish id closes the page before any request is made.
        if (StringUtils.isEmpty(publishId)) {
            finishPage();
            return;
        }

        String studentId = getUserId();
        ScanInfoData scanInfoData = new ScanInfoData();

        scanInfoData.setPublishId(publishId);
        scanInfoData.setStudentId(getUserId());
        scanInfoData.setName(UserInfo.getInstance().getName());
        scanInfoData.setType(dormInfo.getType());
        // A msgId that is null or not decimal digits leaves only the scan button visible too.
        try {
            scanInfoData.setMsgId(Long.parseLong(dormInfo.getMsgId()));
        } catch (NumberFormatException e) {
            scanButton.setVisibility(View.VISIBLE);
            return;
        }
        // The QR code encodes this JSON of publish id, student id, name, type and msgId.
        String result = Utility.toJson(scanInfoData);

        avatarView.setImageBitmap(QrCodeUtils.createQrCode(getActivity(), result));

        tipView.setText(StringUtils.nullToEmpty(UserInfo.getInstance().getName()) + getString(R.string.dormitory_list_title));

        DormitoryManager asyncExecutorService = new DormitoryManager(getAppContext());
        // The dorm info request runs whatever the config checks below decide; its reply is handled
        // in handleResponse.
        asyncExecutorService.loadDormInfo(publishId, studentId, getResponseListener());

        String dormStr = dormInfo.getExtJson();
        // An empty or unparsable config, an empty end time or an unparsable date each hide both
        // buttons and leave the QR code's visibility unchanged.
        if (StringUtils.isEmpty(dormStr)) {
            resetButton.setVisibility(View.GONE);
            scanButton.setVisibility(View.GONE);
            return;
        }
        DormitoryConfig dorm = Utility.fromJson(dormStr, DormitoryConfig.class);
        if (dorm == null) {
            scanButton.setVisibility(View.GONE);
            resetButton.setVisibility(View.GONE);
            return;
        }
        String timeStr = dorm.getEndTime();
        if (StringUtils.isEmpty(timeStr)) {
            scanButton.setVisibility(View.GONE);
            resetButton.setVisibility(View.GONE);
            return;
        }
        Date scanTime = DateFormatUtils.parseDate(getActivity(), timeStr);//在扫描时间之后不可以重置信息
        if (scanTime == null) {
            scanButton.setVisibility(View.GONE);
            resetButton.setVisibility(View.GONE);
            return;
        }
        // True while the current time is still before the end time; at exactly the end time it is
        // false and the else branch runs.
        boolean isAfter = new Date().before(scanTime);
        if (isAfter) {
            avatarView.setVisibility(View.GONE);
            // Before the end time the QR code is hidden and reset appears only when canReset
            // equals the string form of Constants.ReceiveStatus.YES.
            resetButton.setVisibility(String.valueOf(Constants.ReceiveStatus.YES).equals(dorm.getCanReset()) ? View.VISIBLE : View.GONE);
            scanButton.setVisibility(View.GONE);
        } else {
            // From the end time on, record status "1" or "3" shows the scan button and QR code
            // unless scanned equals YES; any other status hides both buttons and the QR code.
            if ("1".equals(dormInfo.getStatus()) || "3".equals(dormInfo.getStatus())) {
                scanButton.setVisibility(String.valueOf(Constants.ReceiveStatus.YES).equals(dorm.getScanned()) ? View.GONE : View.VISIBLE);
                resetButton.setVisibility(View.GONE);
                avatarView.setVisibility(String.valueOf(Constants.ReceiveStatus.YES).equals(dorm.getScanned()) ? View.GONE : View.VISIBLE);
            } else {
                scanButton.setVisibility(View.GONE);
                resetButton.setVisibility(View.GONE);
                avatarView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onRightButtonClick(View view, int id) {
        super.onRightButtonClick(view, id);
        if (dormInfo == null) {
            return;
        }
        // Without a record or config JSON the click does nothing.
        String json = dormInfo.getExtJson();
        if (StringUtils.isEmpty(json)) {
            return;
        }
        DormitoryConfig info = Utility.fromJson(json, DormitoryConfig.class);
        // An unparsable config, or a record status other than empty, "1" or "3", opens the
        // selection screen with request code 1 and skips the time check.
        if (info == null) {
            startActivityForResult(DormitorySelectFragment.newIntent(getActivity(), dormInfo.getPublishId(), dormInfo.getMsgId()), 1);
            return;
        }
        if (StringUtils.isEmpty(dormInfo.getStatus()) || "1".equals(dormInfo.getStatus()) || "3".equals(dormInfo.getStatus())) {
        } else {
            startActivityForResult(DormitorySelectFragment.newIntent(getActivity(), dormInfo.getPublishId(), dormInfo.getMsgId()), 1);
            return;
        }
        // An empty or unparsable end time skips the check; once the current time is after it, a
        // toast appears and nothing opens.
        String timeStr = info.getEndTime();
        if (StringUtils.isEmpty(timeStr)) {
        } else {
            Date scanTime = DateFormatUtils.parseDate(getActivity(), timeStr);//在扫描时间之后不可以重置信息
            if (scanTime != null) {
                Date date = new Date();
                boolean isAfter = date.after(scanTime);
                if (isAfter) {
                    ToastUtils.showToast(getActivity(), R.string.welcome_time_out_toast);
                    return;
                }
            }
        }
        String status = info.getSelected();
        // selected equal to YES opens the info screen for the config's dormId; otherwise the
        // selection screen opens with startActivity, so its result does not come back through
        // request code 1.
        if (String.valueOf(Constants.ReceiveStatus.YES).equals(status)) {
            // The local intent named dormInfo hides the field, so the record is reached through
            // this.
            Intent dormInfo = DormitoryInfoFragment.newIntent(getActivity(), this.dormInfo.getPublishId(), String.valueOf(info.getDormId()), this.dormInfo.getMsgId());
            startActivity(dormInfo);
        } else {
            Intent intent = DormitorySelectFragment.newIntent(getActivity(), dormInfo.getPublishId(), dormInfo.getMsgId());
            startActivity(intent);
        }
    }

    @Override
    protected void onRightImageClick(View view, int id) {
        super.onRightImageClick(view, id);
        Intent intent = NormalActivity.createScanIntent(getActivity());
        intent.putExtra("scan_result", true);
        launchIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK return here and never reach the base class.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1: {
                // Request code 1 comes from the selection screens opened in onRightButtonClick;
                // their data becomes this page's result.
                finishWithResult(data);
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;

        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Only request id 143368 is the dorm info load; any other id goes to the base class.
        if (response.getRequestInfo().getRequestId() != 143368) {
            super.handleResponse(response);
            return;
        }
        DormitoryUserResp resp = (DormitoryUserResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            showResponseError(response);
            return;
        }

        DormitoryUserResp.DormitoryUserSaveReq info = resp.getInfo();
        // A successful reply without info leaves the dorm and floor rows empty and the footer
        // hidden.
        if (info == null) {
            return;
        }
        dormKeyView.setText(StringUtils.nullToEmpty(info.getDormName()));
        dormValueView.setText(getString(R.string.bed_no_fmt, info.getBedNo()));

        floorKeyView.setText(StringUtils.nullToEmpty(info.getBuildingName()));
        floorValueView.setText(StringUtils.nullToEmpty(info.getFloorName()));

        footerView.setVisibility(View.VISIBLE);
        // A null price shows as "0.0", the String.valueOf of 0F.
        priceView.setText(getString(R.string.clothing_total_price_fmt, String.valueOf(info.getPrice() == null ? 0F : info.getPrice().floatValue())));

        String status = info.getStatus();
        // Any status other than "1" hides the scan button and QR code, even where
        // onActivityCreated showed them.
        if (!"1".equals(status)) {
            scanButton.setVisibility(View.GONE);
            avatarView.setVisibility(View.GONE);
        }
    }


    /**
     * Builds an intent that hosts this fragment and stores the given string as its arguments
     * through FragmentArgs.
     */
    public static Intent newIntent(Context context, String studentId) {
        Intent intent = BaseFragment.createIntent(context, StudentDormConfirmFragment.class);
        FragmentArgs.putArgs(intent, StudentDormConfirmFragment.class, studentId);
        return intent;
    }

}
