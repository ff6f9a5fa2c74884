/*
 * Shows a scanned terminal's binding state and lets the user bind, rebind or unbind it. onCreate
 * parses the "text" argument into bindInfo and closes the screen on empty text or a failed parse.
 * onViewCreated binds the views, and onActivityCreated, which runs after it, fills them according
 * to the status. The ok button opens the bind screen with request code 1, and an OK result from it
 * is handed back through returnResult. The unbind button asks for confirmation before calling
 * unbindTerminal, and replies to requests 17156 and 17170 both dismiss the loading dialog and
 * return an empty Intent.
 */
package cn.soldalix.architecture.scancode;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalRequestService;
import cn.soldalix.groups.logic.transport.data.TerminalData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.StringUtils;

/**
 * V智能屏幕绑定
 */
@FragmentName("ScanVScreenBindingFragment")
public class ScanVScreenBindingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Parsed from the "text" argument in onCreate; its status, device number and bind id drive the
     * labels and the bind and unbind requests.
     */
    private TerminalData.BindInfo bindInfo;

    private TextView deviceView;
    private TextView tipView;
    private Button okButton;
    private Button unbindButton;

    /**
     * Created lazily on the first confirmed unbind and reused afterwards; it is built on the
     * application context rather than on the activity.
     */
    private TerminalRequestService unbindTransport;
    /**
     * Built once on first use and shown again on later taps, so its buttons keep the listeners set
     * when it was built.
     */
    private LoadingDialog unbindDialog;

    @Override
    protected int popBackStackSelf() {
        return R.layout.scan_v_screen_binding;
    }

    private void showUnbindDialog() {
        if (unbindDialog == null) {
            unbindDialog = UIAction.createDialog((Context) getActivity());
            unbindDialog.setMessageRes(R.string.smart_terminal_unbind_confirm);
            // The negative button gets a null listener; the positive one shows the unbinding
            // loader before it sends the request for bindInfo's device number.
            unbindDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            unbindDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (unbindTransport == null) {
                        unbindTransport = new TerminalRequestService(getActivity().getApplicationContext());
                    }
                    showLoadingById(R.string.smart_terminal_unbinding, true);
                    ensureHandler();
                    unbindTransport.unbindTerminal(bindInfo.getDeviceNo(), new WeakRefResponseListener(ScanVScreenBindingFragment.this));
                }
            });
        }
        unbindDialog.show();
    }

    @Override
    protected void dispatchResponse(Response response) {
        Intent d = new Intent();
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 17156) {
            dismissLoadingDialog();
            returnResult(d);
        } else if (requestId == 17170) {
            dismissLoadingDialog();
            returnResult(d);
        } else {
            super.dispatchResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null bindInfo means onCreate has already called closeSelf, so the views are left as
        // the layout defines them.
        if (bindInfo == null) {
            return;
        }
        String b = bindInfo.getStatus();
        // Status "1" shows the device name, a tip containing the device number and the
        // change-binding text, and makes the unbind button invisible while it still keeps its
        // space.
        if ("1".equals(b)) {
            deviceView.setText(StringUtils.nullToEmpty(bindInfo.getDeviceName()));
            tipView.setText(getString(R.string.scan_v_screen_bind, bindInfo.getDeviceNo()));
            okButton.setText(R.string.scan_v_screen_binding_chang);
            unbindButton.setVisibility(View.INVISIBLE);
        } else if ("0".equals(b)) {
            deviceView.setText(StringUtils.nullToEmpty(bindInfo.getDeviceNo()));
            tipView.setVisibility(View.GONE);
            okButton.setText(R.string.scan_v_screen_binding_place);
        } else {
            deviceView.setText(StringUtils.nullToEmpty(bindInfo.getDeviceNo()));
            tipView.setVisibility(View.GONE);
            okButton.setText(R.string.scan_v_screen_binding_un_available);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive while the fragment is not added are dropped.
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request 1 comes from the ok button; its data Intent is passed straight back as
                // this screen's result.
                case 1: {
                    returnResult(data);
                }
                break;

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            // Canceled or failed results go to the base class, whatever the request code.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            Intent i = new Intent();
            returnResult(i);
        } else if (id == R.id.ok) {
            if (bindInfo == null) {
                return;
            }
            String b = bindInfo.getStatus();
            // Only statuses "1" and "0" open the bind screen, which receives the device number,
            // the bind id and the status.
            if ("1".equals(b) || "0".equals(b)) {
                startActivityForResult(NormalActivity.createVScreenBindIntent(getActivity(),
                        bindInfo.getDeviceNo(), bindInfo.getBindId(), b), 1);
            } else {
                Intent i = new Intent();
                returnResult(i);
            }
        } else if (id == R.id.unbind_btn) {
            showUnbindDialog();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        String text = bundle.getString("text");
        // Empty text and a failed parse both call closeSelf, and either way bindInfo is left null.
        if (StringUtils.isEmpty(text)) {
            closeSelf();
            return;
        }

        bindInfo = TerminalData.BindInfo.parse(text);
        if (bindInfo == null) {
            closeSelf();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.scan_v_screen_binding_title);
        UIAction.setTitleLeftImageButton(view, R.drawable.ic_back, this);

        deviceView = (TextView) view.findViewById(R.id.device);
        tipView = (TextView) view.findViewById(R.id.tip);
        okButton = (Button) view.findViewById(R.id.ok);
        okButton.setOnClickListener(this);
        // The unbind button is wired here for every status; onActivityCreated hides it only for
        // status "1".
        unbindButton = (Button) view.findViewById(R.id.unbind_btn);
        unbindButton.setOnClickListener(this);
    }
}
