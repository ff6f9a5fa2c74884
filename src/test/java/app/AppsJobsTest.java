package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import cn.soldalix.groups.AppRunner;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.AppsEntryViewPager;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;

/** The small apps' jobs, each from the start: login, the home, its control, input, result. */
@RunWith(RobolectricTestRunner.class)
public class AppsJobsTest {

    @Rule
    public final TestRule atRest = AppRunner.atRest();

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    /** A clock-in task is published from the group's app with its title and content, and heads the home's list. */
    @Test
    public void aClockTaskIsPublishedFromTheGroupsApp() {
        AppRunner runner = openApp(home(), "打卡");
        runner.run(20000, () -> runner.front().findViewById(R.id.clock_title) != null);
        runner.type(R.id.clock_title, "到校打卡");
        runner.type(R.id.text, "每天早上七点半前到校后打卡。");
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.front() instanceof Main && runner.viewTree().contains("每天早上七点半前到校后打卡。"));
        assertTrue(runner.viewTree(), runner.viewTree().contains("到校打卡"));
    }

    /**
     * A fee is published from the group's app: its title, amount, a deadline a week ahead and the member it is
     * for; it heads the home's list with its title and amount.
     */
    @Test
    public void aFeeIsPublishedFromTheGroupsApp() {
        AppRunner runner = openApp(home(), "缴费");
        runner.type(R.id.publish_payment_title, "春季校服费");
        runner.type(R.id.publish_payment_money, "120");
        runner.click(R.id.end_time_item);
        DateHourPicker picker = (DateHourPicker) runner.front().findViewById(R.id.picker);
        picker.setDate(new Date(System.currentTimeMillis() + 7 * 86400000L));
        picker.findViewById(R.id.ok).performClick();
        runner.click(R.id.publish_payment_target);
        runner.run(20000, () -> runner.front() instanceof GroupMembers && runner.viewTree().contains("李明家长"));
        runner.tapRow((ListView) runner.front().findViewById(R.id.list), "李明家长");
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.front() instanceof PublishMessage);
        runner.type(R.id.text, "请在截止前缴清。");
        // a lone decimal point is no amount: the form says so and stays
        runner.type(R.id.publish_payment_money, ".");
        runner.click(R.id.title_right_img_btn);
        assertEquals("金额不能为空或为零", String.valueOf(ShadowToast.getTextOfLatestToast()));
        runner.run(1100, null); // the send button takes one tap a second
        runner.type(R.id.publish_payment_money, "120");
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.front() instanceof Main && "1265".equals(top(runner).getType()) && top(runner).getMsgId() != null);
        assertEquals("春季校服费", top(runner).getTitle());
        assertEquals("120.0", top(runner).getMsgJson());
    }

    /**
     * A to-do is given from the office group's app: its text, the member who carries it out and its end date;
     * it heads the group's list with its text.
     */
    @Test
    public void aTodoIsGivenFromTheGroupsApp() {
        AppRunner runner = home();
        runner.tapRow((ListView) runner.front().findViewById(R.id.left_menu).findViewById(R.id.list), "语文教研组");
        runner.run(20000, () -> runner.viewTree().contains("#title_text_1 \"语文教研组\""));
        openApp(runner, "待办");
        runner.type(R.id.text, "周五前交期中试卷分析。");
        runner.click(R.id.duty_item);
        runner.run(20000, () -> runner.front() instanceof GroupMembers && runner.viewTree().contains("张校长"));
        runner.tapRow((ListView) runner.front().findViewById(R.id.list), "张校长");
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.front() instanceof PublishMessage);
        runner.click(R.id.end_date_item);
        DatePicker picker = (DatePicker) runner.front().findViewById(R.id.date_picker);
        picker.setDate(new Date(System.currentTimeMillis() + 3 * 86400000L));
        picker.findViewById(R.id.ok).performClick();
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.front() instanceof Main && "128901".equals(top(runner).getType()) && top(runner).getMsgId() != null);
        assertEquals("周五前交期中试卷分析。", top(runner).getContent());
    }

    /**
     * A teacher's leave is asked for from the class's app: its kind from the server's list, from tomorrow to the
     * day after and its reason; it heads the home's list with its reason.
     */
    @Test
    public void aTeachersLeaveIsAskedForFromTheGroupsApp() {
        AppRunner runner = openApp(home(), "教师请假");
        runner.click(R.id.approval_type_view);
        runner.run(20000, () -> runner.viewTree().contains("病假"));
        clickText(runner, "病假");
        runner.run(20000, () -> runner.front() instanceof PublishMessage);
        DateHourPicker picker = (DateHourPicker) runner.front().findViewById(R.id.date_picker);
        runner.click(R.id.start_time_item);
        picker.setDate(new Date(System.currentTimeMillis() + 86400000L));
        picker.findViewById(R.id.ok).performClick();
        runner.click(R.id.end_time_item);
        picker.setDate(new Date(System.currentTimeMillis() + 2 * 86400000L));
        picker.findViewById(R.id.ok).performClick();
        runner.type(R.id.text, "发烧，需去医院。");
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.front() instanceof Main && "1235".equals(top(runner).getType()) && top(runner).getMsgId() != null);
        assertEquals("发烧，需去医院。", top(runner).getContent());
        assertEquals("病假", top(runner).getCategoryName());
        // the start and end as sent carry their day (the message's row keeps the server's JSON)
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new Date(System.currentTimeMillis() + 86400000L));
        try (android.database.Cursor row = runner.front().getContentResolver().query(MessageService.getMessageUri(top(runner).getGroupNumber()),
                new String[]{"json"}, "msgId=?", new String[]{top(runner).getMsgId()}, null)) {
            assertTrue(row.moveToFirst());
            assertTrue(row.getString(0), row.getString(0).contains("\"setTime\":\"" + day + " "));
        }
    }

    /** A homework is given from the group's app with its text, and heads the home's list. */
    @Test
    public void aHomeworkIsGivenFromTheGroupsApp() {
        AppRunner runner = openApp(home(), "作业");
        runner.type(R.id.text, "完成练习册第12页。");
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.front() instanceof Main && "1002".equals(top(runner).getType()) && top(runner).getMsgId() != null);
        assertEquals("完成练习册第12页。", top(runner).getContent());
    }

    /** A recitation is given from the group's app with its name, author and text, and heads the home's list. */
    @Test
    public void aRecitationIsGivenFromTheGroupsApp() {
        AppRunner runner = openApp(home(), "背诵");
        View page = runner.front().getWindow().getDecorView();
        ((TextView) page.findViewById(R.id.model_esssay_name).findViewById(R.id.value)).setText("静夜思");
        ((TextView) page.findViewById(R.id.model_esssay_author).findViewById(R.id.value)).setText("李白");
        runner.type(R.id.text, "背诵全诗，明天课上检查。");
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.front() instanceof Main && "1186".equals(top(runner).getType()) && top(runner).getMsgId() != null);
        assertEquals("背诵全诗，明天课上检查。", top(runner).getContent());
        assertTrue(runner.viewTree(), runner.viewTree().contains("李白"));
    }

    /**
     * A visitor is booked from the group's app: the visitor's name, tomorrow as the time and a reason of the
     * server's list; the visit heads the home's list.
     */
    @Test
    public void aVisitorIsBookedFromTheGroupsApp() {
        AppRunner runner = openApp(home(), "访客");
        runner.type(R.id.visitors_item, "赵建国");
        runner.click(R.id.appointment_time_item);
        DatePicker picker = (DatePicker) runner.front().findViewById(R.id.date_picker);
        picker.setDate(new Date(System.currentTimeMillis() + 86400000L));
        picker.findViewById(R.id.ok).performClick();
        runner.clickUntilDialog(R.id.intention_item);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "接送孩子");
        runner.click(R.id.title_right_img_btn);
        // the visit's fields as the server listed them, read from the home's list (the card shows no text of a visit)
        runner.run(20000, () -> runner.front() instanceof Main && "1142".equals(top(runner).getType()) && top(runner).getMsgId() != null);
        MessageModel visit = top(runner);
        assertEquals("赵建国", visit.getMsgJson());
        assertEquals("接送孩子", visit.getCategoryName());
    }

    /**
     * A recitation of the class is graded from its card's action (the class grades recitations by stars): first
     * as listed, then 李明 gets three stars, the others keep the full score; the grades reach the server and the
     * page closes.
     */
    @Test
    public void aRecitationIsGradedFromItsCard() throws Exception {
        AppRunner runner = home();
        // published as listed, no member tapped: all keep the full score
        Object first = openGrades(runner);
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.front() != first && kept().contains("\"grades\""));
        assertTrue(kept(), kept().contains("\"grades\":{\"10002\":\"100\",\"10003\":\"100\",\"10004\":\"100\"}"));
        Object page = openGrades(runner);
        runner.tapRow((ListView) runner.front().findViewById(R.id.list), "李明\n");
        android.app.Dialog stars = ShadowDialog.getLatestDialog();
        ((android.widget.RatingBar) stars.findViewById(R.id.rating_bar)).setRating(3);
        stars.findViewById(R.id.ok).performClick();
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.front() != page && kept().contains("\"10004\":\"60\""));
        assertTrue(kept(), kept().contains("\"grades\":{\"10002\":\"100\",\"10003\":\"100\",\"10004\":\"60\"}"));
    }

    /** Taps the action of 背诵《静夜思》's card and waits for its grades page to list the members with their score. */
    private static Object openGrades(AppRunner runner) {
        ListView cards = AppRunner.find(AppRunner.find(runner.front().getWindow().getDecorView(), MGSwipeRefreshListView.class), ListView.class);
        View card = null;
        for (int i = 0; i < cards.getCount() && card == null; i++) {
            cards.setSelection(i);
            runner.run(50, null);
            View row = cards.getChildAt(i - cards.getFirstVisiblePosition());
            card = row != null && findText(row, "背诵《静夜思》") != null ? row : null;
        }
        card.findViewById(R.id.action_item).performClick();
        // the members listed with the class's default score, once the score type came
        runner.run(20000, () -> runner.viewTree().contains("发布成绩") && runner.viewTree().contains("#value \"100\""));
        return runner.front();
    }

    /** The recitation 23021 as the server keeps it. */
    private static String kept() {
        try {
            java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(
                    System.getProperty(server.PlatformServer.BASE_URL_PROPERTY) + "/v1/message/23021").openConnection();
            get.setRequestProperty("tokenId", cn.soldalix.groups.logic.UserInfo.get().getToken());
            return new String(get.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The first card of the home's list. */
    static MessageModel top(AppRunner runner) {
        MGSwipeRefreshListView cards = AppRunner.find(runner.front().getWindow().getDecorView(), MGSwipeRefreshListView.class);
        ListView list = cards == null ? null : AppRunner.find(cards, ListView.class);
        return list == null || list.getCount() == 0 ? new MessageModel() : (MessageModel) list.getItemAtPosition(0);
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
                    if (findText(grid.getChildAt(j), name) != null) {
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

    static void clickText(AppRunner runner, String text) {
        clickText(runner.front().getWindow().getDecorView(), text);
        runner.run(1000, null);
    }

    /** Taps the view showing the text: the clickable view holding it, or its row in a list or grid. */
    static void clickText(View root, String text) {
        View view = findText(root, text);
        assertTrue(text + " not on screen", view != null);
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    static View findText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
