/*
 * Lists the current user's hardware as sections, one per related user who has cards. Each section
 * is a header row with itemType 1 and the user's name, followed by that user's cards and, when the
 * user type allows it, an extra row typed "2" for other hardware. Clicking a row is routed by its
 * card type. For "11", "9" and "13" the row is stored in selectedCard and the user's base info is
 * requested. The 12039 response then either opens the device's data page, connects it over BLE, or
 * starts a bind flow through openCardDetail. For "3" a card list or card detail opens depending on
 * the count, and for "2" the other-hardware screen opens. The list is reloaded whenever
 * "base_info_chang" or "action_conn_succ" is received.
 */
package cn.soldalix.architecture.user_base_info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import app.pay.card.ui.CardDetailFragment;
import app.pay.CardListFragment;

import cn.soldalix.architecture.comm.CardTypeUtil;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BandApi;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.logic.services.BLEServices;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.data.PenBindInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.BaseSectionListFragment;
import cn.soldalix.groups.ui.fragment.OtherHardwareFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.hardware.band.AboutBandFragment;
import cn.soldalix.hardware.band.InputBaseInfoFragment;
import cn.soldalix.hardware.pen.ConnectVPENFragment;
import cn.soldalix.hardware.pen.VcVPenDataRecordFragment;
import cn.soldalix.hardware.pen.device.PenManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

@FragmentName("HardwareSummaryFragment")
public class HardwareSummaryFragment extends BaseSectionListFragment<BandRequest.BindResult> {

    public static Intent newIntent(Context context, String userId, Long schoolId) {
        Intent localIntent = BaseFragment.newIntent(context, HardwareSummaryFragment.class);
        IntentExtras.put(localIntent, HardwareSummaryFragment.class, schoolId);
        return localIntent;
    }

