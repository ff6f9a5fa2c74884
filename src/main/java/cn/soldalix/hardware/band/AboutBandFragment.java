/*
 * Shows a band card's number and, when known, its MAC address, and sends a request that unbinds
 * the card by setting its status to "d". Arguments are read in onCreate and the views are filled
 * in onViewCreated. A tap on the unbind button goes through unbind to BandApi, and the answer for
 * request 12033 is handled in dispatchResponse, which passes every other response to the base
 * class. Success shows a toast and returns an empty result Intent.
 */
package cn.soldalix.hardware.band;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BandApi;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * A user's smart band: its card number and MAC address, and unbinding it (the card's status "d",
 * request 12033). An unbinding closes the page with an OK result (the band's web page then closes
 * too). Opened from the band's web page (createIntent: school type scope, card, school, category
 * name as title) or from the hardware summary (newIntent: user, card, school, MAC).
 */
@FragmentName("AboutBandFragment")
public class AboutBandFragment extends BaseFragment implements View.OnClickListener {

    private String cardId;
    private String macAddress;
    private String categoryName;

    /**
     * Of these extras, card_id feeds the card row and the unbind request, and a non-empty
     * category_name becomes the page title.
     */
    public static Intent createIntent(Context context, String scope, boolean fromVbadge, Long itemId, String cardId,
                                      Long schoolId, String categoryName) {
        return BaseFragment.newIntent(context, AboutBandFragment.class)
                .putExtra("scope", scope)
                .putExtra("from_vbadge", fromVbadge)
                .putExtra("id", itemId)
                .putExtra("card_id", cardId)
                .putExtra("school_id", schoolId)
                .putExtra("category_name", categoryName);
    }

    /**
     * Uses the same keys as createIntent, except that user_id replaces scope and mac_address
     * replaces category_name, so this page shows the MAC row and the default title.
     */
    public static Intent newIntent(Context context, String userId, boolean fromVbadge, Long id, String cardId,
                                   Long schoolId, String macAddress) {
        return BaseFragment.newIntent(context, AboutBandFragment.class)
                .putExtra("user_id", userId)
                .putExtra("from_vbadge", fromVbadge)
                .putExtra("id", id)
                .putExtra("card_id", cardId)
                .putExtra("school_id", schoolId)
                .putExtra("mac_address", macAddress);
    }

    @Override
    protected int popBackStackSelf() {
        // The layout this page inflates.
        return R.layout.about_band;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A missing argument bundle leaves all three fields null, which disables unbinding and
        // hides the MAC row.
        if (args != null) {
            cardId = args.getString("card_id");
            macAddress = args.getString("mac_address");
            categoryName = args.getString("category_name");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A category name from the caller replaces the default title.
        if (StringUtils.isNotEmpty(categoryName)) {
            UIAction.setTitle(this, categoryName);
        } else {
            setTitle(R.string.about_band_title);
        }
        ((TextView) view.findViewById(R.id.band_card_id)).setText(getString(R.string.v_card_fmt,
                StringUtils.nullToEmpty(cardId)));
        TextView macView = (TextView) view.findViewById(R.id.band_mac);
        // The MAC row is removed from the layout (GONE) when no address came in, as with pages
        // opened through createIntent.
        if (StringUtils.isNotEmpty(macAddress)) {
            macView.setText(getString(R.string.terminal_label_mac) + " " + macAddress);
        } else {
            macView.setVisibility(View.GONE);
        }
        View unbind = view.findViewById(R.id.band_unbind_btn);
        unbind.setOnClickListener(this);
        // The button is disabled without a card id, and unbind repeats the same check as a guard.
        unbind.setEnabled(StringUtils.isNotEmpty(cardId));
    }

    @Override
    public void onClick(View v) {
        // Only the unbind button is handled here; other clicks go to the base class.
        if (v.getId() == R.id.band_unbind_btn) {
            unbind();
            return;
        }
        super.onClick(v);
    }

    private void unbind() {
        if (StringUtils.isEmpty(cardId)) {
            return;
        }
        ensureHandler();
        BandRequest request = new BandRequest();
        BandRequest.CardInfo card = new BandRequest.CardInfo();
        card.id = cardId;
        card.status = "d";
        request.card = card;
        // The loading dialog stays up until dispatchResponse dismisses it when the 12033 answer
        // arrives.
        showLoadingById(R.string.submitting_data, false);
        // Builds the API object with the application context rather than the activity.
        new BandApi(getActivity().getApplicationContext()).updateCardStatus(request, new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        // An answer that arrives after the fragment is detached is dropped, so no dialog or toast
        // touches a missing activity.
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() != 12033) {
            super.dispatchResponse(response);
            return;
        }
        dismissLoadingDialog();
        BaseResp resp = (BaseResp) response.getData();
        // A null body, or any code other than 1, counts as failure; it goes to
        // UIAction.handleResponseError and the page stays open.
        if (resp == null || resp.getCode() != 1) {
            UIAction.handleResponseError(this, getActivity(), response, 0);
            return;
        }
        showShortToastRes(R.string.about_band_unbound);
        // An empty result Intent tells the caller the unbinding succeeded.
        returnResult(new Intent());
    }
}
