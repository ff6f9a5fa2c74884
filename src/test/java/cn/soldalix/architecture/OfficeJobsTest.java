/*
 * End-to-end tests of the office apps, run in Robolectric against the server that AppRunner
 * starts. Each test begins at the home of a logged-in teacher. It drives the screens by tapping
 * text, list rows and view ids, then reads the outcome back from the server through the app's own
 * request classes (MessageService, ApprovalRequester, DataRequest, PlaceReserveManager). Screens
 * are reached either through the app panel of the publish screen (openApp) or by starting a
 * fragment's intent directly (open). Every wait goes through runner.run with a condition, so a
 * step goes on only once the front activity or view tree shows the expected state. All helpers
 * share the one runner and the application context.
 */
package cn.soldalix.architecture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.soldalix.architecture.assets_app.ExecuteAssestsBorrowFragment;
import cn.soldalix.architecture.attendance.AttendanceAppealFragment;
import cn.soldalix.architecture.attendance.KindergartenAttendanceDetailFragment;
import cn.soldalix.architecture.attendance.TeacherAppealFragment;
import cn.soldalix.architecture.book.BookListContainerFragment;
import cn.soldalix.architecture.course.ClassCourseTableFragment;
import cn.soldalix.architecture.course.PersonCourseContainerFragment;
import cn.soldalix.architecture.aienglish.word.WordReviewFragment;
import cn.soldalix.architecture.live.LiveConsoleFragment;
import cn.soldalix.architecture.live.LiveViewFragment;
import cn.soldalix.architecture.maintenance_worksheet.DeleteMaintenanceOrderFragment;
import cn.soldalix.groups.AppRunner;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ApprovalRequester;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.PlaceReserveManager;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.ApplyRequest;
import cn.soldalix.groups.logic.transport.data.ApprovalFlowData;
import cn.soldalix.groups.logic.transport.data.AssetsListResp;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.PlaceReserveData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.AppsEntryViewPager;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;

