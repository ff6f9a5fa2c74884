package cn.soldalix.groups.logic;

import android.content.Context;
import android.net.Uri;

import cn.soldalix.groups.logic.transport.data.HistoryMessageResp;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.utils.StringUtils;

import java.util.Locale;

/**
 * The web pages of charts and statistics tables. A page path is a format whose indexed
 * placeholders (%1$s ...) take the values passed after it; the result is joined to the base url.
 */
public class ChartUrlBuilder {

    private static ChartUrlBuilder instance;

    /** An app's settings page in a group: %1$s group number, %2$s app type. */
    public final String settingPath = "/html5/pages/%2$s/setting?groupNumber=%1$s&appType=%2$s";
    /** An app's report page in a group: %1$s group number, %2$s app type. */
    public final String reportPath = "/html5/pages/%2$s/report?groupNumber=%1$s&appType=%2$s";
    /** The statistics table settings of a user: %1$s user id, %2$s message type. */
    public final String tableSettingUrl = "/html5/pages/table/setting?userId=%1$s&messageType=%2$s";
    /** A new statistics table of a user: %1$s user id, %2$s message type. */
    public final String addTableUrl = "/html5/pages/table/add?userId=%1$s&messageType=%2$s";
    /** The summary page of one item of a message type's history. */
    private static final String SUMMARY_PATH = "/html5/pages/summary";

    public static synchronized ChartUrlBuilder getInstance() {
        if (instance == null) {
            instance = new ChartUrlBuilder();
        }
        return instance;
    }

    /** path formatted with args (null becomes ""), joined to the base url. */
    public String buildUrl(Context context, String path, Object... args) {
        Object[] values = new Object[args == null ? 0 : args.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = args[i] == null ? "" : Uri.encode(String.valueOf(args[i]));
        }
        return WebUrls.getFullUrl(String.format(Locale.US, path, values));
    }

    /** The summary page of the item info of the message type messageType in the group groupNumber. */
    public String appendParams(String groupNumber, String messageType, HistoryMessageResp.Data.Item.Params info) {
        Uri.Builder b = Uri.parse(WebUrls.getFullUrl(SUMMARY_PATH)).buildUpon();
        put(b, "groupNumber", groupNumber);
        put(b, "messageType", messageType);
        if (info != null) {
            put(b, "id", info.getId());
            put(b, "msgId", info.getMsgId());
            put(b, "groupId", info.getGroupId());
            put(b, "startDate", info.getStartDate());
            put(b, "endDate", info.getEndDate());
            put(b, "timeType", info.timeType);
        }
        put(b, "userId", UserInfo.getInstance().getUserId());
        put(b, "tokenId", UserInfo.getInstance().getTokenId());
        return b.build().toString();
    }

    private static void put(Uri.Builder b, String name, String value) {
        if (!StringUtils.isEmpty(value)) {
            b.appendQueryParameter(name, value);
        }
    }
}
