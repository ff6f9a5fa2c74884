/*
 * Shows one terminal device's details and lets the user update, unbind or reboot it, on top of the
 * shared TerminalConfigFragment screen. Values from the launching Intent's extras fill the
 * annotated fields, and onViewCreated hands them to the parent's setters. onActivityCreated then
 * fills the parent's views through one of three type branches: special, attendance or vpos. Clicks
 * send requests through terminalLogic with a WeakRefResponseListener, and dispatchResponse sorts
 * the replies by request id. Both dialogs are built on first use, reused after that, and dismissed
 * in onDestroyView.
 */
package cn.soldalix.hardware.terminal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalRequestService;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.TerminalResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.CustomDialog;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.ResourceUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;

/**
 * 终端设备详情页面
 */
@FragmentName("TerminalDetailsFragment")
public class TerminalDetailsFragment extends TerminalConfigFragment {
    /**
     * The annotation keys match the extra keys that start() writes, so a key renamed in one place
     * must be renamed in the other.
     */
    @SimpleAutowire("school_id")
    private String mSchoolId;
    @SimpleAutowire("group_number")
    private String mGroupNumber;

    // 数据
    @SimpleAutowire("data")
    private TerminalResp.TerminalInfo mTerminalInfo;
    // 类型
    @SimpleAutowire("message_type")
    private String mMessageType;

    /**
     * Unbind confirmation dialog, created on the first unbind tap and reused on later taps.
     */
    private LoadingDialog unbindDialog;

