/*
 * Shows one card's details in two passes. onActivityCreated first binds any cached answer with
 * code 1 and then sends a fresh request; handleResponse binds the answer to request 9476 over the
 * same views. bindCardDetail is the only place a detail fills the fields, so cached and fresh data
 * look the same. The card id, holder name and user id come from the arguments in onCreate, with
 * the user id falling back to the signed-in user. The views are found in onViewCreated, which must
 * run before either bind.
 */
package app.pay.card.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CardRequester;
import cn.soldalix.groups.logic.transport.data.CardListData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * One campus card ("my card"), opened from the card list or the user's hardware list: holder,
 * school, number (with the lock mark for status "2") and balance, loaded with
 * CardRequester.requestCardDetail (request 9476, the last answer cached and shown first).
 * Arguments: "card_id", "name" (the holder, the title until the detail arrives), "userId".
 */
@FragmentName("CardDetailFragment")
public class CardDetailFragment extends BaseResponseFragment implements View.OnClickListener {

    /**
     * createIntent and onCreate both use these keys, so changing a key in one place alone leaves
     * the field null.
     */
    private static final String ARG_CARD_ID = "card_id";
    private static final String ARG_NAME = "name";
    private static final String ARG_USER_ID = "userId";

    /**
     * Also the fallback card number when a detail has none.
     */
    private String cardId;
    private String name;
    /**
     * Defaults to the current user when no userId argument is given; it picks both the cache entry
     * and the request.
     */
    private String userId;

    private TextView nameText;
    private TextView schoolText;
    private TextView cardNumberText;
    private TextView amountText;

    public static Intent createIntent(Context context, String cardId, String name, String userId) {
        return IntentUtils.createIntent(context, CardDetailFragment.class)
                .putExtra(ARG_CARD_ID, cardId)
                .putExtra(ARG_NAME, name)
                .putExtra(ARG_USER_ID, userId);
    }

    /**
     * Example: a cardId of 12345L becomes "12345", while a null Long stays null and makes onCreate
     * close the screen.
     */
    public static Intent createIntent(Context context, Long cardId, String name, String userId) {
        return createIntent(context, cardId == null ? null : String.valueOf(cardId), name, userId);
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.card_detail, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments is read without a null check, so this screen has to be opened with
        // arguments such as those createIntent builds.
        cardId = args.getString(ARG_CARD_ID);
        name = args.getString(ARG_NAME);
        userId = args.getString(ARG_USER_ID);
        if (StringUtils.isEmpty(userId)) {
            userId = getCurrentUserId();
        }
        // Without a card id nothing can be requested, so the screen closes.
        if (StringUtils.isEmpty(cardId)) {
            closeSelf();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        // The holder name is the title when given; otherwise the generic card title string is
        // used.
        UIAction.setTitle(this, StringUtils.isEmpty(name) ? getString(R.string.v_card_title) : name);

        nameText = (TextView) view.findViewById(R.id.name);
        schoolText = (TextView) view.findViewById(R.id.v_card_school);
        cardNumberText = (TextView) view.findViewById(R.id.card_number);
        amountText = (TextView) view.findViewById(R.id.amount);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Until a detail loads, the name field shows the argument name and the number line shows
        // the raw card id.
        nameText.setText(StringUtils.nullToEmpty(name));
        cardNumberText.setText(getString(R.string.v_card_number_fmt, cardId));
        // The key is built from the user id, the card_detail tag and the card id, the same values
        // the request below gets.
        String key = CardRequester.buildCacheKey(userId, "card_detail", cardId);
        CardListData cached = Utility.loadCachedResponse(getActivity(), userId, key, CardListData.class);
        // Only a cached answer with code 1 is shown; a missing or failed one leaves the
        // placeholder texts.
        if (cached != null && cached.getCode() == 1) {
            bindCardDetail(cached.getCardDetail());
        }

        ensureHandler();
        // The request goes out whether or not a cache entry was found, and its answer rebinds the
        // same views.
        new CardRequester(getActivity().getApplicationContext())
                .requestCardDetail(userId, cardId, "card_detail", true, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        // No loading dialog is shown for this request, so none is dismissed here.
        if (response.getRequestInfo().getRequestId() != 9476) {
            super.handleResponse(response);
            return;
        }
        CardListData data = (CardListData) response.getData();
        // On failure, whatever was shown before (cached or placeholder) stays on screen.
        if (data == null || data.getCode() != 1) {
            UIAction.handleFailure(this, getActivity(), response, 0);
            return;
        }
        bindCardDetail(data.getCardDetail());
    }

    private void bindCardDetail(CardListData.CardDetail card) {
        // A null detail changes nothing and keeps the previous texts.
        if (card == null) {
            return;
        }
        // Example: name "Li" with student number "07" uses the two-value format; with no student
        // number only "Li" is shown.
        if (StringUtils.isEmpty(card.getStudentNo())) {
            nameText.setText(StringUtils.nullToEmpty(card.getName()));
        } else {
            nameText.setText(getString(R.string.v_card_student_no_fmt,
                    StringUtils.nullToEmpty(card.getName()), StringUtils.nullToEmpty(card.getStudentNo())));
        }
        schoolText.setText(StringUtils.nullToEmpty(card.getSchoolName()));
        // The detail's card number is used first; an empty one falls back to the id from the
        // arguments.
        String number = StringUtils.isEmpty(card.getCardNumber()) ? cardId : card.getCardNumber();
        // Status "2" appends the lock text to the number before it goes into the number format.
        if ("2".equals(card.status)) {
            number = StringUtils.nullToEmpty(number) + getString(R.string.smart_termial_card_lock_exit);
        }
        cardNumberText.setText(getString(R.string.v_card_number_fmt, StringUtils.nullToEmpty(number)));
        // balance is preferred over amount. For example, a null balance with amount 12.5 shows
        // 12.5, and 0.0 is shown when both are null.
        Double balance = card.getBalance() != null ? card.getBalance() : card.getAmount();
        amountText.setText(getString(R.string.v_card_amount_fmt, String.valueOf(balance == null ? 0.0 : balance)));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the title bar's back button is handled here.
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }
}
