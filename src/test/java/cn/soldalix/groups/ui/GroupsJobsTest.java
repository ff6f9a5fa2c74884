package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.soldalix.groups.AppRunner;
import cn.soldalix.groups.R;

/** The groups part's jobs, each from the start: login, the home, the control that opens it, input, result. */
@RunWith(RobolectricTestRunner.class)
public class GroupsJobsTest {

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

    /** Opens the group page as the contacts' group row does (NormalActivity.buildGroupIntent, request 307's path). */
    static void openGroupPage(AppRunner runner, String id, String number, String name, String type) {
        Intent intent = NormalActivity.buildGroupIntent(runner.front(), id, number, name, type);
        runner.front().startActivity(intent);
        runner.run(1000, null);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        runner.run(3000, null);
    }

    /** Job 1: the group's page shows the group's name and its members from the server. */
    @Test
    public void groupPageShowsNameAndMembers() {
        AppRunner runner = home();
        openGroupPage(runner, "1002", "200002", "语文教研组", "1");
        runner.run(20000, () -> runner.viewTree().contains("\"张校长\""));
        String screen = runner.viewTree();
        assertTrue(screen, screen.contains("#title_text \"语文教研组\""));
        assertTrue(screen, screen.contains("\"王老师\"") && screen.contains("\"张校长\"") && !screen.contains("李明家长"));
    }

    /** Job 2: the class info row opens the group's info page; its name row edits the name, saved on the server. */
    @Test
    public void groupInfoNameIsEditedAndSaved() {
        AppRunner runner = home();
        openGroupPage(runner, "1001", "200001", "三年级二班", "2");
        clickText(runner, "群组信息");
        runner.run(20000, () -> runner.viewTree().contains("三年级二班家校群"));
        assertTrue(runner.viewTree(), runner.front().getClass() == NormalActivity.class
                && runner.viewTree().contains("三年级二班家校群"));

        android.app.Activity info = runner.front();
        runner.click(R.id.group_name_layout);
        runner.run(20000, () -> runner.front().findViewById(R.id.edit) != null);
        runner.type(R.id.edit, "三年级二班新名");
        runner.click(R.id.title_right_img_btn);
        TextView name = info.findViewById(R.id.group_name);
        runner.run(20000, () -> "三年级二班新名".contentEquals(name.getText()) && runner.front() == info);
        assertTrue(runner.front() == info);
        assertEquals("三年级二班新名", name.getText().toString());
    }

    /** Job 3: a manager removes a member from the group page's remove row; the group's members no longer list them. */
    @Test
    public void managerRemovesAMember() {
        AppRunner runner = home();
        openGroupPage(runner, "1004", "200004", "四年级一班", "2");
        android.app.Activity page = runner.front();
        clickText(runner, "移除成员");
        runner.run(5000, () -> runner.viewTree().contains("赵小红家长"));
        clickText(runner, "赵小红家长");
        clickText(runner, "确定(1)");
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        runner.run(8000, () -> runner.front() == page);
        assertTrue(runner.front() == page);

        runner.run(3000, null);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        View names = page.getWindow().getDecorView();
        assertTrue(AppRunner.findText(names, "李明家长") != null);
        assertTrue(AppRunner.findText(names, "赵小红家长") == null);
    }

    /** Job 4: a class without a school asks a school picked from the server's cards to authenticate it. */
    @Test
    public void classAsksASchoolToAuthenticateIt() {
        AppRunner runner = home();
        openGroupPage(runner, "1005", "200005", "五年级三班", "2");
        runner.click(R.id.user_avatar);
        runner.run(5000, () -> runner.viewTree().contains("申请认证"));
        android.app.Activity info = runner.front();
        runner.click(R.id.campus_layout);
        runner.run(5000, () -> runner.viewTree().contains("第二中学"));
        clickText(runner, "第二中学");
        runner.run(3000, () -> runner.viewTree().contains("市第二中学"));
        assertTrue(runner.viewTree(), runner.viewTree().contains("市第二中学") && runner.viewTree().contains("西城区"));
        runner.click(R.id.auth_item);
        runner.run(8000, () -> runner.front() == info && runner.viewTree().contains("#campus_name \"认证中\""));
        assertTrue(runner.viewTree(), runner.front() == info && runner.viewTree().contains("#campus_name \"认证中\""));
    }

