/*
 * Follows the screens opened from home cards, notices and group pages, each test starting from a
 * logged-in home. A test taps a card or its more or action view, acts on the screen reached, then
 * checks view tree text, toasts, the home's stored records, or raw server replies. tapCard waits
 * for its card before tapping. kept reads a stored record of any group as user 10001. served sends
 * a GET with the user's token to the base URL held in a system property. The class panel tests
 * share openTheClassInfoAndItsOnlinePage, and panelCell turns the panel's pages to find a cell by
 * its text.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import cn.soldalix.groups.AppRunner;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;

import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The screens that the home's cards open by intent, each run from the start: log in, the home's card, its screen. */
@RunWith(RobolectricTestRunner.class)
public class TargetScreensTest {

    /**
     * JUnit applies this rule around every test method; what it does is set by AppRunner.atRest.
     */
    @Rule
    public final TestRule atRest = AppRunner.atRest();

    /**
     * A new AppRunner per test, since JUnit builds a new instance for each test method.
     */
    private final AppRunner runner = new AppRunner();

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    /**
     * Runs before each test, so every test begins on the home with the same logged-in user.
     */
    @Before
    public void logInToTheHome() {
        runner.logInToTheHome();
    }

    @Test
    public void aPracticeCardShowsItsMembersRankedByScore() {
        tapCard("课堂练习：两位数加法", null);
        runner.run(20000, () -> runner.front() instanceof NormalActivity && runner.viewTree().contains("80分"));
        String screen = runner.viewTree();
        // The index chain fixes the order of the ranking: 李明家长, 95分, 张校長, 80分, then 未提交 last. So
        // the higher score comes first and the member with no submission comes after the scored
        // ones.
        assertTrue(screen, screen.indexOf("李明家长") < screen.indexOf("95分") && screen.indexOf("95分") < screen.indexOf("张校长")
                && screen.indexOf("张校长") < screen.indexOf("80分") && screen.indexOf("80分") < screen.indexOf("未提交"));
    }

