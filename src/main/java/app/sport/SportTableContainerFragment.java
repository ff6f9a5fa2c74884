/*
 * Shows one tab per user returned by BandApi.requestUsers, and each tab holds a
 * SportReportFragment that loads a web page for that user. onActivityCreated sends the request,
 * and handleResponse builds the tab list and the matching fragment list from the reply with
 * request id 12037. onViewCreated hides the view with id ll.
 */
package app.sport;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.architecture.reports.SportReportFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BandApi;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.logic.transport.data.AppealTabsResponse;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.AbstractMutilTabVpFragment;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentListFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@FragmentName("SportTableContainerFragment")
public class SportTableContainerFragment extends AbstractMutilTabVpFragment {

    public static Intent createIntent(Context context) {
        return BaseFragment.newIntent(context, SportTableContainerFragment.class);
    }

    @Override
    protected void initTitle() {
        setTitleText(R.string.sport);
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId){
            case 12037:
                UserBaseInfoResp useResp = (UserBaseInfoResp) response.getData();
                // With no users the method returns, and neither tabs nor fragments are set.
                List<GroupRelationInfo> users = useResp.users;
                if(Utility.isEmpty((Collection<?>) users)){
                    return;
                }

                List<AppealTabsResponse.AppealTab.AppealTemplet> list = new ArrayList<>();
                for (GroupRelationInfo info : users){
                    // Each user becomes one tab with the user's name, and the numeric id converted
                    // to a string.
                    AppealTabsResponse.AppealTab.AppealTemplet studentTab = new AppealTabsResponse.AppealTab.AppealTemplet();
                    studentTab.name = info.name;
                    studentTab.id = String.valueOf(info.id);
                    list.add(studentTab);
                }

                setTabs(list);
                List<Fragment> fragments = FragmentListFactory.create(list.size());
                // Fragments are added in the same order as the tabs, so tab i pairs with page i.
                for (AppealTabsResponse.AppealTab.AppealTemplet appealTemplet : list) {
                    Bundle args = new Bundle();
                    // The user id fills the %1$s slot, and the other two slots are filled with
                    // "0".
                    String url = WebUrls.buildUrl("/html5/pages/1218/vbracelet/%1$s?&point=%2$s&isArrow=%3$s", appealTemplet.id, "0", "0");
                    args.putString("extra_url", url);
                    args.putString("page_title", getString(R.string.sport_data));
                    args.putBoolean("need_header", false);
                    args.putBoolean("from_user_center", true);
                    Fragment fragment = new SportReportFragment();
                    fragment.setArguments(args);
                    fragments.add(fragment);
                }
                // Unknown request ids go to the parent's handler.
                setFragments(fragments);

                break;
            default:
                super.handleResponse(response);
                break;

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler is set up before the request that answers to handleResponse.
        ensureHandler();
        BandApi api = new BandApi(getActivity().getApplicationContext());
        api.requestUsers(getCurrentUserId(), "1213", (Response.ResponseListener) new WeakRefResponseListener(this));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View parentView = view.findViewById(R.id.ll);
        // The ll view is hidden once the view is created.
        parentView.setVisibility(View.GONE);
    }
}