    /** Job 4: after another school's page was left, the school page's 所属单位 row picks an organisation. */
    @Test
    public void schoolsBelongIsPickedAfterAnotherSchoolsPageWasLeft() {
        AppRunner runner = home();
        // 第二中学's page, as a class's campus row opens it; the user is in no group of that school
        runner.front().startActivity(NormalActivity.schoolInfo(runner.front(), "300002", "本部"));
        runner.run(20000, () -> runner.viewTree().contains("市第二中学"));
        runner.front().finish();
        runner.run(1000, null);
        runner.front().startActivity(NormalActivity.schoolInfo(runner.front(), "300001", "东校区"));
        runner.run(20000, () -> runner.viewTree().contains("市第一实验小学"));
        android.app.Activity school = runner.front();
        runner.click(R.id.school_belong_layout);
        runner.run(20000, () -> runner.front() != school && runner.viewTree().contains("东城区教育局"));
        runner.tapRow((android.widget.ListView) runner.front().findViewById(R.id.list), "东城区教育局");
        runner.run(20000, () -> runner.front() == school && runner.viewTree().contains("#belong_name \"东城区教育局\""));
        assertTrue(runner.viewTree(), runner.viewTree().contains("#belong_name \"东城区教育局\""));
    }

    /** Job 4: an authenticated class's campus row opens its school's info from the server. */
    @Test
    public void authenticatedClassShowsItsSchool() {
        AppRunner runner = home();
        openGroupPage(runner, "1004", "200004", "四年级一班", "2");
        runner.click(R.id.user_avatar);
        runner.run(5000, () -> runner.viewTree().contains("实验小学 东校区"));
        runner.click(R.id.campus_layout);
        runner.run(5000, () -> runner.viewTree().contains("#school_full_name \"市第一实验小学\""));
        String screen = runner.viewTree();
        assertTrue(screen, screen.contains("#school_full_name \"市第一实验小学\"") && screen.contains("东城区")
                && screen.contains("小学") && screen.contains("300001"));
    }

    /** From the home, switches to the group named in the left menu, opens its publish screen and taps its app of that name. */
    static void openApp(AppRunner runner, String group, String app) {
        if (group != null) {
            runner.click(R.id.title_left_img_btn);
            runner.run(500, null);
            runner.tapRow(runner.front().findViewById(R.id.left_menu).findViewById(R.id.list), group);
            runner.run(20000, () -> runner.viewTree().contains("\"" + group + "\""));
        }
        // the group's apps come with the group list, which may still be on its way under load: open the panel again
        for (int tries = 0; ; tries++) {
            runner.click(R.id.publish_new);
            runner.run(20000, () -> runner.front() instanceof PublishMessage);
            runner.click(R.id.apps);
            runner.run(2000, null);
            android.support.v4.view.ViewPager pager = AppRunner.find(runner.front().getWindow().getDecorView(),
                    cn.soldalix.groups.ui.view.AppsEntryViewPager.class);
            for (int page = 0; AppRunner.findText(pager, app) == null && page < pager.getAdapter().getCount(); page++) {
                pager.setCurrentItem(page);
                runner.run(300, null);
            }
            if (AppRunner.findText(pager, app) != null || tries == 5) {
                break;
            }
            runner.front().finish();
            runner.run(3000, () -> !(runner.front() instanceof PublishMessage));
        }
        Object publish = runner.front();
        clickText(runner, app);
        runner.run(20000, () -> runner.front() != publish);
    }

    /** Job 5: a course group's teaching design lists the course's own chapters from the server; the chapter picked shows in its row. */
    @Test
    public void courseGroupsTeachingDesignPicksOneOfItsChapters() {
        AppRunner runner = home();
        openApp(runner, "四年级语文课", "教学设计");
        Object form = runner.front();
        runner.click(R.id.chapter_item);
        runner.run(8000, () -> runner.viewTree().contains("第二单元 童话"));
        String screen = runner.viewTree();
        assertTrue(screen, screen.contains("第一单元 古诗") && !screen.contains("第一单元 加法"));
        clickText(runner, "第一单元 古诗");
        runner.run(8000, () -> runner.front() == form);
        assertTrue(runner.viewTree(), runner.front() == form && runner.viewTree().contains("\"第一单元 古诗\""));
    }

    /** Job 5: the recorded class's course row opens the picker of the user's courses from the server. */
    @Test
    public void courseRowListsTheUsersCourses() {
        AppRunner runner = home();
        openApp(runner, null, "录播课堂");
        runner.click(R.id.course);
        runner.run(8000, () -> runner.viewTree().contains("四年级语文课"));
        String screen = runner.viewTree();
        assertTrue(screen, screen.contains("四年级语文课") && !screen.contains("五年级数学课"));
    }