    @Test
    public void aResearchWorkIsEditedFromItsCardsExecuteMenu() {
        GroupsJobsTest.clickText(runner, "四年级一班");
        tapCard("多媒体教室投影仪维修", R.id.more);
        // This card's more view shows a PopupMenu. The execute item is found by title and its
        // listener is called directly, which brings up the dialog holding the edit option.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (app().getString(R.string.execute_task_title).equals(String.valueOf(menu.getMenu().getItem(i).getTitle()))) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
            }
        }
        runner.clickInDialog(app().getString(R.string.research_option_item_edit));
        runner.run(20000, () -> runner.front() instanceof NormalActivity && runner.viewTree().contains("三楼多媒体教室投影仪不亮。"));
        runner.type(R.id.text, "三楼多媒体教室投影仪不亮，请周五前修好。");
        // Priority and category each open a dialog, so clickUntilDialog keeps clicking until one
        // shows and the choice is then picked by its text.
        runner.clickUntilDialog(R.id.work_priority_item);
        runner.clickInDialog("紧急");
        runner.clickUntilDialog(R.id.category_item);
        runner.clickInDialog("功能问题");
        // Opens plan_time_end and confirms it with ok before the title button saves the work.
        runner.click(R.id.plan_time_end);
        runner.click(R.id.ok);
        runner.click(R.id.title_right_img_btn);
        // The save counts only when Main is back and record 4802 of group 200004 holds the new
        // text.
        runner.run(20000, () -> runner.front() instanceof Main && "三楼多媒体教室投影仪不亮，请周五前修好。".equals(kept("200004", "4802").getContent()));
        assertEquals("三楼多媒体教室投影仪不亮，请周五前修好。", kept("200004", "4802").getContent());
    }

    @Test
    public void aMessageIsReportedFromItsCardsOptionsOncePerUser() {
        // The same message is reported twice. The first round must toast 举报成功 and the second
        // 您已举报过该消息, so a second report by one user is refused.
        for (String toast : new String[] {"举报成功", "您已举报过该消息"}) {
            tapCard("安全教育", R.id.more);
            runner.clickInDialog(app().getString(R.string.report));
            runner.run(20000, () -> runner.front() instanceof NormalActivity && runner.front().findViewById(R.id.report_reason) != null);
            runner.type(R.id.report_reason, "与班级无关的广告");
            runner.click(R.id.title_right_btn);
            runner.run(20000, () -> toast.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            assertEquals(toast, String.valueOf(ShadowToast.getTextOfLatestToast()));
            // Closes the report screen if it is still in front, so the next round starts from the
            // home list that tapCard reads.
            if (!(runner.front() instanceof Main)) {
                runner.front().finish();
                runner.run(500, null);
            }
        }
    }

    @Test
    public void aManagerAgreesToAHalfOpenGroupsApplicationFromItsNotice() {
        // as the group page's notices entry opens them
        runner.front().startActivity(NotifyList.newIntent(runner.front(), "1005", "200005", "五年级三班", "2"));
        runner.run(20000, () -> runner.viewTree().contains("赵小刚家长申请加入五年级三班"));
        GroupsJobsTest.clickText(runner, "赵小刚家长申请加入五年级三班");
        runner.run(20000, () -> runner.viewTree().contains("我是赵小刚的妈妈，申请加入班级群。"));
        assertTrue(runner.viewTree(), runner.viewTree().contains("赵小刚家长") && runner.viewTree().contains("待审核"));
        runner.click(R.id.agree);
        runner.run(20000, () -> runner.viewTree().contains("已同意"));
        assertTrue(runner.viewTree(), runner.viewTree().contains("已同意"));
        // After agreeing, the apply_actions row must be GONE, not just INVISIBLE.
        assertEquals(View.GONE, runner.front().findViewById(R.id.apply_actions).getVisibility());
    }

    @Test
    public void aSchoolsCampusRowListsItsCampuses() {
        // the class's page, as the contacts' group row opens it, then its school's page
        GroupsJobsTest.openGroupPage(runner, "1004", "200004", "四年级一班", "2");
        runner.click(R.id.user_avatar);
        runner.run(20000, () -> runner.viewTree().contains("实验小学 东校区"));
        // The campus row is clicked twice: on the class's school page opened by the avatar, then
        // on the school screen it leads to, which reaches the campus settings.
        runner.click(R.id.campus_layout);
        runner.run(20000, () -> runner.viewTree().contains("市第一实验小学"));
        runner.click(R.id.campus_layout);
        runner.run(20000, () -> runner.viewTree().contains("西城区育才路8号"));
        String screen = runner.viewTree();
        // The view tree text marks ids with # and quotes texts, so these checks match the title
        // view's text exactly and each campus name and address as a whole text.
        assertTrue(screen, screen.contains("#title_text \"校区设置\"") && screen.contains("\"东校区\"")
                && screen.contains("\"东城区和平路1号\"") && screen.contains("\"西校区\""));
    }

    @Test
    public void aSchoolsManagerPicksTheOrganisationItBelongsTo() {
        // the school's page as in the campus test; its manager (the school's own group) picks from the 所属单位 row
        GroupsJobsTest.openGroupPage(runner, "1004", "200004", "四年级一班", "2");
        runner.click(R.id.user_avatar);
        runner.run(20000, () -> runner.viewTree().contains("实验小学 东校区"));
        runner.click(R.id.campus_layout);
        runner.run(20000, () -> runner.viewTree().contains("市第一实验小学"));
        // The school screen is kept so the wait below can tell when the picker has closed and
        // handed its choice back to this same activity.
        android.app.Activity school = runner.front();
        runner.click(R.id.school_belong_layout);
        runner.run(20000, () -> runner.front() != school && runner.viewTree().contains("东城区教育局"));
        runner.tapRow((ListView) runner.front().findViewById(R.id.list), "东城区教育局");
        // Back on the same school activity, the belong_name view must show the picked
        // organisation.
        runner.run(20000, () -> runner.front() == school && runner.viewTree().contains("#belong_name \"东城区教育局\""));
        assertTrue(runner.viewTree(), runner.viewTree().contains("#belong_name \"东城区教育局\""));
    }

    @Test
    public void aManagerAddsASchoolAppToTheClassFromItsAppCenter() {
        // 任务 is an app of another class of the school
        openTheClassInfoAndItsOnlinePage();
        tapPanelCell("应用中心");
        runner.run(20000, () -> runner.viewTree().contains("\"任务\""));
        ListView list = (ListView) runner.front().findViewById(R.id.list);
        // rowValue reads the value view beside the 任务 row: 添加 before the tap, 已添加 after.
        assertEquals("添加", rowValue(list, "任务"));
        runner.tapRow(list, "任务");
        runner.run(20000, () -> "已添加".equals(rowValue(list, "任务")));
        assertEquals("已添加", rowValue(list, "任务"));
        // The two finishes close the app center and the online page, leaving the class info in
        // front so openOnlineClassPage can click its home_page again.
        runner.front().finish();
        runner.run(500, null);
        runner.front().finish();
        runner.run(500, null);
        openOnlineClassPage();
        // On the reopened page the panel must show 任务 as a TextView's text.
        runner.run(20000, () -> runner.viewTree().contains("TextView \"任务\""));
        assertTrue(runner.viewTree(), runner.viewTree().contains("TextView \"任务\""));
    }

    @Test
    public void theClassPanelsAppListShowsTheClassesApps() {
        openTheClassInfoAndItsOnlinePage();
        tapPanelCell("班级应用");
        runner.run(20000, () -> runner.viewTree().contains("\"研修工作\""));
        String screen = runner.viewTree();
        // indexOf equal to lastIndexOf means 调课 is shown exactly once, so an app listed twice
        // would fail.
        assertTrue(screen, screen.contains("#title_text \"群应用\"") && screen.contains("\"调课\"")
                && screen.contains("\"研修工作\"") && screen.indexOf("\"调课\"") == screen.lastIndexOf("\"调课\""));
    }

    @Test
    public void theClassPanelsPracticeAppOpensItsSettingsWithTheSchoolsManagersOfIt() {
        // 课堂练习 (1047) is an app of 四年级一班 only, whose teacher (userType 1) is 张校长
        openTheClassInfoAndItsOnlinePage();
        tapPanelCell("课堂练习");
        runner.run(20000, () -> runner.viewTree().contains("\"张校长\""));
        String screen = runner.viewTree();
        assertTrue(screen, screen.contains("#title_text \"应用设置\"") && screen.contains("\"管理员\"")
                && screen.contains("\"张校长\""));
    }

    @Test
    public void aDailyReportIsEditedFromItsCardsMenu() {
        tapCard("三年级二班日报", R.id.more);
        runner.clickInDialog(app().getString(R.string.edit));
        runner.run(20000, () -> runner.front() instanceof NormalActivity && runner.viewTree().contains("\"班级日报\""));
        runner.type(R.id.title, "三年级二班每日简报");
        runner.click(R.id.category_item);
        // The category picker is a dialog; the test waits until it shows 安全日报 before clicking it.
        runner.run(20000, () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && AppRunner.findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "安全日报") != null);
        runner.clickInDialog("安全日报");
        runner.click(R.id.title_right_btn);
        // The category change is seen as category id 6902 in record 4806. The title change is
        // checked in the server's detail reply instead.
        runner.run(20000, () -> runner.front() instanceof Main && "6902".equals(kept("200001", "4806").getCategoryId()));
        assertEquals("6902", kept("200001", "4806").getCategoryId());
        assertTrue(served("/v1/message/detail/4806"), served("/v1/message/detail/4806").contains("三年级二班每日简报"));
    }

    @Test
    public void aTaskCardsActionOpensTheTaskWithTheClassTheUserTakesPartFor() {
        tapCard("校园植物调查", R.id.action_item);
        runner.run(20000, () -> runner.front() instanceof NormalActivity && runner.viewTree().contains("参与班级：三年级二班"));
        String screen = runner.viewTree();
        assertTrue(screen, screen.contains("#title_text \"综合实践\"") && screen.contains("分组调查校园里的植物，周五交调查表。")
                && screen.contains("参与班级：三年级二班"));
    }

    @Test
    public void anAppraisalCardsActionSavesTheAppraisalOfTheChildPicked() {
        tapCard("期末学生评价", R.id.action_item);
        // The action opens a dialog listing children with their appraisal state, and 李明 is picked
        // while marked 待评价.
        runner.run(20000, () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && AppRunner.findText(
                org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "李明（待评价）") != null);
        runner.clickInDialog("李明（待评价）");
        runner.run(20000, () -> runner.front() instanceof NormalActivity && runner.viewTree().contains("期末学生评价"));
        runner.type(R.id.text, "李明本学期进步很大。");
        runner.click(R.id.title_right_btn);
        runner.run(20000, () -> runner.front() instanceof Main);
        // Tapping the action again must show 李明 as 已评价, so the saved appraisal changes the state
        // the dialog lists.
        tapCard("期末学生评价", R.id.action_item);
        runner.run(20000, () -> AppRunner.findText(
                org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "李明（已评价）") != null);
        assertTrue(AppRunner.findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "李明（已评价）") != null);
    }

    @Test
    public void aRankedMembersRowOpensTheirAnswersOnceThePracticeIsRead() {
        tapCard("课堂练习：两位数加法", R.id.action_item);
        // The action tap has to mark the practice read; the ranking is opened only once the home
        // card reports read status 1.
        runner.run(20000, () -> card("课堂练习：两位数加法").getReadStatus() == 1);
        tapCard("课堂练习：两位数加法", null);
        runner.run(20000, () -> runner.front() instanceof NormalActivity && runner.viewTree().contains("95分"));
        runner.tapRow((ListView) runner.front().findViewById(R.id.list), "李明家长");
        runner.run(20000, () -> runner.viewTree().contains("37+29="));
        String screen = runner.viewTree();
        // Each answer line holds the reply, the correct answer and the verdict, separated by
        // full-width spaces.
        assertTrue(screen, screen.contains("李明家长的答题") && screen.contains("1. 23+45=\n作答：68　正确答案：68　正确")
                && screen.contains("2. 37+29=\n作答：56　正确答案：66　错误"));
    }

    @Test
    public void aRecitationCardsActionSendsWhatTheUserRecitedToItsSender() {
        tapCard("背诵《春晓》", R.id.action_item);
        runner.run(20000, () -> runner.front() instanceof NormalActivity && runner.viewTree().contains("春眠不觉晓，处处闻啼鸟。"));
        runner.type(R.id.text, "春眠不觉晓，处处闻啼鸟。夜来风雨声，花落知多少。");
        runner.click(R.id.title_right_btn);
        runner.run(20000, () -> runner.front() instanceof Main);
        // The recitation is checked in the replies of message 4805, read straight over HTTP.
        assertTrue(served("/v1/message/4805/replies"), served("/v1/message/4805/replies").contains("夜来风雨声，花落知多少。"));
    }

    @Test
    public void anActivityIsPushedFromItsCardsMenuToTheClasssCampusTvChannel() {
        tapCard("秋季运动会", R.id.more);
        runner.clickInDialog(app().getString(R.string.card_message_list_recommend_to_school));
        runner.run(20000, () -> runner.front() instanceof NormalActivity && runner.viewTree().contains("频道：3001"));
        runner.click(R.id.title_right_btn);
        runner.run(20000, () -> runner.front() instanceof Main);
        assertEquals("已推送到校园电视台", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // The push is checked in the detail of message 4807, whose JSON must list channel 3001
        // under schoolTvChannels.
        assertTrue(served("/v1/message/detail/4807"), served("/v1/message/detail/4807").contains("\"schoolTvChannels\":[\"3001\"]"));
    }

    /**
     * The class's page from the left menu and the title's about button, its info, the info's 班级主页 (the online
     * page, with its apps panel).
     */
    private void openTheClassInfoAndItsOnlinePage() {
        // The left menu opens from the title's left button; 500 lets it show before the class is
        // picked from it.
        runner.click(R.id.title_left_img_btn);
        runner.run(500, null);
        GroupsJobsTest.clickText(runner, "四年级一班");
        runner.run(20000, () -> runner.viewTree().contains("\"四年级一班\""));
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.viewTree().contains("\"群组信息\""));
        GroupsJobsTest.clickText(runner, "群组信息");
        runner.run(20000, () -> runner.viewTree().contains("\"班级主页\""));
        openOnlineClassPage();
    }

    private void openOnlineClassPage() {
        runner.click(R.id.home_page);
        // Done once the online page's panel shows 应用中心, which every panel test relies on.
        runner.run(20000, () -> panelCell("应用中心") != null);
    }

    /** The group page's panel cell showing name, turning the panel's pages; null when none shows it. */
    private View panelCell(String name) {
        cn.soldalix.groups.ui.view.AppsEntryViewPager pager = AppRunner.find(
                runner.front().getWindow().getDecorView(), cn.soldalix.groups.ui.view.AppsEntryViewPager.class);
        // Gives null at once when no pager or adapter is found. Each page is made current and
        // given 100 before its text is searched.
        for (int p = 0; pager != null && pager.getAdapter() != null && p < pager.getAdapter().getCount(); p++) {
            pager.setCurrentItem(p);
            runner.run(100, null);
            View cell = AppRunner.findText(pager, name);
            // Climbs from the matched text to the view whose parent is the GridView, the cell the
            // grid's item click needs. A text outside any grid climbs to the root and ends as
            // null.
            while (cell != null && !(cell.getParent() instanceof android.widget.GridView)) {
                cell = (View) cell.getParent();
            }
            if (cell != null) {
                return cell;
            }
        }
        return null;
    }

    private void tapPanelCell(String name) {
        View cell = panelCell(name);
        assertTrue(name + " not in the panel:\n" + runner.viewTree(), cell != null);
        android.widget.GridView grid = (android.widget.GridView) cell.getParent();
        // getPositionForView gives the cell's adapter position; the id argument is 0.
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
        runner.run(500, null);
    }

    /** The value shown beside the row keyed name in list, or null. */
    private static String rowValue(ListView list, String name) {
        // Takes the key text's parent row and its R.id.value child; gives null when the key text
        // is absent.
        View key = AppRunner.findText(list, name);
        return key == null ? null : String.valueOf(((android.widget.TextView) ((View) key.getParent())
                .findViewById(R.id.value)).getText());
    }

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The home's kept copy of message msgId of group groupNumber. */
    private static ContentHelper.ChannelRecord kept(String groupNumber, String msgId) {
        return ContentHelper.ChannelRecord.query(app(), MessageService.getMessageUri(groupNumber), msgId, "10001");
    }

    /** The home list's message titled title. */
    private MessageModel card(String title) {
        ListView list = ((MGSwipeRefreshListView) runner.front().findViewById(R.id.refresh_list)).getRefreshableView();
        int i = indexOf(list, title);
        // A missing card gives a new empty MessageModel instead of null, so a wait reading its
        // fields does not throw before the card appears.
        return i < 0 ? new MessageModel() : (MessageModel) list.getItemAtPosition(i);
    }

    /** What the platform stand-in answers the user to GET path. */
    private static String served(String path) {
        try {
            // Reads the same base URL the system property holds and appends the path, sending the
            // logged-in user's token in the tokenId header.
            java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(
                    System.getProperty(server.PlatformServer.BASE_URL_PROPERTY) + path).openConnection();
            get.setRequestProperty("tokenId", cn.soldalix.groups.logic.UserInfo.get().getToken());
            return new String(get.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // An IOException, including an error status from the connection, fails the test with
            // the cause attached.
            throw new AssertionError(e);
        }
    }

    /** Taps the home list's card of the message titled title (its part viewId, or the row itself when null). */
    private void tapCard(String title, Integer viewId) {
        ListView list = ((MGSwipeRefreshListView) runner.front().findViewById(R.id.refresh_list)).getRefreshableView();
        // Waits for the card first, because the list may still be loading after login or after a
        // return to Main.
        runner.run(20000, () -> indexOf(list, title) >= 0);
        int i = indexOf(list, title);
        if (i < 0) {
            throw new AssertionError("no card " + title + " in\n" + runner.viewTree());
        }
        // An off-screen row has no child view, so the list is scrolled to it and given 200 before
        // getChildAt takes the index relative to the first visible row.
        if (i < list.getFirstVisiblePosition() || i > list.getLastVisiblePosition()) {
            list.setSelection(i);
            runner.run(200, null);
        }
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        // A null viewId taps the whole row through the list's item click; otherwise the named view
        // inside the row is clicked.
        if (viewId == null) {
            list.performItemClick(row, i, list.getItemIdAtPosition(i));
        } else {
            row.findViewById(viewId).performClick();
        }
    }

    /**
     * Returns the first position whose item is a MessageModel with this title, or -1, so rows of
     * other types are skipped.
     */
    private static int indexOf(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof MessageModel && title.equals(((MessageModel) item).getTitle())) {
                return i;
            }
        }
        return -1;
    }
}
