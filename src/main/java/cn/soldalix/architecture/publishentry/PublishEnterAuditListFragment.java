/*
 * Shows the entries of one audit state for a message as a paged list. Pages come from
 * DataRequest.getAuditListByType using the message id and state type from the intent. The first
 * page loads in onActivityCreated, and load-more asks for further pages; dispatchResponse merges
 * each page into items and the adapter. A broadcast receiver drops an entry once its state changes
 * to another value, and tapping a row opens that entry's url in a web page.
 */
package cn.soldalix.architecture.publishentry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.architecture.publishentry.adapter.AuditEntryAdapter;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.transport.data.EnterAuditListResponse;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.Collection;
import java.util.List;

/**
 * 录取流程-指定审核状态列表 Fragment
 */
@FragmentName("PublishEnterAuditListFragment")
public class PublishEnterAuditListFragment extends BaseFragment implements AdapterView.OnItemClickListener, MGSwipeRefreshListView.OnRefreshListener {
    /**
     * 审核状态名称
     */
    @SimpleAutowire("title")
    private String mAuditStateName;
    /**
     * 审核状态
     */
    @SimpleAutowire("type")
    private String mAuditStateType;
    /**
     * 消息ID
     */
    @SimpleAutowire("msg_id")
    private String mMsgId;

    private MGSwipeRefreshListView listView;
    private AuditEntryAdapter adapter;

    /**
     * 广播接收器
     */
    private MGReceiver auditStateReceiver;

    /**
     * 异步请求逻辑
     */
    private DataRequest logic;

    /**
     * pageIndex starts at 1 and, after each good reply, holds the page index that reply reports;
     * load-more requests exactly that value. pageCount holds the reply's page count, which is
     * compared with NO_MORE.
     */
    private int pageIndex = 1;
    private int pageCount;

    /**
     * Holds the first page's list. Later pages are appended to it and the adapter is told to
     * redraw.
     */
    private List<EnterAuditListResponse.Item> items;

