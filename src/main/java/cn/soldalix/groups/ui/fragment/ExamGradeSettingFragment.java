/*
 * Shows the exam grade entries of one group and message type, and lets the user open each one for
 * editing. onActivityCreated first fills the list from the local cache, if a cached copy exists,
 * and then requests fresh data through DataRequest. A reply with request id 1307 and code 1
 * replaces the adapter items, while a failed reply only shows an error and keeps the current
 * items. Tapping an entry opens the grade edit screen with request code 1, and an OK result with
 * data triggers a new request so edits show up in the list. groupNumber and messageType come from
 * the arguments in onCreate and key both the cache and the request.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.transport.data.GradeListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.ItemAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

@FragmentName("ExamGradeSettingFragment")
public class ExamGradeSettingFragment extends BaseListFragment<GradeListResp.Item> {

    private String groupNumber;
    private String messageType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required: without them getArguments returns null and this line throws.
        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
        messageType = bundle.getString("message_type");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results delivered after the fragment is detached are ignored.
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Only request code 1, the grade edit screen, reloads the list; other codes and
            // cancelled results go to the base class.
            switch (requestCode) {
                case 1:
                    requestGrades();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.exam_score_grade_set;
    }

    @Override
    protected ItemAdapter<GradeListResp.Item> getAdapter() {
        if (adapter == null) {
            // Created lazily on first use and then reused, with the ViewBinder attached once at
            // creation.
            adapter = new ItemAdapter<>(getActivity(), getListItemLayout(), true);
            adapter.setViewBinder(new ViewBinder());
        }
        return adapter;
    }

    @Override
    protected String getItemTitle(GradeListResp.Item entry) {
        // Null titles and subtitles are shown as empty strings.
        return StringUtils.nullToEmpty(entry.getTitle());
    }

    @Override
    protected String getItemSubtitle(GradeListResp.Item entry) {
        return StringUtils.nullToEmpty(entry.getSubtitle());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cache key combines the user, the group, the "exam_grade_cache" name and messageType,
        // with the remaining parts empty; requestGrades passes the same cache name.
        String jsonId = DataRequest.buildCacheKey(getCurrentUserId(), groupNumber, "", "exam_grade_cache", "", "", "", messageType);
        GradeListResp resp = Utility.readCache(getActivity(), getCurrentUserId(), jsonId, GradeListResp.class);
        // Cached grades appear at once, so the list is filled while the request runs; the request
        // is sent whether or not the cache had data.
        if (resp != null) {
            showGrades(resp);
        }
        requestGrades();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Taps on header rows give a negative position once the header count is subtracted,
            // and are ignored.
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }
        GradeListResp.Item item = (GradeListResp.Item) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        String gradeId = item.getId();
        String gradeTitle = item.getTitle();
        // Entries without an id or a title cannot be edited, so a tap on them does nothing.
        if (StringUtils.isEmpty(gradeId) || StringUtils.isEmpty(gradeTitle)) {
            return;
        }
        Intent intent = NormalActivity.createGradeEditIntent(getActivity(), gradeTitle, gradeId, groupNumber, messageType);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 1307) {
            GradeListResp result = (GradeListResp) response.getData();
            // A failed or empty reply shows an error and leaves the current items in place.
            if (result == null || result.getCode() != 1) {
                UIAction.showResponseError(this, getActivity(), response, 0);
                return;
            }
            showGrades(result);
        } else {
            super.handleResponse(response);
        }
    }

    private void showGrades(GradeListResp resp) {
        ItemAdapter<GradeListResp.Item> adapter = getAdapter();
        // Replaces all items with the reply's list and redraws it.
        adapter.setItems(resp.getItems());
        adapter.notifyDataSetChanged();
    }

    private void requestGrades() {
        showProgress();
        DataRequest dataRequest = new DataRequest(getActivity().getApplicationContext());
        dataRequest.requestExamGrades(getCurrentUserId(), groupNumber, messageType,
                "exam_grade_cache",
                true, new WeakRefResponseListener(this));
    }
}
