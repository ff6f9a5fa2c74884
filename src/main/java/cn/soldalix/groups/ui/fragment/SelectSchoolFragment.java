/*
 * Lists the school cards the server offers and returns the one tapped. onViewCreated installs the
 * adapter, and onActivityCreated loads the cards through GroupManager. handleResponse puts the
 * reply's cards into the adapter, and onItemClick hands the tapped card to returnJson.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.EduInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * Picks the school and campus a class goes in (the cards the server offers, request 391); the
 * card picked goes back as EduInfo.ContactCard JSON under "text".
 */
@FragmentName("SelectSchoolFragment")
public class SelectSchoolFragment extends BaseListFragment3 {

    private CardAdapter adapter;

    @Override
    protected int getTitleRes() {
        // The title is the campus-name string.
        return R.string.group_campus_name;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        adapter = new CardAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareRequest();
        showLoading();
        new GroupManager(getActivity().getApplicationContext()).loadSchoolCards(new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Only request id 391 is this screen's reply; all others go to the base class.
        if (response.getRequestInfo().getRequestId() != 391) {
            super.handleResponse(response);
            return;
        }
        dismissLoadingDialog();
        EduInfo resp = (EduInfo) response.getData();
        // A null body or a code other than 1 goes to the shared error handling, and the list keeps
        // its rows.
        if (resp == null || resp.getCode() != 1) {
            UIAction.handleResponseError(this, getActivity(), response, 0);
            return;
        }
        // The cards are shown in the order the reply lists them.
        adapter.setData(resp.getContactCards());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on a header row gives a negative data index and is ignored.
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        EduInfo.ContactCard card = (EduInfo.ContactCard) parent.getItemAtPosition(position);
        // A null row returns nothing, and the screen stays open.
        if (card != null) {
            returnJson(card);
        }
    }

    /** The rows: the school's name with its campus. */
    static class CardAdapter extends BaseListAdapter<EduInfo.ContactCard> {

        CardAdapter(android.content.Context context) {
            super(context);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so a view is inflated only when none is offered.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.pref_item, parent, false);
            }
            // The key field holds the school name and the value field holds the campus; a null
            // name or campus shows as empty.
            EduInfo.ContactCard card = getItem(position);
            ((TextView) convertView.findViewById(R.id.key)).setText(StringUtils.emptyIfNull(card.getSchoolName()));
            ((TextView) convertView.findViewById(R.id.value)).setText(StringUtils.emptyIfNull(card.getCampusName()));
            return convertView;
        }
    }
}
