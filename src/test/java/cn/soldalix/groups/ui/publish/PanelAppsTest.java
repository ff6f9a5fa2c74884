package cn.soldalix.groups.ui.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.soldalix.groups.AppRunner;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.AppsEntryViewPager;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;

/**
 * Apps of the home's publish panel, each from the start to its send: 会议 1040, 课堂考勤 123701, 作业 1002; and the
 * forms of the panel name what they ask.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelAppsTest {

    @Rule
    public final TestRule atRest = AppRunner.atRest();

    private final AppRunner runner = new AppRunner();

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    /**
     * A meeting: its name, its members (the picker starts with all; 张校长 is left out), tomorrow from 9 to 10 and a
     * room the server lists free then; it is sent, heads the group's list and opens its detail.
     */
    @Test
    public void meetingIsPublishedInAFreeRoom() {
        openApp("会议");
        Activity form = runner.front();
        runner.type(R.id.meeting_title, "期中考试质量分析会");
        runner.click(R.id.member_item);
        runner.run(20000, () -> runner.front() instanceof GroupMembers && runner.viewTree().contains("张校长"));
        runner.tapRow((ListView) runner.front().findViewById(R.id.list), "张校长");
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.front() == form);
        Calendar nine = Calendar.getInstance();
        nine.add(Calendar.DATE, 1);
        nine.set(nine.get(Calendar.YEAR), nine.get(Calendar.MONTH), nine.get(Calendar.DATE), 9, 0, 0);
        long tomorrow9 = nine.getTimeInMillis();
        String day = new SimpleDateFormat("yyyy-MM-dd").format(nine.getTime());
        DateHourPicker picker = (DateHourPicker) form.findViewById(R.id.date_picker);
        runner.click(R.id.start_time_item);
        picker.setDate(new Date(tomorrow9));
        picker.findViewById(R.id.ok).performClick();
        runner.click(R.id.end_time_item);
        picker.setDate(new Date(tomorrow9 + 3600000L));
        picker.findViewById(R.id.ok).performClick();
        runner.click(R.id.address_time_item);
        runner.run(20000, () -> runner.front() != form && runner.viewTree().contains("第一会议室"));
        Activity rooms = runner.front();
        AppRunner.find(rooms.getWindow().getDecorView(), RecyclerView.class).getChildAt(0).performClick();
        runner.run(10000, () -> runner.front() == form && runner.viewTree().contains("第一会议室"));
        runner.type(R.id.text, "各科老师带上成绩单。");
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, form::isFinishing);
        runner.run(20000, () -> runner.front() instanceof Main && runner.viewTree().contains("期中考试质量分析会"));
        Activity home = runner.front();
        ListView cards = AppRunner.find(home.findViewById(R.id.refresh_list), ListView.class);
        cards.getChildAt(0).findViewById(R.id.expand_text).performClick();
        runner.run(20000, () -> runner.front() != home && runner.viewTree().contains("各科老师带上成绩单。"));
        assertTrue(runner.viewTree(), runner.viewTree().contains("期中考试质量分析会"));

        // the server keeps the meeting with its members, its hour and the room picked
        Message sent = newest("200001");
        assertEquals("1040", sent.getType());
        String kept = new Gson().toJson(sent);
        assertTrue(kept, kept.contains("\"addressId\":\"9201\"") && kept.contains("\"address\":\"第一会议室\""));
        assertTrue(kept, kept.contains("\"startTime\":\"" + day + " 09:00:00\"") && kept.contains("\"endTime\":\"" + day + " 10:00:00\""));
        assertTrue(kept, kept.contains("\"userId\":10002") && !kept.contains("\"userId\":10003"));
    }

    /**
     * 课堂考勤 (123701): Bluetooth on, location allowed and a GPS fix inside the group's clock-in place (the server's
     * rule: 300 m around the school); the GPS way is picked and the punch goes out as the group's attendance message.
     */
    @Test
    public void staffClocksInByGpsInsideTheSchoolsPlace() {
        BluetoothAdapter.getDefaultAdapter().enable();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        openApp("课堂考勤");
        Activity form = runner.front();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9925);
        here.setLongitude(116.3549);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        View gps = form.findViewById(R.id.gps_item);
        runner.run(20000, () -> Boolean.TRUE.equals(gps.getTag(R.id.custom_id)));
        gps.performClick();
        runner.click(R.id.container);
        runner.run(20000, form::isFinishing);
        assertTrue(runner.viewTree(), form.isFinishing());

        Message punch = newest("200001");
        assertEquals("123701", punch.getType());
        String kept = new Gson().toJson(punch);
        assertTrue(kept, kept.contains("\"latitude\":\"39.9925\"") && kept.contains("\"longitude\":\"116.3549\""));
        assertTrue(kept, punch.getMsgJson().contains("\"deviceType\":\"GPS\""));
    }

    /**
     * 作业: the types and visible ranges the server lists are picked; a written kind hides 查看权限 and the answer row,
     * an online one shows them; both picks are there again on the next 作业, which goes out as the type's extension
     * with the range's value.
     */
    @Test
    public void homeworkGoesOutWithThePickedTypeAndRange() {
        openApp("作业");
        Activity form = runner.front();
        pickIn(form, R.id.category_view, "书面作业");
        assertTrue(!form.findViewById(R.id.visual_view).isShown() && !form.findViewById(R.id.answer_view).isShown());
        pickIn(form, R.id.category_view, "在线提交作业");
        assertTrue(form.findViewById(R.id.visual_view).isShown() && form.findViewById(R.id.answer_view).isShown());
        pickIn(form, R.id.visual_view, "仅老师可见");
        runner.backHome();
        openFromHome("作业");
        Activity next = runner.front();
        assertTrue(runner.viewTree(), shown(next.findViewById(R.id.category_view)).contains("在线提交作业")
                && shown(next.findViewById(R.id.visual_view)).contains("仅老师可见"));
        runner.type(R.id.text, "背诵古诗《静夜思》并录音提交");
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.front() instanceof Main && runner.viewTree().contains("背诵古诗《静夜思》并录音提交"));
        Message sent = newest("200001");
        assertEquals("1002", sent.getType());
        assertEquals("1067", sent.getMsgType());
        assertTrue(sent.getRemark(), sent.getRemark().contains("\"visibleField\":\"2\""));
    }

    /** 表扬 saved as a template with its kind and applied again: the kind's value titles the message to confirm. */
    @Test
    public void commendFromATemplateKeepsItsKindAsTitle() {
        openApp("表扬");
        Activity form = runner.front();
        runner.type(R.id.text, "表扬：认真完成值日");
        pickIn(form, R.id.item_commend_type, "学习之星");
        ShadowToast.reset();
        runner.click(R.id.save_template);
        runner.run(10000, () -> ShadowToast.getLatestToast() != null);
        runner.click(R.id.select_template);
        runner.run(10000, () -> runner.front() != form && runner.viewTree().contains("认真完成值日"));
        runner.tapRow(AppRunner.find(runner.front().getWindow().getDecorView(), ListView.class), "认真完成值日");
        runner.run(10000, () -> runner.front() == form);
        form.findViewById(R.id.item_commend_person).performClick();
        runner.run(10000, () -> runner.front() != form && runner.viewTree().contains("李明"));
        runner.tapRow(AppRunner.find(runner.front().getWindow().getDecorView(), ListView.class), "李明");
        runner.click(R.id.title_right_img_btn);
        runner.run(10000, () -> runner.front() == form);
        runner.click(R.id.title_right_btn);
        runner.run(10000, () -> runner.front() != form);
        assertEquals("学习之星", runner.front().getIntent().getStringExtra("title"));
    }

    /** Taps the row of the form and, in the picker it opens, the item of that name. */
    private void pickIn(Activity form, int row, String item) {
        form.findViewById(row).performClick();
        runner.run(10000, () -> runner.front() != form && runner.viewTree().contains(item));
        runner.tapRow(AppRunner.find(runner.front().getWindow().getDecorView(), ListView.class), item);
        runner.run(10000, () -> runner.front() == form);
    }

    /**
     * Each form opened from the panel names its fields, rows, check boxes and buttons (a picked value shows in its
     * named row); a row the form never fills shows not at all.
     */
    @Test
    public void formsNameWhatTheyAsk() {
        runner.logInToTheHome();
        // a class offers none of the CRM apps: the CRM group does (below)
        List<String> crm = Arrays.asList("工单", "项目", "合同", "换货", "采购", "开户", "退货", "报废入库");
        List<String> classApps = openFromHome("活动");
        assertTrue(classApps.toString(), Collections.disjoint(classApps, crm));
        named(R.id.event_title, R.string.publish_event_title);
        runner.click(R.id.start_time_item);
        runner.front().findViewById(R.id.date_picker).findViewById(R.id.ok).performClick();
        named(R.id.start_time_item, R.string.publish_event_date);
        TextView date = (TextView) runner.front().findViewById(R.id.start_time_item).findViewById(R.id.start_time_value);
        assertTrue(runner.viewTree(), date.isShown() && date.getText().length() > 0);
        Object[][] forms = {
                {"秀一秀", R.id.category_type_view, R.string.v_show_item, R.id.student_item, R.string.v_show_student,
                        R.id.location, R.string.v_show_position},
                {"作业", R.id.course_view, R.string.publish_homework_course, R.id.category_view,
                        R.string.publish_homework_category, R.id.visual_view, R.string.view_home_work_permission},
                {"问卷", R.id.end_time_item, R.string.answer_end_time, R.id.questionnaire_title, R.string.questionnaire_title,
                        R.id.questionnaire_content, R.string.questionnaire_content, R.id.chk_is_role_on_anonymity,
                        R.string.questionnaire_anonymity, R.id.chk_is_role_on_visible, R.string.questionnaire_visible},
                {"公告", R.id.chk_is_comment_on, R.string.publish_school_notice_comment},
                {"报销", R.id.amount, R.string.crm_pay_amount},
                {"班级风采", R.id.style_title, R.string.style_title},
                // rows that nothing fills or makes tappable there show not at all: 问题反馈's end time (its date row,
                // plan_time_end, is for managers)
                {"问题反馈", R.id.end_time_item, 0},
                {"表扬", R.id.save_template, R.string.card_save_template},
                {"关键事件", R.id.save_template, R.string.card_save_template},
                // a class group's chapter, with its row
                {"范文", R.id.chapter, 0},
                {"背诵", R.id.chapter, 0},
                // the cover's row holds the image it shows
                {"直播", R.id.icon_item, R.string.live_cover},
        };
        for (Object[] form : forms) {
            runner.backHome();
            openFromHome((String) form[0]);
            for (int i = 1; i < form.length; i += 2) {
                named((int) form[i], (int) form[i + 1]);
            }
        }
        assertTrue(runner.front().findViewById(R.id.icon_item).findViewById(R.id.icon) instanceof ImageView);
        runner.backHome();
        runner.tapRow((ListView) runner.front().findViewById(R.id.left_menu).findViewById(R.id.list), "四年级一班");
        runner.run(3000, null);
        openFromHome("调课");
        // the exchange's button comes with a course picked in the table
        runner.run(20000, () -> runner.viewTree().contains("\"语文\n王老师\""));
        named(R.id.change_btn, 0);
        AppRunner.findText(runner.front().getWindow().getDecorView(), "语文\n王老师").performClick();
        runner.run(10000, () -> runner.front().findViewById(R.id.change_btn).isShown());
        named(R.id.change_btn, R.string.mediation_course_change);
        // a course group's 范文 asks for one of the course's chapters, shows the one picked beside the row's name and is
        // sent with it
        runner.backHome();
        runner.tapRow((ListView) runner.front().findViewById(R.id.left_menu).findViewById(R.id.list), "四年级语文课");
        runner.run(3000, null);
        openFromHome("范文");
        Activity essay = runner.front();
        named(R.id.chapter_item, R.string.course_group_add_column);
        runner.type(R.id.model_esssay_name, "秋天的雨");
        runner.type(R.id.text, "范文：秋天的雨有一把钥匙");
        runner.click(R.id.title_right_img_btn);
        assertEquals(essay.getString(R.string.course_group_add_column_hit), String.valueOf(ShadowToast.getTextOfLatestToast()));
        runner.click(R.id.chapter_item);
        runner.run(10000, () -> runner.viewTree().contains("第二单元 童话"));
        runner.tapRow(AppRunner.find(runner.front().getWindow().getDecorView(), ListView.class), "第二单元 童话");
        runner.run(10000, () -> runner.front() == essay);
        assertEquals("课程栏目|第二单元 童话|", shown(essay.findViewById(R.id.chapter_item)).replace('\n', '|'));
        runner.run(1000, null); // the form takes one send a second
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.front() instanceof Main && runner.viewTree().contains("范文：秋天的雨有一把钥匙"));
        Message sent = newest("200006");
        assertEquals("1181 秋天的雨 7412 第二单元 童话", sent.getType() + " " + sent.getTitle() + " " + sent.getCategoryId()
                + " " + sent.getCategoryName());
        runner.backHome();
        runner.tapRow((ListView) runner.front().findViewById(R.id.left_menu).findViewById(R.id.list), "销售一部");
        runner.run(20000, () -> runner.viewTree().contains("#title_text_1 \"销售一部\""));
        List<String> crmApps = openFromHome("采购");
        assertTrue(crmApps.toString(), crmApps.containsAll(crm));
        // 采购's row beside the component rows that come with a product shows not at all
        named(R.id.item, 0);
    }

    /** The view of the front screen shows the string (as its text, its hint or a view's inside it); 0: it is not shown. */
    private void named(int id, int string) {
        View view = runner.front().findViewById(id);
        if (string == 0) {
            assertTrue(runner.viewTree(), view == null || !view.isShown());
        } else {
            String name = runner.front().getString(string);
            assertTrue(name + " in\n" + runner.viewTree(), view.isShown() && shown(view).contains(name));
        }
    }

    /** What the view and the views inside it show: the text of each, or its hint where it has none. */
    private static String shown(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            sb.append(t.getText().length() > 0 ? t.getText() : t.getHint()).append('\n');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (((ViewGroup) v).getChildAt(i).getVisibility() == View.VISIBLE) {
                sb.append(shown(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The newest message the server lists for the group. */
    private Message newest(String groupNumber) {
        GetMessageListOptions options = new GetMessageListOptions();
        options.setGroupNumber(groupNumber);
        AtomicReference<Response> list = new AtomicReference<>();
        MessageService.getInstance(RuntimeEnvironment.getApplication())
                .getMessageList(options, 1, null, UserInfo.get().getUserId(), 1, null, list::set);
        runner.run(20000, () -> list.get() != null);
        return ((MessageListResp) list.get().getData()).getMessages().get(0);
    }

    /**
     * Logs in (once a class), then from the home opens the publish screen and taps the app of that name in its panel;
     * each app of the home's group shows once in the panel.
     */
    private void openApp(String name) {
        runner.logInToTheHome();
        openFromHome(name);
    }

    /** From the home, opens the publish screen and taps the app of that name in its panel; returns the panel's apps. */
    private List<String> openFromHome(String name) {
        runner.click(R.id.publish_new);
        runner.run(20000, () -> runner.front() instanceof PublishMessage);
        Activity base = runner.front();
        runner.click(R.id.apps);
        runner.run(1000, null);
        AppsEntryViewPager pager = AppRunner.find(base.getWindow().getDecorView(), AppsEntryViewPager.class);
        java.util.Map<GridView, java.util.List<String>> pages = new java.util.IdentityHashMap<>();
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            runner.run(200, null);
            for (int i = 0; i < pager.getChildCount(); i++) {
                GridView grid = (GridView) pager.getChildAt(i);
                java.util.List<String> cells = new java.util.ArrayList<>();
                pages.put(grid, cells);
                for (int j = 0; j < grid.getChildCount(); j++) {
                    cells.add(PublishKindsTest.text(grid.getChildAt(j)).trim());
                    if (runner.front() == base && cells.get(j).equals(name)) {
                        grid.performItemClick(grid.getChildAt(j), j, j);
                        runner.run(10000, () -> runner.front() != base);
                    }
                }
            }
        }
        java.util.List<String> apps = new java.util.ArrayList<>();
        pages.values().forEach(apps::addAll);
        assertEquals(apps.toString(), new java.util.HashSet<>(apps).size(), apps.size());
        return apps;
    }
}
