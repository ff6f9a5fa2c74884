package cn.soldalix.groups.ui.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.soldalix.groups.AppRunner;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.AppsEntryViewPager;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.utils.JsonUtils;

/**
 * Publishing each kind from the home: Login, the home's publish button, the publish screen's app panel, the app
 * of the kind (PublishMessage hosts the kind's screen); an empty submit is refused with the screen's own check, a
 * filled one is sent, stored by the stand-in with the kind's type, heads the home's list and opens its detail; where
 * the card's menu offers 编辑, it opens the kind's screen again with the message, and an edit changes it.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PublishKindsTest {

    @Rule
    public final TestRule atRest = AppRunner.atRest();

    /** Fills the kind's own fields beyond the text, on its form. */
    interface Fill {
        void fill(PublishKindsTest test, Activity form);
    }

    private static final Fill TEXT_ONLY = (test, form) -> { };

    /** The types of the CRM apps: the CRM group 销售一部 offers them, and their forms open there. */
    private static final List<String> CRM = Arrays.asList("1039", "108501", "106501", "1236", "1238", "1287", "1211");

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> kinds() {
        List<Object[]> all = Arrays.asList(new Object[][]{
                {"分享", null, "请输入内容", TEXT_ONLY},
                {"任务", "104", "任务内容不能为空", TEXT_ONLY},
                {"留言", "1159", "留言内容不能为空", TEXT_ONLY},
                {"接龙", "1257", "请输入内容", TEXT_ONLY},
                {"作业", "1002", "请输入作业内容", TEXT_ONLY},
                {"范文", "1181", "请输入名称", (Fill) (test, form) -> test.runner.type(R.id.model_esssay_name, "春天的校园")},
                {"关键事件", "1190", "请选择事件相关人", (Fill) (test, form) -> test.pick(form, R.id.person_item, "李明"),
                        "@李明"},
                {"公告栏", "1184", "请选择栏目", (Fill) (test, form) -> test.pick(form, R.id.column_item, "校园新闻")},
                {"活动", "1157", "请输入活动", (Fill) (test, form) -> {
                    test.runner.type(R.id.event_title, "春季运动会");
                    test.runner.click(R.id.start_time_item);
                    form.findViewById(R.id.date_picker).findViewById(R.id.ok).performClick();
                    test.photo(form, R.id.pick_image);
                }},
                {"报销", "1111", "请选择类型", (Fill) (test, form) -> {
                    test.pick(form, R.id.category_type_view, "交通费");
                    test.runner.click(R.id.start_time_item);
                    form.findViewById(R.id.date_picker).findViewById(R.id.ok).performClick();
                    test.runner.type(R.id.amount, "35.5");
                }},
                {"问题反馈", "1306", "请选择产品", (Fill) (test, form) -> test.pick(form, R.id.app_item, "任务")},
                {"课程", "1012", "视频说明不能为空", TEXT_ONLY, null, "微课"},
                {"班级风采", "1160", "请上传风采图片", (Fill) (test, form) -> {
                    test.photo(form, R.id.icon);
                    test.runner.type(R.id.style_title, "我的班级");
                    test.check(form, R.id.style_role_item, "班主任");
                    test.check(form, R.id.publish_place, "一楼大厅班牌");
                }, null, null, "1161"},
                {"录播课堂", "1077", "请输入课堂名称", (Fill) (test, form) -> {
                    test.runner.type(R.id.name, "两位数乘法");
                    test.runner.click(R.id.course);
                    test.runner.run(10000, () -> test.runner.front() != form);
                    // the course list's add button: the school's subjects
                    test.runner.click(R.id.title_right_img_btn);
                    test.runner.run(10000, () -> test.runner.viewTree().contains("数学"));
                    test.choose("数学");
                    test.runner.run(10000, () -> test.runner.front() == form);
                }},
                {"签到", "1033", "请选择签到类型", (Fill) (test, form) -> {
                    test.pick(form, R.id.sign_type_item, "到校签到");
                    test.place(form, R.id.sign_address_item, "体育馆", "实验小学体育馆");
                }},
                {"表扬", "1048", "请选择表扬对象", (Fill) (test, form) -> {
                    test.pick(form, R.id.item_commend_type, "学习之星");
                    test.check(form, R.id.item_commend_person, "李明");
                }, ""},
                {"问卷", "1032", "请输入标题", (Fill) (test, form) -> {
                    test.runner.type(R.id.questionnaire_title, "春游去哪儿");
                    test.runner.click(R.id.end_time_item);
                    DateHourPicker picker = (DateHourPicker) form.findViewById(R.id.date_picker);
                    picker.setDate(new Date(System.currentTimeMillis() + 86400000L));
                    picker.findViewById(R.id.ok).performClick();
                    // the list's footer: a new essay question, its title typed in its editor
                    ListView list = AppRunner.find(form.getWindow().getDecorView(), ListView.class);
                    View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
                    ((View) AppRunner.findText(footer, "新建问答题").getParent()).performClick();
                    test.runner.run(10000, () -> test.runner.front() != form);
                    test.runner.type(R.id.medias_view, "你最想去哪里？");
                    test.runner.click(R.id.title_right_img_btn);
                    test.runner.run(10000, () -> test.runner.front() == form);
                }, "春游去哪儿"},
                {"图文", "1016", "请添加图片或文字", (Fill) (test, form) -> test.photo(form, R.id.pick_image),
                        null, null, null, ""},
                {"秀一秀", "1124", "请选择展示学生", (Fill) (test, form) -> {
                    test.pick(form, R.id.category_type_view, "才艺展示");
                    test.pick(form, R.id.student_item, "李明");
                }},
                {"通知", "1006", "请输入通知标题", (Fill) (test, form) -> test.runner.type(R.id.notice_title, "家长会"),
                        null, null, null, "通知：家长会改到周六上午九点"},
                {"公告", "1051", "请输入通知标题", (Fill) (test, form) -> test.runner.type(R.id.title, "秋季运动会"),
                        null, null, null, "公告：运动会推迟一周"},
                {"公告 多功能厅 实验室", "1051", "请输入通知标题", (Fill) (test, form) -> {
                    test.runner.type(R.id.title, "读书节");
                    // the range: the places of the row, every place the school lists
                    test.range(form, "预约场地", test.places());
                }, null, null, null, "公告：读书节改到下周"},
                {"公告 三年级二班 四年级一班 语文教研组 四年级语文课 五年级数学课", "1051", "请输入通知标题", (Fill) (test, form) -> {
                    test.runner.type(R.id.title, "午休纪律");
                    // every class and every group of the school, the places untouched
                    test.range(form, "教室", test.places().subList(0, 2), "群组", test.places().subList(2, 5));
                    // reopened before sending, the range shows them ticked and keeps them
                    test.rangeKept(form);
                }, null, null, null, "公告：午休时间改到十二点半"},
                {"活动报名", "1169", "请输入标题", (Fill) (test, form) -> {
                    test.runner.type(R.id.publish_enter_title, "亲子运动会");
                    test.runner.click(R.id.publish_enter_date);
                    DateHourPicker picker = (DateHourPicker) form.findViewById(R.id.date_picker);
                    picker.setDate(new Date(System.currentTimeMillis() + 3 * 86400000L));
                    picker.findViewById(R.id.ok).performClick();
                    // one item to sign up with: its title on the item's screen, kept by the items' list
                    test.runner.click(R.id.publish_enter_message);
                    test.runner.run(10000, () -> test.runner.front().findViewById(R.id.recycle_view) != null);
                    test.runner.click(R.id.title_right_img_btn);
                    test.runner.run(10000, () -> test.runner.front().findViewById(R.id.message_select_type) != null);
                    test.runner.type(R.id.title, "孩子姓名");
                    test.runner.click(R.id.title_right_img_btn);
                    test.runner.run(10000, () -> test.runner.front().findViewById(R.id.message_select_type) == null);
                    test.runner.click(R.id.title_right_btn);
                    test.runner.run(10000, () -> test.runner.front() == form);
                }, null, null, null, "活动报名：地点改在体育馆"},
                // the module kinds (their parts drive them to a send): each opens and refuses an empty submit
                {"教师请假", "1235", "请选择类型"},
                {"打卡", "1255", "请输入内容"},
                {"访客", "1142", "请输入访客姓名"},
                {"校园广播", "1228", "请选择广播范围"},
                {"缴费", "1265", "请输入名称"},
                {"审批", "1001", "请输入审批内容"},
                {"公文", "1248", "请输入标题"},
                {"直播", "1304", "请输入内容"},
                {"维修", "130201", "请输入内容"},
                {"场地预约", "121201", "请选择类型"},
                {"报名", "1055", "请输入标题"},
                {"周评", "1308", "暂无周评"},
                {"工单", "1039", "请选择工单类型"},
                {"项目", "108501", "请输入项目名称"},
                {"合同", "106501", "请选择合同类型"},
                {"换货", "1236", "请选择客户"},
                {"采购", "1238", "请选择采购日期"},
                {"开户", "1287", "请输入内容"},
                {"退货", "1211", "请输入归还日期"},
                {"待办", "128901", "请输入内容"},
        });
        // -Donly=,TYPE,TYPE, runs only those kinds
        String only = System.getProperty("only");
        List<Object[]> some = new java.util.ArrayList<>();
        for (Object[] k : all) {
            if (only == null || only.contains("," + k[1] + ",")) {
                some.add(Arrays.copyOf(k, 8));
            }
        }
        return some;
    }

    private final String app;
    private final String type;
    private final String emptyCheck;
    private final Fill fill;
    /** What the home's card shows of the message, when it is not the content. */
    private final String shown;
    /** The item to pick in the list that the kind's screen opens at once, if it does. */
    private final String opening;
    /** The type the screen sends, when not the app's. */
    private final String sent;
    /**
     * The text an edit from the card's 编辑 sends (none: the card offers no edit; "": the screen only opens again, a
     * new message's form).
     */
    private final String edited;
    final AppRunner runner = new AppRunner();

    public PublishKindsTest(String app, String type, String emptyCheck, Fill fill, String shown, String opening,
            String sent, String edited) {
        this.sent = sent;
        this.edited = edited;
        this.shown = shown;
        this.opening = opening;
        this.app = app;
        this.type = type;
        this.emptyCheck = emptyCheck;
        this.fill = fill;
    }

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void publishesFromTheHomeToTheGroup() {
        runner.logInToTheHome();
        if (CRM.contains(type)) {
            runner.tapRow((ListView) runner.front().findViewById(R.id.left_menu).findViewById(R.id.list), "销售一部");
            runner.run(20000, () -> runner.viewTree().contains("#title_text_1 \"销售一部\""));
        }
        Activity home = runner.front();
        runner.click(R.id.publish_new);
        runner.run(10000, () -> runner.front() instanceof PublishMessage);
        if (type != null) {
            openApp();
        }
        if (opening != null) {
            // the screen opens its required picker at once
            choose(opening);
        }
        Activity form = runner.front();
        assertTrue(form instanceof PublishMessage);
        assertEquals(type, form.getIntent().getStringExtra("message_type"));

        if (form.findViewById(R.id.start_time) != null && form.findViewById(R.id.end_time) != null) {
            // the time rows are set by the group's input status, asked on opening: no network error shows
            String broken = form.getString(R.string.network_broken);
            runner.run(1500, () -> ShadowToast.showedToast(broken));
            assertFalse(broken, ShadowToast.showedToast(broken));
        }
        // the empty form is refused by the screen's own check (asked again while its lists load)
        long loading = System.currentTimeMillis() + 10000;
        do {
            submit(form);
        } while (!emptyCheck.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))
                && System.currentTimeMillis() < loading);
        assertEquals(emptyCheck, String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        if (fill == null) {
            return;
        }

        String content = app + "：周五下午三点在操场集合";
        // the questionnaire's screen keeps the text hidden: its 说明 takes the words
        runner.type("1032".equals(type) ? R.id.questionnaire_content : R.id.text, content);
        fill.fill(this, form);
        submit(form);
        runner.run(20000, form::isFinishing);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), form.isFinishing());

        Message stored = stored(form.getIntent().getStringExtra("group_number"), content);
        assertNotNull(stored);
        assertEquals(sent != null ? sent : type, stored.getType());
        if (!places().isEmpty()) {
            // a notice goes to the places, classes and groups ticked, however many of the listed ones they are
            List<String> to = new java.util.ArrayList<>();
            if (stored.getToUsers() != null) {
                stored.getToUsers().forEach(r -> to.add(r.getName()));
            }
            assertEquals(stored.getMsgJson(), places(), to);
            assertTrue(stored.getMsgJson(), stored.getMsgJson().contains("显示范围：" + String.join("、", places())));
        }
        // the user pulls the home's list down: it asks the server again, and the message heads the list
        ListView cards = ((MGSwipeRefreshListView) home.findViewById(R.id.refresh_list)).getRefreshableView();
        String card = shown != null ? shown : content;
        runner.run(20000, () -> heads(cards, stored) && text(cards.getChildAt(0)).contains(card));
        assertTrue(text(home.getWindow().getDecorView()), heads(cards, stored) && text(cards.getChildAt(0)).contains(card));
        assertFalse("the card shows the stored markup", text(home.getWindow().getDecorView()).contains("href="));
        if ("1032".equals(type)) {
            // a questionnaire's card reads its text and then the day of its 截止时间 as a deadline
            String due = QuestionInfo.Questionnaire.fromJson(stored.getExtension()).getExpirationDate().substring(0, 10);
            String shownCard = text(cards.getChildAt(0));
            assertTrue(shownCard, shownCard.contains(content + " 截止：" + due) && !shownCard.contains("表扬"));
        }

        openDetail(cards);
        // a private card (shown "") shows none of the message: it opens who has read it, its receivers among them
        String detail = card.isEmpty() ? stored.getReceivers().get(0).getName() : card;
        runner.run(20000, () -> runner.front() != home && runner.viewTree().contains(detail));
        assertTrue(runner.viewTree(), runner.front() != home && runner.viewTree().contains(detail));
        assertFalse(runner.viewTree(), runner.viewTree().contains("href="));
        if (edited != null) {
            editFromTheCard(home, cards, stored, content);
        }
    }

    /**
     * The card's 编辑 opens the publish screen of the message's type again with its text; an edit sent from it changes
     * that message on the server.
     */
    private void editFromTheCard(Activity home, ListView cards, Message stored, String content) {
        runner.front().finish();
        runner.run(10000, () -> runner.front() == home);
        cards.getChildAt(0).findViewById(R.id.more).performClick();
        runner.clickInDialog(RuntimeEnvironment.getApplication().getString(R.string.edit_update));
        runner.run(10000, () -> runner.front() instanceof PublishMessage && runner.viewTree().contains(content));
        Activity editor = runner.front();
        assertEquals(PublishMessage.screenOf(type), ((FragmentActivity) editor).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_host).getClass().getName());
        assertTrue(runner.viewTree(), runner.viewTree().contains(content) && !runner.viewTree().contains("\"content\""));
        if (edited.isEmpty()) {
            return;
        }
        if (editor.findViewById(R.id.range) != null) {
            // the range screen opened from the edit shows the kept places ticked; confirmed, it keeps them
            rangeKept(editor);
        }
        runner.type(R.id.text, edited);
        submit(editor);
        runner.run(20000, editor::isFinishing);
        Message kept = stored(stored.getGroupId(), edited);
        assertNotNull(kept);
        assertEquals(stored.getId(), kept.getId());
        // what the edit leaves alone stays, such as a notice's range
        assertEquals(stored.getMsgJson(), kept.getMsgJson());
        assertEquals(JsonUtils.getGson().toJson(stored.getToUsers()), JsonUtils.getGson().toJson(kept.getToUsers()));
    }

    /** The places a row names after its app. */
    List<String> places() {
        List<String> words = Arrays.asList(app.split(" "));
        return words.subList(1, words.size());
    }

    /** Opens the form's range screen; taps each tab's label, then ticks the rows named after it; confirms. */
    void range(Activity form, Object... tabsAndRows) {
        form.findViewById(R.id.range).performClick();
        runner.run(10000, () -> runner.front() != form && places().stream().allMatch(runner.viewTree()::contains));
        for (int i = 0; i < tabsAndRows.length; i += 2) {
            placeRow((String) tabsAndRows[i]).performClick();
            runner.run(200, null);
            for (Object row : (List<?>) tabsAndRows[i + 1]) {
                placeRow((String) row).performClick();
            }
        }
        runner.click(R.id.title_right_img_btn);
        runner.run(10000, () -> runner.front() == form);
    }

    /** Opens the form's range screen again: the places (classes, groups) of the row are ticked; confirms. */
    void rangeKept(Activity form) {
        form.findViewById(R.id.range).performClick();
        runner.run(10000, () -> runner.front() != form && places().stream().allMatch(runner.viewTree()::contains));
        for (String place : places()) {
            assertTrue(place, AppRunner.find(placeRow(place), CheckBox.class).isChecked());
        }
        runner.click(R.id.title_right_img_btn);
        runner.run(10000, () -> runner.front() == form);
    }

    /** The row of the place (or class, group, tab) in the front screen's list. */
    View placeRow(String place) {
        return (View) AppRunner.findText(runner.front().getWindow().getDecorView(), place).getParent();
    }

    /** Taps the row rowId of the form, and in the list it opens the item showing itemText. */
    void pick(Activity form, int rowId, String itemText) {
        form.findViewById(rowId).performClick();
        runner.run(10000, () -> runner.front() != form);
        choose(itemText);
    }

    /** Taps the row rowId of the form, in the list it opens checks the item showing itemText, and taps OK. */
    void check(Activity form, int rowId, String itemText) {
        form.findViewById(rowId).performClick();
        runner.run(10000, () -> runner.front() != form && runner.viewTree().contains(itemText));
        runner.tapRow(AppRunner.find(runner.front().getWindow().getDecorView(), ListView.class), itemText);
        runner.click(R.id.title_right_img_btn);
        runner.run(10000, () -> runner.front() == form);
    }

    /** Taps the item showing itemText in the list of the front screen, a picker, and waits for it to close. */
    void choose(String itemText) {
        Activity picker = runner.front();
        runner.run(10000, () -> runner.viewTree().contains(itemText));
        ViewGroup list = AppRunner.find(picker.getWindow().getDecorView(), ListView.class);
        if (list == null) {
            list = AppRunner.find(picker.getWindow().getDecorView(), RecyclerView.class);
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (text(item).contains(itemText)) {
                if (list instanceof ListView) {
                    int position = ((ListView) list).getFirstVisiblePosition() + i;
                    ((ListView) list).performItemClick(item, position, ((ListView) list).getItemIdAtPosition(position));
                } else {
                    item.performClick();
                }
                runner.run(10000, () -> runner.front() != picker);
                return;
            }
        }
        throw new AssertionError("no " + itemText + " in\n" + runner.viewTree());
    }

    /** Taps the row rowId of the form and picks the place name that the map's search finds for words. */
    void place(Activity form, int rowId, String words, String name) {
        form.findViewById(rowId).performClick();
        runner.run(10000, () -> runner.front() != form);
        runner.type(R.id.search_bar, words);
        ((TextView) runner.front().findViewById(R.id.text)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        runner.run(10000, () -> AppRunner.findText(runner.front().getWindow().getDecorView(), name) != null);
        ((View) AppRunner.findText(runner.front().getWindow().getDecorView(), name).getParent()).performClick();
        runner.run(10000, () -> runner.front() == form);
    }

    /** Picks a photo for the form with its control: the gallery hands back an image file. */
    void photo(Activity form, int control) {
        runner.click(control);
        runner.run(10000, () -> runner.front() != form);
        Activity gallery = runner.front();
        File image = new File(form.getCacheDir(), "photo.png");
        try (OutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        gallery.setResult(Activity.RESULT_OK, new Intent().putExtra("selected_paths", new String[]{image.getPath()}));
        gallery.finish();
        runner.run(10000, () -> runner.front() == form);
    }

    /** Whether the message is the first of the list. */
    private static boolean heads(ListView cards, Message message) {
        return cards.getCount() > 0 && cards.getItemAtPosition(0) instanceof MessageModel
                && String.valueOf(message.getId()).equals(((MessageModel) cards.getItemAtPosition(0)).getMsgId());
    }

    /** Taps the first card's text (it opens the message's detail), or the card when it shows none. */
    private void openDetail(ListView cards) {
        View text = cards.getChildAt(0).findViewById(R.id.expand_text);
        if (text != null && text.isShown()) {
            text.performClick();
        } else {
            cards.performItemClick(cards.getChildAt(0), 0, 0);
        }
    }

    /** Opens the publish screen's app panel and taps the app (its name: the row's up to a space). */
    private void openApp() {
        Activity base = runner.front();
        runner.click(R.id.apps);
        runner.run(1000, null);
        AppsEntryViewPager pager = AppRunner.find(base.getWindow().getDecorView(), AppsEntryViewPager.class);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            runner.run(200, null);
            for (int i = 0; i < pager.getChildCount(); i++) {
                GridView grid = (GridView) pager.getChildAt(i);
                for (int j = 0; j < grid.getChildCount(); j++) {
                    if (text(grid.getChildAt(j)).trim().equals(app.split(" ")[0])) {
                        grid.performItemClick(grid.getChildAt(j), j, j);
                        runner.run(10000, () -> runner.front() != base);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no app " + app + " in the panel");
    }

    private void submit(Activity form) {
        ShadowToast.reset();
        View ok = form.findViewById(R.id.title_right_img_btn);
        if (ok == null || ok.getVisibility() != View.VISIBLE) {
            ok = form.findViewById(R.id.title_right_btn);
        }
        ok.performClick();
        runner.run(1000, null);
        View publish = AppRunner.findText(runner.front().getWindow().getDecorView(), "确定");
        if (runner.front() != form && publish != null) {
            // the screen shows the message before it goes out: publish it
            publish.performClick();
            runner.run(1000, null);
        }
        Dialog asks = ShadowDialog.getLatestDialog();
        if (asks instanceof OptionPicker && asks.isShowing()) {
            // the screen asks what to do with the form: submit it
            click(asks.getWindow().getDecorView(), "提交");
            runner.run(1000, null);
        }
    }

    private static boolean click(View v, String label) {
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) {
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (click(((ViewGroup) v).getChildAt(i), label)) {
                return true;
            }
        }
        return false;
    }

    /** The message the stand-in lists for the group with this content, or null. */
    private Message stored(String groupNumber, String content) {
        GetMessageListOptions options = new GetMessageListOptions();
        options.setGroupNumber(groupNumber);
        AtomicReference<Response> list = new AtomicReference<>();
        MessageService.getInstance(RuntimeEnvironment.getApplication())
                .getMessageList(options, 1, null, UserInfo.get().getUserId(), 1, null, list::set);
        runner.run(20000, () -> list.get() != null);
        for (Message m : ((MessageListResp) list.get().getData()).getMessages()) {
            if (String.valueOf(m.getContent()).contains(content) || String.valueOf(m.getMsgJson()).contains(content)) {
                return m;
            }
        }
        return null;
    }

    static String text(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(text(((ViewGroup) v).getChildAt(i))).append('\n');
        }
        return sb.toString();
    }
}
