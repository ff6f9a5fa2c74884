/*
 * Adds a single device to a place. start() puts the place, a display name, a category type and a
 * category id into extras whose keys match the SimpleAutowire fields. The serial number is typed
 * in or scanned: camera permission leads to the scan screen (request code 844), and its result
 * fills the field. The OK title button validates the input, builds a VIot and sends it with
 * VIotRequester.saveVIot. The response with request id 17668 hands an empty Intent to
 * returnResult.
 */
package cn.soldalix.architecture.viot;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.VIotRequester;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.VIotPlacesResp.VIotPlace;
import cn.soldalix.groups.logic.transport.data.VIotRequestBody;
import cn.soldalix.groups.logic.transport.data.VIotsResp.VIot;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

import java.util.List;

/**
 * A {@link Fragment subclass.}
 */
@FragmentName("AddSimpleVIotFragment")
public class AddSimpleVIotFragment extends BaseFragment {

    /**
     * Filled from the "data" extra put by start(); the submit path reads the school id and place
     * id from it, so it must not be null.
     */
    @SimpleAutowire("data")
    private VIotPlace mVIotPlace;

    @SimpleAutowire("name")
    private String mName;

    @SimpleAutowire("category_type")
    private String mCategoryType;

    @SimpleAutowire("category_id")
    private Long mCategoryId;

    private TextView serialNumberText;
    private TextView nameText;
    private VIotRequester request;

    public AddSimpleVIotFragment() {
    }

    /**
     * The extra keys here must stay equal to the SimpleAutowire keys above, or the fields stay
     * unset; the caller gets its result under requestCode.
     */
    public static void start(Fragment fragment, VIotPlace place, String name, String categoryType, Long categoryId, int requestCode) {
        Intent intent = newIntent(fragment.getContext(), AddSimpleVIotFragment.class);
        intent.putExtra("data", place);
        intent.putExtra("name", name);
        intent.putExtra("category_type", categoryType);
        intent.putExtra("category_id", categoryId);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int popBackStackSelf() {
        // Returns the layout resource for this screen; EditSimpleVIotFragment returns the same
        // one.
        return R.layout.fragment_add_vlot;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Toasts the name passed in, or an empty string when it is null.
        showShortToast(StringUtils.emptyIfNull(mName));
        // The text button starts a scan and the image button submits; onClick routes both by view
        // id.
        UIAction.setRightTextButton(view, R.string.smart_terminal_sanner_title, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        serialNumberText = addTextItem(R.id.item_vlot_serial_num, R.string.smart_terminal_info_serial_number, false);

        nameText = addTextItem(R.id.item_vlot_name, R.string.viot_device_name, true);


    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Only the first granted permission is compared. When it is CAMERA, the scan screen opens
        // with request code 844, which onActivityResult handles.
        if (Manifest.permission.CAMERA.equals(perms.get(0))) {
            Intent intent = NormalActivity.createScanIntent(getActivity());
            intent.putExtra("scan_result", true);
            intent.putExtra("get_iot_info", true);
            startActivityForResult(intent, 844);
        }
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Responses that arrive after the fragment has been detached are dropped, so no view is
        // touched.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        BaseResp resp = (BaseResp) response.getData();
        switch (requestId) {
            // The save response dismisses the loading dialog and passes an empty Intent to
            // returnResult. Every other request id falls through to the base class.
            case 17668: {
                dismissLoadingDialog();
                returnResult(new Intent());
                return;
            }
        }
        super.dispatchResponse(response);
    }

    @Override
    protected boolean isResponseCheckEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 844: {// 扫码的消息
                // A scan result writes its "id" extra into the serial field and moves focus to the
                // name field; an OK result with no Intent changes nothing.
                if (data != null) {
                    String qrCodeText = data.getStringExtra("id");
                    serialNumberText.setText(qrCodeText);
                    nameText.requestFocus();
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_btn: // 扫码
                PermissionHelper helper = PermissionHelper.getInstance();
                helper.setShowRationale(false);
                helper.request(this, Manifest.permission.CAMERA);
                break;
            case R.id.title_right_img_btn: // 提交
                String serialNumber = serialNumberText.getText().toString();    // 设备序列号
                String name = nameText.getText().toString();//  设备名称
                // An empty serial stops the submit with a toast. The name is sent as typed, even
                // if empty.
                if (!StringUtils.isNotEmpty(serialNumber)) {
                    ToastUtils.showToast(getActivity(), R.string.smart_terminal_info_serial_number_empty);
                    return;
                }
                // categoryType等于2的时候  设备序列号是0—2^8
                if ("2".equals(mCategoryType) && (StringUtils.isNumber(serialNumber) && ((Integer.valueOf(serialNumber) < 0)
                        || (Integer.valueOf(serialNumber) > 255)))) {
                    // Example: with category type "2", serial "300" is rejected here and "200"
                    // passes; a non-numeric serial such as "abc" fails isNumber and skips this
                    // range check.
                    showShortToastResAlt(R.string.ac_num_limit);
                    return;
                }
                showLoadingMessage(R.string.submitting_data);
                // The handler is ensured and a fresh requester is made on every submit, before the
                // request is sent.
                ensureHandler();
                request = new VIotRequester(getAppContext());
                VIot vIot = new VIot();
                vIot.setSchoolId(mVIotPlace.getSchoolId());
                vIot.setPlaceId(mVIotPlace.getId());
                vIot.setCategoryType(mCategoryType);
                vIot.setCategoryId(mCategoryId);
                vIot.setSerialNumber(serialNumber);
                vIot.setName(name);

                VIotRequestBody reqBody = new VIotRequestBody();
                reqBody.viot = vIot;
                // The response comes back through the WeakRefResponseListener into
                // dispatchResponse above.
                request.saveVIot(reqBody, new WeakRefResponseListener(this));

                break;

            default:
                super.onClick(v);

        }
    }

}
