/*
 * Base screen for adding or viewing a smart terminal's configuration, whose rows and requests
 * depend on the terminal type string and on whether the subclass is an add or a details screen.
 * The caller must set the group, school and terminal type before onActivityCreated. onViewCreated
 * finds the views, and onActivityCreated then shows the rows for that type and sends category,
 * place or screen-space requests. Their replies come back through dispatchResponse, which builds
 * OptionPicker dialogs and picks default selections. User picks come from those dialogs or from
 * child screens through onActivityResult, the submit methods check the picks and send a save
 * request, and a successful save returns a result to the caller. A static BleConnector reports the
 * device's IP settings and version through the Listener callbacks, which fill the static
 * ipConfigInfo and the version field used when submitting.
 */
package cn.soldalix.hardware.terminal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.TerminalRequestService;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.IpConfigurationInfo;
import cn.soldalix.groups.logic.transport.data.PlacesResp;
import cn.soldalix.groups.logic.transport.data.ScanInfoData;
import cn.soldalix.groups.logic.transport.data.ScreenSpaceListResp;
import cn.soldalix.groups.logic.transport.data.TerminalResp;
import cn.soldalix.groups.logic.transport.data.VLockerBoxsResp;
import cn.soldalix.groups.logic.transport.data.VScreenSpacesResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.ResourceUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.hardware.pen.device.PenManager;
import cn.soldalix.hardware.terminal.vlocker.VLockerDetailsFragment;
import cn.soldalix.hardware.terminal.vscreen.VSreenTypeFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备配置基类
 */
