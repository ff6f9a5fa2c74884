/*
 * Shows one card's holder name, balance and number, and lets the user pay money into it in two
 * server steps. onCreate reads the card id. onActivityCreated shows any cached detail at once,
 * requests fresh detail, and registers a local broadcast receiver for the pay result. A pay click
 * creates a pay order, then a second request with the returned pay id fetches the pay parameters
 * for CardRequester.startPay. The later result broadcast reaches handleMessage through a Handler
 * and is shown in a dialog, and onDestroyView unregisters the receiver and drops the dialog.
 */
package app.pay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CardRequester;
import cn.soldalix.groups.logic.transport.data.CardListData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * 支付界面
 *
 */
@SuppressWarnings({"UnusedDeclaration"})
@FragmentName("PayFragment")
public class PayFragment extends BaseResponseFragment implements View.OnClickListener, Handler.Callback {

    /** 参数：卡id */
    private static final String ARG_CARD_ID = "card_id";

    private TextView amountText;
    private TextView cardNumberText;
    private EditText moneyInput;
    private TextView nameText;
    // Created once in showPayResult and reused for every later result until onDestroyView clears
    // it.
    private LoadingDialog payDialog;
    // Non-null exactly while registered, so popBackStackSelf and unregisterPayReceiver can each
    // act at most once.
    private UIAction.PayResultReceiver payResultReceiver;

    private String cardId;
    // Set only by bindCardDetail when the response holds a detail; until then the pay button does
    // nothing.
    private CardListData.CardDetail cardDetail;
    // Kept from the last pay click so the success dialog can repeat the amount.
    private String payMoney;

    /**
     * 创建意图
     * @param context 上下文对象
     * @param cardId 卡id
     * @return 意图
     */
    public static Intent createIntent(Context context, String cardId) {
        // The card id travels as an extra and comes back to onCreate through getArguments.
        Intent intent = IntentUtils.createIntent(context, PayFragment.class);
        intent.putExtra(ARG_CARD_ID, cardId);
        return intent;
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.card_pay, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, R.string.v_card_money);

        nameText = (TextView) view.findViewById(R.id.name);
        amountText = (TextView) view.findViewById(R.id.amount);
        cardNumberText = (TextView) view.findViewById(R.id.card_number);
        moneyInput = (EditText) view.findViewById(R.id.money);
        view.findViewById(R.id.pay_btn).setOnClickListener(this);
        moneyInput.addTextChangedListener(new Utility.MoneyTextWatcher(moneyInput));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        cardId = args.getString(ARG_CARD_ID);
        // Without a card id nothing can be loaded or paid, so the screen closes itself.
        if (StringUtils.isEmpty(cardId)) {
            closeSelf();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getCurrentUserId();
        // The cache key combines user, the "card_detail" tag and the card id, which is the same
        // tag the fresh request passes below.
        String key = CardRequester.buildCacheKey(userId, "card_detail", cardId);
        CardListData cardListData = Utility.loadCachedResponse(getActivity(), userId, key, CardListData.class);
        // Shows the card id as the number until a bound detail replaces it with the card's own
        // number.
        cardNumberText.setText(getString(R.string.v_card_number_fmt, cardId));
        if (cardListData != null) {
            // Only a cached response with code 1 is shown; anything else leaves the fields as they
            // are until the live response arrives.
            if (cardListData.getCode() == 1) {
                bindCardDetail(cardListData);
            }
        }

        ensureHandler();
        CardRequester requester = new CardRequester(getActivity().getApplicationContext());
        // The listener passes the result back to handleResponse on this fragment.
        requester.requestCardDetail(userId, cardId, "card_detail", true, new WeakRefResponseListener(this));
        // This call registers the pay-result receiver before any payment can start.
        popBackStackSelf();
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses can arrive after the fragment is detached, when its views and activity are no
        // longer usable.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Card detail: success binds and returns; failure clears name and amount, then falls
            // through to the error display below.
            case 9476: {
                CardListData cardInfo = (CardListData) response.getData();
                if (cardInfo != null && cardInfo.getCode() == 1) {
                    bindCardDetail(cardInfo);
                    return;
                } else {
                    nameText.setText("");
                    amountText.setText("");
                }
                break;
            }

            case 9477: {
                CardListData paySign = (CardListData) response.getData();
                // Step 1 succeeded: the loading dialog stays open while step 2 runs. A missing pay
                // id only closes the dialog and shows no error.
                if (paySign != null && paySign.getCode() == 1) {
                    Long payId = paySign.getPayId();
                    if (payId == null) {
                        dismissLoadingDialog();
                        return;
                    }
                    requestPayInfo(payId);
                    return;
                }
                dismissLoadingDialog();

                break;
            }

            case 9473: {
                // The dialog is closed before checking, so it goes away whatever the outcome of
                // step 2.
                dismissLoadingDialog();

                CardListData paySign = (CardListData) response.getData();
                if (paySign != null && paySign.getCode() == 1) {
                    CardListData.GroupDetail jsonObject = paySign.getPayParams();
                    // Hands the pay parameters on; the outcome arrives later as a broadcast, not
                    // as a response here.
                    CardRequester.startPay(getActivity(), jsonObject);
                    return;
                }

                break;
            }

            default:
                super.handleResponse(response);
                // Returns rather than breaks, so other requests skip the error display below.
                return;
        }