    /**
     * Puts the message id, state type and state name under the keys the autowired fields read.
     */
    public static final Intent newIntent(Context context,String msgId, String type, String title) {
        Intent intent = BaseFragment.newIntent(context, PublishEnterAuditListFragment.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    /**
     * 加载下一页
     *
     * @param view The MGSwipeRefreshListView object that is having it's listeners invoked.
     */
    @Override
    public void onLoadMore(MGSwipeRefreshListView view) {
        loadData(false);
    }

    /**
     * 处理响应消息
     *
     * @param response 响应数据
     */
    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Request 329 returns one page of entries. A reply while pageIndex is 1 replaces the
            // list, and later replies append to it. A reply that is missing or has a code other
            // than 1 changes nothing here; onResponseError ends the load-more.
            case 329:
                EnterAuditListResponse data = (EnterAuditListResponse) response.getData();
                if (data != null && data.getCode() == 1) {
                    List<EnterAuditListResponse.Item> list = data.getList();
                    if (Utility.isNotEmpty((Collection<?>) list)) {
                        if (pageIndex == 1) {
                            items = list;
                            adapter.setData(items);
                        } else {
                            items.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    // The paging state follows the reply even when the reply's list is empty.
                    pageIndex = data.getPageIndex();
                    pageCount = data.getPageCount();
                    // Load-more is switched off when the page count equals NO_MORE or the page
                    // came back empty. For example, an empty third page stops further requests and
                    // sets the no-more footer.
                    if (Constants.AnswerFlags.NO_MORE.intValue() == pageCount || Utility.isEmpty((Collection<?>) list)) {
                        listView.setCanLoadMore(false);
                        listView.setNoMore(null);
                    } else {
                        listView.setCanLoadMore(true);
                    }
                    listView.finishLoading();
                }
                // Handled replies return here and never reach BaseFragment's default handling.
                return;
            default:
                break;
        }

        super.dispatchResponse(response);
    }

    /**
     * A page that fails (BaseFragment's check sends it here, not to dispatchResponse) ends the
     * load-more under way, so the footer stops and the next scroll asks again.
     */
    @Override
    protected void onResponseError(Response response) {
        if (response.getRequestInfo().getRequestId() == 329) {
            listView.finishLoading();
        }
        super.onResponseError(response);
    }

    /**
     * 重新加载第一页
     *
     * @param view The MGSwipeRefreshListView object that is having it's listeners invoked.
     */
    @Override
    public void onRefresh(MGSwipeRefreshListView view) {
        loadData(true);
    }

    /**
     * A refresh asks for page 1; otherwise the stored pageIndex is used. The reply comes back
     * through dispatchResponse, since this fragment is passed as the callback.
     */
    public void loadData(boolean refresh) {
        int start = refresh ? 1 :pageIndex;
        logic.getAuditListByType(mMsgId,mAuditStateType, start , this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The handler and the DataRequest are set up before the first loadData, which calls
        // through logic.
        ensureHandler();

        logic = new DataRequest(getActivity());

        loadData(true);


        // Listens for action_audit_state_change broadcasts carrying the changed entry's
        // extension_json and its new status.
        auditStateReceiver = new MGReceiver(this, new MGReceiver.ReceiverCallback() {
            @Override
            public void onReceive(Intent intent, int requestCode) {
                if (!isAdded()) {
                    return;
                }

                String status = intent.getStringExtra("status");
                String extensionJson = intent.getStringExtra("extension_json");
                List<EnterAuditListResponse.Item> list = adapter.getData();
                if (!Utility.isNotEmpty((Collection<?>) list)) {
                    return;
                }

                // Finds the entry whose extension JSON equals the broadcast's. If the new status
                // differs from this list's state type, the entry no longer belongs here and is
                // removed. The loop breaks right after the removal, because a for-each loop cannot
                // keep iterating a list that has just changed.
                for (EnterAuditListResponse.Item item : list){
                    if (item.getExtensionJson().equals(extensionJson)){
                        if (!mAuditStateType.equals(status)){
                            list.remove(item);
                            adapter.notifyDataSetChanged();
                            break;
                        }

                    }
                }
            }
        }, "action_audit_state_change");

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver and clears the field. The null check covers an onDestroy that
        // comes before onActivityCreated registered the receiver.
        if (auditStateReceiver != null) {
            auditStateReceiver.unregister();
            auditStateReceiver = null;
        }
    }

    /**
     * @param parent   The AdapterView where the click happened
     * @param view     The view within the AdapterView that was clicked
     * @param position The position of the view in the adapter
     * @param id       The row id of the item that was clicked
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Click positions count header rows too, so the header count is subtracted before reading
        // the adapter, and a tap on a header returns early.
        int headerViewsCount = ((ListView) parent).getHeaderViewsCount();
        if ((parent instanceof ListView) && position - headerViewsCount < 0) {
            return;
        }

        EnterAuditListResponse.Item item = adapter.getItem(position - headerViewsCount);
        String url = item.getUrl();
        Intent intent = null;
        // Opens the entry's url in ViewWebPage.
        intent = ViewWebPage.createIntent(getActivity(), null, url);
        ViewWebPage.configureIntent(intent);
        startActivity(intent);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showShortToast(mAuditStateName);

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        // Pull-to-refresh stays off. Load-more stays off until a reply with more pages enables it
        // in dispatchResponse.
        listView = (MGSwipeRefreshListView) findViewInRoot(R.id.pull_list);
        // 空数据显示
        findViewInRoot(R.id.empty_view);
        adapter = new AuditEntryAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setCanRefresh(false);
        listView.setCanLoadMore(false);
        listView.setCallPullUpWhileScrollTo(10);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        UIAction.initListView(listView.getRefreshableView(), getActivity(), null);
    }

    /**
     * 布局的id
     *
     * @return 布局的id
     */
    @Override
    protected int popBackStackSelf() {
        return R.layout.pref_pull_list_view;
    }
}
