/*
 * Shows one freshman notice parsed from the "text" JSON: its name as text and its content as HTML
 * in a WebView. The parse runs in onViewCreated so onActivityCreated, which comes after it, can
 * see the item. When the item has an id and its read status differs from ReceiveStatus.YES, a read
 * request is sent. Its reply (155651) sends a local broadcast so the list can refresh. The WebView
 * is destroyed with the view.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.FreshmenManager;
import cn.soldalix.groups.logic.transport.data.dd.freshmen.FreshmenNoticeResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentArgs;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

/**
 * 新生通知 - 详情：一条通知（"text"，StudentFreshmenMessageFragment 的一行 JSON）的标题和内容。
 * 未读的通知打开后记为已读（请求 155651），再广播刷新通知列表。
 */
@FragmentName("FreshmenInfoFragment")
public class FreshmenInfoFragment extends BaseFragment {

    /** The list's refresh action (StudentFreshmenMessageFragment listens for it). */
    static final String ACTION_REFRESH = "com.cmcc.smartschool.refresh_freshmen_list";

    /**
     * This is parsed in onViewCreated; an empty value or a failed parse closes the screen.
     */
    @SimpleAutowire("text")
    private String mJson;

    @SimpleAutowire("publishId")
    private String mPublishId;

    private FreshmenNoticeResp.Item item;
    private WebView contentView;

    public static Intent newIntent(Context context, String json, String publishId) {
        Intent intent = BaseFragment.createIntent(context, FreshmenInfoFragment.class);
        FragmentArgs.putArgs(intent, FreshmenInfoFragment.class, json, publishId);
        return intent;
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.freshmen_info;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.student_freshmen_title);
        // The parse happens here, not in onCreate, so a missing item finishes before any view is
        // filled.
        item = StringUtils.isEmpty(mJson) ? null : Utility.fromJson(mJson, FreshmenNoticeResp.Item.class);
        if (item == null) {
            finish();
            return;
        }
        ((TextView) view.findViewById(R.id.freshmen_name)).setText(StringUtils.nullToEmpty(item.getName()));
        contentView = (WebView) view.findViewById(R.id.freshmen_content);
        Utility.loadHtml(contentView, item.getContent());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ReceiveStatus.YES is compared in its String form with readStatus. For example, an unread
        // notice with an id sends one read request, while a read one sends none.
        if (item == null || item.getId() == null
                || String.valueOf(Constants.ReceiveStatus.YES).equals(item.getReadStatus())) {
            return;
        }
        new FreshmenManager(getAppContext()).readFreshmenNotice(mPublishId, item.getId(), getUserId(),
                getResponseListener());
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() == 155651) {
            // The activity can be gone by the time the reply arrives; the broadcast is then
            // skipped.
            if (getActivity() != null) {
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(ACTION_REFRESH));
            }
            // Any other request id falls through to the base handling.
            return;
        }
        super.handleResponse(response);
    }

    @Override
    public void onDestroyView() {
        if (contentView != null) {
            // The WebView is destroyed with the view to release it, and the field is cleared so a
            // second call does nothing.
            contentView.destroy();
            contentView = null;
        }
        super.onDestroyView();
    }
}
