/*
 * Shows a tabbed detail page of jump-rope reports for one message. onActivityCreated sends a
 * report request carrying msgId. handleResponse takes the reply with id 10514 and, on a
 * computation thread, turns each returned ReportParams into a ReportItem. Back on the main thread
 * it builds one tab and one RopeReportParamsBuilder page for each item whose params are present.
 * setupViews hides the top view and sets the title.
 */
package cn.soldalix.hardware.jumping_rope;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ReportRequestSender;
import cn.soldalix.groups.logic.transport.data.JumpRopeReportData;
import cn.soldalix.groups.logic.transport.data.ReportTemplate;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.AbstractMutilTabVpFragment;
import cn.soldalix.groups.utils.FragmentArgs;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonHolder;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.ListUtils;

import com.soldalix.SimpleAutowire;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 自定义报告容器
 */
@FragmentName("JumpinRopeReportsContainerFragment")
public class JumpinRopeReportsContainerFragment extends AbstractMutilTabVpFragment {


    /**
     * Filled from the argument keyed "msg_id". It is used both in the request map and in every
     * page built from the response.
     */
    @SimpleAutowire("msg_id")
    String msgId;

    @Override
    protected void handleResponse(Response response) {
        // Only this response id is handled. Any other response is dropped without reaching the
        // base class.
        if (response.getRequestInfo().getRequestId() == 10514) {
            // collect folds every ReportParams into a single list and emits it once, when the
            // source completes. An empty source emits an empty list, which leads to no tabs and no
            // pages.
            addDisposable(Observable.fromIterable(((JumpRopeReportData) response.getData()).getReportParams())
                    .collect(new Callable<List<ReportTemplate.ReportTemplateGroup.ReportItem>>() {
                        @Override
                        public List<ReportTemplate.ReportTemplateGroup.ReportItem> call() throws Exception {
                            // A fresh list is created for each subscription, so repeated responses
                            // never share one accumulator.
                            return new ArrayList<>();
                        }
                    }, new io.reactivex.functions.BiConsumer<List<ReportTemplate.ReportTemplateGroup.ReportItem>, JumpRopeReportData.ReportParams>() {
                        @Override
                        public void accept(List<ReportTemplate.ReportTemplateGroup.ReportItem> l, JumpRopeReportData.ReportParams kv) throws Exception {
                            // Only name and params are copied across. Any other ReportItem fields
                            // keep their defaults.
                            ReportTemplate.ReportTemplateGroup.ReportItem item =
                                    new ReportTemplate.ReportTemplateGroup.ReportItem();
                            item.name = kv.getName();
                            item.params = kv.getParams();
                            l.add(item);
                        }
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<ReportTemplate.ReportTemplateGroup.ReportItem>>() {
                        @Override
                        public void accept(List<ReportTemplate.ReportTemplateGroup.ReportItem> reportItems) throws Exception {
                            // Only items with non-null params get a tab and a page below, so the
                            // tab and page counts match.
                            List<ReportTemplate.ReportTemplateGroup.ReportItem> tabItems = new ArrayList<>();
                            // Sized for every item, but it ends up shorter when some items are
                            // skipped.
                            List l = ListUtils.newList(reportItems.size());
                            for (ReportTemplate.ReportTemplateGroup.ReportItem item: reportItems) {
                                JumpRopeReportData.ReportParams.ReportParamValues values = item.params;
                                // An item with no params gets neither a tab nor a page.
                                if (values == null) {
                                    continue;
                                }
                                tabItems.add(item);
                                // The params are serialized to a JSON string so the page receives
                                // them as a plain String argument.
                                String params = GsonHolder.getGson().toJson(values);
                                l.add(RopeReportParamsBuilder.newInstance(params, msgId));
                            }
                            // Both lists are filled in the same loop order, so tab i labels page
                            // i.
                            setTabItems(tabItems);
                            setFragments(l);
                        }
                    }));
        }
    }

    @Override
    protected void setupViews() {
        // The top view is hidden, leaving only the tabs and pages.
        topView.setVisibility(View.GONE);
        setTitle(R.string.detail);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request sends the message id under the key "msgId", which differs from the injected
        // argument key "msg_id".
        Map<String, String> params = new HashMap<>();
        params.put("msgId", msgId);
        new ReportRequestSender(getAppContext()).requestReports(getUserId(), "1329", params, getResponseListener());
    }

    /**
     * Builds an Intent that opens this fragment with msgId stored as its argument.
     */
    public static Intent newIntent(Context context, String msgId) {
        Intent intent = IntentFactory.createIntent(context, JumpinRopeReportsContainerFragment.class);
        FragmentArgs.putArgs(intent, JumpinRopeReportsContainerFragment.class, msgId);
        return intent;
    }

}
