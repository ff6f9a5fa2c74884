/*
 * Edits or unbinds an existing device passed in the "data" extra. onViewCreated fills the serial
 * and name fields from it and shows the unbind button. The OK button validates the input and saves
 * a new VIot carrying the device's ids with the edited serial and name. The unbind button saves
 * one carrying the same ids with status "d". Both paths go through VIotRequester.saveVIot, and the
 * response with request id 17668 hands an empty Intent to returnResult.
 */
package cn.soldalix.architecture.viot;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.VIotRequester;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.VIotRequestBody;
import cn.soldalix.groups.logic.transport.data.VIotsResp.VIot;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

import com.soldalix.SimpleAutowire;

/**
 * A {@link Fragment subclass.}
 */
@FragmentName("EditSimpleVIotFragment")
public class EditSimpleVIotFragment extends BaseFragment {

    /**
     * onViewCreated and both click paths dereference it, so the "data" extra must hold a VIot.
     */
    @SimpleAutowire("data")
    private VIot mVIot;


    private TextView serialNumberText;
    private TextView nameText;
    private VIotRequester request;

    public EditSimpleVIotFragment() {
    }

    /**
     * The "data" key must match the SimpleAutowire key above.
     */
    public static void start(Fragment fragment, VIot vIot, int requestCode) {
        Intent intent = newIntent(fragment.getContext(), EditSimpleVIotFragment.class);
        intent.putExtra("data", vIot);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.fragment_add_vlot;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null name becomes an empty string for both the toast and the name field.
        String vIotName = StringUtils.emptyIfNull(mVIot.getName());
        showShortToast(vIotName);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        // The unbind button is made visible and routed to onClick here.
        View btn = view.findViewById(R.id.unbind_btn);
        btn.setOnClickListener(this);
        ViewUtil.setVisible(btn, true);

        serialNumberText = addTextItem(R.id.item_vlot_serial_num, R.string.smart_terminal_info_serial_number, false);

        nameText = addTextItem(R.id.item_vlot_name, R.string.viot_device_name, true);

        serialNumberText.setText(mVIot.getSerialNumber());
        nameText.setText(vIotName);

    }


    @Override
    protected void dispatchResponse(Response response) {
        // Dropped after detach; the 17668 case below answers both the save and the unbind, since
        // both use saveVIot.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        BaseResp resp = (BaseResp) response.getData();
        switch (requestId) {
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_img_btn: { // 提交
                String serialNumber = serialNumberText.getText().toString();    // 设备序列号
                String name = nameText.getText().toString();//  设备名称
                // An empty serial stops the save with a toast; the name may be empty.
                if (!StringUtils.isNotEmpty(serialNumber)) {
                    ToastUtils.showToast(getActivity(), R.string.smart_terminal_info_serial_number_empty);
                    return;
                }
                // categoryType等于2的时候  设备序列号是0—2^8
                if ("2".equals(mVIot.getCategoryType()) && (StringUtils.isNumber(serialNumber) && ((Integer.valueOf(serialNumber) < 0)
                        || (Integer.valueOf(serialNumber) > 255)))) {
                    // Example: category type "2" with serial "256" stops here, while "0" to "255"
                    // or a non-numeric serial continue.
                    showShortToastResAlt(R.string.ac_num_limit);
                    return;
                }
                showLoadingMessage(R.string.submitting_data);
                ensureHandler();
                request = new VIotRequester(getAppContext());
                // Id, school, place and category fields are copied from mVIot; only the serial and
                // the name come from the input fields.
                VIot vIot = new VIot();
                vIot.setId(mVIot.getId());
                vIot.setSchoolId(mVIot.getSchoolId());
                vIot.setPlaceId(mVIot.getPlaceId());
                vIot.setCategoryType(mVIot.getCategoryType());
                vIot.setCategoryId(mVIot.getCategoryId());
                vIot.setSerialNumber(serialNumber);
                vIot.setName(name);

                VIotRequestBody reqBody = new VIotRequestBody();
                reqBody.viot = vIot;
                request.saveVIot(reqBody, new WeakRefResponseListener(this));

                break;
            }
            case R.id.unbind_btn: {
                // 解绑
                showLoadingMessage(R.string.submitting_data);
                ensureHandler();
                request = new VIotRequester(getAppContext());
                // The unbind copies the same identifying fields, leaves serial and name unset, and
                // sets status "d" before the same saveVIot call.
                VIot vIot = new VIot();
                vIot.setId(mVIot.getId());
                vIot.setSchoolId(mVIot.getSchoolId());
                vIot.setPlaceId(mVIot.getPlaceId());
                vIot.setCategoryType(mVIot.getCategoryType());
                vIot.setCategoryId(mVIot.getCategoryId());
                vIot.setStatus("d");

                VIotRequestBody reqBody = new VIotRequestBody();
                reqBody.viot = vIot;
                request.saveVIot(reqBody, new WeakRefResponseListener(this));
                break;
            }
            default:
                super.onClick(v);

        }
    }

}