public abstract class TerminalConfigFragment extends BaseFragment implements
        CompoundButton.OnCheckedChangeListener, OptionPicker.OnOptionSelectedListener,
        BleConnector.Listener {

    /**
     * Request code shared by the bind-place row and the school-door-name row: onClick opens
     * SelectBindPlaceFragment with it for both, so one result branch sets both labels.
     */
    private static final int REQUEST_CODE_BIND_PLACE_TYPE = 833;
    /**
     * Request code for the category list screen that picks who may open the door; its result fills
     * selectedOpenDoorUser.
     */
    private static final int REQUEST_CODE_OPEN_DOOR_PERMISSION = 102;

    /**
     * Request code for the scan screen, which is launched only after the camera permission is
     * granted.
     */
    private static final int REQUEST_CODE_SCAN = 844;
    /**
     * Request code for the network config screen; its result branch reads the static ipConfigInfo
     * instead of the returned intent.
     */
    private static final int REQUEST_CODE_NET_CFG = 855;

    /**
     * Request code for the screen-space picker used by the "1246" terminal type.
     */
    private static final int REQUEST_CODE_SELECT_SCREEN_SPACE = 866;

    /**
     * Built in dispatchResponse from the "219", "187" or "153" category list, so it stays null
     * until that reply arrives; onClick checks for null before showing it.
     */
    protected OptionPicker placeTypeDialog;
    protected TextView placeTypeValue;
    /**
     * Place-type choice; submitTerminal and submitVLockerBox refuse to submit while it is null,
     * and its value or id becomes the saved type or category.
     */
    protected CategoryResp.Category selectedPlaceType;
    protected View placeTypeItem;
    protected View vscreenDisplayItem;

    /**
     * Volume picker, built only from the "197" category list.
     */
    protected OptionPicker volumeDialog;
    protected TextView volumeValue;
    /**
     * Volume choice; submitVLockerBox parses its value with Long.valueOf as the box total count,
     * so a value of "12" saves 12.
     */
    protected CategoryResp.Category selectedVolume;
    protected View volumeItem;

    /**
     * Mode picker, filled from the "208" category list with no default selection.
     */
    protected OptionPicker modeDialog;
    protected TextView modeValue;
    /**
     * Mode choice; its value "1", "2" or "3" decides which of the take-meal and open-door rows are
     * shown and which fields submitTerminal sends.
     */
    protected CategoryResp.Category selectedMode;

    protected TextView vposPermissionValue;
    /**
     * Set from the open-door permission screen; submitTerminal requires it when the mode value is
     * "2".
     */
    protected CategoryResp.Category selectedOpenDoorUser;

    /**
     * Place to bind; set to the first place of a places reply in add or details mode, or to the
     * place returned by the picker screen.
     */
    protected PlacesResp.Place selectedPlace;
    /**
     * Screen-space choice, read only by submitScreenTerminal.
     */
    protected VScreenSpacesResp.Category selectedScreenSpace;
    protected TextView bindPlaceValue;
    protected View bindPlaceItem;

    protected TextView schoolDoorNameValue;
    protected View schoolDoorNameItem;

    protected View schoolDoorDirectionItem;
    protected CheckBox checkbox1;
    protected CheckBox checkbox2;
    protected EditText deviceNameEdit;

    protected View deviceNameItem;
    protected View rebootButtonItem;
    protected View macAddressItem;
    protected EditText macEdit;
    protected EditText serialNumEdit;

    protected View versionItem;
    protected TextView versionValue;

    protected View bluetoothItem;
    protected TextView bluetoothValue;
    protected View netCfgItem;
    protected TextView netCfgValue;

    protected View attendanceView;
    protected View takeMealView;
    protected CheckBox attendanceCheckBox;
    protected CheckBox takeMealCheckBox;

    protected View attendanceTakePhotoView;
    protected CheckBox attendanceTakePhotoCheckBox;

    protected Button unbindButton;

    protected View faceDetectView;
    protected CheckBox faceDetectCheckBox;

    /**
     * Created in onActivityCreated, so every request method depends on that callback having run
     * first.
     */
    protected TerminalRequestService terminalLogic;

    /**
     * Set by setGroupId; sent as the groupId parameter of category list requests.
     */
    private String groupId;
    /**
     * Sent with every place, screen-space and child-screen request; the submit methods parse it
     * with Long.valueOf, which throws if it is not numeric text.
     */
    private String schoolId;
    /**
     * Compared with the type codes in the is...Type methods; a null value makes all of them false.
     */
    private String terminalType;
    /**
     * First comma-separated part of the version reported over BLE; stays empty until reported and
     * is sent with each save.
     */
    private String version = "";

    /**
     * Serial number and MAC become read-only; both fields must already be assigned in
     * onViewCreated.
     */
    protected void disableInputs() {
        serialNumEdit.setEnabled(false);
        macEdit.setEnabled(false);
    }

    /**
     * Routes every row click to this fragment's onClick; it runs at the end of onViewCreated
     * because each field it uses must already be assigned.
     */
    protected void bindClickListeners() {
        findViewInRoot(R.id.item_serial_num).setOnClickListener(this);
        macAddressItem.setOnClickListener(this);
        versionItem.setOnClickListener(this);
        bluetoothItem.setOnClickListener(this);
        netCfgItem.setOnClickListener(this);
        placeTypeItem.setOnClickListener(this);
        vscreenDisplayItem.setOnClickListener(this);
        findViewInRoot(R.id.item_bind_place).setOnClickListener(this);
        findViewInRoot(R.id.item_school_door_name).setOnClickListener(this);
        checkbox1.setOnCheckedChangeListener(this);
        checkbox2.setOnCheckedChangeListener(this);
    }

    /**
     * The version row appears for the attendance, face and VPos types, the bluetooth row only for
     * attendance, and the reboot button for every type.
     */
    protected void setupItemsVisibility() {
        if (isAttendanceType() || isFaceType() || isVPosType()) {
            if (isAttendanceType()) {
                bluetoothItem.setVisibility(View.VISIBLE);
            }
            versionItem.setVisibility(View.VISIBLE);
            versionItem.setOnClickListener(this);
        }
        rebootButtonItem.setVisibility(View.VISIBLE);
        rebootButtonItem.setOnClickListener(this);
    }

    /**
     * Shows the unbind button and sends its clicks to onClick, where the base class leaves them to
     * super.
     */
    protected void setupUnbindButton() {
        // 解绑
        unbindButton.setVisibility(View.VISIBLE);
        unbindButton.setOnClickListener(this);
    }

    @Override
    public void showRebootMessage() {
        ToastUtils.show(getActivity(), R.string.smart_terminal_is_reboot);
    }

    // 显示终端音量
    protected void showPlaceVolume(CategoryResp.Category category, String volumeName) {
        selectedVolume = category;
        volumeValue.setText(volumeName);
    }

    /**
     * Static, so all instances share it; the BLE callback sets it, and onClick, onActivityResult
     * and submitTerminal read it. onDestroyView clears it, and at submit a non-null value selects
     * bluetooth "1" and copies the IP fields.
     */
    public static IpConfigurationInfo ipConfigInfo;

    @Override
    public void onIpConfigChanged(IpConfigurationInfo info) {
        dismissLoadingDialog();
        ipConfigInfo = info;
        if (ipConfigInfo != null) {
            if (ipConfigInfo.ipAssignment == IpConfigurationInfo.IpAssignment.UNASSIGNED.ordinal()) {
                netCfgValue.setText(R.string.smart_terminal_info_network_config_error);
            } else {
                netCfgValue.setText(ipConfigInfo.ip);
            }
        }
    }

    @Override
    public void onError(int msgRes) {

    }

    @Override
    public void onConnectStateChanged(int state) {

    }

    @Override
    public void onVersionReceived(String version) {
        // The BLE callback can arrive after the fragment is detached, so it is ignored then.
        if (!isAdded()) {
            return;
        }
        // Keeps only the text before the first comma, so "a,b" gives "a"; a string with no comma
        // is kept whole.
        String value = version.split(",")[0];
        if (terminalInfo != null) {
            terminalInfo.version = value;
        }
        this.version = value;
    }

    /**
     * Terminal record passed in by the caller and null if setTerminalInfo was never called. The
     * base class copies mode, open-door and version changes into it, matches its type against
     * loaded categories, and its null state decides whether dispatchError clears the place labels.
     */
    private TerminalResp.TerminalInfo terminalInfo;

    public void setTerminalInfo(TerminalResp.TerminalInfo terminalInfo) {
        this.terminalInfo = terminalInfo;
    }

    @Override
    public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem item) {
        // Finds the picker by equals against the three dialog fields. Place-type and volume picks
        // go on to applyCategory, which only acts for the attendance and VPos types; mode picks
        // change row visibility instead.
        CategoryResp.Category category = null;
        if (picker.equals(placeTypeDialog)) {
            selectedPlaceType = (CategoryResp.Category) item.getData();
            String placeType = selectedPlaceType.getName();
            placeTypeValue.setText(placeType);
            category = selectedPlaceType;
        } else if (picker.equals(volumeDialog)) {
            selectedVolume = (CategoryResp.Category) item.getData();
            String volume = selectedVolume.getName();
            volumeValue.setText(volume);
            category = selectedVolume;
        } else if (picker.equals(modeDialog)) {
            selectedMode = (CategoryResp.Category) item.getData();
            String mode = selectedMode.getName();
            modeValue.setText(mode);

            // Mode "1" shows take-meal and hides the permission row, "2" does the reverse, and "3"
            // hides both; any other value leaves the rows as they are.
            if ("1".equals(selectedMode.getValue())) {
                ViewUtil.setVisible(takeMealView, true);
                ViewUtil.setVisible(findViewInRoot(R.id.vpos_open_permission), false);
            } else if ("2".equals(selectedMode.getValue())) {
                ViewUtil.setVisible(takeMealView, false);
                ViewUtil.setVisible(findViewInRoot(R.id.vpos_open_permission), true);
            } else if ("3".equals(selectedMode.getValue())) {
                ViewUtil.gone(takeMealView);
                ViewUtil.gone(findViewInRoot(R.id.vpos_open_permission));
            }

            // The mode change is mirrored into the existing terminal record when one is set.
            if (terminalInfo != null) {
                terminalInfo.modelType = selectedMode.getValue();
                terminalInfo.modelName = selectedMode.getName();
            }

        }

        if (category != null) {
            applyCategory(category);
        }
    }

    /**
     * Loads all places for the school without a category filter; the reply reaches
     * dispatchResponse through the weak-reference listener.
     */
    private void requestTerminalInfo() {
        terminalLogic.getPlaces(schoolId, null, new WeakRefResponseListener(this));
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Only the first granted permission is checked; when it is the camera, the scan screen
        // opens with flags asking it to return the scan result and terminal info.
        if ("android.permission.CAMERA".equals(perms.get(0))) {
            Intent intent = NormalActivity.createScanIntent(getActivity());
            intent.putExtra("scan_result", true);
            intent.putExtra("get_terminal_info", true);
            startActivityForResult(intent, REQUEST_CODE_SCAN);
        }
    }

    /**
     * Hook for subclasses, called after onActivityResult has copied the scan's serial number and
     * MAC into the fields.
     */
    protected void handleScanInfo(ScanInfoData result) {
    }

    protected boolean isSpecialType() {
        return "1246".equals(terminalType);
    }

    /**
     * Each call starts a new places request, and its reply replaces selectedPlace in add mode. For
     * attendance, value "2" swaps the bind-place row for the school-door rows and filters places
     * by the category flag, and value "1" does the reverse with no filter. For VPos the filter is
     * the category value; other types do nothing.
     */
    protected void applyCategory(CategoryResp.Category category) {
        if (isAttendanceType()) {
            if ("2".equals(category.getValue())) {
                ViewUtil.gone(bindPlaceItem);
                ViewUtil.visible(schoolDoorNameItem);
                ViewUtil.visible(schoolDoorDirectionItem);

                ensureHandler();
                terminalLogic.getPlaces(schoolId, category.getFlag(), new WeakRefResponseListener(this));
            } else if ("1".equals(category.getValue())) {
                ViewUtil.gone(schoolDoorNameItem);
                ViewUtil.gone(schoolDoorDirectionItem);
                ViewUtil.visible(bindPlaceItem);

                ensureHandler();
                terminalLogic.getPlaces(schoolId, null, new WeakRefResponseListener(this));
            }
        } else if (isVPosType()) {
            ViewUtil.visible(bindPlaceItem);
            ensureHandler();
            terminalLogic.getPlaces(schoolId, category.getValue(), new WeakRefResponseListener(this));
        }
    }

    /**
     * Maps the terminal type to a category list type. The face type asks for two lists, "219" and
     * then "197", and both replies arrive in the same dispatchResponse branch, told apart by the
     * type stored in the request data.
     */
    private void requestCategories() {
        String type = null;
        if (isAttendanceType()) {
            type = "187";
        } else if (isVPosType()) {
            type = "153";
        } else if (isFaceType()) {
            requestCategoryList("219");
            type = "197";
        }

        requestCategoryList(type);
    }

    /**
     * Loads the school's screen spaces; the loading dialog shown here is dismissed in the
     * screen-space branch of dispatchResponse.
     */
    private void requestTerminalDetail() {
        showLoadingById(R.string.loading_data, true);
        ensureHandler();
        terminalLogic.getScreenSpaces(schoolId, new WeakRefResponseListener(this));
    }

    /**
     * Loads the "208" mode list with no groupId and no terminal type and without a loading dialog;
     * the reply builds modeDialog.
     */
    private void requestOpenPermissionCategories() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("type", "208");
        ensureHandler();
        new DataRequest(getActivity().getApplicationContext()).loadCategories(
                data, getCurrentUserId(), 0L, "208", null, true, new WeakRefResponseListener(this));
    }

    /**
     * Shows a loading dialog that the category branch of dispatchResponse or its error branch
     * dismisses.
     */
    private void requestCategoryList(String type) {
        Map<String, String> data = new HashMap<>();
        data.put("groupId", groupId);
        data.put("type", type);

        showLoadingById(R.string.loading_data, true);
        ensureHandler();
        new DataRequest(getActivity().getApplicationContext()).loadCategories(data, getCurrentUserId(), 0L, type, terminalType, true, new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Replies can arrive after the fragment is detached; touching views then would fail, so
        // they are dropped.
        if (!isAdded()) {
            return;
        }

        Request request = response.getRequestInfo();
        BaseResp resp = (BaseResp) response.getData();

        // Only a non-null reply with code 1 reaches the switch; anything else dismisses the
        // loading dialog and is passed to UIAction.handleErrorResponse.
        if (resp != null && resp.getCode() == 1) {
            DataRequest.RequestData reqData;
            switch (request.getRequestId()) {
                // Places reply: dispatchError fills the place selection and stores the list on the
                // place rows.
                case 16393:
                    dispatchError(response);
                    break;
                // Save replies: each closes the screen with an empty result intent.
                case 17411:
                case 16385:
                case 16386:
                case 16389:
                case 16390:
                case 17156:
                    dismissLoadingDialog();
                    Intent intent = new Intent();
                    returnResult(intent);
                    break;
                // Category reply: the type saved in the request data decides which picker the list
                // fills.
                case 1280:
                    dismissLoadingDialog();
                    reqData = (DataRequest.RequestData) request.getData();
                    String type = reqData.getType();

                    CategoryResp categoryResp = (CategoryResp) response.getData();
                    ArrayList<CategoryResp.Category> categories = categoryResp.getCategoryList();
                    if (Utility.isNotEmpty((Collection<?>) categories)) {
                        if ("197".equals(type)) {
                            volumeDialog = new OptionPicker(getActivity());
                            volumeDialog.setOnOptionSelectedListener(this);
                            for (int i = 0; i < categories.size(); i++) {
                                CategoryResp.Category category = categories.get(i);
                                String name = category.getName();
                                // Only the first entry is preselected, and only in add mode;
                                // details mode keeps whatever was shown before.
                                if (i == 0) {
                                    if (isAddMode()) {
                                        showPlaceVolume(category, name);
                                    }
                                }
                                volumeDialog.addOption(i, name, category);
                            }
                        } else if ("219".equals(type)) {
                            placeTypeDialog = new OptionPicker(getActivity());
                            placeTypeDialog.setOnOptionSelectedListener(this);
                            for (int i = 0; i < categories.size(); i++) {
                                CategoryResp.Category category = categories.get(i);
                                String name = category.getName();
                                if (i == 0) {
                                    if (isAddMode()) {
                                        selectedPlaceType = category;
                                        placeTypeValue.setText(name);
                                    }
                                }
                                placeTypeDialog.addOption(i, name, category);
                            }
                        } else if ("187".equals(type) || "153".equals(type)) {
                            placeTypeDialog = new OptionPicker(getActivity());
                            placeTypeDialog.setOnOptionSelectedListener(this);
                            for (int i = 0; i < categories.size(); i++) {
                                CategoryResp.Category category = categories.get(i);
                                String name = category.getName();

                                if (i == 0) {
                                    if (isAddMode()) {
                                        selectedPlaceType = category;
                                        placeTypeValue.setText(name);
                                        applyCategory(category);
                                    }
                                }
                                // An entry whose value equals the existing terminal's type
                                // triggers applyCategory, which reloads places for that category.
                                if (terminalInfo != null && terminalInfo.type.equals(category.getValue())) {
                                    applyCategory(category);
                                }
                                placeTypeDialog.addOption(i, name, category);
                            }
                        } else if ("208".equals(type)) {
                            modeDialog = new OptionPicker(getActivity());
                            modeDialog.setOnOptionSelectedListener(this);
                            for (int i = 0; i < categories.size(); i++) {
                                CategoryResp.Category category = categories.get(i);
                                String name = category.getName();
                                modeDialog.addOption(i, name, category);
                            }
                        }
                    }
                    break;
                // Screen-space reply: the first space becomes the default in add mode, and the
                // whole list is stored as a tag on placeTypeItem so onClick can pass it to the
                // picker screen.
                case 17157:
                    dismissLoadingDialog();
                    ScreenSpaceListResp screenSpaceResp = (ScreenSpaceListResp) response.getData();
                    List<VScreenSpacesResp.Category> categoryList = screenSpaceResp.getCategories();
                    if (Utility.isNotEmpty((Collection<?>) categoryList) && isAddMode()) {
                        selectedScreenSpace = categoryList.get(0);
                        placeTypeValue.setText(selectedScreenSpace.getName());
                    }
                    placeTypeItem.setTag(categoryList);
                    break;
                default:
                    super.dispatchResponse(response);
                    break;
            }
        } else {
            dismissLoadingDialog();
            UIAction.handleErrorResponse(this, getActivity(), response, 0);
        }
    }

    protected void dispatchError(Response response) {
        // Handles the places reply. A non-empty list in add or details mode selects its first
        // place, and the labels change only in add mode. Otherwise the VLocker details screen
        // drops its selection, and other screens clear the selection and labels only when no
        // terminal record is set. The list, which may be null, is always tagged on both place rows
        // for the picker screens.
        PlacesResp placesResp = (PlacesResp) response.getData();
        List<PlacesResp.Place> places = placesResp.places;
        if (Utility.isNotEmpty((Collection<?>) places) && (isAddMode() || isDetailsMode())) {
            selectedPlace = places.get(0);
            if (isAddMode()) {
                bindPlaceValue.setText(selectedPlace.name);
                schoolDoorNameValue.setText(selectedPlace.name);
            }
        } else {
            if (this instanceof VLockerDetailsFragment) {
                selectedPlace = null;
            } else {
                if (terminalInfo == null) {
                    // 清空选择的地方
                    selectedPlace = null;
                    bindPlaceValue.setText("");
                    schoolDoorNameValue.setText("");
                    terminalInfo = null;
                }
            }
        }
        bindPlaceItem.setTag(placesResp.places);
        schoolDoorNameItem.setTag(placesResp.places);
    }

    protected boolean isAttendanceType() {
        // Attendance terminal type code.
        return "1227".equals(terminalType);
    }

    protected boolean isFaceType() {
        // Face terminal type code.
        return "1221".equals(terminalType);
    }

    protected boolean isVPosType() {
        // VPos terminal type code.
        return "1226".equals(terminalType);
    }

    /**
     * The mode comes from the concrete subclass, not from a flag.
     */
    public boolean isAddMode() {
        return this instanceof AddTerminalFragment;
    }

    public boolean isDetailsMode() {
        return this instanceof TerminalDetailsFragment;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after the views exist, so visibility can be set here. The type decides the rows:
        // "1246" gets the screen-space and place requests, every other type gets
        // requestCategories, VPos also loads the mode list, and face also loads places.
        super.onActivityCreated(savedInstanceState);
        terminalLogic = new TerminalRequestService(getActivity().getApplicationContext());
        if (isSpecialType()) {
            ViewUtil.gone(macAddressItem);
            ViewUtil.gone(netCfgItem);
            ViewUtil.visible(bindPlaceItem);
        } else if (isAttendanceType()) {
            ViewUtil.setVisible(attendanceView, true);
        } else if (isVPosType()) {
            ViewUtil.gone(macAddressItem);
            ViewUtil.invisible(netCfgItem);
            ViewUtil.setVisible(faceDetectView, true);
            ViewUtil.setVisible(attendanceTakePhotoView, true);
            ViewUtil.setVisible(findViewInRoot(R.id.item_mode), true);
            requestOpenPermissionCategories();
        } else if (isFaceType()) {
            ViewUtil.gone(macAddressItem);
            ViewUtil.visible(deviceNameItem);
            ViewUtil.visible(volumeItem);
            ViewUtil.visible(bindPlaceItem);

            // Face terminals hide the MAC and network rows, since that type is not configured over
            // BLE here.
            ViewUtil.gone(macAddressItem);
            ViewUtil.gone(netCfgItem);
            requestTerminalInfo();
        }

        if (isSpecialType()) {
            requestTerminalDetail();
            requestTerminalInfo();
        } else {
            requestCategories();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled here; a null intent in the branches that need one
        // returns without calling super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_SCREEN_SPACE:
                    if (data == null) {
                        return;
                    }
                    selectedScreenSpace = (VScreenSpacesResp.Category) data.getSerializableExtra("data");
                    // The returned space replaces any default chosen from the screen-space reply.
                    placeTypeValue.setText(selectedScreenSpace.getName());
                    break;
                case REQUEST_CODE_BIND_PLACE_TYPE:
                    if (data == null) {
                        return;
                    }
                    // The one returned place sets both the bind-place and school-door labels,
                    // whichever row opened the picker.
                    selectedPlace = (PlacesResp.Place) data.getSerializableExtra("place_name");
                    bindPlaceValue.setText(selectedPlace.name);
                    schoolDoorNameValue.setText(selectedPlace.name);
                    break;
                case REQUEST_CODE_SCAN:
                    if (data == null) {
                        return;
                    }
                    ScanInfoData result = (ScanInfoData) data.getSerializableExtra("data");
                    if (result != null) {
                        // The serial number is always copied, and the MAC is copied only for types
                        // other than "1246".
                        serialNumEdit.setText(result.getClientId());
                        if (!isSpecialType()) {
                            macEdit.setText(result.getMac());
                        }
                        if (isAttendanceType()) {
                            // The tag records that a BLE attempt followed a scan; onClick later
                            // uses it to show the timeout toast when no IP config has arrived.
                            netCfgValue.setTag(true);
                            startBleConnect();
                        }
                        handleScanInfo(result);
                    }
                    break;
                case REQUEST_CODE_NET_CFG:
                    // The network screen reports through the shared static config, not the intent.
                    if (ipConfigInfo != null) {
                        netCfgValue.setText(ipConfigInfo.ip);
                    }
                    break;
                case REQUEST_CODE_OPEN_DOOR_PERMISSION:
                    if (data == null) {
                        return;
                    }
                    selectedOpenDoorUser = (CategoryResp.Category) data.getSerializableExtra("category_name");
                    vposPermissionValue.setText(selectedOpenDoorUser.getName());
                    // The permission is mirrored into the existing terminal record when one is
                    // set.
                    if (terminalInfo != null) {
                        terminalInfo.openDoorUser = selectedOpenDoorUser.getValue();
                        terminalInfo.openDoorUserName  = selectedOpenDoorUser.getName();
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps the two direction checkboxes exclusive; clearing the other one fires this listener
        // again with false, which does nothing, so there is no loop.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.checkbox_1:
                    checkbox2.setChecked(false);
                    break;
                case R.id.checkbox_2:
                    checkbox1.setChecked(false);
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_btn) {
            PermissionHelper helper = PermissionHelper.getInstance();
            helper.setShowRationale(false);
            helper.requestPermission(this, "android.permission.CAMERA");
        } else if (id == R.id.item_net_cfg) {
            if (ipConfigInfo != null) {
                if (ipConfigInfo.ipAssignment == IpConfigurationInfo.IpAssignment.UNASSIGNED.ordinal()) {
                    ToastUtils.show(getActivity(), R.string.smart_terminal_info_network_config_error);
                    return;
                }
            } else {
                if (netCfgValue.getTag() != null) {
                    ToastUtils.show(getActivity(), R.string.smart_terminal_connect_ble_timeout);
                }
                startBleConnect();
            }
            NetConfigFragment.startForResult(this, REQUEST_CODE_NET_CFG);
        } else if (id == R.id.item_place_type) {
            if (isSpecialType()) {
                // The tag was set by the screen-space branch of dispatchResponse; before that
                // reply it is null.
                VSreenTypeFragment.startForResult(this, REQUEST_CODE_SELECT_SCREEN_SPACE, (ArrayList<VScreenSpacesResp.Category>) placeTypeItem.getTag());
            } else {
                if (placeTypeDialog != null && !placeTypeDialog.isShowing()) {
                    placeTypeDialog.show();
                }
            }
        } else if (id == R.id.item_volume) {
            if (volumeDialog != null && !volumeDialog.isShowing()) {
                volumeDialog.show();
            }
        } else if (id == R.id.item_bind_place) {
            // The tag was set by dispatchError and is null until a places reply arrives; "1"
            // selects the bind-place mode of the picker.
            ArrayList<PlacesResp.Place> placesResps = (ArrayList<PlacesResp.Place>) bindPlaceItem.getTag();
            String title = ResourceUtils.getString(R.string.smart_terminal_info_bind_place);
            SelectBindPlaceFragment.startForResult(this, title, placesResps, "1", schoolId, REQUEST_CODE_BIND_PLACE_TYPE);
        } else if (id == R.id.item_school_door_name) {
            // Reads the bind-place row's tag, which dispatchError sets to the same list as the
            // school-door row's tag; "2" selects the school-door mode.
            ArrayList<PlacesResp.Place> placesResps = (ArrayList<PlacesResp.Place>) bindPlaceItem.getTag();
            String title = ResourceUtils.getString(R.string.smart_terminal_info_school_door_name);
            SelectBindPlaceFragment.startForResult(this, title, placesResps, "2", schoolId, REQUEST_CODE_BIND_PLACE_TYPE);
        } else if (id == R.id.item_mode) {
            if (modeDialog != null && !modeDialog.isShowing()) {
                modeDialog.show();
            }
        } else if (id == R.id.vpos_open_permission) {
            String title = ResourceUtils.getString(R.string.vpos_open_perssion);
            // Opens the category list of type "209" for the open-door permission.
            SelectCategoryListFragment.startForResult(this, title, schoolId, groupId, "209", REQUEST_CODE_OPEN_DOOR_PERMISSION);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        // Dismisses the pickers so no dialog outlives the view. It also closes and clears the
        // static connector and config so the next instance starts without old BLE state.
        super.onDestroyView();
        ViewUtil.dismiss(placeTypeDialog);
        ViewUtil.dismiss(volumeDialog);
        ViewUtil.dismiss(modeDialog);
        if (bleConnector != null) {
            bleConnector.close();
            bleConnector = null;
        }
        ipConfigInfo = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Each value TextView is looked up inside its row view, so the row has to be found first;
        // click listeners are bound last, once every field is set.
        super.onViewCreated(view, savedInstanceState);

        deviceNameEdit = (EditText) findViewInRoot(R.id.device_name_edit_text);
        serialNumEdit = (EditText) findViewInRoot(R.id.serial_num_edit_text);
        macEdit = (EditText) findViewInRoot(R.id.mac_edit_text);
        deviceNameItem = findViewInRoot(R.id.item_device_name);

        // 版本号
        versionItem = findViewInRoot(R.id.item_version);
        versionValue = (TextView) versionItem.findViewById(R.id.value);

        rebootButtonItem = findViewInRoot(R.id.reboot_btn);

        // 蓝牙
        bluetoothItem = findViewInRoot(R.id.item_bluetooth);
        bluetoothValue = (TextView) bluetoothItem.findViewById(R.id.value);

        // 网络配置
        netCfgItem = findViewInRoot(R.id.item_net_cfg);
        netCfgValue = (TextView) netCfgItem.findViewById(R.id.value);

        // 场景类型
        placeTypeItem = findViewInRoot(R.id.item_place_type);
        // 终端音量
        volumeItem = findViewInRoot(R.id.item_volume);
        volumeItem.setOnClickListener(this);
        TextView volume = (TextView) volumeItem.findViewById(R.id.key);
        volumeValue = (TextView) volumeItem.findViewById(R.id.value);
        //v视屏屏幕
        vscreenDisplayItem = findViewInRoot(R.id.item_vscreen_display);
        // 地方类型
        placeTypeValue = (TextView) placeTypeItem.findViewById(R.id.value);

        // 绑定地方
        bindPlaceItem = findViewInRoot(R.id.item_bind_place);
        bindPlaceValue = (TextView) bindPlaceItem.findViewById(R.id.value);

        // 校门名称
        schoolDoorNameItem = findViewInRoot(R.id.item_school_door_name);
        schoolDoorNameValue = (TextView) schoolDoorNameItem.findViewById(R.id.value);

        // 校门进出方向
        schoolDoorDirectionItem = findViewInRoot(R.id.item_school_door_direction);
        checkbox1 = (CheckBox) findViewInRoot(R.id.checkbox_1);
        checkbox2 = (CheckBox) findViewInRoot(R.id.checkbox_2);

        // 智能考勤机
        attendanceView = findViewInRoot(R.id.is_attendance_view);

        // 检脸机
        faceDetectView = findViewInRoot(R.id.is_face_detect_view);
        // 是否取餐
        takeMealView = findViewInRoot(R.id.is_take_meal_view);

        // 是否拍照
        attendanceTakePhotoView = findViewInRoot(R.id.is_attendance_take_photo_view);

        attendanceCheckBox = (CheckBox) findViewInRoot(R.id.is_attendance_check_box);
        faceDetectCheckBox = (CheckBox) findViewInRoot(R.id.is_face_detect_check_box);
        takeMealCheckBox = (CheckBox) findViewInRoot(R.id.is_take_meal_check_box);

        // 是否拍照
        attendanceTakePhotoCheckBox = (CheckBox) findViewInRoot(R.id.is_attendance_take_photo_check_box);

        unbindButton = (Button) findViewInRoot(R.id.unbind_btn);

        macAddressItem = findViewInRoot(R.id.item_mac_address);

        // modeValue and vposPermissionValue hold what addTextItem returns for the mode and
        // open-door rows; onOptionSelected and onActivityResult write the names into them.
        modeValue = addTextItem(R.id.item_mode, R.string.viot_model, false);
        vposPermissionValue = addTextItem(R.id.vpos_open_permission, R.string.vpos_open_perssion, false);

        bindClickListeners();
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.fragment_terminal_details;
    }

    protected void submitTerminal() {
        // The checks run in order and only the first failure is shown: serial number, place type,
        // place, then for VPos the mode and, for mode "2", the open-door permission.
        int errorTip = 0;
        if (ViewUtil.isEmpty(serialNumEdit)) {
            errorTip = R.string.smart_terminal_info_serial_number_empty;
        } else if (selectedPlaceType == null) {
            errorTip = R.string.smart_terminal_info_place_type_empty;
        } else if (selectedPlace == null) {
            errorTip = R.string.smart_terminal_info_bind_place_empty;
        } else if (isVPosType()) {
            if (selectedMode == null) {
                errorTip = R.string.smart_terminal_info_vpos_mode_empty;
            } else if ("2".equals(selectedMode.getValue()) && selectedOpenDoorUser == null) {
                errorTip = R.string.smart_terminal_info_vpos_perssion_empty;
            }
        }

        if (errorTip != 0) {
            ToastUtils.show(getActivity(), errorTip);
            return;
        }

        // A new record is built for every submit; the terminalInfo field is hidden by this local
        // and left unchanged.
        TerminalResp.TerminalInfo terminalInfo = new TerminalResp.TerminalInfo();
        terminalInfo.schoolId = Long.valueOf(schoolId);
        terminalInfo.placeId = selectedPlace.id;

        // The MAC is trimmed and upper-cased, so " aa:bb " is saved as "AA:BB".
        terminalInfo.macAddress = macEdit.getText().toString().trim().toUpperCase();
        if (ipConfigInfo != null) {
            terminalInfo.bluetooth = "1";
            terminalInfo.isAutoIp = String.valueOf(ipConfigInfo.ipAssignment);
            terminalInfo.ipAddress = ipConfigInfo.ip;
            terminalInfo.netmask = ipConfigInfo.networkPrefix;
            terminalInfo.gateway = ipConfigInfo.gateway;
            terminalInfo.dns1 = ipConfigInfo.dns1;
            terminalInfo.dns2 = ipConfigInfo.dns2;
        } else {
            terminalInfo.bluetooth = "2";
        }
        terminalInfo.version = version;
        // The orientation is "1" when the first direction box is checked and "2" otherwise.
        terminalInfo.orientation = checkbox1.isChecked() ? "1" : "2";
        showLoadingById(R.string.submitting_data, true);
        ensureHandler();

        // Only the attendance and VPos types send a request from here; attendance saves the serial
        // number and the place-type value as its type.
        if (isAttendanceType()) {
            terminalInfo.isAttendance = UIAction.getCheckedValue(attendanceCheckBox);
            terminalInfo.serialNumber = serialNumEdit.getText().toString().trim();
            terminalInfo.type = selectedPlaceType.getValue();
            terminalLogic.saveTerminal(terminalInfo, new WeakRefResponseListener(this));
        } else if (isVPosType()) {
            terminalInfo.isFaceDetect = UIAction.getCheckedValue(faceDetectCheckBox);
            terminalInfo.modelType = selectedMode.getValue();
            terminalInfo.modelName = selectedMode.getName();
            // Mode "1" sends the take-meal flag and mode "2" sends the open-door user; validation
            // above guarantees selectedMode is set and, for "2", selectedOpenDoorUser too.
            if ("1".equals(selectedMode.getValue())) {
                terminalInfo.isTakeMealModel = UIAction.getCheckedValue(takeMealCheckBox);
            } else if ("2".equals(selectedMode.getValue())) {
                terminalInfo.openDoorUser = selectedOpenDoorUser.getValue();
                terminalInfo.openDoorUserName = selectedOpenDoorUser.getName();
            }
            terminalInfo.attendanceTakePhoto = UIAction.getCheckedValue(attendanceTakePhotoCheckBox);
            terminalInfo.code = serialNumEdit.getText().toString().trim();
            // VPos sends the place-type category id instead of its value.
            terminalInfo.categoryId = String.valueOf(selectedPlaceType.getId());
            terminalLogic.saveVPosTerminal(terminalInfo, new WeakRefResponseListener(this));
        }
    }

    // 提交宝箱配置
    protected void submitVLockerBox() {
        // Box submit needs a device name, serial number, place type, volume and place, checked in
        // that order, with only the first failure shown.
        int errorTip = 0;
        if (ViewUtil.isEmpty(deviceNameEdit)) {
            errorTip = R.string.smart_terminal_info_device_name_empty;
        } else if (ViewUtil.isEmpty(serialNumEdit)) {
            errorTip = R.string.smart_terminal_info_serial_number_empty;
        } else if (selectedPlaceType == null) {
            errorTip = R.string.smart_terminal_info_place_type_empty;
        } else if (selectedVolume == null) {
            errorTip = R.string.smart_terminal_info_place_volume_empty;
        } else if (selectedPlace == null) {
            errorTip = R.string.smart_terminal_info_bind_place_empty;
        }
        if (errorTip != 0) {
            ToastUtils.show(getActivity(), errorTip);
            return;
        }
        showLoadingById(R.string.submitting_data, true);
        ensureHandler();
        VLockerBoxsResp.Box box = new VLockerBoxsResp.Box();
        box.setName(deviceNameEdit.getText().toString().trim());
        box.setBoxcode(serialNumEdit.getText().toString().trim());
        box.setSchoolId(Long.valueOf(schoolId));
        box.setPlaceId(selectedPlace.id);
        box.boxType = selectedPlaceType.getValue();
        box.version = version;

        // The volume value is parsed as a Long total count, so a non-numeric value throws
        // NumberFormatException.
        box.setTotalCount(Long.valueOf(selectedVolume.getValue()));
        terminalLogic.saveLockerBox(box, new WeakRefResponseListener(this));
    }

    // 提交vscreen设备配置
    protected void submitScreenTerminal() {
        // Screen submit checks the serial number, screen space and place, and sends one terminal
        // wrapped in a one-element screens list.
        int errorTip = 0;
        if (ViewUtil.isEmpty(serialNumEdit)) {
            errorTip = R.string.smart_terminal_info_serial_number_empty;
        } else if (selectedScreenSpace == null) {
            errorTip = R.string.smart_terminal_info_place_type_empty;
        } else if (selectedPlace == null) {
            errorTip = R.string.smart_terminal_info_bind_place_empty;
        }

        if (errorTip != 0) {
            ToastUtils.show(getActivity(), errorTip);
            return;
        }
        showLoadingById(R.string.submitting_data, true);
        ensureHandler();
        TerminalResp req = new TerminalResp();
        ArrayList<TerminalResp.TerminalInfo> terminalInfos = new ArrayList<>();
        TerminalResp.TerminalInfo info = new TerminalResp.TerminalInfo();
        info.serialNumber = serialNumEdit.getText().toString().trim();
        info.categoryId = String.valueOf(selectedScreenSpace.getId());
        info.placeId = selectedPlace.id;
        info.schoolId = Long.valueOf(schoolId);
        terminalInfos.add(info);
        req.screens = terminalInfos;
        terminalLogic.saveScreens(req, new WeakRefResponseListener(this));
    }

    protected void startBleConnect() {
        // The shared pen BLE link is dropped first, before the terminal connection starts.
        if (PenManager.getInstance().getBleManager().isConnected()) {
            PenManager.getInstance().getBleManager().disconnect();
        }
        String mac = macEdit.getText().toString().trim();
        // An empty MAC returns quietly, with no toast and no loading dialog; a malformed one shows
        // an error toast.
        if (StringUtils.isEmpty(mac)) {
            return;
        }

        if (!StringUtils.isMacAddress(mac)) {
            ToastUtils.show(getActivity(), R.string.smart_terminal_info_mac_error);
            return;
        }

        showLoadingById(R.string.ble_conn, true);
        // One connector is reused: a previous connection is closed before reconnecting, and the
        // listener set at creation delivers config and version to this fragment.
        if (bleConnector == null) {
            bleConnector = new BleConnector();
            bleConnector.setListener(this);
        } else {
            bleConnector.close();
        }
        bleConnector.connect(mac);
    }

    /**
     * Static and shared by all instances, with the lint warning suppressed; onDestroyView closes
     * it and sets it to null.
     */
    @SuppressLint("StaticFieldLeak")
    public static BleConnector bleConnector;

}
