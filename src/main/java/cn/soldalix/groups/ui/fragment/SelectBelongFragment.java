/*
 * Two server requests share one response path: the list load (299) on start and the belong
 * application (354) on tap. handleResponse shows errors for either; otherwise it fills the list,
 * or refreshes the group list and finishes the activity. The school's card is built from the
 * arguments on each tap, and the card at the tapped position is the target. Any other request id
 * goes to the base class.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.Collections;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.EduInfo;
import cn.soldalix.groups.logic.transport.data.SchoolResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * Picks the organisation a school belongs to (the school page's 所属单位 row, for a manager of the school's group;
 * newSelectBelongIntent: "group_id", "group_number", "group_name"): the schools and organisations the server lists
 * (request 299). A tap applies for the school to belong to the one picked (request 354: the school's card, with the
 * picked card in contactCards); then the user's groups are asked again (request 259), whose change makes the school
 * page load its belong again.
 */
@FragmentName("SelectBelongFragment")
public class SelectBelongFragment extends BaseListFragment3 {

    /**
     * Filled from the 299 reply; onItemClick reads the card at the tapped position from it.
     */
    private CardAdapter adapter;
    /**
     * Made in onActivityCreated and reused for the application and for the group list refresh.
     */
    private GroupManager groupManager;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, R.string.group_school_belong);
        adapter = new CardAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        groupManager = new GroupManager(getActivity().getApplicationContext());
        prepareRequest();
        showLoading();
        // The reply is read as request 299 in handleResponse.
        groupManager.getAllSchoolList(getCurrentUserId(), true, null, false, new WeakRefResponseListener(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle args = getArguments();
        EduInfo.ContactCard school = new EduInfo.ContactCard();
        school.setGroupId(args.getString("group_id"));
        school.setGroupNumber(args.getString("group_number"));
        school.setName(args.getString("group_name"));
        SchoolResp body = new SchoolResp();
        body.setContactCard(school);
        // Exactly one card, the tapped one, goes in contactCards.
        body.setContactCards(Collections.singletonList(adapter.getItem(position)));
        showLoadingById(R.string.submitting_data, true);
        groupManager.applyBelong(body, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId != 299 && requestId != 354) {
            super.handleResponse(response);
            return;
        }
        // Dismissed for both requests and both outcomes before the body is checked.
        dismissLoadingDialog();
        BaseResp resp = (BaseResp) response.getData();
        // Both replies are first read as BaseResp; only a 299 reply is then cast to SchoolResp for
        // its cards.
        if (resp == null || resp.getCode() != 1) {
            UIAction.handleResponseError(this, getActivity(), response, 0);
            return;
        }
        if (requestId == 299) {
            adapter.setData(((SchoolResp) resp).getContactCards());
            adapter.notifyDataSetChanged();
            return;
        }
        // The refresh is sent with no listener, and the activity finishes at once without waiting
        // for it.
        groupManager.getGroupList(getCurrentUserId(), null, null);
        getActivity().finish();
    }

    /** The rows: an organisation's name with its full name. */
    static class CardAdapter extends BaseListAdapter<EduInfo.ContactCard> {

        CardAdapter(android.content.Context context) {
            super(context);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            // Views are reused; a new row is inflated only when none is passed in.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.pref_item, parent, false);
            }
            EduInfo.ContactCard card = getItem(position);
            ((TextView) convertView.findViewById(R.id.key)).setText(StringUtils.emptyIfNull(card.getName()));
            ((TextView) convertView.findViewById(R.id.value)).setText(StringUtils.emptyIfNull(card.getFullName()));
            return convertView;
        }
    }
}