    /** From the home, switches to the group in the left menu, opens its page with the title's about button and taps the member's row. */
    static void openMemberCard(AppRunner runner, String group, String member) {
        runner.click(R.id.title_left_img_btn);
        runner.run(500, null);
        clickText(runner, group);
        runner.run(20000, () -> runner.viewTree().contains("\"" + group + "\""));
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.viewTree().contains("\"" + member + "\""));
        clickText(runner, member);
        runner.run(8000, () -> runner.viewTree().contains("#root_view\n"));
    }

    /** Job 7: a teacher opens a student's card from the class page; its record row shows the student's record from the server. */
    @Test
    public void studentsRecordOpensFromTheirCard() {
        AppRunner runner = home();
        openMemberCard(runner, "四年级一班", "赵小红");
        runner.click(R.id.record_layout);
        runner.run(8000, () -> runner.viewTree().contains("G2016040501"));
        String screen = runner.viewTree();
        assertTrue(screen, screen.contains("#student_nation \"汉族\"") && screen.contains("#registration \"G2016040501\"")
                && screen.contains("#sex \"女\""));
    }

    /**
     * Job 7: the card's post row picks from the positions of the class's school; the duty picked is saved and shown on the
     * card, shown ticked when the picker opens again, replaced by another picked in its place, and removed when unticked.
     */
    @Test
    public void memberCardsPostIsPickedFromTheSchoolsPositions() {
        AppRunner runner = home();
        openMemberCard(runner, "四年级一班", "赵小红");
        android.app.Activity card = runner.front();
        runner.click(R.id.position_layout);
        runner.run(8000, () -> runner.viewTree().contains("学习委员"));
        assertTrue(runner.viewTree(), runner.viewTree().contains("班长"));
        clickText(runner, "学习委员");
        runner.click(R.id.title_right_img_btn);
        runner.run(8000, () -> runner.front() == card && runner.viewTree().contains("#value \"学习委员\""));
        assertTrue(runner.viewTree(), runner.front() == card && runner.viewTree().contains("#value \"学习委员\""));
        runner.click(R.id.position_layout);
        runner.run(8000, () -> runner.viewTree().contains("学习委员"));
        View row = (View) AppRunner.findText(runner.front().getWindow().getDecorView(), "学习委员").getParent();
        assertTrue(runner.viewTree(), ((android.widget.CheckBox) row.findViewById(R.id.chk_is_work_on)).isChecked());
        clickText(runner, "学习委员");
        clickText(runner, "班长");
        runner.click(R.id.title_right_img_btn);
        runner.run(8000, () -> runner.front() == card && runner.viewTree().contains("#value \"班长\""));
        assertTrue(runner.viewTree(), runner.front() == card && runner.viewTree().contains("#value \"班长\""));
        runner.click(R.id.position_layout);
        runner.run(8000, () -> runner.viewTree().contains("班长"));
        clickText(runner, "班长");
        runner.click(R.id.title_right_img_btn);
        runner.run(8000, () -> runner.front() == card && !runner.viewTree().contains("班长"));
        assertTrue(runner.viewTree(), runner.front() == card && !runner.viewTree().contains("班长"));
    }

    /** The topics cell of the class's online page lists the topics of its messages; a topic lists its messages. */
    @Test
    public void onlinePagesTopicsListTheTopicsOfTheClasssMessages() {
        AppRunner runner = home();
        openOnlinePage(runner, "五年级三班");
        tapPanelCell(runner, "话题");
        runner.run(20000, () -> runner.viewTree().contains("\"#运动会#\""));
        String screen = runner.viewTree();
        assertTrue(screen, screen.contains("\"#读书节#\"\n") && screen.indexOf("\"2条\"") > screen.indexOf("#读书节#")
                && screen.contains("\"1条\""));
        // counted over the search's pages: 21 older #班级日志# messages, more than a page with the others
        assertTrue(screen, screen.contains("\"#班级日志#\"\n") && screen.indexOf("\"21条\"") > screen.indexOf("#班级日志#"));
        clickText(runner, "#读书节#");
        runner.run(20000, () -> runner.viewTree().contains("请带一本喜欢的书"));
        // as many rows as the row's 2条: 读书节总结 holds the word only in its title
        assertTrue(runner.viewTree(), runner.viewTree().contains("请带一本喜欢的书") && runner.viewTree().contains("报名截止到周三")
                && runner.viewTree().split("#title ").length == 3);
        // a row's time as the app writes times, not the kept milliseconds: 4911 was sent 2024-08-11 09:00:00
        String sent = cn.soldalix.groups.utils.DateUtils.formatDateTime(runner.front(), java.sql.Timestamp.valueOf("2024-08-11 09:00:00").getTime());
        assertTrue(runner.viewTree(), runner.viewTree().contains("#time \"" + sent + "\""));
        // the next topic lists its own message alone, not the rows of the search before
        runner.click(R.id.title_left_img_btn);
        runner.run(3000, () -> runner.viewTree().contains("\"#运动会#\""));
        clickText(runner, "#运动会#");
        runner.run(20000, () -> runner.viewTree().contains("报名截止到周三"));
        assertTrue(runner.viewTree(), runner.viewTree().contains("报名截止到周三") && !runner.viewTree().contains("请带一本喜欢的书"));
    }

    /** The online page's app cells, 文件 and 班级风采 list the class's messages of that app, with files, of that app's posts. */
    @Test
    public void onlinePagesAppCellsAndFilesListTheClasssMessages() {
        AppRunner runner = home();
        openOnlinePage(runner, "三年级二班");
        String[][] cells = {{"活动", "秋季运动会"}, {"活动报名", "秋游报名"}, {"文件", "期中复习资料"}, {"班级风采", "合唱比赛风采"}};
        for (String[] cell : cells) {
            tapPanelCell(runner, cell[0]);
            runner.run(20000, () -> runner.front() instanceof SearchMessage && runner.viewTree().contains("#title \"" + cell[1] + "\""));
            String screen = runner.viewTree();
            assertTrue(screen, screen.contains("#title \"" + cell[1] + "\"") && screen.split("#title ").length == 2);
            runner.click(R.id.title_left_img_btn);
            runner.run(3000, () -> !(runner.front() instanceof SearchMessage));
        }
    }

    /** An official account's card: its avatar and its sender's line list the account's messages of its type, its #topic# those with the topic. */
    @Test
    public void officialAccountsCardListsTheAccountsMessagesOfItsTypeAndTopic() {
        AppRunner runner = home();
        clickText(runner, "实验小学公众号");
        runner.run(20000, () -> AppRunner.findText(runner.front().getWindow().getDecorView(), "#安全教育# 周三下午消防队来校讲座。") != null);
        clickText(runner, "#安全教育# 周三下午消防队来校讲座。");
        runner.run(20000, () -> runner.front() instanceof ViewOfficalAccountMessage && runner.viewTree().contains("\"张校长\""));
        for (int control : new int[]{R.id.avatar, R.id.business_name}) {
            runner.click(control);
            runner.run(20000, () -> runner.front() instanceof SearchMessage && runner.viewTree().contains("#title \"防火讲座\""));
            String screen = runner.viewTree();
            assertTrue(screen, screen.contains("#title \"国庆放假安排\"") && !screen.contains("校园开放日"));
            runner.click(R.id.title_left_img_btn);
            runner.run(3000, () -> runner.front() instanceof ViewOfficalAccountMessage);
        }
        // the topic's tap: what the text's LinkMovementMethod calls on a finger up over #安全教育#
        TextView text = runner.front().findViewById(R.id.expand_text);
        android.text.style.ClickableSpan[] topic = ((android.text.Spanned) text.getText()).getSpans(0, 1, android.text.style.ClickableSpan.class);
        topic[0].onClick(text);
        runner.run(20000, () -> runner.front() instanceof SearchMessage && runner.viewTree().contains("#title \"防火讲座\""));
        // 三年级二班's 安全教育 is not the account's, nor is 安全教育周总结 (the word only in its title) of the topic
        assertTrue(runner.viewTree(), runner.viewTree().split("#title ").length == 2);
    }

    /** The online page's cell of a 1062 app opens the app's detail: its name and its managers row. */
    @Test
    public void onlinePagesClientSignAppOpensItsDetail() {
        AppRunner runner = home();
        openOnlinePage(runner, "五年级三班");
        tapPanelCell(runner, "客户签到");
        runner.run(20000, () -> runner.viewTree().contains("\"应用详情\""));
        assertTrue(runner.viewTree(), runner.viewTree().contains("#sub_title_text \"客户签到\"") && runner.viewTree().contains("管理员"));
    }

    /** The online page's cell of a 1106 app turns the app off in the class, kept by the server's reply. */
    @Test
    public void onlinePagesPracticeAppIsTurnedOff() {
        AppRunner runner = home();
        openOnlinePage(runner, "五年级三班");
        tapPanelCell(runner, "班级练习");
        runner.run(20000, () -> runner.viewTree().contains("#title_text \"班级练习\""));
        android.widget.CheckBox on = runner.front().findViewById(R.id.app_switch_item).findViewById(R.id.checkbox);
        assertTrue(runner.viewTree(), on.isChecked());
        on.performClick();
        runner.run(20000, () -> "操作成功".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertEquals("操作成功", String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue(!on.isChecked() && !cn.soldalix.groups.logic.UserPreferences.isAppEnabled(runner.front(), "10001", "200005", "1106"));
    }

    /** The online page's cell of a 1001 app opens the class's conversation. */
    @Test
    public void onlinePagesApprovalAppOpensTheClasssConversation() {
        AppRunner runner = home();
        openOnlinePage(runner, "五年级三班");
        tapPanelCell(runner, "审批");
        runner.run(20000, () -> runner.front() instanceof Chat && runner.viewTree().contains("请带一本喜欢的书"));
        assertTrue(runner.viewTree(), runner.front() instanceof Chat && runner.viewTree().contains("#title_text \"五年级三班\""));
    }

    /** A course's application notice in the class's 筛选通知 opens the application; the class's manager agrees. */
    @Test
    public void managerAgreesToACoursesApplicationFromItsNotice() {
        AppRunner runner = home();
        openOnlinePage(runner, "五年级三班");
        tapPanelCell(runner, "筛选通知");
        runner.run(20000, () -> runner.viewTree().contains("五年级数学课申请在五年级三班开课"));
        clickText(runner, "五年级数学课申请在五年级三班开课");
        runner.run(20000, () -> runner.viewTree().contains("张校长申请在五年级三班开设五年级数学课。"));
        assertTrue(runner.viewTree(), runner.viewTree().contains("#apply_name \"五年级数学课\"") && runner.viewTree().contains("待审核"));
        runner.click(R.id.agree);
        runner.run(20000, () -> runner.viewTree().contains("已同意"));
        assertTrue(runner.viewTree(), runner.viewTree().contains("#apply_state \"已同意\"")
                && runner.front().findViewById(R.id.apply_actions).getVisibility() == View.GONE);
    }

    /** From the home: the class's page from the left menu, its info and the info's 班级主页 (the online page and its panel). */
    static void openOnlinePage(AppRunner runner, String group) {
        runner.click(R.id.title_left_img_btn);
        runner.run(500, null);
        runner.tapRow(runner.front().findViewById(R.id.left_menu).findViewById(R.id.list), group);
        runner.run(20000, () -> runner.viewTree().contains("\"" + group + "\""));
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.viewTree().contains("\"群组信息\""));
        clickText(runner, "群组信息");
        runner.run(20000, () -> runner.viewTree().contains("\"班级主页\""));
        runner.click(R.id.home_page);
    }

    /** Taps the online page's panel cell showing name, turning the panel's pages while the panel fills. */
    static void tapPanelCell(AppRunner runner, String name) {
        View[] cell = new View[1];
        runner.run(20000, () -> {
            cn.soldalix.groups.ui.view.AppsEntryViewPager pager = AppRunner.find(runner.front().getWindow().getDecorView(),
                    cn.soldalix.groups.ui.view.AppsEntryViewPager.class);
            for (int p = 0; pager != null && pager.getAdapter() != null && p < pager.getAdapter().getCount() && cell[0] == null; p++) {
                pager.setCurrentItem(p);
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
                cell[0] = AppRunner.findText(pager, name);
                while (cell[0] != null && !(cell[0].getParent() instanceof android.widget.GridView)) {
                    cell[0] = (View) cell[0].getParent();
                }
            }
            return cell[0] != null;
        });
        assertTrue(name + " not in the panel:\n" + runner.viewTree(), cell[0] != null);
        android.widget.GridView grid = (android.widget.GridView) cell[0].getParent();
        grid.performItemClick(cell[0], grid.getPositionForView(cell[0]), 0);
        runner.run(2000, null);
    }

    /** Taps the text shown on the front screen: its list row, else the nearest clickable view around it. */
    public static void clickText(AppRunner runner, String text) {
        View view = AppRunner.findText(runner.front().getWindow().getDecorView(), text);
        while (view != null && !view.isClickable() && !(view.getParent() instanceof android.widget.AdapterView)) {
            view = (View) view.getParent();
        }
        assertTrue(text + " not on screen:\n" + runner.viewTree(), view != null);
        if (view.getParent() instanceof android.widget.AdapterView && !view.isClickable()) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        runner.run(2000, null);
    }
}
