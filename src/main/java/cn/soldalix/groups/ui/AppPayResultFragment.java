/*
 * Drives one in-app payment from start to confirmation. It starts either from prepay JSON, parsed
 * into a PrepayResp that first creates an order, or from an existing order id that is queried
 * directly. A successful pay-info response is handed to PayManager.startPay. A receiver registered
 * for the pay-result action is given the handler and code 1, and handleMessage reads the result
 * Intent from message 1 to switch the screen to success, failure or cancelled. After a success the
 * screen can only be left with a result once the request-320 response has set payConfirmed.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.PayManager;
import cn.soldalix.groups.logic.SessionUtils;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.data.PayInfoResp;
import cn.soldalix.groups.logic.transport.data.PrepayResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentArgs;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

@FragmentName("AppPayResultFragment")
public class AppPayResultFragment extends BaseFragment implements Handler.Callback {

    /**
     * Either this order id or the prepay JSON in mPayInfo must be non-empty, or onCreate finishes
     * the screen.
     */
    @SimpleAutowire("order_id")
    String mOrderId;

    /**
     * This JSON text is parsed into a PrepayResp in onCreate. When present, it takes precedence
     * over mOrderId in requestPayInfo.
     */
    @SimpleAutowire("text")
    String mPayInfo;

    private TextView payResultText;
    private ImageView iconView;
    private Button completedButton;
    /**
     * Only the request-320 response sets this to true, and every success result resets it to
     * false. While it is false after a success, leaving the screen is refused with a waiting
     * toast.
     */
    private boolean payConfirmed;
    private PrepayResp payInfo;
    private Handler handler;
    /**
     * This is true after a result with errorCode "0". It decides whether the completed button and
     * the back action finish the screen or do something else.
     */
    private boolean paySuccess;

    public static Intent newIntent(Context context, String orderId, String appPayInfo) {
        Intent intent = createIntent(context, AppPayResultFragment.class);
        FragmentArgs.putArgs(intent, AppPayResultFragment.class, orderId, appPayInfo);
        return intent;
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.app_pay_result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler must exist before registerPayReceiver runs, because that method passes it to
        // the receiver. It is bound to the main thread's looper and calls back into handleMessage.
        handler = new Handler(this);
        registerPayReceiver();
        requestPayInfo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with the registration in onActivityCreated. Clearing the field lets a later
        // onActivityCreated register again.
        unregisterPayReceiver();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With neither an order id nor prepay JSON, there is nothing to pay for or query.
        if (StringUtils.isEmpty(mOrderId) && StringUtils.isEmpty(mPayInfo)) {
            finish();
            return;
        }
        if (!StringUtils.isEmpty(mPayInfo)) {
            PrepayResp prepayResp = Utility.fromJson(mPayInfo, PrepayResp.class);
            // Prepay JSON that cannot be parsed closes the screen.
            if (prepayResp == null) {
                finish();
                return;
            }
            payInfo = prepayResp;
        }
        if (payInfo == null && StringUtils.isEmpty(mOrderId)) {
            finish();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.app_pay_wait);
        payResultText = (TextView) view.findViewById(R.id.pay_result_text);
        iconView = (ImageView)view.findViewById(R.id.icon);
        completedButton = (Button) view.findViewById(R.id.completed);
        completedButton.setOnClickListener(this);
        // The button stays hidden until a result or an error arrives.
        completedButton.setVisibility(View.GONE);
        iconView.setBackgroundResource(R.drawable.ic_app_pay_new);
        payResultText.setText(R.string.app_pay_wait_tip);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.completed) {
            // After a failed or cancelled payment this button acts as a retry: the waiting state
            // is restored and requestPayInfo runs again, which creates a new order whenever prepay
            // data exists.
            if (paySuccess) {
                if (payConfirmed) {
                    finishWithResult(new Intent());
                } else {
                    showToast(R.string.app_pay_wait_tip);
                }
            } else {
                UIAction.setTitle(this, R.string.app_pay_wait);
                iconView.setBackgroundResource(R.drawable.ic_app_pay_new);
                payResultText.setText(R.string.app_pay_wait_tip);
                requestPayInfo();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onLeftClick(View view, int id) {
        // Once paid, the back action follows the same rule as the completed button. Otherwise it
        // leaves normally instead of retrying.
        if (paySuccess) {
            if (payConfirmed) {
                finishWithResult(new Intent());
            } else {
                showToast(R.string.app_pay_wait_tip);
            }
        } else {
            super.onLeftClick(view, id);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // A PayInfoResp with code 1 carries the pay info handed to PayManager.startPay. A null
            // response or any other code is reported through handleResponseError.
            case 9473:
                hideProgressDialog();
                PayInfoResp payInfoResp = (PayInfoResp) response.getData();
                if (payInfoResp == null || payInfoResp.getCode() != 1) {
                    UIAction.handleResponseError(this, getActivity(), response, 0);
                    return;
                }
                PayInfoResp.PayInfo p = payInfoResp.getPayInfo();
                PayManager.startPay(getActivity(), p);
                break;
            // A PrepayResp with code 1 yields the created order, whose id is stored as text and
            // then queried. A failure shows the error text and the button and clears paySuccess.
            case 9482:
                PrepayResp resp = (PrepayResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    payResultText.setText(R.string.app_pay_error);
                    completedButton.setVisibility(View.VISIBLE);
                    showResponseError(response);
                    paySuccess = false;
                    return;
                }
                PrepayResp.PrepayOrder order = resp.getOrder();
                // Without an order id nothing is queried, and the screen stays in its waiting
                // state.
                if (order.getOrderId() == null) {
                    return;
                }
                mOrderId = String.valueOf(order.getOrderId());
                queryOrder(order.getOrderId());
                break;
            // This response broadcasts the pay-success action locally and allows the screen to be
            // left.
            case 320:
                Intent intent = new Intent();
                intent.setAction("com.cmcc.smartschool.action.PAY_SUCCESS");
                LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
                payConfirmed = true;
                break;
            default:
                super.handleResponse(response);
        }
    }

    private void registerPayReceiver() {
        // Registration happens at most once while the field is set.
        if (payReceiver == null) {
            payReceiver = new UIAction.PayResultReceiver(this, handler, 1);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.cmcc.smartschool.action.PAY_RESULT");
            LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(payReceiver, intentFilter);
        }
    }
    private void unregisterPayReceiver() {
        if (payReceiver != null) {
            LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(payReceiver);
            payReceiver = null;
        }
    }


    /**
     * Prepay data wins over an order id. With neither, nothing is requested.
     */
    private void requestPayInfo() {
        if (payInfo != null) {
            PayManager payManager = new PayManager(getAppContext());
            payManager.createOrder(payInfo, getResponseListener());
        } else {
            if (!StringUtils.isEmpty(mOrderId)) {
                // mOrderId must be a decimal number here, or Long.parseLong throws
                // NumberFormatException.
                queryOrder(Long.parseLong(mOrderId));
            }
        }
    }

    private void queryOrder(Long orderId) {
        PayManager payManager = new PayManager(getAppContext());
        // The query always uses the channel "wx" and the key "pay_info" for the current user.
        payManager.queryPayInfo(orderId, "wx", getUserId(), "pay_info", false, new WeakRefResponseListener(this));
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A delayed message can arrive after the fragment has been removed, and it is ignored
        // then.
        if (!isAdded()) {
            return false;
        }
        // For message 1, errorCode "0" shows success, "-1" shows failure and "-2" shows
        // cancellation. A null Intent or any other code changes nothing.
        switch (msg.what) {
            case 1:
                Intent intent = (Intent) msg.obj;
                if (intent == null) {
                    break;
                }
                String errorCode = intent.getStringExtra("errorCode");
                intent.getStringExtra("errorValue");
                if ("-1".equals(errorCode)) {
                    paySuccess = false;
                    UIAction.setTitle(this, R.string.app_pay_error);
                    payResultText.setText(R.string.app_pay_error);
                    completedButton.setVisibility(View.VISIBLE);
                    completedButton.setText(R.string.app_pay_reset_tip);
                    iconView.setBackgroundResource(R.drawable.ic_app_pay_fail);
                } else if ("0".equals(errorCode)) {
                    paySuccess = true;
                    UIAction.setTitle(this, R.string.app_pay_success_tip);
                    payResultText.setText(R.string.app_pay_success_tip);
                    completedButton.setVisibility(View.VISIBLE);
                    iconView.setBackgroundResource(R.drawable.ic_app_pay_success);
                    completedButton.setText(R.string.app_pay_success);
                    // Five seconds after a success, message 2 saves the current session id and
                    // syncs messages.
                    handler.sendEmptyMessageDelayed(2, 5000);
                    // This is reset so that leaving the screen waits for the next request-320
                    // response.
                    payConfirmed = false;
                } else if ("-2".equals(errorCode)) {
                    paySuccess = false;
                    UIAction.setTitle(this, R.string.app_pay_cancelled);
                    payResultText.setText(R.string.app_pay_cancelled);
                    completedButton.setVisibility(View.VISIBLE);
                    completedButton.setText(R.string.app_pay_reset_tip);
                    iconView.setBackgroundResource(R.drawable.ic_app_pay_fail);
                }
                break;
            case 2:
                String sessionId = ClientInfo.getSessionId();
                // With no session id, nothing is saved or synced.
                if (!StringUtils.isEmpty(sessionId)) {
                    SessionUtils.saveSessionId(getAppContext(), sessionId);
                    MessageManager.getInstance(getAppContext()).syncMessages(getUserId(), sessionId, (Long)null,
                            (Response.ResponseListener) this);
                }
                break;
        }
        // The method returns false for every message.
        return false;
    }

    private UIAction.PayResultReceiver payReceiver;
}
