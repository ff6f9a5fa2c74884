/*
 * Builds a tabbed pager of book detail pages through a chain of two requests. onActivityCreated
 * calls loadBooks, which asks for the user's base info (12037). That response gathers the schools
 * of every related user, tags each school with the user's name, avatar and id, and only then
 * requests the book tabs (10514). The tab response turns each switch bar into a template, pairs
 * every school with every template, and creates one BookDetailFragment per pair, passing the
 * serialized params as its query. The 10514 handler reads schools, so it relies on the 12037 step
 * having filled them first.
 */
package cn.soldalix.architecture.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AttendanceRequest;
import cn.soldalix.groups.logic.BandApi;
import cn.soldalix.groups.logic.transport.data.AppealTabsResponse;
import cn.soldalix.groups.logic.transport.data.CrmPlanDetailData;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.AbstractMutilTabVpFragment;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentListFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@FragmentName("BookListContainerFragment")
public class BookListContainerFragment extends AbstractMutilTabVpFragment {
    /**
     * Filled by the 12037 response and read by the 10514 handler; null until user info has
     * arrived.
     */
    private List<GroupRelationInfo.School> schools;
    public static Intent createIntent(Context context, String queryType) {
        Intent intent = BaseFragment.newIntent(context, BookListContainerFragment.class);
        IntentExtras.putArgs(intent, BookListContainerFragment.class, queryType);
        return intent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadBooks();
    }

    @Override
    protected void dispatchResponse(Response r) {
        int requestId = r.getRequestInfo().getRequestId();
        switch (requestId) {
            // Tab list: the switch bars are gathered into templates off the main thread, then
            // paired with schools on it.
            case 10514: {
                CrmPlanDetailData crmPlanDetailData = (CrmPlanDetailData) r.getData();
                // 每个学校与每个标签组合成一个页面
                addDisposable(Observable.fromIterable(crmPlanDetailData.getSwitchBars())
                        .collect(new Callable<List<AppealTabsResponse.AppealTab.AppealTemplet>>() {

                            // Empty list that collect fills with one template per switch bar.
                            @Override
                            public List<AppealTabsResponse.AppealTab.AppealTemplet> call() {
                                return new ArrayList<>();
                            }
                        }, new BiConsumer<List<AppealTabsResponse.AppealTab.AppealTemplet>, CrmPlanDetailData.SwitchBarData>() {
                            // Copies only the bar's name and params into a new template.
                            @Override
                            public void accept(List<AppealTabsResponse.AppealTab.AppealTemplet> s, CrmPlanDetailData.SwitchBarData switchBarData) {
                                AppealTabsResponse.AppealTab.AppealTemplet item = new AppealTabsResponse.AppealTab.AppealTemplet();
                                item.name = switchBarData.getName();
                                item.params = switchBarData.getParams();
                                s.add(item);
                            }
                        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<AppealTabsResponse.AppealTab.AppealTemplet>>() {
                    // Runs on the main thread with the collected templates, then builds the tabs
                    // and their pages.
                    @Override
                    public void accept(List<AppealTabsResponse.AppealTab.AppealTemplet> temps) {
                        // Ordered school by school; for example, 2 schools and 3 bars give 6 tabs:
                        // school A with bars 1 to 3, then school B with bars 1 to 3.
                        List<AppealTabsResponse.AppealTab.AppealTemplet> list = new ArrayList<>();
                        for (GroupRelationInfo.School school : schools) {
                            for (AppealTabsResponse.AppealTab.AppealTemplet temp : temps) {
                                AppealTabsResponse.AppealTab.AppealTemplet s = new AppealTabsResponse.AppealTab.AppealTemplet();
                                // The tab label combines the school's extension, which holds the
                                // related user's name, with the bar name.
                                s.name = getString(R.string.book_fmt, school.extension, temp.name);
                                CrmPlanDetailData.SwitchBarData.SwitchBarTitle switchBarTitle = new CrmPlanDetailData.SwitchBarData.SwitchBarTitle();
                                s.params = switchBarTitle;
                                // Each page's params name its school and user, so each page
                                // queries only that pair.
                                switchBarTitle.schoolId = school.groupId;
                                switchBarTitle.level = temp.params.level;
                                switchBarTitle.queryType = temp.params.queryType;
                                switchBarTitle.type = temp.params.type;
                                switchBarTitle.userId = school.userId;
                                list.add(s);
                            }
                        }
                        setTabs(list);
                        List<Fragment> fragments = FragmentListFactory.newList(list.size());
                        for (AppealTabsResponse.AppealTab.AppealTemplet templet : list) {
                            if (templet.params == null) {
                                continue;
                            }
                            // The page query is the Gson JSON of the SwitchBarTitle;
                            // BookDetailFragment parses it back into a map.
                            fragments.add(BookDetailFragment.newInstance(JsonUtils.getGson().toJson(templet.params)));
                        }
                        setFragments(fragments);
                    }
                }));

            }
            break;
            // User base info: collects the schools across all related users.
            case 12037:{
                UserBaseInfoResp resp = (UserBaseInfoResp) r.getData();
                List<GroupRelationInfo> relationInfos = resp.users;
                // With no related users, the tab request is never sent and the pager stays empty.
                if (Utility.isEmpty(relationInfos)) {
                    return;
                }
                // Rebuilt from scratch on each response, so schools from an earlier response do
                // not pile up.
                schools = new ArrayList<>();
                for (GroupRelationInfo relationInfo : relationInfos) {
                    List<GroupRelationInfo.School> ls = relationInfo.schools;
                    if (Utility.isEmpty(ls)) {
                        continue;
                    }
                    // Tags each school with its owner so the tab labels and the userId in the
                    // params can be filled in later.
                    for (GroupRelationInfo.School s : ls) {
                        s.extension = relationInfo.name;
                        s.avatar = relationInfo.getAvatar();
                        s.userId = relationInfo.id;
                    }
                    schools.addAll(ls);
                }
                AttendanceRequest request = new AttendanceRequest(getActivity().getApplicationContext());
                // Tabs are requested only after schools are known, which keeps the two responses
                // in order.
                request.requestBookTabs(getCurrentUserId(), "1150", new WeakRefResponseListener(this));
            }
            break;
            default:
                super.dispatchResponse(r);
                break;
        }
    }

    @Override
    protected void initHeader() {
        // Hides the shared header and shows the book title instead.
        headerView.setVisibility(View.GONE);
        UIAction.setTitle(this, R.string.book_title);
    }

    @Override
    protected boolean isResponseCheckEnabled() {
        return true;
    }


    /**
     * Starts the request chain; called from onActivityCreated.
     */
    protected void loadBooks() {
        ensureHandler();
        new BandApi(getActivity().getApplicationContext()).requestUserBaseInfo(getCurrentUserId(), "1150", new WeakRefResponseListener(this));
    }
}
