package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity that publishes a message (a full-window page: no notch wrapping of its fragments):
 * it hosts the publish screen of the intent's message type (the app's key; none: a plain share, on
 * ui.fragment.PublishMessageFragment), which reads the group and the type from the intent's extras.
 */
public class PublishMessage extends MGBaseFragmentActivity {

    private static final String PUBLISH_FRAGMENT = "cn.soldalix.groups.ui.fragment.PublishMessageFragment";

    /**
     * The publish screen of each message type, as the screen's own code gives the type (the type it
     * sends or returns, the types it tells apart) or other code ties the type to the screen (the cards
     * that read what it writes, the pickers and checks it shares, a card's 编辑 of the type: README);
     * any other type goes to PUBLISH_FRAGMENT.
     */
    private static final Map<String, String> SCREENS = new HashMap<>();

    static {
        screen("cn.soldalix.groups.ui.fragment.PublishTaskFragment", "104");
        screen("cn.soldalix.groups.ui.fragment.PublishEventFragment", "1157");
        screen("cn.soldalix.groups.ui.fragment.PublishLeaveWordFragment", "1159");
        screen("cn.soldalix.groups.ui.fragment.PublishCruxEventFragment", "1190");
        screen("cn.soldalix.groups.ui.fragment.PublishExpenditureFragment", "1111");
        screen("cn.soldalix.groups.ui.fragment.PublishNoticeBoardFragment", "1184");
        screen("cn.soldalix.groups.ui.fragment.PublishVRClassFragment", "1077");
        screen("cn.soldalix.groups.ui.fragment.PublishModelEssayFragment", "1181", "1186");
        screen("cn.soldalix.groups.ui.fragment.PublishStyleFragment", "1160", "1161", "1162", "1163");
        screen("cn.soldalix.groups.ui.fragment.PublishCourseMessageFragment", "1012", "1029", "1043", "1151", "1156");
        screen("cn.soldalix.groups.ui.publish2.PublishResearchWorkFragment", "1306");
        screen("app.homework.grade.PublishHomeworkFragment", "1002");
        screen("app.teacherleave.PublishTeacherLeaveFragment", "1235", "1050");
        screen("app.clock.PublishClockFragment", "1255");
        screen("app.clock.PublishClockRecordFragment", "125501");
        screen("app.visitor.ui.PublishVisitorFragment", "1142");
        screen("app.broadcast.PublishIpBroadcastFragment", "1228");
        screen("app.publish.payment.PublishPaymentFragment", "1265");
        screen("cn.soldalix.architecture.approval.PublishNewApprovalFragment", "1001");
        screen("cn.soldalix.architecture.approval.PublishDocumentFragment", "1248");
        screen("cn.soldalix.architecture.live.PublishLiveFragment", "1304");
        screen("cn.soldalix.architecture.maintenance_worksheet.PublishMaintenanceWorksheetFragment", "130201");
        screen("cn.soldalix.architecture.assets_app.AssetsAppEntryFragment", "130501");
        screen("cn.soldalix.architecture.course.PublishMediationCourseMessageFragment", "1234");
        screen("cn.soldalix.architecture.place_reserve.PublishPlaceReserveFragment", "121201");
        screen("cn.soldalix.architecture.publishentry.PublishEnterNewFragment", "1055", "1169");
        screen("cn.soldalix.architecture.relay.PublishRelayFragment", "1257");
        screen("cn.soldalix.architecture.sport_measure.PublishSportMeasureFragment", "125201");
        screen("cn.soldalix.architecture.weekly_review.PublishWeeklyReviewFragment", "1308");
        screen("cn.soldalix.architecture.video_meeting.PublishVideoMeetingFragment", "1293");
        screen("cn.soldalix.architecture.crm.select.PublishWorkOrderFragment", "1039");
        screen("cn.soldalix.architecture.crm.publish.PublishProjectFragment", "108501");
        screen("cn.soldalix.architecture.crm.contract.PublishCrmContractFragment", "106501");
        screen("cn.soldalix.architecture.crm.exchange.PublishCrmExchangeFragment", "1236");
        screen("cn.soldalix.architecture.crm.purchase.PublishPurchaseFragment", "1238");
        screen("cn.soldalix.architecture.crm.open_an_account.PublishOpenAnAccountFragment", "1287");
        screen("cn.soldalix.architecture.crm.publishlendgoods.PublishReturnGoodsFragment", "1211");
        screen("cn.soldalix.architecture.crm.publishlendgoods.PublishScrapOrEnterGoodsFragment", "1225");
        screen("cn.soldalix.oem.PublishStaffAttendanceFragment", "123701");
        screen("todo.ui.PublishTodoListFragment", "128901");
        screen("app.meeting.PublishMeetingFragment", "1040");
        screen("cn.soldalix.groups.ui.fragment.PublishSignMessageFragment", "1033");
        screen("cn.soldalix.groups.ui.fragment.PublishCommendFragment", "1048");
        screen("cn.soldalix.groups.ui.fragment.PublishQuestionnaireFragment", "1032");
        screen("cn.soldalix.groups.ui.fragment.PublishPicTextMessageFragment", "1016");
        screen("cn.soldalix.groups.ui.fragment.PublishVShowMessageFragment", "1124");
        screen("cn.soldalix.groups.ui.fragment.PublishNoticeFragment", "1006");
        screen("cn.soldalix.groups.ui.fragment.PublishSchoolNoticeFragment", "1051");
    }

    private static void screen(String fragment, String... types) {
        for (String type : types) {
            SCREENS.put(type, fragment);
        }
    }

    /** The class name of the publish screen of messageType. */
    public static String screenOf(String messageType) {
        String fragment = messageType == null ? null : SCREENS.get(messageType);
        return fragment != null ? fragment : PUBLISH_FRAGMENT;
    }

    /** Publishes a plain share to the group. */
    public static Intent createIntent(Context context, String groupId, String groupNumber, String groupName,
            String groupType) {
        return createIntent(context, groupId, groupNumber, groupName, groupType, null);
    }

    /** Publishes a message of messageType (an app's key) to the group. */
    public static Intent createIntent(Context context, String groupId, String groupNumber, String groupName,
            String groupType, String messageType) {
        return new Intent(context, PublishMessage.class)
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("group_type", groupType)
                .putExtra("message_type", messageType);
    }

    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName,
            String groupType, String messageType) {
        return createIntent(context, groupId, groupNumber, groupName, groupType, messageType);
    }

    /**
     * A message made from a course's resources: the user it is made for, the resources' title (shown as
     * the chapter) and whether it is a homework made from the resource library (it comes back as the result).
     */
    public static void putCourseExtras(Intent intent, String userId, String title, boolean createHomework) {
        intent.putExtra("user_id", userId)
                .putExtra("chapter_info_text", title)
                .putExtra("vc_lib_create_home_work", createHomework);
    }

    @Override
    protected Fragment createFragment() {
        String fragment = screenOf(getIntent().getStringExtra("message_type"));
        try {
            return MGBaseFragmentActivity.newFragment(Class.forName(fragment).asSubclass(Fragment.class), getIntent());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No fragment " + fragment, e);
        }
    }
}
