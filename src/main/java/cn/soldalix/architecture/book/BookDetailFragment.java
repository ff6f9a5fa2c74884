/*
 * Shows one book plan table and lets the user drill into its items. requestData parses the JSON
 * held in queryType into a map and sends the book detail request. dispatchResponse keeps the
 * returned plan info in bookData and draws it with showPlanInfo. Clicking an item starts a new
 * screen of this class, using the item's JSON as that screen's query. The single flag decides
 * whether onViewCreated sets up an embedded page or a standalone screen with its own title.
 */
package cn.soldalix.architecture.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AttendanceRequest;
import cn.soldalix.groups.logic.transport.data.CrmPlanDetailData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonObject;
import com.soldalix.SimpleAutowire;

import java.util.Map;

@FragmentName("BookDetailFragment")
public class BookDetailFragment extends PlanTableFragment {

    /**
     * JSON text of the query parameters; requestData turns it into a map, and when it is empty no
     * request is sent.
     */
    @SimpleAutowire("queryType")
    String queryType;

    /**
     * False sets up an embedded tab page; true makes this a standalone screen that sets its own
     * title in onViewCreated.
     */
    @SimpleAutowire("book_id")
    boolean single;

    @SimpleAutowire("title")
    String title;

    /**
     * Set only by the 10515 response; until it arrives, onItemClick ignores clicks.
     */
    private CrmPlanDetailData.PlanInfo bookData;

    public static Intent createIntent(Context context, String queryType, boolean isSingle) {
        Intent intent = BaseFragment.newIntent(context, BookDetailFragment.class);
        IntentExtras.putArgs(intent, BookDetailFragment.class, queryType, isSingle);
        return intent;
    }

    /**
     * Builds an embedded page; only queryType goes into the arguments, so no single flag is
     * supplied.
     */
    public static BookDetailFragment newInstance(String queryType) {
        Bundle b = new Bundle();
        b.putString("queryType", queryType);
        BookDetailFragment f = new BookDetailFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onItemClick(int position, Object obj) {
        super.onItemClick(position, obj);
        // Cast assumes the table reports PlanItem objects for its rows.
        CrmPlanDetailData.PlanInfo.PlanItem item = (CrmPlanDetailData.PlanInfo.PlanItem) obj;
        if (item != null && bookData != null) {
            JsonObject jsonObject = item.getJsonObject();
            if (jsonObject == null) {
                return;
            }
            openDetail(getActivity(), jsonObject, true, item);
        }
    }

    protected void openDetail(Context context, JsonObject json, boolean isSingle, CrmPlanDetailData.PlanInfo.PlanItem planItem) {
        // Ignores isSingle and planItem, so the new screen always opens standalone and queries
        // with the item's JSON.
        startActivity(createIntent(getActivity(), json.toString(), true));
    }

    @Override
    protected void dispatchResponse(Response r) {
        int requestId = r.getRequestInfo().getRequestId();
        switch (requestId) {
            // Book detail result: the plan info is kept so later clicks can act on it, then
            // rendered.
            case 10515:{
                CrmPlanDetailData planDetailData = (CrmPlanDetailData) r.getData();
                bookData = planDetailData.getPlanInfo();
                showPlanInfo(bookData);
            }
            break;
            default: super.dispatchResponse(r); break;
        }
    }

    @Override
    protected boolean isResponseCheckEnabled() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!single) {
            Utility.setupContentView(view, getActivity());
        } else {
            // An empty title argument falls back to the default book read track string.
            String title = this.title;
            if (StringUtils.isEmpty(title)) {
                UIAction.setTitle(this, R.string.book_read_track);
            } else {
                UIAction.setTitle(this, title);
            }
            // A standalone screen marks itself visible, since it does not sit in a pager that
            // would set the hint.
            setUserVisibleHint(true);
        }
    }

    @Override
    protected void requestData() {
        ensureHandler();
        AttendanceRequest request = new AttendanceRequest(getActivity().getApplicationContext());
        String queryType = this.queryType;
        // Without a query there is nothing to look up, so no request is made.
        if (StringUtils.isNotEmpty(queryType)) {
            Map<String, String> map = Utility.jsonToMap(queryType);
            request.requestBookDetail(getCurrentUserId(), getQueryType(), map, new WeakRefResponseListener(this));
        }
    }

    /**
     * The type code sent with the detail request; subclasses may override it.
     */
    protected String getQueryType(){
        return "1150";
    }
}
