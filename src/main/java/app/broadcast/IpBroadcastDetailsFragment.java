/*
 * Shows the detail report of one broadcast message. launch packs the group, a fixed type code and
 * the message id into an intent, and onCreate reads the title and message id back from the
 * fragment arguments. requestSummaryData then asks for that report. The group-app and history
 * requests do nothing here, and footer-style requests are turned off.
 */
package app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.SummaryFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ResourceUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

@FragmentName("IpBroadCastDetailsFragment")
public class IpBroadcastDetailsFragment extends SummaryFragment {

    public static void launch(Context context, String groupId, String groupNumber, String msgId) {
        Intent intent = NormalActivity.createIntent(context, IpBroadcastDetailsFragment.class);
        intent.putExtra("title", ResourceUtils.getString(R.string.player_detail_title));
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        // The same type code that PublishIpBroadcastFragment sets on the messages it builds.
        intent.putExtra("message_type", "1228");
        intent.putExtra("msg_id", msgId);
        context.startActivity(intent);
    }

    @Override
    protected boolean isFooterRequestType() {
        return false;
    }

    /**
     * Left empty, so this screen never loads group apps.
     */
    @Override
    protected void requestGroupApps(String data) {
    }

    /**
     * Left empty, so no history list is requested.
     */
    @Override
    public void requestHistoryList(String groupNumber, String number) {
    }

    @Override
    public void requestSummaryData(String groupId, String messageType, String groupNumber, boolean reload) {
        // The handler is set up before the request so the response has somewhere to go.
        ensureHandler();
        Map<String, String> param = new HashMap<>();
        // The report is always asked for without a template; the message id is added only when one
        // came in, otherwise the group, number and type alone pick the report.
        param.put("noTempletReport", "1");
        if (StringUtils.isNotEmpty(msgId)) {
            param.put("msgId", msgId);
        }

        // The listener is held weakly, so a reply that comes after the fragment is gone does not
        // keep it alive.
        getAttendanceRequest().loadReport(groupId, groupNumber, messageType, param, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
            // Filled from the msg_id key that launch writes; stays at its earlier value when there
            // are no arguments.
            msgId = args.getString("msg_id");
        }
    }
}