    /** 解绑确认对话框 */
    private void requestTerminalInfo() {
        // The dialog and its listener are built only once. The listener reads mTerminalInfo and
        // mMessageType when it is clicked, not when it is built, so later changes to those fields
        // still apply.
        if (unbindDialog == null) {
            unbindDialog = UIAction.createDialog(getActivity());
            unbindDialog.setMessage(R.string.smart_terminal_unbind_confirm);
            unbindDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            unbindDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // terminalLogic is created here if it is still null. It is built from the
                    // application context, not from the Activity itself.
                    if (terminalLogic == null) {
                        terminalLogic = new TerminalRequestService(getActivity().getApplicationContext());
                    }
                    showLoadingById(R.string.smart_terminal_unbinding, true);
                    ensureHandler();
                    // The request depends on mMessageType: "1227" calls unbindTerminal, "1226"
                    // calls unbindTerminalAlt, and any other value falls through to the
                    // special-type check.
                    if ("1227".equals(mMessageType)) {
                        terminalLogic.unbindTerminal(mTerminalInfo.id, new WeakRefResponseListener(TerminalDetailsFragment.this));
                    } else if ("1226".equals(mMessageType)) {
                        terminalLogic.unbindTerminalAlt(mTerminalInfo.id, new WeakRefResponseListener(TerminalDetailsFragment.this));
                    } else if (isSpecialType()) { // 特殊类别删除
                        // 构造对象
                        TerminalResp screenResp = new TerminalResp();
                        ArrayList<TerminalResp.TerminalInfo> info = new ArrayList<>();
                        TerminalResp.TerminalInfo terminal = new TerminalResp.TerminalInfo();
                        terminal.id = mTerminalInfo.id;
                        terminal.status = "d"; // 删除 d
                        info.add(terminal);
                        screenResp.screens = info;
                        terminalLogic.updateTerminals(screenResp, new WeakRefResponseListener(TerminalDetailsFragment.this));
                    }
                }
            });
        }
        unbindDialog.show();
    }

    /**
     * Reboot notice dialog. Both buttons have null listeners and the negative one is hidden, so
     * the single visible OK button only closes the dialog.
     */
    private LoadingDialog rebootDialog;
    /**
     * Shows the reboot notice; dispatchResponse calls this after a successful reboot reply.
     */
    private void requestCategories() {
        if (rebootDialog == null) {
            rebootDialog = UIAction.createDialog(getActivity());
            rebootDialog.setMessage(R.string.smart_terminal_is_reboot);
            rebootDialog.setGravity(Gravity.CENTER);
            rebootDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ok), (DialogInterface.OnClickListener) null);
            rebootDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (DialogInterface.OnClickListener) null);
            ((CustomDialog)rebootDialog).getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
        }
        rebootDialog.show();
    }

    /**
     * Packs the arguments into an Intent for this fragment's host and starts it for a result with
     * requestCode. The extra keys match the annotated fields above.
     */
    public static void start(Fragment from, String schoolId, String groupNumber, TerminalResp.TerminalInfo terminalInfo, String messageType, int requestCode) {
        Intent intent = BaseFragment.newIntent(from.getContext(), TerminalDetailsFragment.class);
        intent.putExtra("data", terminalInfo);
        intent.putExtra("message_type", messageType);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("school_id", schoolId);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * 选择类别 返回值
     */
    @Override
    public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem item) {
        super.onOptionSelected(picker, item);
        // Runs only for the place-type picker and only when terminal data exists, after the parent
        // has stored selectedPlaceType. An attendance device takes the option's value as its type.
        // A vpos device takes its id as text, so an option with id 5 sets categoryId "5".
        if (picker.equals(placeTypeDialog) && (mTerminalInfo != null)) {
            if (isAttendanceType()) {
                mTerminalInfo.type = selectedPlaceType.getValue();
            } else if (isVPosType()) {
                mTerminalInfo.categoryId = String.valueOf(selectedPlaceType.getId());
            }
        }
    }

    /**
     * 处理接口的返回值
     */
    @Override
    protected void dispatchResponse(Response response) {
        // Replies can arrive after the fragment is detached; they are dropped because
        // getActivity() would then be null.
        if (!isAdded()) {
            return;
        }
        Request requestInfo = response.getRequestInfo();
        BaseResp data = (BaseResp) response.getData();
        // A null body, or any code other than 1, counts as failure: for example, code 0 closes the
        // loading dialog and shows the error.
        if (data == null || data.getCode() != 1) {
            dismissLoadingDialog();
            UIAction.handleResponseError(this, getActivity(), response, 0);
            return;
        }

        switch (requestInfo.getRequestId()) {
            case 16387:
            case 16391:
                dismissLoadingDialog();
                ToastUtils.showToast(getActivity(), R.string.action_successful);
                // An empty Intent is returned, so the caller learns of success but gets no data
                // with it.
                returnResult(new Intent());
                break;
            // 重启
            case 16395:
            case 16396:
            case 16397:
                // The loading dialog is not dismissed here; the reboot click never shows one.
                requestCategories();
                break;
            default:
                super.dispatchResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no terminal data nothing is filled in. The special branch returns early, so
        // version, Bluetooth and door name are never set for special devices.
        if (mTerminalInfo != null) {
            macEdit.setText(mTerminalInfo.macAddress);
            setupUnbindButton();
            // 特殊类别
            if (isSpecialType()) {
                serialNumEdit.setText(mTerminalInfo.serialNumber);
                placeTypeValue.setText(mTerminalInfo.categoryName);
                bindPlaceValue.setText(mTerminalInfo.name);
                ViewUtil.hide(bindPlaceItem);
                return;
            } else if (isAttendanceType()) { // 考勤机
                attendanceCheckBox.setChecked("1".equals(mTerminalInfo.isAttendance));
                serialNumEdit.setText(mTerminalInfo.serialNumber);
                placeTypeValue.setText(mTerminalInfo.typeName);

                // Type "1" shows the school-door rows; type "2" shows the bound place and sets the
                // orientation boxes. Any other type leaves the visibility that
                // setupItemsVisibility gave.
                if ("1".equals(mTerminalInfo.type)) {
                    ViewUtil.show(schoolDoorNameItem);
                    ViewUtil.show(schoolDoorDirectionItem);
                    ViewUtil.hide(bindPlaceItem);
                } else if ("2".equals(mTerminalInfo.type)){
                    ViewUtil.show(bindPlaceItem);
                    ViewUtil.hide(schoolDoorNameItem);
                    ViewUtil.hide(schoolDoorDirectionItem);
                    // Orientation "1" checks checkbox1 and "2" checks checkbox2; any other value
                    // leaves both unchecked.
                    checkbox1.setChecked("1".equals(mTerminalInfo.orientation));
                    checkbox2.setChecked("2".equals(mTerminalInfo.orientation));
                }
                // ip地址
                netCfgValue.setText(StringUtils.nullToEmpty(mTerminalInfo.ipAddress));
                // Of the three branches, only the attendance branch starts a BLE connection.
                startBleConnect();
            } else if (isVPosType()) { // vpos
                faceDetectCheckBox.setChecked("1".equals(mTerminalInfo.isFaceDetect)); // 刷脸
                takeMealCheckBox.setChecked("1".equals(mTerminalInfo.isTakeMealModel)); // 是否有取餐模式
                attendanceTakePhotoCheckBox.setChecked("1".equals(mTerminalInfo.attendanceTakePhoto)); // 打卡拍照
                serialNumEdit.setText(mTerminalInfo.code);
                placeTypeValue.setText(mTerminalInfo.categoryName);
                ViewUtil.hide(bindPlaceItem);
                modeValue.setText(StringUtils.nullToEmpty(mTerminalInfo.modelName));
                // modelType "1" shows the take-meal row and hides the door-permission row; "2"
                // does the reverse and also shows openDoorUserName.
                if ("1".equals(mTerminalInfo.modelType)) {
                    ViewUtil.setVisible(takeMealView, true);
                    ViewUtil.setVisible(findViewInRoot(R.id.vpos_open_permission), false);
                } else if ("2".equals(mTerminalInfo.modelType)){
                    ViewUtil.setVisible(takeMealView, false);
                    ViewUtil.setVisible(findViewInRoot(R.id.vpos_open_permission), true);
                    vposPermissionValue.setText(mTerminalInfo.openDoorUserName);
                }
                // ip地址
                netCfgValue.setText(StringUtils.nullToEmpty(mTerminalInfo.ipAddress));
            }

            // version 版本
            versionValue.setText(String.valueOf(mTerminalInfo.version));

            // 蓝牙状态
            boolean bluetoothNormal = "1".equals(mTerminalInfo.bluetooth);
            // Only bluetooth "1" counts as normal. Any other value, null included, shows the error
            // text in the warning color.
            bluetoothValue.setText(bluetoothNormal ? R.string.smart_terminal_device_bluetooth_normal :
                    R.string.smart_terminal_device_bluetooth_error);
            bluetoothValue.setTextColor(ResourceUtils.getColor(bluetoothNormal ? R.color.pref_item_value_normal : R.color.text_warn));

            // The same name goes into both the bound-place row and the school-door row; the
            // branches above decide which of them is visible.
            bindPlaceValue.setText(mTerminalInfo.name);
            // 入校门名称
            schoolDoorNameValue.setText(mTerminalInfo.name);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK goes straight to the parent.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 833:
                // The parent is called first, and selectedPlace is read only after it returns, so
                // any change the parent makes for this result is picked up.
                super.onActivityResult(requestCode, resultCode, data);
                if (mTerminalInfo != null) {
                    mTerminalInfo.placeId = selectedPlace.id;
                }
                break;
            case 866:
                super.onActivityResult(requestCode, resultCode, data);
                if (mTerminalInfo != null) {
                    // Like case 833: selectedScreenSpace is read after the parent's call and
                    // stored as text in categoryId.
                    mTerminalInfo.categoryId = String.valueOf(selectedScreenSpace.getId());
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * 点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            // This click is used up with no action and is not passed to the parent.
            case R.id.item_vscreen_display:
                break;
            case R.id.unbind_btn:
                requestTerminalInfo();
                break;
            case R.id.title_right_img_btn: // 更新
                // Saving does nothing without terminal data.
                if (mTerminalInfo == null) {
                    return;
                }
                showLoadingById(R.string.submitting_data, true);
                // A special device sends the whole mTerminalInfo as the single entry of an
                // updateTerminals list. The other types first copy the form values into it.
                if (isSpecialType()) {
                    // 构造对象
                    TerminalResp screenResp = new TerminalResp();
                    ArrayList<TerminalResp.TerminalInfo> info = new ArrayList<>();
                    info.add(mTerminalInfo);
                    screenResp.screens = info;
                    ensureHandler();
                    terminalLogic.updateTerminals(screenResp, new WeakRefResponseListener(this));
                } else {
                    // 更新终端信息
                    if (ipConfigInfo != null) {
                        // ipConfigInfo exists only when there is a BLE IP configuration. Without
                        // it bluetooth becomes "2" and the earlier IP fields stay as they were.
                        mTerminalInfo.bluetooth = "1"; // 有蓝牙连接
                        mTerminalInfo.isAutoIp = String.valueOf(ipConfigInfo.ipAssignment); // 是否自动获取
                        mTerminalInfo.ipAddress = ipConfigInfo.ip;
                        mTerminalInfo.netmask = ipConfigInfo.networkPrefix;
                        mTerminalInfo.gateway = ipConfigInfo.gateway;
                        mTerminalInfo.dns1 = ipConfigInfo.dns1;
                        mTerminalInfo.dns2 = ipConfigInfo.dns2;
                    } else {
                        mTerminalInfo.bluetooth = "2"; // 无蓝牙连接
                    }
                    // Only checkbox1 is read: checked gives "1", and anything else gives "2",
                    // including when both boxes are unchecked.
                    mTerminalInfo.orientation = checkbox1.isChecked() ? "1" : "2";
                    ensureHandler();
                    if (isAttendanceType()) { // 考情机
                        mTerminalInfo.isAttendance = UIAction.getCheckedValue(attendanceCheckBox);
                        terminalLogic.updateAttendanceTerminal(mTerminalInfo, new WeakRefResponseListener(this));
                    } else if (isVPosType()) {
                        mTerminalInfo.isFaceDetect = UIAction.getCheckedValue(faceDetectCheckBox);
                        mTerminalInfo.isTakeMealModel = UIAction.getCheckedValue(takeMealCheckBox);
                        mTerminalInfo.attendanceTakePhoto = UIAction.getCheckedValue(attendanceTakePhotoCheckBox);
                        terminalLogic.updateVPosTerminal(mTerminalInfo, new WeakRefResponseListener(this));
                    }
                }
                break;
            case R.id.item_version:
                if (bleConnector != null) {
                    // The version row forwards step 1 to the BLE connector only when one exists.
                    bleConnector.notifyStep(1);
                }
                break;
            case R.id.reboot_btn: // 设置重启按钮
                // Each reboot request is sent without a loading dialog. The type checks run in
                // order: vpos, then attendance, then special.
                if (isVPosType()) {
                    terminalLogic.rebootVPos(String.valueOf(mTerminalInfo.id), new WeakRefResponseListener(this));
                } else if (isAttendanceType()) {
                    terminalLogic.rebootAttendance(String.valueOf(mTerminalInfo.id), new WeakRefResponseListener(this));
                } else if (isSpecialType()) {
                    terminalLogic.rebootSpecial(String.valueOf(mTerminalInfo.id), new WeakRefResponseListener(this));
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both dialogs are dismissed when the view is torn down, so neither stays on the window.
        if (unbindDialog != null) {
            unbindDialog.dismiss();
        }
        if (rebootDialog != null) {
            rebootDialog.dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The values taken from the extras reach the parent before disableInputs and
        // setupItemsVisibility run below.
        setGroupId(mGroupNumber);
        setTerminalType(mMessageType);
        setSchoolId(mSchoolId);
        setTerminalInfo(mTerminalInfo);

        setTitle(R.string.smart_terminal_device_details);
        UIAction.setTitleRightIcon(view, R.drawable.ic_ok, this);
        // Keeps the soft keyboard hidden when the screen opens, because the inputs are read-only.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // 不可编辑
        disableInputs();
        // 显示隐藏
        setupItemsVisibility();
    }

    @Override
    protected int popBackStackSelf() {
        // Returns the layout resource used for this screen.
        return R.layout.fragment_terminal_details;
    }

    @Override
    public void onProgress(int p) {
        if (!isAdded()) {
            return;
        }
        // Only progress 0 shows the version-check toast; all other values are ignored.
        if (p == 0) {
            ToastUtils.showToast(getActivity(), R.string.smart_terminal_check_version_update);
        }
    }
}