    /**
     * Filled through SimpleAutowire under "school_id"; resolveSchoolId uses it only when the
     * selected card has no school id.
     */
    @SimpleAutowire(value = "school_id")
    Long mSchoolId;
    private BandApi dataService;
    /**
     * Row clicked last with type "11", "9" or "13"; the 12039 response and openCardDetail both
     * read it, so they depend on a click having set it.
     */
    private BandRequest.BindResult selectedCard;
    /**
     * Schools taken from the latest user base info; openCardDetail passes them to the band/badge
     * bind screen as JSON.
     */
    private List<GroupRelationInfo.School> schools;
    /**
     * Registered in onActivityCreated and unregistered in onDestroyView.
     */
    private MGReceiver reloadReceiver;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.add_product_hardware);
    }

    @Override
    protected int getItemLayout() {
        return 0;
    }

    @Override
    public void onSectionBind(BaseRVHolderWrapper holder, BandRequest.BindResult bindResult) {
        super.onSectionBind(holder, bindResult);

        // This binder fills the key/value pair from descrition and a status text, while
        // onContentBind puts the name into section_title.
        String cardType = bindResult.cardType;
        holder.setText(R.id.key, StringUtils.emptyIfNull(bindResult.descrition));
        String desc = "";
        // Status text rules: type "3" with a count of 0 (null counts as 0) and type "2" show
        // nothing. Types "13" and "9" show the bound text when id is non-zero, else the bind
        // prompt. Any other type shows cardId, or the bind prompt when it is empty. For example,
        // type "9" with a null id becomes 0 and shows the bind prompt.
        if (("3".equals(cardType) && NumberUtils.orZero(bindResult.count).intValue() == 0) || "2".equals(cardType)) {
            desc = "";
        } else if ("13".equals(cardType) || "9".equals(cardType)) {
            Long bindId = NumberUtils.orZero(bindResult.id);

            if (bindId != 0L) {
                desc = getString(R.string.ble_binded);
            } else {
                desc = getString(R.string.bind_imm);
            }
        } else {
            if (!StringUtils.isEmpty(bindResult.cardId)) {
                desc = bindResult.cardId;
            } else {
                desc = getString(R.string.bind_imm);
            }
        }
        holder.setText(R.id.value, desc);
    }

    @Override
    public void onContentBind(BaseRVHolderWrapper holder, BandRequest.BindResult bindResult) {
        super.onContentBind(holder, bindResult);
        holder.setText(R.id.section_title, bindResult.name);
    }

    @Override
    protected void dispatchResponse(Response resp) {
        switch (resp.getRequestInfo().getRequestId()) {
            // Card response that rebuilds the whole list; an empty user list returns early, so the
            // rows already shown stay.
            case 12038: {
                dismissLoadingDialog();
                List<GroupRelationInfo> users = ((UserBaseInfoResp) resp.getData()).users;
                if (Utility.isEmpty(users)) return;
                List<BandRequest.BindResult> resultList = new ArrayList<>();
                for (GroupRelationInfo relationInfo : users) {
                    List<BandRequest.BindResult> cards = relationInfo.cards;
                    // Users without cards get no header row and no other-hardware row.
                    if (Utility.isEmpty(cards)) {
                        continue;
                    }
                    BandRequest.BindResult session = new BandRequest.BindResult();
                    session.name = relationInfo.name;
                    // itemType 1 marks this synthetic row as the user's section header.
                    session.itemType = 1;
                    resultList.add(session);

                    for (BandRequest.BindResult bindResult : cards) {
                        bindResult.userId = relationInfo.id;
                        bindResult.studentNumber = relationInfo.studentNo;
                        // For band ("9") and badge ("13") cards, the first device of the same type
                        // copies its mac, id and schoolId onto the card. The string check before
                        // it guarantees cardType is non-null for the equals call. With no matching
                        // device those fields keep the values from the response.
                        if (Utility.isNotEmpty(relationInfo.devices) && ("9".equals(bindResult.cardType) || "13".equals(bindResult.cardType))) {
                            for (BandRequest.BindResult device : relationInfo.devices) {
                                if (bindResult.cardType.equals(device.type)) {
                                    bindResult.macAddress = device.macAddress;
                                    bindResult.id = device.id;
                                    bindResult.userId = relationInfo.id;
                                    bindResult.schoolId = device.schoolId;
                                    break;
                                }
                            }
                        }
                    }

                    resultList.addAll(cards);
                    // The extra row is typed "2", so its status text is blank and clicking it
                    // opens OtherHardwareFragment.
                    if (CardTypeUtil.canAddOtherHardware(relationInfo.type)) {
                        BandRequest.BindResult bindResult = new BandRequest.BindResult();
                        bindResult.descrition = getString(R.string.other_hare);
                        bindResult.cardType = "2";
                        resultList.add(bindResult);
                    }
                }
                // Replaces the adapter's data with the rebuilt list rather than appending.
                adapter.setNewData(resultList);
            }
            return;
            case 12039: {
                // 获取用户的详细信息
                dismissLoadingDialog();
                UserBaseInfoResp.UserBaseData userBaseData = ((UserBaseInfoResp) resp.getData()).getUserBaseData();
                // Without base data the flow falls back to the bind screens in openCardDetail.
                if (userBaseData == null) {
                    openCardDetail();
                    return;
                }

                String type;
                String cardType = selectedCard.cardType;
                // Stored before branching so openCardDetail can forward the schools in any branch.
                this.schools = userBaseData.schools;
                // cardType is non-empty here because onItemClick returns early for empty types
                // before setting selectedCard.
                switch (cardType) {
                    case "11":
                        // Pen: with no cards or an empty mac on the first card, the bind flow
                        // opens. Otherwise, when the BLE service exists, any live connection to
                        // that mac is dropped and the pen data page opens with the card's id, mac
                        // and user id.
                        List<BandRequest.BindResult> cards = userBaseData.cards;
                        if (Utility.isEmpty(cards)) {
                            openCardDetail();
                            return;
                        } else {
                            BandRequest.BindResult bindResult = cards.get(0);
                            String macAddress = bindResult.macAddress;
                            if (StringUtils.isEmpty(macAddress)) {
                                // 绑设备
                                openCardDetail();
                            } else {
                                // 进入VPen的数据页面
                                BLEServices bleService = MGApp.getInstance().bleService;
                                if (bleService != null) {
                                    PenBindInfo info = new PenBindInfo();
                                    info.userId = String.valueOf(bindResult.userId);

                                    info.mac = macAddress;
                                    info.type = Integer.valueOf("11");
                                    info.deviceName = "SP_";
                                    if (PenManager.getInstance().isConnected(macAddress)) {
                                        PenManager.getInstance().disconnect(macAddress);
                                    }
                                    startActivity(VcVPenDataRecordFragment.newIntent(getActivity(), String.valueOf(bindResult.id), info.mac, info.userId, false));
                                }
                                // Returning here skips super.dispatchResponse, whether or not the
                                // BLE service existed.
                                return;
                            }
                        }
                        break;
                    case "13":
                        String macAddress = selectedCard.macAddress;
                        if (!StringUtils.isEmpty(macAddress)) {
                            // 进入VBand的数据页面
                            BLEServices bleService = MGApp.getInstance().bleService;
                            // Inside case "13" this is always true, so the device name sent is
                            // "VBadge".
                            boolean fromVBadge = cardType.equals("13");
                            if (fromVBadge) {
                                type = "VBadge";
                            } else {
                                type = "VBand";
                            }

                            // With no BLE service the connect and service start are skipped, but
                            // the sport data web page below still opens.
                            if (bleService != null) {
                                PenBindInfo info = new PenBindInfo();
                                info.userId = String.valueOf(userBaseData.getId());
                                info.mac = macAddress;
                                info.type = 2;
                                info.deviceName = type;
                                info.studenNumber = selectedCard.studentNumber;
                                // Sex, birthday, weight and height from the base data are passed
                                // along with the connect request.
                                info.info = buildBaseInfo(userBaseData);
                                bleService.connect(info);
                                Intent sportIntent = new Intent(getActivity(), BLEServices.class);
                                getActivity().startService(sportIntent);
                            }

                            // The path and query slots are filled with the card's userId,
                            // schoolId, isUpdate and the constant 1, in that order.
                            String url = WebUrls.buildUrl("/html5/pages/1218/vbracelet/%1$s?schoolId=%2$s&point=%3$s&isArrow=%4$s", selectedCard.userId, selectedCard.schoolId, selectedCard.isUpdate, 1);
                            Intent intent = ViewWebPage.newIntent(getActivity(), getString(R.string.sport_data), url);
                            intent.putExtra("from_vbracelet", true);
                            intent.putExtra("from_vbadge", fromVBadge);
                            intent.putExtra("id", selectedCard.id);
                            intent.putExtra("card_id", selectedCard.cardId);
                            intent.putExtra("school_id", selectedCard.schoolId);
                            startActivity(intent);
                        } else {
                            // 绑设备
                            openCardDetail();
                        }
                        break;
                    case "9":
                        if (!StringUtils.isEmpty(selectedCard.macAddress)) {
                            // Inside case "9" this is always false, so the device name sent is
                            // "VBand".
                            boolean fromVBadge = cardType.equals("13");
                            if (fromVBadge) {
                                type = "VBadge";
                            } else {
                                type = "VBand";
                            }
                            BLEServices bleService = MGApp.getInstance().bleService;
                            if (bleService != null) {
                                PenBindInfo info = new PenBindInfo();
                                info.userId = String.valueOf(userBaseData.getId());
                                info.mac = selectedCard.macAddress;
                                info.type = 2;
                                info.deviceName = type;
                                info.studenNumber = selectedCard.studentNumber;
                                // Only the band path sets isNeedWriteVBand; the badge path above
                                // leaves it unset.
                                info.isNeedWriteVBand = true;
                                info.info = buildBaseInfo(userBaseData);
                                bleService.connect(info);
                                Intent sportIntent = new Intent(getActivity(), BLEServices.class);
                                getActivity().startService(sportIntent);
                                // AboutBandFragment opens with request code 0, and only when the
                                // BLE service exists; otherwise this branch does nothing.
                                startActivityForResult(AboutBandFragment.newIntent(getActivity(), String.valueOf(selectedCard.userId), false, selectedCard.id, selectedCard.cardId, selectedCard.schoolId, selectedCard.macAddress), 0);
                            }
                        } else {
                            openCardDetail();
                        }
                        break;
                    default:
                        break;
                }
            }
            // Paths of 12039 that break, rather than return, also fall through to
            // super.dispatchResponse.
            break;
            default:
                break;
        }
        // Reached by request ids other than 12038 and by 12039 paths that don't return; 12038
        // always returns before this.
        super.dispatchResponse(resp);
    }

    @NonNull
    private BandRequest.UserInfo buildBaseInfo(UserBaseInfoResp.UserBaseData userBaseData) {
        BandRequest.UserInfo info = new BandRequest.UserInfo();
        info.sex = userBaseData.sex;
        info.birthDay = userBaseData.birthDay;
        // Missing weight or height becomes 0 through orZero and is truncated to int.
        info.weight = NumberUtils.orZero(userBaseData.weight).intValue();
        info.height = NumberUtils.orZero(userBaseData.height).intValue();
        return info;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureHandler();
        dataService = new BandApi(getActivity().getApplicationContext());
        // Initial load; the receiver below repeats it on either action, but only while the
        // fragment is still added.
        loadData();
        reloadReceiver = new MGReceiver(this,
                new MGReceiver.ReceiverCallback() {
                    @Override
                    public void onReceive(Intent intent, int level) {
                        if (!isAdded()) {
                            return;
                        }
                        loadData();
                    }
                }, "base_info_chang", "action_conn_succ");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (reloadReceiver != null) {
            reloadReceiver.unregister();
        }
    }

    /**
     * Opens the bind flow for selectedCard. A pen opens ConnectVPENFragment with the resolved
     * school id. A band or badge opens InputBaseInfoFragment with the stored schools as JSON (null
     * when empty), a badge flag and the student number. Other types do nothing.
     */
    private void openCardDetail() {
        Intent intent;
        String cardType = selectedCard.cardType;
        switch (cardType) {
            case "11":
                intent = ConnectVPENFragment.newIntent(getActivity(), resolveSchoolId(selectedCard),
                        String.valueOf(selectedCard.userId), true);
                startActivity(intent);
                break;
            case "13":
            case "9":
                intent = InputBaseInfoFragment.newIntent(getActivity(), null,
                        String.valueOf(selectedCard.userId), null, null);
                intent.putExtra("cancle_ble_connect", true);
                intent.putExtra("json_string", Utility.isNotEmpty(schools) ? JsonUtils.getGson().toJson(schools) : null);
                intent.putExtra("from_vbadge", cardType.equals("13"));
                intent.putExtra("is_student_push_screen", selectedCard.studentNumber);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private Long resolveSchoolId(BandRequest.BindResult selectedCard) {
        // Uses the card's school id when it is present, otherwise mSchoolId.
        return selectedCard.schoolId == null ? mSchoolId : selectedCard.schoolId;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        BandRequest.BindResult bindResult = (BandRequest.BindResult) adapter.getItem(position);
        // Header rows made in the 12038 case have no cardType, so clicking them returns here.
        if (bindResult == null || StringUtils.isEmpty(bindResult.cardType)) {
            return;
        }
        Intent intent;
        String cardType = bindResult.cardType;
        switch (cardType) {
            case "11": // VPen
            case "9": // VBand
            case "13":// VBadge
                // The loading dialog stays until the 12039 response dismisses it; selectedCard
                // records which row that response belongs to.
                showLoadingById(R.string.please_wait, false);
                dataService.getUserBaseInfo(bindResult.userId, cardType, new WeakRefResponseListener(this));
                selectedCard = bindResult;
                break;
            case "3":
                // Prepaid cards: a null or 0 count shows the empty tip, 2 or more opens the card
                // list for the row's school, and exactly 1 opens that card's detail.
                Integer count = NumberUtils.orZero(bindResult.count);
                if (count.intValue() == 0) {
                    showShortToastResAlt(R.string.v_card_empty_tip);
                } else if (count.intValue() >= 2) {
                    intent = CardListFragment.createIntent(getActivity(), String.valueOf(bindResult.schoolId));
                    startActivity(intent);
                } else {
                    intent = CardDetailFragment.createIntent(getActivity(), bindResult.cardId, bindResult.name, getCurrentUserId());
                    startActivity(intent);
                }
                break;
            case "2":
                startActivity(OtherHardwareFragment.newIntent(getActivity()));
                break;
            default:
                break;
        }
    }

    private void loadData() {
        // Requests the current user's cards; the list is rebuilt when a response with id 12038 is
        // dispatched.
        dataService.getUserCards(getCurrentUserId(), new WeakRefResponseListener(this));
    }
}
