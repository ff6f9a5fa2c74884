/*
 * Lets the user attach an RFID card to a band or badge that was just bound, then opens the sport
 * web page. The user gets the card number either from the scan screen or by typing it in the text
 * editor. Each result callback passes its Intent to bindRfidCard, which builds a CardListData from
 * the autowired extras and sends it through CardRequester. When a reply with request id 9480
 * arrives, dispatchResponse stores the first returned card id and calls openSportPage. The Skip
 * button goes straight to openSportPage, so cardId stays null.
 */
package cn.soldalix.hardware.band;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CardRequester;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.logic.transport.data.CardListData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.BaseResultFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

/**
 * RFID绑定页面
 */
@FragmentName("BindRFIDFragment")
public class BindRFIDFragment extends BaseFragment {
    @SimpleAutowire("card_id")
    Long mBandDeviceId;
    @SimpleAutowire("userId")
    String mUserId;
    @SimpleAutowire("school_id")
    String mSchoolId;
    @SimpleAutowire("address")
    String mMacAddress;
    @SimpleAutowire("userName")
    String mUserName;
    @SimpleAutowire("extra_from_every_sport")
    boolean fromEverySport;
    @SimpleAutowire("cancle_ble_connect")
    boolean cancleBleConnect;
    /**
     * Not autowired: set only from the server reply in dispatchResponse, so it is null when the
     * user skips.
     */
    private String cardId;
    @SimpleAutowire("from_vbadge")
    boolean fromVBadge;

    /**
     * Values are passed to putExtras in the same order as the autowired fields are declared, which
     * differs from this method's parameter order (cancelBleConnect and fromEverySport swap
     * places).
     */
    public static Intent newIntent(Context context, String userId, String userName, String schoolId,
                                   String address, boolean cancelBleConnect, boolean fromEverySport,
                                   boolean fromVBadge, Long cardId) {
        Intent intent = IntentUtils.newIntent(context, BindRFIDFragment.class);
        IntentExtras.putExtras(intent, BindRFIDFragment.class
                , cardId
                , userId
                , schoolId
                , address
                , userName
                , fromEverySport
                , cancelBleConnect
                , fromVBadge);
        return intent;
    }

    /**
     * Supplies the layout resource for this page.
     */
    @Override
    protected int popBackStackSelf() {
        return R.layout.bind_rfid_layout;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.scan_btn) {
            Intent scanIntent = NormalActivity.createScanIntent(getActivity());
            scanIntent.putExtra("scan_result", true);
            scanIntent.putExtra("get_terminal_info", false);
            // Both callbacks ignore resultCode and hand the returned Intent to bindRfidCard, which
            // reads the card number from its "text" extra.
            startActivityForResultWithCallback(scanIntent, 0x100C, new BaseResultFragment.ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    bindRfidCard(data);
                }
            });
        } else if (id == R.id.input_manual_tv) {
            Intent intent = EditSingleText.newIntent(getActivity());
            EditSingleText.putParams(intent, getString(R.string.input_manual), null, null, 0,
                    getFormattedString(R.string.hint_input_what, R.string.rfid), 1, true, 30);
            startActivityForResultWithCallback(intent, 0x6000, new BaseResultFragment.ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    bindRfidCard(data);
                }
            });
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title, like the card type sent in bindRfidCard, depends on fromVBadge.
        setTitle(fromVBadge ? R.string.ble_badge_title : R.string.ble_title);
        UIAction.setRightText(view, R.string.skip, this);
        view.findViewById(R.id.scan_btn).setOnClickListener(this);
        view.findViewById(R.id.input_manual_tv).setOnClickListener(this);
    }

    /**
     * With userId "42" and schoolId "7", the positional placeholders give
     * ".../vbracelet/42?schoolId=7&point=0&isArrow=1".
     */
    private void openSportPage() {
        Intent intent = ViewWebPage.newIntent(getActivity(), getString(R.string.sport_data), WebUrls.format(
                "/html5/pages/1218/vbracelet/%1$s?schoolId=%2$s&point=%3$s&isArrow=%4$s", mUserId, mSchoolId, 0, 1));

        intent.putExtra("from_vbracelet", true);
        // "diagnosisCauseText" is added only when the cancel-BLE flag was passed in.
        if (cancleBleConnect) {
            intent.putExtra("diagnosisCauseText", "flag");
        }
        intent.putExtra("extra_from_every_sport", fromEverySport);
        intent.putExtra("from_vbadge", fromVBadge);
        intent.putExtra("id", mBandDeviceId);
        intent.putExtra("card_id", cardId);
        intent.putExtra("category_name", mMacAddress);
        intent.putExtra("school_id", mSchoolId);

        // closeSelf runs after startActivity, so Back from the web page does not return here.
        startActivity(intent);
        closeSelf();
    }

    private void bindRfidCard(Intent data) {
        ensureHandler();
        showLoadingMessage(R.string.please_wait);
        CardRequester cardRequester = new CardRequester(getAppContext());
        CardListData cardListData = new CardListData();
        CardListData.CardDetail cardDetail = new CardListData.CardDetail();
        cardListData.vcard = cardDetail;
        cardDetail.cardId = data.getStringExtra("text");
        // Long.parseLong throws NumberFormatException if mUserId or mSchoolId is null or not a
        // decimal number.
        cardDetail.userId = Long.parseLong(mUserId);
        cardDetail.userName = mUserName;
        cardDetail.schoolId = Long.parseLong(mSchoolId);
        cardDetail.macAddress = mMacAddress;
        // Card type "13" for a badge and "9" for a band; ConnectVBandFragment sends the same codes
        // as the device type.
        cardDetail.cardType = fromVBadge ? "13" : "9";
        cardRequester.send(cardListData, createResponseListener());
    }

    @Override
    protected void dispatchResponse(cn.soldalix.groups.logic.transport.http.base.Response response) {
        // Only the reply with request id 9480 is handled here, and other replies go to the base
        // class. data.cards must hold at least one entry, or get(0) throws.
        if (response.getRequestInfo().getRequestId() == 9480) {
            dismissLoadingDialog();
            CardListData data = (CardListData) response.getData();
            cardId = data.cards.get(0).cardId;
            openSportPage();
        } else super.dispatchResponse(response);
    }

    /**
     * Skip opens the sport page without a card id.
     */
    @Override
    protected void onRightButtonClick(View view, int id) {
        super.onRightButtonClick(view, id);
        openSportPage();
    }
}