/** The office jobs, each run as a logged-in teacher from the screen's own opener, against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OfficeJobsTest {

    @Rule
    public final TestRule atRest = AppRunner.atRest();

    /**
     * The Robolectric application, used as the context for the intents and for the request classes
     * that read results back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * An instance field: JUnit 4 makes a new test instance for each test method, so each test gets
     * its own runner, and every helper below drives this one.
     */
    private final AppRunner runner = new AppRunner();

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once per class, before the first login in loginToHome.
        AppRunner.startServer();
    }

    /** The start: the login form (unless still logged in), then the home with the first group (三年级二班) as the current one. */
    @Before
    public void loginToHome() {
        // Runs before every test, so each one starts from the home of a logged-in teacher.
        runner.logInToTheHome();
    }

    /** Job 1: the approver agrees to a document from its approval screen; the stand-in's flow records the answer and remark. */
    @Test
    public void approverAgreesToDocument() {
        openCard("秋季运动会");
        tap("拟于十月十日举行秋季运动会，请审批。"); // the detail's text: the approval of a document
        // Waits until the approval chain is shown; the assert after it makes a failure print the
        // whole view tree.
        runner.run(20000, () -> runner.viewTree().contains("王老师 > 张校长"));
        assertTrue(runner.viewTree(), runner.viewTree().contains("王老师 > 张校长"));
        // Searched only inside approval_actions, so a matching text elsewhere on the page is not
        // clicked.
        clickText(runner.front().findViewById(R.id.approval_actions), "同意");
        runner.type(R.id.approval_remark, "同意，按流程办理");
        runner.click(R.id.title_right_btn);
        // The test treats the approval screen finishing as the end of the send.
        runner.run(20000, () -> runner.front().isFinishing());
        assertTrue(runner.front().isFinishing());

        AtomicReference<Response> flow = new AtomicReference<>();
        // Reads the flow of item 4101 back from the server; the callback fills the reference, and
        // the wait polls it.
        new ApprovalRequester(app).getFlowInfo("4101", flow::set);
        runner.run(20000, () -> flow.get() != null);
        // The first approver of the flow must be user 10001, the id messages() also lists as, and
        // must carry the status and remark just sent.
        GroupRelationInfo first = ((ApprovalFlowData) flow.get().getData()).approvers.get(0);
        assertEquals("10001", first.getUserId());
        assertEquals("4", first.getApproveStatus());
        assertEquals("同意，按流程办理", first.remark);
    }

    /**
     * Job 1: an approval is started from the app panel: its type (9740), a reason and an approver; it goes out to the
     * approver. Sent before a type is chosen, the form asks for the type and stays.
     */
    @Test
    public void approvalIsStarted() {
        openApp("审批");
        Activity form = runner.front();
        // The text is entered before any type is chosen, so the first send must be refused.
        runner.type(R.id.text, "九月十日请假");
        runner.click(R.id.title_right_img_btn);
        // The toast is read straight after the click with no wait, so the refusal must show within
        // the click itself.
        assertEquals("请选择审批类型", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // The same activity instance is still in front and is not finishing, so the form stayed
        // open.
        assertTrue(runner.front() == form && !form.isFinishing());
        runner.click(R.id.approval_type_view);
        runner.run(20000, () -> runner.viewTree().contains("报销"));
        tap("请假");
        // The reason field appears only once the type is chosen, hence the wait for its label.
        runner.run(5000, () -> runner.viewTree().contains("请假事由"));
        runner.type(R.id.container, "家中有事，请假一天");
        runner.click(R.id.approval_person_view);
        runner.run(20000, () -> runner.viewTree().contains("第1级审批人"));
        tap("添加/删除");
        runner.run(20000, () -> runner.viewTree().contains("张校长"));
        tapRow("张校长");
        runner.click(R.id.title_right_img_btn);
        // The approver screen shows its finish button once a row is picked; title_right_btn then
        // returns to the form, whose approver row the next wait looks for.
        runner.run(10000, () -> runner.viewTree().contains("完成"));
        runner.click(R.id.title_right_btn);
        runner.run(10000, () -> runner.viewTree().contains("#approval_person_view"));
        runner.type(R.id.text, "九月十日请假");
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.front() instanceof Main);

        Message sent = null;
        for (Message m : messages("200001")) {
            // Keeps the first message of type 1001 in the order the server lists them; the sent ==
            // null test ignores later matches.
            sent = "1001".equals(m.getType()) && sent == null ? m : sent;
        }
        assertTrue(sent.getMsgJson(), sent.getMsgJson().contains("家中有事，请假一天"));
        // The approver chosen above, user 10003, must be the first recipient.
        assertEquals("10003", String.valueOf(sent.getToUsers().get(0).getUserId()));

        // the approver agrees from the approval's card; its flow then holds the answer
        logInAgainAs("13800000003", "888888", "九月十日请假");
        openCard("九月十日请假");
        tap("九月十日请假");
        runner.run(20000, () -> runner.viewTree().contains("张校长 待审批"));
        clickText(runner.front().findViewById(R.id.approval_actions), "同意");
        runner.type(R.id.approval_remark, "同意，注意安全");
        // Held so the wait can see the approval screen leave the front.
        Activity approval = runner.front();
        runner.click(R.id.title_right_btn);
        runner.run(20000, () -> runner.front() != approval);
        // On failure, the message shows the latest toast, which tells why the screen stayed open.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), approval.isFinishing());
        // Reopens the detail to read the recorded answer and remark in the approval chain.
        tap("九月十日请假");
        runner.run(20000, () -> runner.viewTree().contains("张校长 已同意：同意，注意安全"));
        assertTrue(runner.viewTree(), runner.viewTree().contains("张校长 已同意：同意，注意安全"));
    }

    /** From the home: logs out in the settings of the left menu, logs in with another account and waits for text on its home. */
    private void logInAgainAs(String account, String password, String text) {
        // Opens the left menu; the short wait lets it open before settings is clicked.
        runner.click(R.id.title_left_img_btn);
        runner.run(500, null);
        runner.click(R.id.settings);
        runner.run(10000, () -> runner.viewTree().contains("#logout"));
        runner.click(R.id.logout);
        // Confirms the logout dialog by the text of the app's own ok string, so the test follows
        // the string resource.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.ok));
        runner.run(10000, () -> runner.viewTree().contains("#login"));
        runner.type(R.id.account_name_layout, account);
        runner.type(R.id.password_layout, password);
        runner.click(R.id.login);
        // Waits both for the home and for text that only the other account's feed holds.
        runner.run(20000, () -> runner.front() instanceof Main && runner.viewTree().contains(text));
    }

    /** Job 1: a document is published for approval from the 公文 app; its category (9734) presets the approver. */
    @Test
    public void documentIsPublishedForApproval() {
        openApp("公文");
        runner.type(R.id.document_titie, "关于期中考试安排的请示");
        runner.type(R.id.document_number, "实小2024-12");
        runner.clickUntilDialog(R.id.approval_type_view);
        // clickText returns whether a click listener ran, so the assert fails if the category is
        // shown but nothing handles the click.
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "教学公文"));
        runner.type(R.id.text, "期中考试定于十一月五日。");
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.front() instanceof Main);

        Message sent = null;
        for (Message m : messages("200001")) {
            // Unlike the other searches, this loop keeps the last match in list order, matching on
            // both type 1248 and the title.
            sent = "1248".equals(m.getType()) && "关于期中考试安排的请示".equals(m.getTitle()) ? m : sent;
        }
        // Long.valueOf makes this an equals between Long values; a plain 22 would box to Integer
        // and never equal the Long id.
        assertEquals(Long.valueOf(22), sent.getCategoryId());
        AtomicReference<Response> flow = new AtomicReference<>();
        // No approver was chosen on the form, so the approver read here can only come from the
        // server's flow for this message's id.
        new ApprovalRequester(app).getFlowInfo(String.valueOf(sent.getId()), flow::set);
        runner.run(20000, () -> flow.get() != null);
        assertEquals("10003", ((ApprovalFlowData) flow.get().getData()).approvers.get(0).getUserId());
    }

    /** Job 2: a borrow is published from the assets entry and carried out from its message; the assets leave the depot. */
    @Test
    public void borrowIsPublishedAndCarriedOut() {
        openApp("资产管理");
        runner.run(20000, () -> runner.viewTree().contains("借用"));
        tap("借用");
        runner.click(R.id.assets_type_layout);
        runner.run(20000, () -> runner.viewTree().contains("电子设备-笔记本电脑"));
        tap("电子设备-笔记本电脑");
        // Checks the label of the quantity row before typing into it.
        assertEquals("数量", ((TextView) runner.front().findViewById(R.id.borrow_num_item).findViewById(R.id.key)).getText().toString());
        runner.type(R.id.borrow_num_item, "2");
        runner.click(R.id.plan_to_return_item);
        // The planned return is three days ahead: 3 × 86400000 ms = 259200000 ms.
        pickDate(R.id.picker, 3);
        runner.click(R.id.title_right_img_btn);
        // Either the form finishing or its title being gone counts as sent.
        runner.run(20000, () -> runner.front().isFinishing() || !(runner.viewTree().contains("添加借用")));

        Message borrow = null;
        for (Message m : messages("200001")) {
            borrow = "130501".equals(m.getType()) && borrow == null ? m : borrow;
        }
        // The sent JSON must carry the category picked and the amount typed, 2.
        assertTrue(borrow.getMsgJson(), borrow.getMsgJson().contains("\"categoryId\":2521") && borrow.getMsgJson().contains("\"applyAmount\":2"));
        // Opens the execution screen straight from its intent, with the borrow's id and group,
        // without going through the message's card.
        open(ExecuteAssestsBorrowFragment.createIntent(app, String.valueOf(borrow.getId()), "200001"));
        runner.click(R.id.task_done_btn);
        runner.run(20000, () -> runner.front().isFinishing());

        AtomicReference<Response> lent = new AtomicReference<>();
        new DataRequest(app).queryBorrowedAssets("10001", "200001", lent::set);
        runner.run(20000, () -> lent.get() != null);
        List<ApplyRequest> items = ((ApplyRequest) lent.get().getData()).applys;
        String lentNow = "";
        // Collects the serials lent under this borrow. The ids are compared as strings, so their
        // numeric types need not match. Each serial is followed by a space, hence the trailing
        // space in the expected text.
        for (ApplyRequest a : items) {
            lentNow += String.valueOf(borrow.getId()).equals(String.valueOf(a.borrowId)) ? a.serialNumber + " " : "";
        }
        assertEquals("SN-1001 SN-1002 ", lentNow);
    }

    /**
     * Job 2: from the assets entry, paper is stored (入库) and used (领用), a projector scrapped (报废, picked in
     * SelectScappedAssetsTypeFragment) and a borrowed projector returned (归还); the depot shows what was sent.
     */
    @Test
    public void storeUseScrapAndReturnChangeTheDepot() {
        // Each job opens from the home, and sendAssetsJob ends at the home again, so the four jobs
        // run back to back on one depot.
        assetsJob("入库");
        runner.click(R.id.assets_type_layout);
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "消耗品"));
        runner.click(R.id.add_item_layout);
        // Waits for the item sub-form; the wait after its confirm button checks that the sub-form
        // has closed.
        runner.run(10000, () -> runner.front().findViewById(R.id.goods_name) != null);
        runner.type(R.id.goods_name, "A4纸");
        runner.click(R.id.goods_type_item);
        runner.run(20000, () -> runner.viewTree().contains("办公耗材-A4纸"));
        tap("办公耗材-A4纸");
        runner.type(R.id.goods_amount, "10");
        runner.click(R.id.title_right_btn);
        runner.run(10000, () -> runner.front().findViewById(R.id.goods_name) == null);
        sendAssetsJob();

        assetsJob("领用");
        runner.click(R.id.assets_type_layout);
        runner.run(20000, () -> runner.viewTree().contains("办公耗材-A4纸"));
        tap("办公耗材-A4纸");
        assertEquals("数量", ((TextView) runner.front().findViewById(R.id.use_num_item).findViewById(R.id.key)).getText().toString());
        runner.type(R.id.use_num_item, "5");
        sendAssetsJob();

        assetsJob("报废");
        runner.click(R.id.scrapped_type_item);
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "固定资产"));
        runner.click(R.id.assets_type_layout);
        runner.run(20000, () -> runner.viewTree().contains("SN-2001"));
        tap("SN-2001");
        runner.click(R.id.title_right_img_btn);
        // The scrapped-asset list has closed once its serial is no longer shown.
        runner.run(10000, () -> !runner.viewTree().contains("SN-2001"));
        sendAssetsJob();

        assetsJob("归还");
        runner.run(20000, () -> runner.viewTree().contains("SN-2002"));
        tap("SN-2002");
        runner.click(R.id.return_time_layout);
        pickDate(R.id.picker, 1);
        sendAssetsJob();

        AtomicReference<Response> depot = new AtomicReference<>();
        // Both queries go out before the one wait, which polls until both callbacks have answered.
        new DataRequest(app).queryAssetsInventory("10001", java.util.Collections.singletonMap("groupId", "200001"), depot::set);
        AtomicReference<Response> lent = new AtomicReference<>();
        new DataRequest(app).queryBorrowedAssets("10001", "200001", lent::set);
        runner.run(20000, () -> depot.get() != null && lent.get() != null);
        String inventory = "";
        for (AssetsListResp.AssetCategory c : ((AssetsListResp) depot.get().getData()).modelNames) {
            for (AssetsListResp.AssetCategory.AssetItem a : c.inventorys) {
                // Each item becomes name + serial + ":" + count + " ". The paper is expected as
                // "A4纸:45 ", which holds only if the depot held 40 before this test stored 10 and
                // used 5.
                inventory += a.asseName + a.serialNumber + ":" + a.currentNumber + " ";
            }
        }
        // The scrapped serial must be gone from the inventory altogether, while the returned
        // projector counts one.
        assertTrue(inventory, inventory.contains("A4纸:45 ") && inventory.contains("投影仪SN-2002:1 ") && !inventory.contains("SN-2001"));
        // No record still lent may carry the returned serial.
        for (ApplyRequest a : ((ApplyRequest) lent.get().getData()).applys) {
            assertTrue(a.serialNumber, !"SN-2002".equals(a.serialNumber));
        }
    }

    /** Job 2: two laptops (one category) stored in one request both go out. */
    @Test
    public void twoItemsOfOneCategoryAreStored() {
        assetsJob("入库");
        runner.click(R.id.assets_type_layout);
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "固定资产"));
        // Each serial gets its own item sub-form, and both share the laptop category.
        for (String serial : new String[] {"SN-3001", "SN-3002"}) {
            runner.click(R.id.add_item_layout);
            runner.run(10000, () -> runner.front().findViewById(R.id.goods_name) != null);
            runner.type(R.id.goods_name, "笔记本电脑");
            runner.click(R.id.goods_type_item);
            runner.run(20000, () -> runner.viewTree().contains("电子设备-笔记本电脑"));
            tap("电子设备-笔记本电脑");
            runner.type(R.id.goods_serial, serial);
            runner.click(R.id.title_right_btn);
            runner.run(10000, () -> runner.front().findViewById(R.id.goods_name) == null);
        }
        sendAssetsJob();
        // Takes the first message in the server's listing as the store request.
        String sent = messages("200001").get(0).getMsgJson();
        assertTrue(sent, sent.contains("SN-3001") && sent.contains("SN-3002"));
    }

    /**
     * Job 3: the day's attendance report of the class; a teacher appeals a late record, and the staff appeal
     * details list it with the reason.
     */
    @Test
    public void attendanceReportAndAppeal() {
        // Opened directly for a fixed date and group, so the report does not depend on today's
        // date.
        open(KindergartenAttendanceDetailFragment.newIntent(app, "2024-09-02", "200001"));
        runner.run(20000, () -> runner.viewTree().contains("孙小华"));
        assertTrue(runner.viewTree(), runner.viewTree().contains("\"应到\"\n") && runner.viewTree().contains("\"缺勤\"\n"));

        // The appeal screen receives the late record as a JSON string; the reason typed below is
        // what the staff details must show.
        open(AttendanceAppealFragment.newIntent(app, "{\"msgType\":\"123703\",\"groupNumber\":\"200001\","
                + "\"date\":\"2024-09-02\",\"userId\":\"10001\",\"name\":\"王老师\",\"status\":\"迟到\"}"));
        runner.type(R.id.appeal_reason, "早上七点五十到校，打卡机故障");
        runner.click(R.id.title_right_btn);
        runner.run(20000, () -> runner.front().isFinishing());
        assertTrue(runner.front().isFinishing());

        // Opens the staff appeal details for the same date and group; the list they fetch must
        // hold the reason just sent.
        open(TeacherAppealFragment.newIntent(app, "考勤", "1001", "三年级二班", "200001", true, "2",
                "{\"startDate\":\"2024-09-02\",\"msgStatus\":\"1\",\"msgType\":\"2\",\"msgId\":\"4001\"}"));
        runner.run(20000, () -> runner.viewTree().contains("早上七点五十到校，打卡机故障"));
        assertTrue(runner.viewTree(), runner.viewTree().contains("早上七点五十到校，打卡机故障"));
    }

    /** Job 4: the class's course table, then the teacher's own, which keeps only the lessons the teacher gives. */
    @Test
    public void classAndOwnCourseTables() {
        open(ClassCourseTableFragment.newIntent(app, "1001", "200001", "三年级二班"));
        runner.run(20000, () -> runner.viewTree().contains("第2节"));
        // Each cell's text is the subject, a line break, then the teacher.
        assertTrue(runner.viewTree(), runner.viewTree().contains("\"数学\n张校长\"") && runner.viewTree().contains("\"美术\n李老师\""));

        // The teacher's own table, opened through NormalActivity with the fragment class it hosts.
        open(NormalActivity.createIntent(app, PersonCourseContainerFragment.class));
        runner.run(20000, () -> runner.viewTree().contains("第2节"));
        String own = runner.viewTree();
        // Only the logged-in teacher's lessons may remain, so the other two teachers' names must
        // be absent.
        assertTrue(own, own.contains("\"语文\n王老师\"") && !own.contains("张校长") && !own.contains("李老师"));
    }

    /** Job 4: the teacher's books still out at the school, then the reading record of one of them. */
    @Test
    public void booksAndReadingRecord() {
        open(BookListContainerFragment.createIntent(app, "1150"));
        runner.run(20000, () -> runner.viewTree().contains("西游记"));
        String out = runner.viewTree();
        // The list must show a book on loan together with its date, and must leave out a book that
        // is not on loan.
        assertTrue(out, out.contains("王老师 借阅中") && out.contains("2024-09-02") && !out.contains("草房子"));
        tapRow("西游记");
        runner.run(20000, () -> runner.viewTree().contains("李明家长"));
        assertTrue(runner.viewTree(), runner.viewTree().contains("阅读记录") && runner.viewTree().contains("2024-06-15"));
    }

    /**
     * Job 6: a place is reserved from the app panel (type, date, two periods, a free place); the periods of that
     * day then have one place fewer free.
     */
    @Test
    public void placeIsReserved() {
        openApp("场地预约");
        runner.click(R.id.place_type_item);
        runner.run(20000, () -> runner.viewTree().contains("功能室"));
        tap("功能室");
        runner.click(R.id.use_date_item);
        // The use date is two days ahead; the same offset is formatted below for the period query.
        pickDate(R.id.date_picker, 2);
        runner.click(R.id.time_item);
        runner.run(20000, () -> runner.viewTree().contains("08:00 - 09:00"));
        tap("08:00 - 09:00");
        tap("14:00 - 15:00");
        // The summary joins the two periods picked and shows two free places before booking.
        runner.run(20000, () -> runner.viewTree().contains("08:00-09:00 14:00-15:00 空闲2个"));
        Activity times = runner.front();
        runner.click(R.id.title_right_img_btn);
        // Waits until the period screen has left the front.
        runner.run(10000, () -> runner.front() != times);
        runner.click(R.id.place_item);
        runner.run(10000, () -> runner.viewTree().contains("音乐教室"));
        tap("音乐教室");
        runner.type(R.id.text, "周三下午合唱排练");
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.front().isFinishing() || !runner.viewTree().contains("预约场地"));

        Message reserve = null;
        for (Message m : messages("200001")) {
            reserve = "周三下午合唱排练".equals(m.getContent()) && reserve == null ? m : reserve;
        }
        // The reservation's extension JSON must name the place picked and the start of the later
        // period.
        assertTrue(reserve.getExtension(), reserve.getExtension().contains("\"placeId\":\"r2\"") && reserve.getExtension().contains("\"startTime\":\"14:00\""));
        // Formatted with the default locale and time zone, as the picker's date two days ahead.
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 2 * 86400000L));
        java.util.Map<String, String> query = new java.util.HashMap<>();
        query.put("groupId", "200001");
        query.put("type", "21");
        query.put("date", date);
        AtomicReference<Response> periods = new AtomicReference<>();
        new PlaceReserveManager(app).queryPeriods(query, periods::set);
        runner.run(20000, () -> periods.get() != null);
        List<PlaceReserveData.Period> day = ((PlaceReserveData) periods.get().getData()).datas;
        // Counted by list position: the first and third periods show one free place and the second
        // shows two.
        assertEquals(1, day.get(0).count);
        assertEquals(2, day.get(1).count);
        assertEquals(1, day.get(2).count);
    }

    /**
     * Job 4: in a class of the school (四年级一班), a course change: the teacher's Monday Chinese is exchanged with the
     * headmaster's Tuesday maths, and the change goes out for the headmaster's approval.
     */
    @Test
    public void courseIsExchanged() {
        ListView groups = (ListView) runner.front().findViewById(R.id.left_menu).findViewById(R.id.list);
        // Matches on the record's name rather than on a row view, so the row need not be on
        // screen. The loop does not stop at a match, so every matching row is clicked, each with a
        // null view.
        for (int i = 0; i < groups.getCount(); i++) {
            if ("四年级一班".equals(((ContentHelper.ContentRecord) groups.getItemAtPosition(i)).getName())) {
                groups.performItemClick(null, i, 0);
            }
        }
        // Gives the group switch time to take effect before the panel is opened.
        runner.run(3000, null);
        openApp("调课");
        runner.run(20000, () -> runner.viewTree().contains("\"语文\n王老师\""));
        tap("语文\n王老师");
        // The test takes the first lesson's text vanishing as the sign that it was picked; the
        // lesson tapped next is its partner.
        runner.run(20000, () -> !runner.viewTree().contains("\"语文\n王老师\""));
        tap("数学\n张校长");
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.ok)));
        // swapped is polled until the table shows the exchange, then asserted so that a failure
        // prints the tree.
        runner.run(20000, this::swapped);
        assertTrue(runner.viewTree(), swapped());
        runner.click(R.id.approval_person_view);
        runner.run(20000, () -> runner.viewTree().contains("张校长"));
        tapRow("张校长");
        runner.click(R.id.title_right_img_btn);
        runner.run(10000, () -> runner.viewTree().contains("#approval_person_view"));
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.front().isFinishing() || !runner.viewTree().contains("#approval_person_view"));

        Message change = null;
        for (Message m : messages("200004")) {
            change = "1234".equals(m.getType()) && change == null ? m : change;
        }
        // The first message of type 1234 in group 200004 must go to user 10003 first.
        assertEquals("10003", String.valueOf(change.getToUsers().get(0).getUserId()));
    }

    /** The course table shows Monday's first lesson as the headmaster's maths, Tuesday's as the teacher's Chinese. */
    private boolean swapped() {
        ViewGroup table = (ViewGroup) runner.front().findViewById(R.id.time_table);
        // Takes the table's second child as a row and reads its second and third cells; with too
        // few children it gives false, so polling goes on.
        ViewGroup first = table.getChildCount() > 1 ? (ViewGroup) table.getChildAt(1) : null;
        return first != null && "数学\n张校长".contentEquals(((TextView) first.getChildAt(1)).getText())
                && "语文\n王老师".contentEquals(((TextView) first.getChildAt(2)).getText());
    }

    /** Job 4: the faces registered for the user, from the settings of the left menu; a user without one goes to the camera. */
    @Test
    public void facesFromSettings() {
        // Granted before the camera screen opens, so the app's permission check succeeds without a
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        runner.click(R.id.title_left_img_btn);
        runner.run(500, null);
        runner.click(R.id.settings);
        runner.run(10000, () -> runner.viewTree().contains("#face_register_layout"));
        runner.click(R.id.face_register_layout);
        runner.run(20000, () -> runner.viewTree().contains("#capture_layout"));
        // The registered-faces page must show the user's name and school.
        assertTrue(runner.viewTree(), runner.viewTree().contains("王老师") && runner.viewTree().contains("实验小学"));
        runner.click(R.id.capture_layout);
        runner.run(10000, () -> runner.viewTree().contains("#detectFaceCameraPreviewView"));
        assertTrue(runner.viewTree(), runner.viewTree().contains("#detectFaceCameraPreviewView"));
    }

    /** Job 6: a work order is published from the 维修 app: project (236), visit date, time slot (240) and a photo. */
    @Test
    public void workOrderIsPublished() throws Exception {
        openApp("维修");
        runner.click(R.id.project_item);
        runner.run(20000, () -> runner.viewTree().contains("空调"));
        tap("空调");
        runner.run(5000, () -> runner.viewTree().contains("#project_item"));
        runner.click(R.id.date_item);
        pickDate(R.id.date_picker, -1); // yesterday is refused
        // The picker is still on screen after the refused date, so it is closed with its cancel
        // button.
        runner.front().findViewById(R.id.date_picker).findViewById(R.id.cancel).performClick();
        // Writes a real 32×32 PNG into the cache directory, so the path handed back by the gallery
        // points to a readable image.
        File photo = new File(app.getCacheDir(), "broken.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        runner.type(R.id.text, "三楼办公室空调不制冷");
        runner.click(R.id.title_right_img_btn); // the refused day is not kept
        assertEquals("请选择上门日期", ShadowToast.getTextOfLatestToast());
        runner.click(R.id.date_item);
        pickDate(R.id.date_picker, 2);
        runner.run(1000, null); // the send button takes one tap a second
        runner.click(R.id.title_right_img_btn); // with no photo the form stays
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        runner.click(R.id.pick_image);
        // the gallery hands back a photo
        Intent pick = shadowOf(runner.front()).getNextStartedActivityForResult().intent;
        shadowOf(app).getNextStartedActivity();
        // Delivers the result to the front activity as a gallery would: RESULT_OK, with the
        // photo's path in selected_paths.
        shadowOf(runner.front()).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selected_paths", new String[]{photo.getPath()}));
        runner.run(1000, null);
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.front() instanceof Main);

        Message sent = null;
        for (Message m : messages("200001")) {
            // Keeps the last match. String.valueOf turns a null JSON into "null", so messages
            // without one are skipped rather than failing.
            sent = "130201".equals(m.getType()) && String.valueOf(m.getMsgJson()).contains("\"orderType\":\"e2\"") ? m : sent;
        }
        // The sent order must carry the time slot's dayCode and at least one media.
        assertTrue(sent.getMsgJson(), sent.getMsgJson().contains("\"dayCode\":\"1\"") && !sent.getMedias().isEmpty());
    }

    /** Job 5: a live lesson is published from the 直播 app: its name, place (65538), start and viewers. */
    @Test
    public void liveLessonIsPublished() {
        openApp("直播");
        runner.type(R.id.live_name_item, "二年级口语公开课");
        runner.click(R.id.live_place_item);
        runner.run(20000, () -> runner.viewTree().contains("多功能厅"));
        tap("多功能厅");
        runner.run(5000, () -> runner.viewTree().contains("#live_name_item"));
        runner.click(R.id.start_time_item);
        pickDate(R.id.date_picker, 2);
        runner.click(R.id.person_item);
        runner.run(20000, () -> runner.viewTree().contains("李明家长"));
        tapRow("李明家长");
        runner.click(R.id.title_right_img_btn);
        runner.run(10000, () -> runner.viewTree().contains("#live_name_item"));
        runner.type(R.id.text, "欢迎家长观看");
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.front() instanceof Main);
        // The message may reach the server's list after the home appears, so the test retries up
        // to ten times, 2 s apart, about 20 s in all.
        for (int i = 0; i < 10 && liveLesson("二年级口语公开课") == null; i++) {
            runner.run(2000, null);
        }

        Message sent = liveLesson("二年级口语公开课");
        assertTrue(sent.getMsgJson(), sent.getMsgJson().contains("\"placeId\":501"));
        // Long.valueOf makes this an equals between Long values.
        assertEquals(Long.valueOf(10002), sent.getToUsers().get(0).getId());
    }

    /** The live lesson of that name the stand-in holds in 三年级二班, or null. */
    private Message liveLesson(String name) {
        Message sent = null;
        for (Message m : messages("200001")) {
            // Keeps the last message of type 1304 whose JSON names the lesson. String.valueOf
            // guards against a null JSON.
            sent = "1304".equals(m.getType()) && String.valueOf(m.getMsgJson()).contains("\"name\":\"" + name + "\"") ? m : sent;
        }
        return sent;
    }

    /** Job 5: a live lesson is watched with its room's comments (the room signature is served), and its console opens. */
    @Test
    public void liveLessonIsWatchedAndHosted() {
        // Both permissions are granted so the watching and console screens can open without
        // prompts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        open(LiveViewFragment.newIntent(app, "4291", "数学公开课", "两位数乘法", "200001"));
        runner.run(20000, () -> runner.viewTree().contains("评论（1）"));
        assertTrue(runner.viewTree(), runner.viewTree().contains("评论（1）"));

        open(LiveConsoleFragment.newIntent(app, "数学公开课", "200001", "4291", "1304"));
        // The console gets a fixed 2 s, with no condition, before its tree is checked.
        runner.run(2000, null);
        assertTrue(runner.viewTree(), runner.viewTree().contains("#drawer_layout") && runner.viewTree().contains("数学公开课"));
    }

    /** Job 6: a known word moves to the familiar ones and the next word comes; an own work order is deleted. */
    @Test
    public void wordReviewAndWorkOrderDelete() {
        open(WordReviewFragment.newIntent(app, "10001", "1001", 0, null, null));
        runner.run(20000, () -> runner.viewTree().contains("\"apple\""));
        runner.click(R.id.confirm_button);
        // The familiar-word counter must rise by one, and the next word must be shown.
        runner.run(20000, () -> runner.viewTree().contains("熟词：0 + 1"));
        assertTrue(runner.viewTree(), runner.viewTree().contains("熟词：0 + 1") && runner.viewTree().contains("\"book\""));

        open(DeleteMaintenanceOrderFragment.createIntent(app, "200001", "4301"));
        runner.click(R.id.task_done_btn);
        runner.run(20000, () -> runner.front().isFinishing());
        // Every message left in the group must have an id other than the deleted order's 4301.
        for (Message m : messages("200001")) {
            assertTrue(m.getContent(), m.getId() != 4301);
        }
    }

    /** From the home: taps the text of the card whose text holds part, which opens the message's detail. */
    private void openCard(String part) {
        // The home's cards are the rows of the ListView under refresh_list.
        ListView list = (ListView) AppRunner.find(runner.front().findViewById(R.id.refresh_list), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            // setSelection scrolls row i among the laid-out children, and the wait lets the list
            // lay them out before its visible rows are read.
            list.setSelection(i);
            runner.run(300, null);
            for (int c = 0; c < list.getChildCount(); c++) {
                // Rows without an expand_text are skipped; on a card, the match is on part of its
                // text, not all of it.
                TextView text = (TextView) list.getChildAt(c).findViewById(R.id.expand_text);
                if (text != null && String.valueOf(text.getText()).contains(part)) {
                    Activity home = runner.front();
                    text.performClick();
                    runner.run(10000, () -> runner.front() != home);
                    return;
                }
            }
        }
        throw new AssertionError("no card " + part);
    }

    /** From the home: the publish button, then the app of this name in the publish screen's app panel. */
    private void openApp(String name) {
        runner.click(R.id.publish_new);
        runner.run(10000, () -> runner.front() instanceof PublishMessage);
        runner.click(R.id.apps);
        runner.run(1000, null);
        // The app panel's pager, cast to ViewPager so the test can page through it.
        ViewPager pager = (ViewPager) AppRunner.find(runner.front().getWindow().getDecorView(), AppsEntryViewPager.class);
        Activity publish = runner.front();
        // Paging stops once the front activity has changed away from the publish screen.
        for (int page = 0; page < pager.getAdapter().getCount() && runner.front() == publish; page++) {
            pager.setCurrentItem(page);
            runner.run(300, null);
            // Only the pages the pager has created are its children, hence setCurrentItem and a
            // wait before they are read.
            for (int g = 0; g < pager.getChildCount(); g++) {
                GridView grid = (GridView) pager.getChildAt(g);
                for (int i = 0; i < grid.getChildCount(); i++) {
                    if (hasText(grid.getChildAt(i), name)) {
                        // The position is the first visible position plus the child index: with
                        // cell 0 at position 8, child 2 is position 10.
                        grid.performItemClick(grid.getChildAt(i), grid.getFirstVisiblePosition() + i, 0);
                        runner.run(10000, () -> runner.front() != publish);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no app " + name);
    }

    /**
     * True when the view is a TextView whose text equals text exactly, or a group holding such a
     * view at any depth; whether the view is shown is not checked.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(String.valueOf(((TextView) view).getText()));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The messages of a group as the stand-in lists them, newest first. */
    private List<Message> messages(String groupNumber) {
        GetMessageListOptions options = new GetMessageListOptions();
        options.setGroupNumber(groupNumber);
        AtomicReference<Response> list = new AtomicReference<>();
        // Lists as user 10001 whichever account is logged in; the response reaches the callback,
        // and the wait polls the reference.
        MessageService.getInstance(app).getMessageList(options, 1, null, "10001", 1, null, list::set);
        runner.run(20000, () -> list.get() != null);
        return ((MessageListResp) list.get().getData()).getMessages();
    }

    /** Sets the date picker with this id to days from now and confirms it. */
    private void pickDate(int pickerId, int days) {
        // Lets the picker appear before it is looked up.
        runner.run(500, null);
        DatePickerBase picker = (DatePickerBase) runner.front().findViewById(pickerId);
        // days * 86400000L is computed in long, so 2 gives 172800000 ms ahead and -1 gives one day
        // back.
        picker.setDate(new Date(System.currentTimeMillis() + days * 86400000L));
        picker.findViewById(R.id.ok).performClick();
    }

    /** Taps the row or button showing this text on the front screen, and lets the app answer. */
    private void tap(String text) {
        // On failure, the message carries the text followed by the whole view tree.
        assertTrue(text + "\n" + runner.viewTree(), clickText(runner.front().getWindow().getDecorView(), text));
        runner.run(3000, null);
    }

    private void open(Intent intent) {
        Activity before = runner.front();
        // The intent is started from the application context, which Android requires to carry
        // FLAG_ACTIVITY_NEW_TASK; the wait ends once another activity is in front.
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        runner.run(10000, () -> runner.front() != before);
    }

    /** Taps the list row showing this text on the front screen. */
    private void tapRow(String text) {
        // Takes the first ListView found on the screen and checks only its visible rows, so a row
        // scrolled out of view is not found.
        ListView list = (ListView) AppRunner.find(runner.front().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                // The position is the first visible position plus the child index, as in openApp.
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                runner.run(1000, null);
                return;
            }
        }
        throw new AssertionError("no row " + text + "\n" + runner.viewTree());
    }

    /** Opens this job of the 资产管理 app from the home. */
    private void assetsJob(String job) {
        openApp("资产管理");
        runner.run(20000, () -> runner.viewTree().contains(job));
        tap(job);
    }

    /** Sends the front assets request and waits for the home. */
    private void sendAssetsJob() {
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.front() instanceof Main);
        // Asserted after the wait, so a send that never reaches the home prints the tree.
        assertTrue(runner.viewTree(), runner.front() instanceof Main);
    }

    /** Clicks the view under root whose text is text. */
    private static boolean clickText(View root, String text) {
        // Matches a TextView by its exact text, then climbs to the first clickable ancestor, or to
        // the top when none is clickable, and clicks it.
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            View v = root;
            while (!v.isClickable() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            // performClick returns whether a click listener ran, so a match that handles no click
            // lets the search go on to later matches.
            return v.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
