/*
 * Builds display text for timeline events about sharing. getOperName dispatches on the event type.
 * Two types name the share recipients parsed from the event's extra info, one builds a text about
 * a cancelled share, and the rest name the operator. Names are resolved through ContactUtils and
 * fall back to the raw value when the lookup is blank. getOldestTime derives a lower time bound
 * through DateUtil.
 */
package com.chinamobile.mcloud.sdk.backup.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.bean.sms.EventInfoModel;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.huawei.tep.utils.TextUtil;

public class TimeLineUtil {
    private static final String TAG = "TimeLineUtil";
    private static final int EVENT_INFO_LENGTH = 160;
    private static final int EVENT_TOTAL_IMAGES = 4;
    private static final int EVENT_TOTAL_NON_IMAGES = 4;
    private static final int EVENT_FILE_TYPE = 1;
    private static final int EVENT_DOCUMENT_TYPE = 2;
    private static final int EVENT_TOTAL_FILES = EVENT_TOTAL_IMAGES + EVENT_TOTAL_NON_IMAGES;

    public static String addPurpleColor(String text) {
        return text;
    }

    private static SpannableString getDeleteShareMsgInfo(Context context, EventInfoModel item) {
        String operator = item.getOperator();
        String eventOwner = item.getEventOwner();
        String spaceOwner = item.getSpaceOwner();

        // When the event owner is the operator, the text names the space owner; in any other case
        // the text names the operator by contact.
        if (!TextUtils.isEmpty(eventOwner) && eventOwner.equals(operator)) {
            //主动删除邀请人
            return new SpannableString(context.getString(
                    R.string.timeline_show_oper_info_delete_share_send, addPurpleColor(spaceOwner)));
        }
        //好友主动取消分享
        String operName = ContactUtils.getContactName(context, operator);
        return new SpannableString(
                context.getString(R.string.timeline_show_oper_info_delete_share_receive, operName));
    }

    public static String getOldestTime(String time) {
        String oldestTime = "";
        try {
            // Any exception from DateUtil is logged, and "0" is returned instead.
            oldestTime = DateUtil.getTwoMonthAgoTimestamp(time);
        } catch (Exception e) {
            LogUtil.e(TAG, "getOldestTime occur exception:" + e.toString());
            oldestTime = "0";
        }
        return oldestTime;
    }

    public static String getOperName(Context context, EventInfoModel item) {
        String operName = "";
        if (item.getEventType() == 17) {
            operName = getShowShareUser(context, item.getExtInfo());
        } else if (item.getEventType() == 15) {
            operName = getShowShareUser(context, item.getExtInfo());
        } else if (item.getEventType() == 38) {
            operName = getDeleteShareMsgInfo(context, item).toString();
        } else {
            operName = getShareOperUser(context, item);
        }
        return operName;
    }

    public static String[] getRShareLst(String extInfo) {
        String[] resutl = {""};
        if (extInfo == null) {
            LogUtil.e(TAG, "getRShareLst error,extInfo = " + extInfo);
            return resutl;
        }
        // Strips every quote, brace and "+86" anywhere in the string, then splits on commas.
        // Example: {"rsharelst":"a|b","k":"v"} becomes rsharelst:a|b,k:v and yields ["a","b"].
        extInfo = extInfo.replaceAll("\"", "").replaceAll("\\{", "").replaceAll("\\}", "").replace("+86","");
        String[] strs = extInfo.split(",");

        if(strs==null || strs.length==0){
            return resutl;
        }

        String shareNum = null;
        // If several entries carry the key, the last one wins; the value is everything after that
        // entry's first colon.
        for (String entry : strs) {
            if (entry.startsWith("rsharelst:")) {
                shareNum = entry.substring(entry.indexOf(":") + 1);
            }
        }
        // A null input or a missing key gives a one-element array holding "", never null.
        if (shareNum == null) {
            return resutl;
        }

        if (shareNum.contains("|")) {
            resutl = shareNum.split("\\|");
        } else {
            resutl[0] = shareNum;
        }
        return resutl;
    }

    /**
     * 解析分享人
     */
    public static String getShareOperUser(Context context, EventInfoModel item) {
        String operName = "";
        String operator = item.getOperator();
        String eventOwner = item.getEventOwner();
        //解析operName
        if (operator == null || eventOwner == null) {
            // A missing operator or owner, or an owner acting as operator, shows the self text.
            // Only another operator is looked up as a contact, and a blank result falls back to
            // the operator string.
            operName = context.getString(R.string.timeline_show_oper_info_oper_self);
        } else if (eventOwner.equals(operator)) {
            operName = context.getString(R.string.timeline_show_oper_info_oper_self);
        } else {
            operName = ContactUtils.getContactName(context, operator);
        }
        if (TextUtil.isBlank(operName)) {
            operName = operator;
        }

        return addPurpleColor(operName);
    }

    public static String getShowShareUser(Context context, String extInfo) {
        String operName = "";
        String[] result = getRShareLst(extInfo);
        // getRShareLst never returns null, but a value of only "|" splits into an empty array,
        // which yields "".
        if (result == null || result.length < 1) {
            return operName;
        }

        if (result.length >= 1) {
            String shareUserName = ContactUtils.getContactName(context, result[0]);
            if (TextUtil.isBlank(shareUserName)) {
                shareUserName = result[0];
            }

            if (result.length == 1) {
                String localPhone = ConfigUtil.LocalConfigUtil.getString(context,
                        "phone_number", "");

                // A single recipient whose name contains the locally stored phone number is shown
                // as "我". Several recipients show the first name and the count, e.g. "name等3个好友".
                operName = shareUserName.contains(localPhone) ? "我" : shareUserName;
            } else {
                operName = shareUserName + "等" + result.length + "个好友";
            }
        } else {
            operName = null;
        }

        return operName;
    }
}
