/*
 * Shows consumption records as a tabbed pager with one tab per school of each user related to the
 * current user. Tabs and their ConsumptionRecordFragment pages are built only when a response with
 * id 12037 reaches dispatchResponse. Selecting a tab stores its template in currentSchool. The
 * title-right button uses that template's groupId and id to request the card list. The 9474
 * response then either opens the pay screen for the first card or shows a toast explaining why it
 * can't.
 */
package cn.soldalix.architecture.user_base_info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import app.pay.PayFragment;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BandApi;
import cn.soldalix.groups.logic.CardRequester;
import cn.soldalix.groups.logic.transport.data.CardListData;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.data.AppealTabsResponse;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.AbstractMutilTabVpFragment;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.FragmentListFactory;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

@FragmentName("ConsumptionTableFragment")
public class ConsumptionTableFragment extends AbstractMutilTabVpFragment {

    /**
     * Template of the selected tab, set only by onTabSelected; while it is null, the title-right
     * button does nothing.
     */
    private AppealTabsResponse.AppealTab.AppealTemplet currentSchool;

    public static Intent createIntent(Context context) {
        return BaseFragment.newIntent(context, ConsumptionTableFragment.class);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View ll = view.findViewById(R.id.ll);
        ll.setVisibility(View.GONE);
        // The right title text is only set when pay is enabled for this activity and fragment.
        if (AppConfig.AppEnvironment.isPayEnabled(getActivity(), this)) {
            UIAction.setTitleRightText(view, R.string.v_card_money, this);
        }
    }

    @Override
    protected void setupTitle() {
        UIAction.setTitle(this, R.string.consume);
    }

    @Override
    protected void onTabSelected(AppealTabsResponse.AppealTab.AppealTemplet appealTemplet) {
        currentSchool = appealTemplet;
    }

    @Override
    protected void dispatchResponse(Response resp) {
        switch (resp.getRequestInfo().getRequestId()) {
            // Card list response; the loading dialog shown in onClick is dismissed before any
            // outcome is handled.
            case 9474: {
                dismissLoadingDialog();
                CardListData cardListData = (CardListData) resp.getData();
                if (cardListData != null && cardListData.getCode() == 1) {
                    List<CardListData.CardDetail> cardDetails = cardListData.getCardDetails();
                    int resourceId;
                    // The do/while(false) lets break skip to the toast with the locked message,
                    // while falling out of the if picks the empty tip. Only the first card is
                    // checked: status "2" shows the locked toast, any other status opens the pay
                    // screen and returns, and a null or empty list shows the empty tip.
                    do {
                        if (cardDetails != null && !cardDetails.isEmpty()) {
                            CardListData.CardDetail cardDetail = cardDetails.get(0);
                            boolean isFine = !"2".equals(cardDetail.status);
                            if (!isFine) {
                                resourceId = R.string.smart_terminal_vcard_locked;
                                break;
                            } else {
                                startActivity(PayFragment.createIntent(getActivity(), cardDetail.getCardId()));
                                return;
                            }
                        }
                        resourceId = R.string.v_card_empty_tip;
                    } while (false);
                    showShortToastResAlt(resourceId);
                    return;
                }
                // Reached when the data is null or its code is not 1.
                showResponseError(resp);
            }
            return;
            case 12037: {
                List<GroupRelationInfo> users = ((UserBaseInfoResp) resp.getData()).users;
                // An empty user list returns early, leaving any existing tabs and pages unchanged.
                if (Utility.isEmpty(users)) return;
                List<GroupRelationInfo.School> sessionList = new ArrayList<>();
                for (GroupRelationInfo relationInfo : users) {
                    List<GroupRelationInfo.School> schools = relationInfo.schools;
                    if (Utility.isEmpty(schools)) {
                        continue;
                    }
                    // Each school in the response is given its owner's name, avatar and id so that
                    // the tab loop below can read them from the school alone.
                    for (GroupRelationInfo.School school : schools) {
                        school.extension = relationInfo.name;
                        school.avatar = relationInfo.getAvatar();
                        school.userId = relationInfo.id;
                    }

                    sessionList.addAll(schools);
                }
                List<AppealTabsResponse.AppealTab.AppealTemplet> tables = new ArrayList<>();
                for (GroupRelationInfo.School school : sessionList) {
                    AppealTabsResponse.AppealTab.AppealTemplet templet = new AppealTabsResponse.AppealTab.AppealTemplet();
                    // Tab name is the owner's name followed directly by the school name, so "A"
                    // and "B" give "AB"; groupId is the school id and id is the owner's user id,
                    // both as strings.
                    templet.name = school.extension + school.name;
                    templet.groupId = String.valueOf(school.id);
                    templet.id = String.valueOf(school.userId);
                    tables.add(templet);
                }
                setTabs(tables);

                // Pages are added in the same order as the tabs, so tab i shows page i; each page
                // gets the tab name, the user id parsed back to long, and the school id string.
                List<Fragment> fragments = FragmentListFactory.newList(tables.size());
                for (AppealTabsResponse.AppealTab.AppealTemplet table : tables) {
                    fragments.add(ConsumptionRecordFragment.newInstance(table.name, Long.parseLong(table.id), table.groupId));
                }

                setFragments(fragments);
            }
            return;
            default:
                break;
        }
        // Responses with any other request id go to the base class.
        super.dispatchResponse(resp);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_btn) {
            if (currentSchool == null) return;
            String schoolId = currentSchool.groupId;
            String userId = currentSchool.id;
            // No request is sent when the selected tab lacks a school id or user id.
            if (StringUtils.isEmpty(schoolId) || StringUtils.isEmpty(userId)) return;
            showLoadingMessage(R.string.loading_data);
            new CardRequester(getActivity().getApplicationContext()).requestCardList(userId, schoolId, "card_list", false, createResponseListener());
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ensureHandler is called before the school request is sent; the pager stays without tabs
        // until a response with id 12037 is dispatched.
        ensureHandler();
        BandApi dataService = new BandApi(getActivity().getApplicationContext());
        dataService.getUserSchools(getCurrentUserId(), "1240", new WeakRefResponseListener(this));
    }
}