        // Reached only through a break, that is, a failed response for one of the three handled
        // ids.
        UIAction.showResponseError(this, getActivity(), response, 0);
    }

    // Step 2 of paying, keyed by the pay id from step 1; its response is handled in
    // handleResponse.
    private void requestPayInfo(Long payId) {

        CardRequester cardRequester = new CardRequester(getActivity().getApplicationContext());
        cardRequester.requestPayInfo(payId, "wx", getCurrentUserId(), "pay_info", false, new WeakRefResponseListener(PayFragment.this));
    }

    // For a null detail both text fields are cleared and cardDetail keeps its old value. Otherwise
    // the name line joins name and group with a space, and null parts become empty, so name "Li"
    // with no group gives "Li ". A null amount shows as "0.0" and 12.5 shows as "12.5".
    private void bindCardDetail(CardListData cardData) {
        CardListData.CardDetail cardSummary = cardData.getCardDetail();
        if (cardSummary == null) {
            nameText.setText("");
            amountText.setText("");
            return;
        }
        cardDetail = cardSummary;
        nameText.setText(StringUtils.emptyIfNull(cardSummary.getName()) + " " + StringUtils.emptyIfNull(cardSummary.getGroupName()));
        Double amount = cardSummary.getAmount();
        if (amount == null) {
            amount = 0.0;
        }
        amountText.setText(getString(R.string.v_card_amount_fmt, String.valueOf(amount)));
        cardNumberText.setText(getString(R.string.v_card_number_fmt, cardSummary.getCardNumber()));
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.pay_btn) {
            // The button is inert until a detail with a pay item id has been bound.
            if (cardDetail == null || cardDetail.getPayItemId() == null) {
                return;
            }
            String money = moneyInput.getText().toString().trim();
            // Only the literal spellings "", "0", "0.0" and "0.00" are rejected here; the text is
            // not parsed.
            if (StringUtils.isEmpty(money) || "0".equals(money) || "0.0".equals(money) || "0.00".equals(money)) {
                String label = getFormattedString(R.string.hint_input_what, R.string.v_card_money_hint);
                showToast(label);
                return;
            }
            // Stored before the request so the success dialog can show the amount that was sent.
            payMoney = money;
            showLoadingById(R.string.submitting_data, false);
            ensureHandler();
            /** 支付步骤1：获取支付单号**/
            CardRequester cardRequester = new CardRequester(getActivity().getApplicationContext());
            // Step 1 of paying: creates the pay order, and its response (with the pay id) goes to
            // handleResponse.
            cardRequester.createPayOrder(getCurrentUserId(), cardId, money, "wx", String.valueOf(cardDetail.getPayItemId()), new WeakRefResponseListener(PayFragment.this));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Always returns false; messages after detach are ignored.
        if (!isAdded()) {
            return false;
        }
        // 1 is the code handed to PayResultReceiver in popBackStackSelf.
        if (msg.what == 1) {
            Intent data = (Intent) msg.obj;
            if (data == null) {
                return false;
            }
            String errorCode = data.getStringExtra("errorCode");
            String errorValue = data.getStringExtra("errorValue");
            showPayResult(errorCode, errorValue);
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver is registered against the activity, so it is removed together with the
        // view.
        unregisterPayReceiver();
        if (payDialog != null) {
            if (payDialog.isShowing()) {
                payDialog.dismiss();
            }
            payDialog = null;
        }
    }

    private void showPayResult(final String errorCode, String errorValue) {
        // A result that arrives while a dialog is already showing is ignored.
        if (payDialog != null && payDialog.isShowing()) {
            return;
        }
        if (payDialog == null) {
            payDialog = UIAction.createAlertDialog(getActivity());
            payDialog.setMessageGravity(Gravity.CENTER);
        }
        // "-1" means failed, "0" success with the amount, "-2" cancelled; any other code keeps
        // whatever message the reused dialog last had.
        if ("-1".equals(errorCode)) {
            payDialog.setMessageRes(R.string.confirm_select_pay_failed);
        } else if ("0".equals(errorCode)) {
            payDialog.setMessage(getString(R.string.confirm_select_pay_ok, StringUtils.emptyIfNull(payMoney)));
        } else if ("-2".equals(errorCode)) {
            payDialog.setMessageRes(R.string.confirm_select_pay_cancelled);
        }
        payDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only success finishes the screen with a result; for other codes the button does
                // nothing more.
                if ("0".equals(errorCode)) {
                    finishWithResult(new Intent());
                }
            }
        });
        payDialog.show();
    }

    private void popBackStackSelf() {
        if (payResultReceiver == null) {
            // The handler uses this fragment as its Callback, so the receiver's messages land in
            // handleMessage.
            Handler handler = new Handler(PayFragment.this);
            payResultReceiver = new UIAction.PayResultReceiver(PayFragment.this, handler, 1);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.cmcc.smartschool.action.PAY_RESULT");
            // Uses LocalBroadcastManager, so only broadcasts sent inside the app with this action
            // are received.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(payResultReceiver, filter);
        }
    }

    private void unregisterPayReceiver() {
        if (payResultReceiver != null) {
            // Clearing the field lets a later registration happen again and makes a second call do
            // nothing.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(payResultReceiver);
            payResultReceiver = null;
        }
    }
}
