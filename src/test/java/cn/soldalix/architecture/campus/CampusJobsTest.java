package cn.soldalix.architecture.campus;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Date;

import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.soldalix.groups.AppRunner;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.AppsEntryViewPager;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;

/** The campus jobs, each from the start: login, the home, the publish button, the group's app, input, result. */
@RunWith(RobolectricTestRunner.class)
public class CampusJobsTest {

    @Rule
    public final TestRule atRest = AppRunner.atRest();

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    /** Logs in on the launcher's form and waits for the home. */
    static AppRunner home() {
        return new AppRunner().logInToTheHome();
    }

    /** From the home, opens the publish screen and taps the group's app of that name. */
    static AppRunner openApp(AppRunner runner, String name) {
        runner.click(R.id.publish_new);
        runner.run(20000, () -> runner.front() instanceof PublishMessage);
        runner.click(R.id.apps);
        runner.run(2000, null);
        AppsEntryViewPager pager = AppRunner.find(runner.front().getWindow().getDecorView(), AppsEntryViewPager.class);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            runner.run(300, null);
            for (int i = 0; i < pager.getChildCount(); i++) {
                GridView grid = (GridView) pager.getChildAt(i);
                for (int j = 0; j < grid.getChildCount(); j++) {
                    if (text(grid.getChildAt(j)).contains(name)) {
                        Object before = runner.front();
                        grid.performItemClick(grid.getChildAt(j), j, j);
                        runner.run(20000, () -> runner.front() != before);
                        runner.run(1000, null);
                        return runner;
                    }
                }
            }
        }
        throw new AssertionError(name + " is not among the group's apps");
    }

    /**
     * The weekly review (1308): the group's students of this week from the server; a teacher's review of
     * one (saved twice, counted once) is published, and the review of the week then shows it.
     */
    @Test
    public void weeklyReviewIsPublishedAndShownForTheWeek() {
        AppRunner runner = openApp(home(), "周评");
        runner.run(20000, () -> runner.viewTree().contains("\"李明\""));
        clickText(runner, "李明");
        runner.run(20000, () -> runner.front().findViewById(R.id.evaluation_input) != null);
        runner.type(R.id.evaluation_input, "本周按时完成作业，积极发言。");
        runner.click(R.id.title_right_btn);
        runner.run(20000, () -> runner.viewTree().contains("老师已评1人"));
        assertTrue(runner.viewTree(), runner.viewTree().contains("老师评语：已评价"));
        // the same student's review saved again still counts once
        Object review = runner.front();
        clickText(runner, "李明");
        runner.run(20000, () -> runner.front().findViewById(R.id.evaluation_input) != null);
        runner.click(R.id.title_right_btn);
        runner.run(20000, () -> runner.front() == review);
        runner.run(500, null);
        assertTrue(runner.viewTree(), runner.viewTree().contains("老师已评1人"));

        runner.click(R.id.title_right_img_btn);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发布");
        runner.run(20000, () -> runner.front() instanceof Main);

        openApp(runner, "周评");
        runner.run(20000, () -> runner.viewTree().contains("老师已评1人"));
        assertTrue(runner.viewTree(), runner.viewTree().contains("老师评语：已评价"));
    }

    /**
     * The weekly review's period: the period row (after the switch notice) opens the server's weeks; the week
     * picked there becomes the review's period and its students are loaded again.
     */
    @Test
    public void weeklyReviewSwitchesToAPickedWeek() {
        AppRunner runner = openApp(home(), "周评");
        runner.run(20000, () -> runner.viewTree().contains("\"李明\""));
        Object review = runner.front();
        runner.click(R.id.item);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        runner.run(20000, () -> runner.front() != review && runner.front().findViewById(R.id.key) != null);
        String week = String.valueOf(((TextView) runner.front().findViewById(R.id.key)).getText());
        clickText(runner.front().getWindow().getDecorView(), week);
        runner.run(20000, () -> runner.front() == review && runner.viewTree().contains("\"李明\""));
        assertTrue(runner.viewTree(), runner.front() == review && runner.viewTree().contains("\"" + week + "\""));
    }

    /**
     * A sign-up (1055): title, description, deadline and one info item added on the items screen, of the type
     * 单选 with an option added on the type's option list; published, it shows on the home.
     */
    @Test
    public void signUpWithItsItemsIsPublished() {
        AppRunner runner = openApp(home(), "报名");
        runner.type(R.id.publish_enter_title, "秋季研学活动报名");
        runner.type(R.id.text, "十月十日去科技馆，请家长报名。");
        runner.click(R.id.publish_enter_date);
        View picker = runner.front().findViewById(R.id.date_picker);
        ((DateHourPicker) picker).setDate(new Date(System.currentTimeMillis() + 3 * 86400000L));
        picker.findViewById(R.id.ok).performClick();
        runner.click(R.id.publish_enter_message);
        runner.run(20000, () -> runner.front().findViewById(R.id.recycle_view) != null);
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.front().findViewById(R.id.message_select_type) != null);
        runner.run(1000, null);
        runner.type(R.id.title, "学生性别");
        runner.click(R.id.message_select_type);
        runner.run(20000, () -> runner.viewTree().contains("\"文本\""));
        ((android.support.v7.widget.RecyclerView) runner.front().findViewById(R.id.recycle_view)).scrollToPosition(3);
        runner.run(20000, () -> runner.viewTree().contains("\"单选\""));
        ((View) AppRunner.findText(runner.front().getWindow().getDecorView(), "单选").getParent()).findViewById(R.id.checkbox).performClick();
        runner.run(500, null);
        ((View) AppRunner.findText(runner.front().getWindow().getDecorView(), "单选").getParent()).findViewById(R.id.value).performClick();
        runner.run(20000, () -> runner.viewTree().contains("\"新选项\""));
        clickText(runner, "新选项");
        runner.run(20000, () -> runner.front().findViewById(R.id.edit) != null);
        runner.type(R.id.edit, "男");
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.front().findViewById(R.id.edit) == null && runner.viewTree().contains("\"男\""));
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.front().findViewById(R.id.checkbox) != null);
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.front().findViewById(R.id.message_select_type) != null && runner.viewTree().contains("\"单选\""));
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.front().findViewById(R.id.message_select_type) == null);
        assertTrue(runner.viewTree(), runner.viewTree().contains("\"学生性别\"") && runner.viewTree().contains("\"单选\""));
        runner.click(R.id.title_right_btn);
        runner.run(20000, () -> runner.viewTree().contains("\"1项\""));

        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.front() instanceof Main && runner.viewTree().contains("秋季研学活动报名"));
        assertTrue(runner.viewTree(), runner.viewTree().contains("十月十日去科技馆"));
    }

    /**
     * A relay (1257) of the type 单选, with an option added on the type's screen (SelectRelayTypeFragment): published,
     * it shows on the home, and the stand-in keeps its type and its question with the options.
     */
    @Test
    public void relayOfASingleChoiceIsPublishedWithItsOptions() {
        AppRunner runner = openApp(home(), "接龙");
        Object form = runner.front();
        runner.click(R.id.select_relay_item);
        runner.run(20000, () -> runner.front().findViewById(R.id.select_type) != null);
        runner.click(R.id.select_type);
        clickText(runner, "新选项");
        android.support.v7.widget.RecyclerView options = runner.front().findViewById(R.id.recycle_view);
        View added = options.getLayoutManager().findViewByPosition(options.getAdapter().getItemCount() - 2);
        ((TextView) added.findViewById(R.id.edit)).setText("周六上午");
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.front() == form && runner.viewTree().contains("\"单选\""));
        runner.type(R.id.text, "周末社区服务接龙");
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.front() instanceof Main && runner.viewTree().contains("周末社区服务接龙"));

        cn.soldalix.groups.logic.transport.data.GetMessageListOptions query = new cn.soldalix.groups.logic.transport.data.GetMessageListOptions();
        query.setGroupNumber("200001");
        java.util.concurrent.atomic.AtomicReference<cn.soldalix.groups.logic.transport.http.base.Response> list = new java.util.concurrent.atomic.AtomicReference<>();
        cn.soldalix.groups.logic.MessageService.getInstance(runner.front()).getMessageList(query, 1, null,
                cn.soldalix.groups.logic.UserInfo.get().getUserId(), 1, null, list::set);
        runner.run(20000, () -> list.get() != null);
        cn.soldalix.groups.logic.transport.data.Message relay = ((cn.soldalix.groups.logic.transport.data.MessageListResp) list.get().getData()).getMessages().get(0);
        assertTrue(relay.getMsgJson(), "1257".equals(relay.getType()) && "2".equals(relay.getMsgType())
                && relay.getMsgJson().contains("周六上午") && relay.getMsgJson().contains("参与"));
    }

    /** On the relay type's screen, the default options keep their texts after options are added and scrolled past. */
    @Test
    public void relayTypeOptionsKeepTheirTextsWhenScrolled() {
        AppRunner runner = openApp(home(), "接龙");
        runner.click(R.id.select_relay_item);
        runner.run(20000, () -> runner.front().findViewById(R.id.select_type) != null);
        android.support.v7.widget.RecyclerView options = runner.front().findViewById(R.id.recycle_view);
        for (int i = 0; i < 10; i++) {
            options.scrollToPosition(options.getAdapter().getItemCount() - 1);
            runner.run(300, null);
            clickText(runner, "新选项");
        }
        options.scrollToPosition(0);
        runner.run(1000, null);
        assertTrue(runner.viewTree(), runner.viewTree().contains("\"参与\"") && runner.viewTree().contains("\"不参与\""));
    }

    /**
     * A sport measure (125201) of the group's students, ready when the server knows their band: started, ended and
     * published, it shows on the home with its time and the number ready.
     */
    @Test
    public void sportMeasureIsRunAndPublished() {
        AppRunner runner = openApp(home(), "体质测试");
        runner.run(20000, () -> runner.viewTree().contains("已就绪1人"));
        runner.click(R.id.start_btn);
        runner.run(20000, () -> runner.viewTree().contains("结束测量"));
        runner.run(1500, null);
        runner.click(R.id.start_btn);
        runner.run(20000, () -> runner.viewTree().contains("重置"));
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.front() instanceof Main && runner.viewTree().contains("三年级二班体质测试"));
        assertTrue(runner.viewTree(), runner.viewTree().contains("测量用时00:0") && runner.viewTree().contains("已就绪1人"));
    }

    /**
     * A video meeting (1293): name, summary, start time and one attendee; published, its card on the home
     * opens the host's meeting room (the room itself is the video stand-in's).
     */
    @Test
    public void videoMeetingIsPublishedAndItsCardOpensTheHostsRoom() {
        AppRunner runner = openApp(home(), "视频会议");
        runner.type(R.id.video_meeting_name_item, "三年级家长视频会");
        runner.type(R.id.text, "讨论期中考试安排。");
        runner.click(R.id.video_meeting_start_time_item);
        runner.front().findViewById(R.id.date_picker).findViewById(R.id.ok).performClick();
        runner.click(R.id.video_meeting_person_item);
        runner.run(20000, () -> runner.front() instanceof cn.soldalix.groups.ui.GroupMembers && runner.viewTree().contains("李明家长"));
        runner.tapRow((android.widget.ListView) runner.front().findViewById(R.id.list), "李明家长");
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.viewTree().contains("video_meeting_person_item"));
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.front() instanceof Main && runner.viewTree().contains("三年级家长视频会"));

        shadowOf(runner.front().getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        runner.front().findViewById(R.id.vvision_video_view).performClick();
        runner.run(20000, () -> runner.front().findViewById(R.id.room_name) != null);
        TextView room = runner.front().findViewById(R.id.room_name);
        assertTrue(runner.viewTree(), room != null && "三年级家长视频会".contentEquals(room.getText()));
    }

    /**
     * Attending a video meeting (1293) that another member (张校长, seed) holds: its card on the home opens the
     * attendee's room (AttendantVideoMeetingFragment) with the meeting's name.
     */
    @Test
    public void anotherHostsMeetingCardOpensTheAttendeesRoom() {
        AppRunner runner = home();
        android.widget.ListView list = ((cn.soldalix.groups.ui.view.MGSwipeRefreshListView) runner.front().findViewById(R.id.refresh_list)).getRefreshableView();
        // the meeting's card, once the list holds it and has laid it out
        View[] card = new View[1];
        java.util.function.BooleanSupplier cardShown = () -> {
            int at = 0;
            while (at < list.getCount() && !(list.getItemAtPosition(at) instanceof cn.soldalix.groups.logic.model.MessageModel
                    && "三年级教师视频例会".equals(((cn.soldalix.groups.logic.model.MessageModel) list.getItemAtPosition(at)).getTitle()))) {
                at++;
            }
            list.setSelection(at);
            card[0] = list.getChildAt(at - list.getFirstVisiblePosition());
            return card[0] != null && AppRunner.findText(card[0], "三年级教师视频例会") != null;
        };
        runner.run(20000, cardShown);
        // left before the camera and microphone are allowed (so before the room is entered), the room closes
        card[0].findViewById(R.id.vvision_video_view).performClick();
        runner.run(20000, () -> runner.front().findViewById(R.id.room_name) != null);
        runner.backHome();
        runner.run(20000, cardShown);
        shadowOf(runner.front().getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        card[0].findViewById(R.id.vvision_video_view).performClick();
        runner.run(20000, () -> runner.front().findViewById(R.id.room_name) != null);
        TextView room = runner.front().findViewById(R.id.room_name);
        assertTrue(runner.viewTree(), room != null && "三年级教师视频例会".contentEquals(room.getText()));
        assertTrue(((android.support.v4.app.FragmentActivity) runner.front()).getSupportFragmentManager().getFragments().get(0)
                instanceof cn.soldalix.architecture.video_meeting.AttendantVideoMeetingFragment);
    }

    /**
     * Sign-up audits: the audit notice opens the entries by state; a state opens its list of entries (only that
     * state's, from the server), and an entry opens its form page, where the audit is made.
     */
    @Test
    public void anAuditStateListsItsEntriesAndAnEntryOpensItsPage() {
        AppRunner runner = home();
        runner.front().startActivity(cn.soldalix.groups.ui.NotifyList.newIntent(runner.front(), "1001", "200001", "三年级二班", "2"));
        runner.run(20000, () -> runner.viewTree().contains("入驻申请待审核"));
        runner.tapRow(runner.front().findViewById(R.id.list), "入驻申请待审核");
        runner.run(20000, () -> runner.front().getClass() == cn.soldalix.groups.ui.NormalActivity.class && runner.viewTree().contains("未通过"));
        runner.tapRow(runner.front().findViewById(R.id.list), "待审核");
        runner.run(20000, () -> runner.viewTree().contains("阳光书店"));
        assertTrue(runner.viewTree(), !runner.viewTree().contains("晨光文具"));
        runner.tapRow(((cn.soldalix.groups.ui.view.MGSwipeRefreshListView) runner.front().findViewById(R.id.pull_list)).getRefreshableView(), "阳光书店");
        runner.run(20000, () -> runner.front() instanceof cn.soldalix.groups.ui.ViewWebPage);
        assertTrue(runner.viewTree(), String.valueOf(runner.front().getIntent().getExtras()).contains("/entry/1"));
    }

    static void clickText(AppRunner runner, String text) {
        clickText(runner.front().getWindow().getDecorView(), text);
        runner.run(1000, null);
    }

    static void clickText(View root, String text) {
        View view = AppRunner.findText(root, text);
        while (view != null && !view.isClickable()) {
            view = (View) view.getParent();
        }
        assertTrue(text + " not on screen", view != null);
        view.performClick();
    }

    static String text(View v) {
        if (v instanceof TextView) {
            return String.valueOf(((TextView) v).getText());
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(text(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
