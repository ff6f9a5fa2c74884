/*
 * Drives the CRM screens end to end under Robolectric through AppRunner, then checks what the
 * server got back. Each test logs in and switches the home to 销售一部, reaches a form either through
 * publish (publish button, then the app panel) or through cardAction (a card's more menu), and
 * fills it with picker helpers that open a screen, tap a row or text and wait in returnTo until
 * the form is in front again. After sending, newestOfType or serverMessage reads the message back
 * over MessageService, and the test asserts on substrings of its JSON. Views are found mostly by
 * their text: texts flattens a view tree into "text|" pieces and the two tapText overloads click
 * by text. Tests share the server's data, so clientsTextFieldsAreEditedFromItsInfo renames 阳光小学
 * and then restores its name and remark for the tests that look it up.
 */
package cn.soldalix.architecture.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import cn.soldalix.groups.AppRunner;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.AppsEntryViewPager;
import cn.soldalix.groups.ui.view.ExpandTextLayout;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.DatePicker;

/** The CRM jobs, each from the start: login, the home, the screen's opener, made-up input, the result on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CrmJobsTest {

    /**
     * AppRunner supplies this rule, and it wraps every test method of the class.
     */
    @Rule
    public final TestRule atRest = AppRunner.atRest();

    /**
     * JUnit builds a new instance for each test method, so each test gets its own runner and its
     * own started time, while the server from startServer is shared by the whole class.
     */
    private final AppRunner runner = new AppRunner();
    /** When this test began, as the stand-in writes times. */
    private final String started = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new Date());

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    /** Logs in on the launcher's form and waits for the home with the CRM group's messages. */
    private void loginToHome() {
        // Switches to 销售一部 first; the wait below then checks that message 8103 has also been
        // stored locally, which the card-based tests rely on.
        loginToHome("销售一部");
        // kept returns null until the home has stored message 8103 of group 216000, so a non-null
        // result means at least that message of the group has loaded.
        runner.run(20000, () -> kept("8103") != null);
        // Repeats the wait's condition as an assertion, so a timeout fails here with the whole
        // view tree as its message instead of failing later on a missing view.
        assertTrue(runner.viewTree(), runner.front() instanceof Main && kept("8103") != null);
    }

    /** Logs in on the launcher's form and switches the home to the group in the left menu. */
    private void loginToHome(String group) {
        // The left menu fills only after login, so the loop below polls groupRow, which returns -1
        // until the row is there.
        runner.logInToTheHome();
        runner.run(20000, () -> groupRow(group) >= 0);
        ListView groups = (ListView) runner.front().findViewById(R.id.left_menu).findViewById(R.id.list);
        // Passes a null view and id 0, so only the position reaches the list's item-click
        // listener; groupRow is called again because the row may have moved since the wait.
        groups.performItemClick(null, groupRow(group), 0);
        // The title shows the group's name once the home has switched; contentEquals compares the
        // CharSequence without calling toString on it.
        runner.run(3000, () -> group.contentEquals(((TextView) runner.front().findViewById(R.id.title_text_1)).getText()));
    }

    /** The row of the group in the home's left menu, or -1 while it is not there. */
    private int groupRow(String group) {
        // While login is still on another screen the front activity is not a Main, and the method
        // returns -1 rather than throwing, so callers can poll it.
        View menu = runner.front() instanceof Main ? runner.front().findViewById(R.id.left_menu) : null;
        ListView groups = menu == null ? null : (ListView) menu.findViewById(R.id.list);
        // The loop condition checks for a null list first, so a missing menu ends the loop at once
        // and falls through to -1.
        for (int i = 0; groups != null && i < groups.getCount(); i++) {
            // Names must match exactly, and with duplicate names the first row wins.
            if (group.equals(((ContentHelper.ContentRecord) groups.getItemAtPosition(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** The home's kept copy of message msgId of 销售一部. */
    private static ContentHelper.ChannelRecord kept(String msgId) {
        // Reads the home's local copy through ChannelRecord.query on the message URI of group
        // 216000; callers treat null as not stored yet.
        return ContentHelper.ChannelRecord.query(RuntimeEnvironment.getApplication(), MessageService.getMessageUri("216000"), msgId, "10001");
    }

    /** On the home, taps the publish button, then the app in the publish screen's app panel; returns its screen. */
    private Activity publish(String app) {
        // The publish button opens PublishMessage, and the wait below holds until it is the front
        // screen.
        runner.click(R.id.publish_new);
        runner.run(10000, () -> runner.front() instanceof PublishMessage);
        // Keeps the publish screen so the wait after the tap can tell when the app's own screen
        // has replaced it.
        Activity base = runner.front();
        runner.click(R.id.apps);
        // Gives the app panel a second to open and lay out before its pager is searched.
        runner.run(1000, null);
        // AppRunner.find returns a view of the given class inside the decor view; the pager holds
        // one grid of app cells per page.
        AppsEntryViewPager pager = AppRunner.find(base.getWindow().getDecorView(), AppsEntryViewPager.class);
        // The wanted app may be on any page, so each page is made current and given 200 ms so its
        // grid is attached before its cells are read.
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            runner.run(200, null);
            for (int i = 0; i < pager.getChildCount(); i++) {
                // Cast to GridView: every child of the pager is taken to be a page's grid.
                GridView grid = (GridView) pager.getChildAt(i);
                for (int j = 0; j < grid.getChildCount(); j++) {
                    // Matching on app + "|" requires the cell's first text to be exactly the app's
                    // name, so publish("开户") does not pick a cell whose first text is "开户申请".
                    if (texts(grid.getChildAt(j)).startsWith(app + "|")) {
                        // The child index j is passed as both position and id of the item click.
                        grid.performItemClick(grid.getChildAt(j), j, j);
                        // The publish screen stays under the app's screen, so the result is
                        // whatever activity is in front once it is no longer base.
                        runner.run(10000, () -> runner.front() != base);
                        return runner.front();
                    }
                }
            }
        }
        // Reached only when no page has the app; the message lists every text in the panel.
        throw new AssertionError("no app " + app + " in the panel\n" + texts(pager));
    }

    /** On the home, taps the more button of the card titled title and the menu's item named action; returns its screen. */
    private Activity cardAction(String title, int action) {
        // Keeps the home so the final wait can tell when the action's screen has taken its place.
        Activity home = runner.front();
        // The refresh view wraps a plain ListView, and cards are its rows.
        ListView list = ((MGSwipeRefreshListView) home.findViewById(R.id.refresh_list)).getRefreshableView();
        // Cards arrive from the server, so the search waits up to 20 s before failing with the
        // view tree.
        runner.run(20000, () -> cardRow(list, title) >= 0);
        int i = cardRow(list, title);
        assertTrue("no card " + title + " in\n" + runner.viewTree(), i >= 0);
        // Scrolls the card into the laid-out rows; the 200 ms wait lets the list lay them out.
        list.setSelection(i);
        runner.run(200, null);
        // Child views are counted from the first visible row, so a card at row 7 with row 5 first
        // visible is child 2.
        list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.more).performClick();
        // ShadowPopupMenu keeps the last popup shown; with none, or an empty one, the more button
        // is taken to have opened a dialog and the action's text is tapped there instead.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        if (menu != null && menu.getMenu().size() > 0) {
            for (int m = 0; m < menu.getMenu().size(); m++) {
                // Items match on the title's text against the string resource action, for example
                // R.string.edit against the menu's own labels.
                if (home.getString(action).equals(String.valueOf(menu.getMenu().getItem(m).getTitle()))) {
                    // Calls the menu's listener directly with the matching item, as a tap on that
                    // item would; the loop goes on to the remaining items after a match.
                    shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(m));
                }
            }
        } else {
            tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(action));
        }
        // Waits for the action's screen and returns whatever is in front, even if the wait timed
        // out.
        runner.run(10000, () -> runner.front() != home);
        return runner.front();
    }

    /** The text shown on the home list's card of the message msgId, once the list shows that card. */
    static TextView cardText(AppRunner runner, String msgId) {
        // Static and given the runner so tapClientLink, which CrmClientExitTest also calls, can
        // use it; it first waits for the home to be in front.
        runner.run(10000, () -> runner.front() instanceof Main);
        ListView list = ((MGSwipeRefreshListView) runner.front().findViewById(R.id.refresh_list)).getRefreshableView();
        // Polls for up to 20 s, with 200 ms of app time between rounds, because the card's row may
        // not be loaded or laid out on the first round.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; runner.run(200, null)) {
            for (int i = 0; i < list.getCount(); i++) {
                Object m = list.getItemAtPosition(i);
                // Rows that are not MessageModel items are skipped, and the card is found by its
                // message id.
                if (m instanceof MessageModel && msgId.equals(((MessageModel) m).getMsgId())) {
                    list.setSelection(i);
                    // Can be null when the row is still outside the laid-out children after
                    // setSelection; the round then fails and polls again.
                    View row = list.getChildAt(i - list.getFirstVisiblePosition());
                    // Comparing the row's tag with the model checks the row is bound to this
                    // message and not still showing one that was there before it.
                    ExpandTextLayout text = row != null && row.getTag() == m ? AppRunner.find(row, ExpandTextLayout.class) : null;
                    // Returns only once the card's text is visible; a hidden ExpandTextLayout
                    // counts as not shown yet.
                    if (text != null && text.getVisibility() == View.VISIBLE) {
                        return text.getTextView();
                    }
                }
            }
        }
        throw new AssertionError("no card " + msgId + " with text in\n" + runner.viewTree());
    }

    /** The row of the home list's card titled title, or -1. */
    private static int cardRow(ListView list, String title) {
        // Titles must match exactly, and the first matching card wins; non-message rows are
        // skipped.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof MessageModel && title.equals(((MessageModel) list.getItemAtPosition(i)).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the row at position of the front screen's list (recycle_view) once it has one. */
    private void tapListRow(int position) {
        // Waits until the RecyclerView exists on the front screen and has more laid-out children
        // than position; a missing view counts as not ready.
        runner.run(10000, () -> {
            RecyclerView list = (RecyclerView) runner.front().findViewById(R.id.recycle_view);
            return list != null && list.getChildCount() > position;
        });
        RecyclerView list = (RecyclerView) runner.front().findViewById(R.id.recycle_view);
        // position is an index among laid-out children, not an adapter position, so it equals the
        // row's place in the data only while the list is scrolled to its top.
        list.getChildAt(position).performClick();
    }

    /** Waits until the picker in front of screen has closed and AppRunner has handed its result to screen. */
    private void returnTo(Activity screen) {
        // A picker closes asynchronously, so this waits for the form itself to be the front
        // activity again, then asserts it with the view tree as message.
        runner.run(10000, () -> runner.front() == screen);
        assertTrue(runner.viewTree(), runner.front() == screen);
        runner.run(300, null);
    }

    /** The texts of the view and the views in it, each followed by "|". */
    static String texts(View v) {
        // A TextView, which includes EditText and Button, gives its own text and its children are
        // not visited; an empty text still gives "|", as in "关联人员||".
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        // Other groups are walked depth first in child order, and a view that is neither gives "",
        // so a row holding 客户 and 阳光小学 reads "客户|阳光小学|".
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** The first ListView in the view. */
    static ListView listIn(View v) {
        // Depth first in child order; the loop stops descending once v itself is a ListView, so
        // the outermost list on the first branch that has one is returned, or null when there is
        // none.
        for (int i = 0; !(v instanceof ListView) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return v instanceof ListView ? (ListView) v : null;
    }

    /**
     * findViewById returns null for an id not on the screen, and performClick on it then throws a
     * NullPointerException.
     */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Sets the text straight on the field, with no focus or key events; the cast fails if the id
     * names a view that is not an EditText.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * The newest message of the type in the group, as the stand-in lists it, once one made since this test began is
     * there (a screen may close before its send is answered).
     */
    private Message newestOfType(String type, String groupNumber) {
        // Stays null only if the loop never runs; otherwise it holds the last message fetched.
        Message newest = null;
        // Retries for up to 10 s with 200 ms between rounds, since a screen may finish before the
        // server has stored what it sent.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; runner.run(200, null)) {
            // A fresh options object and response holder per round, so a reply from an earlier
            // round cannot be taken for this one.
            GetMessageListOptions options = new GetMessageListOptions();
            options.setGroupNumber(groupNumber);
            AtomicReference<Response> got = new AtomicReference<>();
            // The callback stores the Response in got, which the next line waits on.
            MessageService.getInstance(runner.front().getApplicationContext())
                    .getMessageList(options, 1, type, UserInfo.get().getUserId(), 1, null, got::set);
            runner.run(10000, () -> got.get() != null);
            // Takes the first listed message; an empty list throws here.
            newest = ((MessageListResp) got.get().getData()).getMessages().get(0);
            // Both times use the fixed-width "yyyy-MM-dd HH:mm:ss" form, so string order is time
            // order and compareTo >= 0 means created at or after started.
            if (newest.getCreateTime().compareTo(started) >= 0) {
                break;
            }
        }
        // If no new message appears within 10 s the last one fetched is returned anyway, so the
        // caller's asserts fail on its content.
        return newest;
    }

    /** The message msgId of the group as the stand-in holds it now. */
    private Message serverMessage(String msgId, String groupNumber) {
        // One request with no retry: the wait below holds until the callback has stored the reply.
        AtomicReference<Response> got = new AtomicReference<>();
        MessageService.getInstance(runner.front().getApplicationContext())
                .requestParentGroup(msgId, groupNumber, UserInfo.get().getUserId(), got::set);
        runner.run(10000, () -> got.get() != null);
        // A reply without data fails here with its HTTP code and error rather than with a
        // NullPointerException on the next line.
        assertTrue(got.get().getHttpCode() + " " + got.get().getError(), got.get().getData() != null);
        return ((MessageListResp) got.get().getData()).getMessage();
    }

    @Test
    public void accountOpeningIsCarriedOutWithThePickedSchool() {
        loginToHome();
        // Opens the seed card 开户申请 through its execute action.
        Activity screen = cardAction("开户申请", R.string.execute_task_title);
        click(screen, R.id.relevance_school_item);
        runner.run(5000, () -> runner.front() != screen);
        // Row 1 of the school picker is the second school; the server later shows it as 明德中学.
        tapListRow(1);
        returnTo(screen);
        type(screen, R.id.text, "下周开通");
        // title_right_img_btn is the send or confirm button at the top right of each form in these
        // tests.
        click(screen, R.id.title_right_img_btn);
        runner.run(10000, screen::isFinishing);
        assertTrue(screen.isFinishing());

        // Reads the executed message 8103 back from the server rather than from the local copy.
        Message done = serverMessage("8103", "216000");
        assertEquals("8", done.getStatus());
        assertTrue(done.getMsgJson(), done.getMsgJson().contains("\"peSchoolName\":\"明德中学\""));
        // The first reply's content joins the user's name, the picked school and the typed text.
        assertEquals("王老师：明德中学,下周开通", done.getReplys().get(0).getContent());
    }

    @Test
    public void accountOpeningIsRequestedForAClientsContract() {
        loginToHome();
        Activity screen = publish("开户");
        // Waits for 张校长 to appear, so the form has loaded its default people before anything is
        // picked.
        runner.run(5000, () -> texts(screen.getWindow().getDecorView()).contains("张校长"));
        click(screen, R.id.client_item);
        // The client picker is a separate screen; the wait holds until it lists 阳光小学.
        runner.run(5000, () -> runner.front() != screen && texts(runner.front().getWindow().getDecorView()).contains("阳光小学"));
        tapText(runner.front(), "阳光小学");
        returnTo(screen);
        click(screen, R.id.contract_item);
        // The contract picker offers the contracts, and the test expects 阳光小学录播教室合同 among them.
        runner.run(5000, () -> runner.front() != screen && texts(runner.front().getWindow().getDecorView()).contains("阳光小学录播教室合同"));
        tapText(runner.front(), "阳光小学录播教室合同");
        returnTo(screen);
        click(screen, R.id.execute_item);
        // execute_item opened the members picker; pickMember taps 王老师 and returns to the form.
        pickMember(screen, "王老师");
        type(screen, R.id.text, "请开通录播账号");
        click(screen, R.id.title_right_img_btn);
        runner.run(10000, screen::isFinishing);
        // On failure the message carries the last toast and the form's texts, which usually show
        // the rule that blocked the send.
        assertTrue(ShadowToast.getTextOfLatestToast() + texts(screen.getWindow().getDecorView()), screen.isFinishing());

        // The newest message of type 1287 in group 216000 made since the test began is taken to be
        // the one just sent.
        Message sent = newestOfType("1287", "216000");
        // its card on the home names the client and the contract
        String card = cardText(runner, String.valueOf(sent.getId())).getText().toString();
        assertTrue(card, card.startsWith("签约客户：阳光小学\n合同：阳光小学录播教室合同\n"));
        assertTrue(sent.getMsgJson(), sent.getMsgJson().contains("\"contractId\":8107") && sent.getMsgJson().contains("\"clientName\":\"阳光小学\""));
        assertEquals("请开通录播账号", sent.getContent());
    }

    @Test
    public void contractIsPublishedForAClientsProjectWithAProductAndAPayment() {
        loginToHome();
        Activity screen = publish("合同");
        fillContract(screen, "新签合同");
        type(screen, R.id.text, "含两间录播教室");
        // The payment container's last child is its add row, so it is the one compared below.
        ViewGroup payments = (ViewGroup) screen.findViewById(R.id.pay_type_container); // its add row stays last
        // Both add rows, the product action row's and the payments', must read "添加" as their key.
        assertEquals("添加|添加|", texts(screen.findViewById(R.id.action).findViewById(R.id.key))
                + texts(payments.getChildAt(payments.getChildCount() - 1).findViewById(R.id.key)));
        type(screen, R.id.crm_contract_name, ""); // sent without a name, the form stays and asks for it
        click(screen, R.id.title_right_img_btn);
        // The toast is checked right after the click: the empty name stops the send before any
        // request.
        assertEquals("请输入合同名称", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.crm_contract_name, "阳光小学录播合同");
        runner.run(1000, null); // the form takes one send a second
        click(screen, R.id.action); // reopened, the picker shows the product already chosen ticked
        runner.run(5000, () -> runner.front() != screen && texts(runner.front().getWindow().getDecorView()).contains("录播教室|"));
        assertTrue(runner.viewTree(), texts(runner.front().getWindow().getDecorView()).contains("录播教室|确定|"));
        // Confirms the product picker without changing the choice, so the form keeps its single
        // product.
        runner.front().findViewById(R.id.title_right_img_btn).performClick();
        returnTo(screen);
        click(screen, R.id.title_right_img_btn);
        runner.run(10000, screen::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast() + texts(screen.getWindow().getDecorView()), screen.isFinishing());

        // The contract just sent, of type 106501, is read back from the server's list.
        Message sent = newestOfType("106501", "216000");
        // its card on the home names it and its client, whose link opens the client's page
        TextView card = cardText(runner, String.valueOf(sent.getId()));
        assertTrue(card.getText().toString(), card.getText().toString().startsWith("合同名称：阳光小学录播合同\n签约客户：阳光小学\n"));
        // The card's text carries ClickableSpans, so it is read as a Spanned to reach them.
        Spanned shown = (Spanned) card.getText();
        // Looks for the span covering exactly 阳光小学 and calls its onClick with the card, as a tap
        // on that text would.
        for (ClickableSpan link : shown.getSpans(0, shown.length(), ClickableSpan.class)) {
            if ("阳光小学".contentEquals(shown.subSequence(shown.getSpanStart(link), shown.getSpanEnd(link)))) {
                link.onClick(card);
            }
        }
        // The client's page is known to be open once it shows 客户名称 followed by 阳光小学.
        runner.run(8000, () -> texts(runner.front().getWindow().getDecorView()).contains("客户名称|阳光小学|"));
        assertTrue(runner.viewTree(), texts(runner.front().getWindow().getDecorView()).contains("客户名称|阳光小学|"));
        // its row in the client's 相关合同 names it and its client, as its card does
        String rows = listOpened(runner.front(), R.id.about_contract, "含两间录播教室");
        assertTrue(rows, rows.contains("|合同名称：阳光小学录播合同\n签约客户：阳光小学\n含两间录播教室|"));
        String contract = sent.getMsgJson();
        assertTrue(contract, contract.contains("\"name\":\"阳光小学录播合同\"") && contract.contains("\"projectName\":\"阳光小学录播教室\""));
        // 96000.0 equals 2 × 48000, the two values fillContract enters for the product.
        assertTrue(contract, contract.contains("\"agentName\":\"华北教育渠道\"") && contract.contains("\"totalAmount\":96000.0"));
        assertTrue(contract, contract.contains("首付款") && contract.contains("\"clientName\":\"阳光小学\""));
    }

    /** Fills the contract form: the type, a name, 阳光小学's project and agent, the confirmer, dates, a product and a payment. */
    private void fillContract(Activity screen, String type) {
        // clickUntilDialog taps the type row until a dialog shows; the type is then tapped in that
        // dialog.
        runner.clickUntilDialog(R.id.crm_contract_client_type_item);
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type);
        type(screen, R.id.crm_contract_name, "阳光小学录播合同");
        // The client picker opens as its own screen, and the wait holds until it lists 阳光小学.
        click(screen, R.id.crm_contract_client_item);
        runner.run(5000, () -> runner.front() != screen && texts(runner.front().getWindow().getDecorView()).contains("阳光小学"));
        tapText(runner.front(), "阳光小学");
        returnTo(screen);
        click(screen, R.id.crm_contract_project_item);
        runner.run(5000, () -> runner.front() != screen);
        // Takes the first project in the picker; the later asserts expect 阳光小学录播教室.
        tapListRow(0);
        returnTo(screen);
        click(screen, R.id.agent);
        runner.run(5000, () -> runner.front() != screen);
        // Takes the first agent in the picker; the later asserts expect 华北教育渠道.
        tapListRow(0);
        returnTo(screen);
        click(screen, R.id.crm_contract_confirm_item);
        pickMember(screen, "张校长");
        click(screen, R.id.crm_contract_sign_date_item);
        // The sign date is confirmed with the picker's initial value.
        screen.findViewById(R.id.date_picker).findViewById(R.id.ok).performClick();
        click(screen, R.id.crm_contract_over_date_item);
        DatePicker over = (DatePicker) screen.findViewById(R.id.date_picker);
        // 365 * 24 * 3600 is 31,536,000 and fits an int, but times 1000L it is 31,536,000,000,
        // which is why the last factor is a long.
        over.setDate(new Date(System.currentTimeMillis() + 365 * 24 * 3600 * 1000L)); // the wheels turned a year on
        over.findViewById(R.id.ok).performClick();
        // The product picker needs its own confirm button, tapped after the first row.
        click(screen, R.id.action);
        runner.run(5000, () -> runner.front() != screen);
        tapListRow(0);
        runner.front().findViewById(R.id.title_right_img_btn).performClick();
        returnTo(screen);
        // custom_id in the product list opens the two-field editor for the chosen product.
        screen.findViewById(R.id.product_list).findViewById(R.id.custom_id).performClick();
        fillFields(screen, "2", "48000");
        ((ViewGroup) screen.findViewById(R.id.pay_type_container)).getChildAt(0).performClick();
        fillFields(screen, "首付款", "30000");
    }

    @Test
    public void renewalContractIsPublishedForTheClientsContract() {
        loginToHome();
        Activity screen = publish("合同");
        fillContract(screen, "续约合同");
        // With 续约合同 picked the form also needs a linked contract, so this send is refused.
        click(screen, R.id.title_right_img_btn); // sent with no contract renewed, the form stays and asks for it
        assertEquals("请选择关联合同", ShadowToast.getTextOfLatestToast());
        runner.run(1000, null); // the form takes one send a second
        // crm_relative_contract_item opens the contract picker that sets the contract being
        // renewed.
        click(screen, R.id.crm_relative_contract_item);
        runner.run(5000, () -> runner.front() != screen && texts(runner.front().getWindow().getDecorView()).contains("阳光小学录播教室合同"));
        tapText(runner.front(), "阳光小学录播教室合同");
        returnTo(screen);
        click(screen, R.id.title_right_img_btn);
        runner.run(10000, screen::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast() + texts(screen.getWindow().getDecorView()), screen.isFinishing());

        String contract = newestOfType("106501", "216000").getMsgJson();
        // The renewal records the id of the contract picked and the contract type.
        assertTrue(contract, contract.contains("\"renewContractId\":8107") && contract.contains("\"contractType\":\"续约合同\""));
    }

    @Test
    public void purchaseIsEditedWithAProductAndAPricedComponent() {
        loginToHome();
        // Opens the seed card 采购申请 through its edit action.
        Activity screen = cardAction("采购申请", R.string.edit_update);
        // Waits for the stored people to load into the form before editing it.
        runner.run(3000, () -> texts(screen.getWindow().getDecorView()).contains("张校长"));
        fillPurchase(screen);
        send(screen);

        // The edited message keeps its id, 8105, so it is read back by that id.
        Message saved = serverMessage("8105", "216000");
        assertTrue(saved.getContentJson(), saved.getContentJson().contains("\"name\":\"录播教室\""));
        assertTrue(saved.getContentJson(), saved.getContentJson().contains("\"componentName\":\"拾音器\""));
        assertTrue(saved.getContentJson(), saved.getContentJson().contains("\"totalPrice\":3002.0"));
    }

    @Test
    public void purchaseIsPublishedWithItsApproverAProductAndAPricedComponent() {
        loginToHome();
        Activity screen = publish("采购");
        // publish_purchase_audit_person opens the members picker for the approver.
        click(screen, R.id.publish_purchase_audit_person);
        pickMember(screen, "张校长");
        fillPurchase(screen);
        // sent with no text, the form stays with its toast
        click(screen, R.id.title_right_img_btn);
        // The error string comes from the app's resources, so the check does not hard-code its
        // wording.
        assertEquals(screen.getString(R.string.publish_message_err_empty_content), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.text, "采购拾音器");
        runner.run(1000, null); // taps within a second of the last one are dropped
        send(screen);

        Message sent = newestOfType("1238", "216000");
        assertEquals("采购拾音器", sent.getContent());
        assertTrue(sent.getContentJson(), sent.getContentJson().contains("\"name\":\"录播教室\""));
        assertTrue(sent.getContentJson(), sent.getContentJson().contains("\"componentName\":\"拾音器\""));
        assertTrue(sent.getContentJson(), sent.getContentJson().contains("\"totalPrice\":3002.0"));
    }

    /** On the purchase form: picks the date, the first product and prices its second component (750.5 x 4). */
    private void fillPurchase(Activity screen) {
        // The date picker is a view on the form itself, not a screen, so its ok button is tapped
        // right away.
        click(screen, R.id.publish_purchase_date);
        screen.findViewById(R.id.date_picker).findViewById(R.id.ok).performClick();
        // publsih_pruchase_product is spelled as the layout names it.
        click(screen, R.id.publsih_pruchase_product);
        runner.run(5000, () -> runner.front() != screen);
        tapListRow(0);
        returnTo(screen);
        // The components are loaded after the product is chosen; the wait holds until 拾音器 shows.
        runner.run(5000, () -> texts(screen.getWindow().getDecorView()).contains("拾音器"));
        ViewGroup components = (ViewGroup) screen.findViewById(R.id.publsih_pruchase_product_components);
        // Child 1 is the second component; tapping it opens the component's price editor.
        components.getChildAt(1).performClick();
        runner.run(5000, () -> runner.front() != screen);
        Activity editor = runner.front();
        // Row 0 of edit_list takes the unit price and row 1 the quantity, as the assert below
        // checks.
        ViewGroup rows = (ViewGroup) editor.findViewById(R.id.edit_list);
        // a component is priced by the piece
        assertEquals("单价|数量|", texts(rows.getChildAt(0).findViewById(R.id.product_name)) + texts(rows.getChildAt(1).findViewById(R.id.product_name)));
        ((EditText) rows.getChildAt(0).findViewById(R.id.number)).setText("750.5");
        ((EditText) rows.getChildAt(1).findViewById(R.id.number)).setText("4");
        // Confirming the editor hands the price back to the form; 750.5 × 4 gives the 3002.0 the
        // tests expect.
        click(editor, R.id.title_right_img_btn);
        returnTo(screen);
    }

    /** Sends the form and waits for it to close. */
    private void send(Activity screen) {
        // Taps send and waits for the form to finish, putting the last toast and the form's texts
        // in the failure message.
        click(screen, R.id.title_right_img_btn);
        runner.run(10000, screen::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast() + texts(screen.getWindow().getDecorView()), screen.isFinishing());
    }

    @Test
    public void workOrderIsPublishedWithATypeAndItsApproversFromTheServer() {
        loginToHome();
        Activity screen = publish("工单");
        click(screen, R.id.type_item);
        // The type picker opens as a screen and the wait holds until it shows 维修.
        runner.run(5000, () -> runner.front() != screen && texts(runner.front().getWindow().getDecorView()).contains("维修"));
        ListView types = listIn(runner.front().getWindow().getDecorView());
        // Positions count header views, so adding getHeaderViewsCount reaches data row 1, the
        // second type; with one header that is position 2.
        types.performItemClick(null, types.getHeaderViewsCount() + 1, 0);
        returnTo(screen);
        click(screen, R.id.end_date);
        DateHourPicker picker = (DateHourPicker) screen.findViewById(R.id.date_picker);
        // 2 * 24 * 3600 * 1000L is 172,800,000 ms, two days after now.
        picker.setDate(new Date(System.currentTimeMillis() + 2 * 24 * 3600 * 1000L)); // the wheels turned to the day after tomorrow
        picker.findViewById(R.id.ok).performClick();
        type(screen, R.id.text, "更换主机电源");
        click(screen, R.id.title_right_img_btn);
        runner.run(10000, screen::isFinishing);
        assertTrue(texts(screen.getWindow().getDecorView()), screen.isFinishing());

        Message sent = newestOfType("1039", "216000");
        assertEquals("维修", sent.getTitle());
        assertEquals("更换主机电源", sent.getContent());
        // No recipients are picked in this test, so both of them come with the type from the
        // server.
        assertEquals(2, sent.getToUsers().size());
    }

    @Test
    public void workOrderIsEditedFromItsCardWithItsKeptPeopleAndEndTime() {
        loginToHome();
        // Opens the seed card titled 安装 through its edit action.
        Activity screen = cardAction("安装", R.string.edit);
        // 张校长 showing means the stored recipient has loaded into the form.
        runner.run(5000, () -> texts(screen.getWindow().getDecorView()).contains("张校长"));
        type(screen, R.id.text, "改到明德中学安装");
        click(screen, R.id.title_right_img_btn);
        runner.run(10000, screen::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast() + texts(screen.getWindow().getDecorView()), screen.isFinishing());

        Message saved = serverMessage("8106", "216000");
        assertEquals("改到明德中学安装", saved.getContent());
        assertEquals("安装", saved.getTitle());
        assertEquals("张校长", saved.getToUsers().get(0).getName());
        assertTrue(saved.getTimes().get(0).getTime(), saved.getTimes().get(0).getTime().startsWith("2030-12-31"));
    }

    @Test
    public void lentGoodsAreDeliveredWithALogisticsNumberAndAnUploadedPhoto() throws Exception {
        loginToHome();
        // Opens the seed card 借用样机 through its execute action.
        Activity screen = cardAction("借用样机", R.string.execute_task_title);
        click(screen, R.id.item_date);
        screen.findViewById(R.id.date_picker).findViewById(R.id.ok).performClick();
        type(screen, R.id.logistics_number, "SF1234567890");
        click(screen, R.id.photo);
        // the picker hands back a photo
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // A 32 × 32 PNG is written into the app's cache so the form has a real file to upload.
        File photo = new File(screen.getCacheDir(), "delivery.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the photo back as RESULT_OK with a "selected_paths" extra holding its path.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selected_paths", new String[]{photo.getPath()}));
        type(screen, R.id.text, "已发顺丰");
        click(screen, R.id.title_right_img_btn);
        // Allows 15 s, more than the other sends, since the photo is uploaded before the form can
        // finish.
        runner.run(15000, screen::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast() + texts(screen.getWindow().getDecorView()), screen.isFinishing());

        Message delivered = serverMessage("8101", "216000");
        assertTrue(delivered.getMsgJson(), delivered.getMsgJson().contains("SF1234567890") && delivered.getMsgJson().contains("已发顺丰"));
        assertEquals("delivery.png", delivered.getMedias().get(0).getFileName());
        // The stored file id must not contain "/", so it is not the local path that was picked.
        assertTrue(delivered.getMedias().get(0).getFileId(), !delivered.getMedias().get(0).getFileId().contains("/"));
    }

    @Test
    public void projectIsPublishedWithItsClientBudgetAndStates() {
        loginToHome();
        Activity screen = publish("项目");
        type(screen, R.id.crm_project_name, "阳光小学录播教室");
        click(screen, R.id.crm_client_item);
        // Waits for the client picker to show 明德中学 before tapping its first row.
        runner.run(5000, () -> runner.front() != screen && texts(runner.front().getWindow().getDecorView()).contains("明德中学"));
        ListView clients = listIn(runner.front().getWindow().getDecorView());
        // Position 0 of the client list is taken; the sent project's JSON expects 阳光小学.
        clients.performItemClick(null, 0, 0);
        returnTo(screen);

        click(screen, R.id.crm_project_money_item);
        runner.run(5000, () -> runner.front() != screen);
        Activity money = runner.front();
        type(money, R.id.name, "硬件");
        // A lone "." is rejected with 请输入金额, so nothing is added for that entry.
        type(money, R.id.money, ".");
        click(money, R.id.add);
        assertEquals("请输入金额", String.valueOf(ShadowToast.getTextOfLatestToast()));
        type(money, R.id.money, "50000");
        // Two items are added, 50000 and 2500.5, so the form's budget reads 52500.5.
        click(money, R.id.add);
        type(money, R.id.name, "安装");
        type(money, R.id.money, "2500.5");
        click(money, R.id.add);
        click(money, R.id.title_right_img_btn);
        returnTo(screen);

        type(screen, R.id.text, "先建两间录播教室");
        // Power row 1 and state row 0 are checked below as 续签 and 洽谈中 in the sent extension.
        pickCategory(screen, R.id.crm_project_power_item, 1);
        pickCategory(screen, R.id.crm_project_state_item, 0);
        click(screen, R.id.crm_project_bids_item);
        // The bid dialog's 是 shows up in the sent extension as isNeedBid 1.
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是");
        // The form shows 50000 + 2500.5 = 52500.5 before sending.
        assertTrue(texts(screen.getWindow().getDecorView()), texts(screen.getWindow().getDecorView()).contains("52500.5|"));
        click(screen, R.id.title_right_img_btn);
        runner.run(10000, screen::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast() + texts(screen.getWindow().getDecorView()), screen.isFinishing());

        Message sentProject = newestOfType("108501", "216000");
        // its card on the home reads its name, its client, then its text
        String card = cardText(runner, String.valueOf(sentProject.getId())).getText().toString();
        assertTrue(card, card.startsWith("阳光小学录播教室\n签约客户：阳光小学\n") && card.endsWith("\n先建两间录播教室"));
        // Reading the seed card 8108 scrolls the list away from the sent card.
        String seedCard = cardText(runner, "8108").getText().toString();
        assertTrue(seedCard, seedCard.startsWith("阳光小学录播教室\n签约客户：阳光小学\n"));
        // scrolled to the seed card and back, the sent card is drawn again and still reads its name first
        card = cardText(runner, String.valueOf(sentProject.getId())).getText().toString();
        assertTrue(card, card.startsWith("阳光小学录播教室\n签约客户：阳光小学\n"));
        String scheme = sentProject.getExtension();
        assertTrue(scheme, scheme.contains("\"projectName\":\"阳光小学录播教室\"") && scheme.contains("\"clientName\":\"阳光小学\""));
        assertTrue(scheme, scheme.contains("\"powerDesc\":\"续签\"") && scheme.contains("\"progressDesc\":\"洽谈中\""));
        assertTrue(scheme, scheme.contains("\"name\":\"安装\"") && scheme.contains("\"isNeedBid\":1"));
    }

    /** In the two-field editor the screen opened (CustomFieldFragment), enters both values and confirms. */
    private void fillFields(Activity screen, String first, String second) {
        // Waits for the editor screen the tap opened before filling it.
        runner.run(5000, () -> runner.front() != screen);
        Activity editor = runner.front();
        ((EditText) editor.findViewById(R.id.first_field).findViewById(R.id.value)).setText(first);
        ((EditText) editor.findViewById(R.id.second_field).findViewById(R.id.value)).setText(second);
        // Confirms the editor, then waits for the calling form to come back to the front.
        click(editor, R.id.title_right_img_btn);
        returnTo(screen);
    }

    /** Opens the category picker of the row, ticks the row at position and confirms. */
    private void pickCategory(Activity screen, int rowId, int position) {
        // The category picker confirms with title_right_btn, not the image button the other forms
        // use.
        click(screen, rowId);
        runner.run(5000, () -> runner.front() != screen);
        tapListRow(position);
        runner.front().findViewById(R.id.title_right_btn).performClick();
        returnTo(screen);
    }

    /** Taps the view in v whose text is text. */
    private static boolean tapText(View v, String text) {
        // The first TextView in depth-first order whose text equals text is clicked; the result is
        // performClick's, which is true only when a click listener ran.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            // On a false result the search goes on to later siblings, so a matching view with no
            // listener does not end it.
            if (tapText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        // False means no matching view in the tree had a click listener.
        return false;
    }

    @Test
    public void exchangeIsRequestedWithClientProductCauseAndBothAddresses() {
        loginToHome();
        // Opens the exchange form from the publish screen's app panel.
        Activity screen = publish("换货");
        runner.run(3000, () -> texts(screen.getWindow().getDecorView()).contains("张校长"));
        click(screen, R.id.publish_exchange_client);
        runner.run(5000, () -> runner.front() != screen && texts(runner.front().getWindow().getDecorView()).contains("阳光小学"));
        // The wait holds for 阳光小学, but the client tapped is 明德中学, which the sent JSON expects.
        tapText(runner.front(), "明德中学");
        returnTo(screen);
        click(screen, R.id.publish_exchange_product);
        runner.run(5000, () -> runner.front() != screen);
        // Row 1 of the product list is 智慧黑板, as the next picker's check shows.
        tapListRow(1);
        returnTo(screen);
        assertTrue(texts(screen.getWindow().getDecorView()), texts(screen.getWindow().getDecorView()).contains("已选1个产品|"));
        click(screen, R.id.publish_exchange_product); // the chosen product shows ticked, and picked again it is not added twice
        runner.run(5000, () -> runner.front() != screen && texts(runner.front().getWindow().getDecorView()).contains("智慧黑板|确定|"));
        assertTrue(runner.viewTree(), texts(runner.front().getWindow().getDecorView()).contains("智慧黑板|确定|"));
        // Tapping the already chosen row again leaves the count at one product.
        tapListRow(1);
        returnTo(screen);
        assertTrue(texts(screen.getWindow().getDecorView()), texts(screen.getWindow().getDecorView()).contains("已选1个产品|"));
        click(screen, R.id.publish_exchange_product); // a second product joins the first
        runner.run(5000, () -> runner.front() != screen);
        // Row 0 adds a second product, 录播教室, and the count rises to two.
        tapListRow(0);
        returnTo(screen);
        assertTrue(texts(screen.getWindow().getDecorView()), texts(screen.getWindow().getDecorView()).contains("已选2个产品|"));
        click(screen, R.id.publish_exchange_cause);
        runner.run(5000, () -> runner.front() != screen && texts(runner.front().getWindow().getDecorView()).contains("型号不符"));
        tapText(runner.front(), "型号不符");
        // The cause picker needs its confirm button after the tap.
        runner.front().findViewById(R.id.title_right_img_btn).performClick();
        returnTo(screen);
        click(screen, R.id.title_right_img_btn); // each empty row's toast names that row
        // The first empty row the form reports is the proposer info; each send fails on the next
        // empty row in turn.
        assertEquals("请输入申请人信息", ShadowToast.getTextOfLatestToast());
        fillAddress(screen, R.id.publish_exchange_proposer_info, "13900000001", "东城区和平路1号");
        click(screen, R.id.title_right_img_btn);
        assertEquals("请输入收货人信息", ShadowToast.getTextOfLatestToast());
        fillAddress(screen, R.id.publish_exchange_receiver_info, "13900000002", "西城区长安街2号");
        click(screen, R.id.title_right_img_btn);
        // After both addresses, the proposer is the last missing row.
        assertEquals("请选择申请人", ShadowToast.getTextOfLatestToast());
        click(screen, R.id.publish_exchange_proposer);
        pickMember(screen, "王老师");
        type(screen, R.id.text, "屏幕坏点");
        // Without this second's pause the send would fall within a second of the last refused one.
        runner.run(1000, null); // the form takes one send a second
        click(screen, R.id.title_right_img_btn);
        runner.run(10000, screen::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast() + texts(screen.getWindow().getDecorView()), screen.isFinishing());

        // The exchange of type 1236 just sent is read back as JSON.
        String exchange = newestOfType("1236", "216000").getMsgJson();
        assertTrue(exchange, exchange.contains("\"clientName\":\"明德中学\"") && exchange.contains("\"name\":\"智慧黑板\"")
                && exchange.contains("\"name\":\"录播教室\""));
        assertTrue(exchange, exchange.contains("\"name\":\"型号不符\"") && exchange.contains("西城区长安街2号"));
    }

    @Test
    public void exchangeOpenedByEditShowsItsStoredFormWithEachAddressInItsRow() {
        loginToHome();
        // Opens the seed exchange through its 修改 action.
        Activity screen = cardAction("换货申请", R.string.edit_update); // the seed's exchange, in the state that offers 修改
        click(screen, R.id.publish_exchange_client);
        runner.run(5000, () -> runner.front() != screen && texts(runner.front().getWindow().getDecorView()).contains("明德中学"));
        tapText(runner.front(), "明德中学");
        returnTo(screen);
        click(screen, R.id.publish_exchange_product);
        // No wait is needed here: tapListRow itself waits for the picker's rows.
        tapListRow(1);
        returnTo(screen);
        click(screen, R.id.publish_exchange_cause);
        runner.run(5000, () -> runner.front() != screen && texts(runner.front().getWindow().getDecorView()).contains("型号不符"));
        tapText(runner.front(), "型号不符");
        runner.front().findViewById(R.id.title_right_img_btn).performClick();
        returnTo(screen);
        fillAddress(screen, R.id.publish_exchange_proposer_info, "13900000003", "石景山区八角北路6号");
        fillAddress(screen, R.id.publish_exchange_receiver_info, "13900000004", "门头沟区滨河路11号");
        click(screen, R.id.publish_exchange_proposer);
        pickMember(screen, "王老师");
        type(screen, R.id.text, "补全换货信息");
        runner.run(1000, null);
        // The edit is sent and the form has to finish.
        send(screen);

        // The card list is reached again only from the home, so this waits for Main.
        runner.run(5000, () -> runner.front() instanceof Main);
        // Opens the same card again to see what the server stored.
        Activity edit = cardAction("换货申请", R.string.edit_update);
        runner.run(5000, () -> texts(edit.getWindow().getDecorView()).contains("补全换货信息"));
        String form = texts(edit.getWindow().getDecorView());
        // The stored proposer address must come back in its own row with the consignee, phone and
        // address.
        assertTrue(form, form.contains("换货申请|销售一部||客户|明德中学|产品|已选1个产品|原因|型号不符|审核人|张校长|申请人信息|张校长 13900000003\n石景山区八角北路6号|"));
        assertTrue(form, form.contains("申请人|王老师|收货信息|张校长 13900000004\n门头沟区滨河路11号|补全换货信息|"));
        runner.run(1000, null);
        // Sending again with nothing changed must leave each address where it was.
        send(edit); // unchanged, the addresses are stored in the same places
        // Parses message 8104's JSON to reach the stored exchange with its old and new addresses.
        cn.soldalix.groups.logic.transport.data.ExchangeData stored =
                cn.soldalix.groups.logic.transport.data.MessageContent.fromJson(serverMessage("8104", "216000").getMsgJson()).exchange;
        // The old address holds the proposer's phone and the new one the receiver's.
        assertEquals("张校长 13900000003|张校长 13900000004", stored.oldAddress.getContact() + "|" + stored.newAddress.getContact());
    }

    @Test
    public void goodsAreScrappedFromTheGroupsGoodsList() {
        loginToHome();
        // Opens the scrap form from the publish screen's app panel.
        Activity screen = publish("报废入库");
        // the goods, and the group's approver (level 1) in place of the user
        runner.run(5000, () -> texts(screen.getWindow().getDecorView()).contains("智慧黑板")
                && texts(screen.findViewById(R.id.item_select_user)).contains("张校长"));
        // Row 1 of the product list gets a count of 2, which the sent JSON shows as "count":2.
        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.product_list);
        ((EditText) rows.getChildAt(1).findViewById(R.id.number)).setText("2");
        click(screen, R.id.item_select_date);
        // The date picker is confirmed with its initial value.
        screen.findViewById(R.id.date_picker).findViewById(R.id.ok).performClick();
        type(screen, R.id.text, "屏幕摔坏");
        click(screen, R.id.title_right_img_btn);
        runner.run(10000, screen::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast() + texts(screen.getWindow().getDecorView()), screen.isFinishing());

        Message scrapped = newestOfType("1225", "216000");
        assertEquals("屏幕摔坏", scrapped.getContent());
        // The sent JSON must carry scrapParams and the count typed in.
        assertTrue(scrapped.getMsgJson(), scrapped.getMsgJson().contains("scrapParams") && scrapped.getMsgJson().contains("\"count\":2"));
        // The recipient is the approver 张校长, shown on the form in the user's place.
        assertEquals("张校长", scrapped.getToUsers().get(0).getName());
    }

    @Test
    public void borrowedGoodsAreReturnedToAReceiver() {
        loginToHome();
        Activity screen = publish("退货");
        // the goods held and the receiver (the group's level-2 person) come from two calls
        runner.run(10000, () -> texts(screen.getWindow().getDecorView()).contains("智慧黑板")
                && texts(screen.getWindow().getDecorView()).contains("张校长"));
        // The product list's rows start with a section header.
        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.product_list);
        EditText count = (EditText) rows.getChildAt(1).findViewById(R.id.number); // under the section header
        // 0.5 is accepted by the field but refused at send.
        count.setText("0.5"); // the field takes decimals; no whole count is returned
        click(screen, R.id.item_return_date);
        screen.findViewById(R.id.date_picker).findViewById(R.id.ok).performClick();
        type(screen, R.id.text, "演示结束归还");
        click(screen, R.id.title_right_img_btn);
        // The send button ignores taps within a second of the last one.
        runner.run(1000, null); // the send button takes one tap a second
        // The form stays open and its toast asks for the return count.
        assertTrue(ShadowToast.getTextOfLatestToast(), !screen.isFinishing() && "请输入归还数量".equals(ShadowToast.getTextOfLatestToast()));
        count.setText("1");
        // With a count of 1 the send goes through.
        click(screen, R.id.title_right_img_btn);
        runner.run(10000, screen::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast() + texts(screen.getWindow().getDecorView()), screen.isFinishing());

        Message returned = newestOfType("1211", "216000");
        assertEquals("演示结束归还", returned.getContent());
        // The extension must name 录播教室 and carry the count 1.
        assertTrue(returned.getExtension(), returned.getExtension().contains("录播教室") && returned.getExtension().contains("\"returnCount\":1"));
    }

    @Test
    public void borrowedGoodsAreListedFromTheReturnForm() {
        loginToHome();
        Activity screen = publish("退货");
        runner.run(5000, () -> texts(screen.getWindow().getDecorView()).contains("智慧黑板"));
        // item_has_borrowed opens the list of goods held.
        click(screen, R.id.item_has_borrowed);
        runner.run(5000, () -> runner.front() != screen && texts(runner.front().getWindow().getDecorView()).contains("1台"));
        // Expects both held goods, each followed by its count: 录播教室 with 3套 and 智慧黑板 with 1台.
        assertTrue(runner.viewTree(), texts(runner.front().getWindow().getDecorView()).contains("录播教室|3套|智慧黑板|1台|"));
    }

    @Test
    public void clientInfoOpensFromTheClientLinkOfACard() {
        // Opens 阳光小学's page from the 签约客户 link of card 8108.
        openClientInfo();
        // The page is ready once its name and description rows are filled.
        runner.run(8000, () -> texts(runner.front().getWindow().getDecorView()).contains("客户名称|阳光小学|描述|客户|"));
        String info = texts(runner.front().getWindow().getDecorView());
        assertTrue(runner.viewTree(), info.contains("客户名称|阳光小学|描述|客户|"));
        // the seed's project and contract of 阳光小学 (and any a test before published) are counted
        assertTrue(info, info.contains("相关项目|") && !info.contains("相关项目|0|") && !info.contains("相关合同|0|"));
    }

    @Test
    public void clientsChannelIsSetFromItsInfo() {
        Activity screen = openClientInfo();
        // channel_item opens the channel picker.
        click(screen, R.id.channel_item);
        runner.run(5000, () -> runner.front() != screen && texts(runner.front().getWindow().getDecorView()).contains("华北教育渠道"));
        tapText(runner.front(), "华北教育渠道");
        returnTo(screen);
        // The row shows the channel that was picked.
        assertEquals("华北教育渠道", ((TextView) screen.findViewById(R.id.channel_item).findViewById(R.id.value)).getText().toString());

        // The server keeps the channel as the client's m_client_agent metadata.
        assertEquals("华北教育渠道", metaOf(screen, "m_client_agent"));
    }

    @Test
    public void contactIsAddedToAClientFromItsInfo() {
        Activity screen = openClientInfo();
        // add_contact_item opens the contact form.
        click(screen, R.id.add_contact_item);
        runner.run(5000, () -> runner.front() != screen);
        Activity form = runner.front();
        type(form, R.id.name, "刘主任");
        type(form, R.id.title, "教务主任");
        type(form, R.id.mobile_num, "13900000123");
        click(form, R.id.title_right_img_btn);
        returnTo(screen);
        // The new contact shows on the page once the form has returned.
        assertTrue(texts(screen.getWindow().getDecorView()), texts(screen.getWindow().getDecorView()).contains("刘主任|"));

        // Takes the client's first contact as the server gives it back.
        cn.soldalix.groups.logic.transport.data.ClientContact kept = clientReply(screen).getContacts().get(0);
        assertEquals("刘主任|教务主任|13900000123", kept.getName() + "|" + kept.getTitle() + "|" + kept.getMobile());
    }

    /** From 销售一部's home, opens 阳光小学's client info page: the 签约客户 link on the seed project's card (8108). */
    private Activity openClientInfo() {
        // Logs in and opens the client's page by its link.
        loginToHome();
        return tapClientLink(runner);
    }

    /** On 销售一部's home, taps 阳光小学, the 签约客户 link on the seed project's card, and waits for the client's page. */
    static Activity tapClientLink(AppRunner runner) {
        // Card 8108 is the seed project's card, which carries the 签约客户 link.
        TextView card = cardText(runner, "8108");
        Spanned shown = (Spanned) card.getText();
        // Only a span covering exactly 阳光小学 is clicked; any other link on the card is left alone.
        for (ClickableSpan link : shown.getSpans(0, shown.length(), ClickableSpan.class)) {
            if ("阳光小学".contentEquals(shown.subSequence(shown.getSpanStart(link), shown.getSpanEnd(link)))) {
                link.onClick(card);
            }
        }
        // Waits for the client page and returns the front activity without asserting, so callers
        // check its texts themselves.
        runner.run(8000, () -> texts(runner.front().getWindow().getDecorView()).contains("客户名称|阳光小学|"));
        return runner.front();
    }

    /** 阳光小学 as the stand-in gives it back to its info page (GET /v1/crm/client/{id}). */
    private cn.soldalix.groups.logic.transport.data.GroupInfoResp clientReply(Activity screen) {
        // Asks for group info of 216000 and 216001 through GroupRequestSender, then waits for the
        // callback.
        AtomicReference<Response> got = new AtomicReference<>();
        new cn.soldalix.groups.logic.GroupRequestSender(screen.getApplicationContext()).requestGroupInfo("216000", "216001", UserInfo.get().getUserId(), got::set);
        runner.run(10000, () -> got.get() != null);
        // Casts the reply's data to GroupInfoResp, which holds the client's groups, metadata,
        // contacts and relations.
        return (cn.soldalix.groups.logic.transport.data.GroupInfoResp) got.get().getData();
    }

    /** The value of the client's metadata of the type, as the stand-in gives it back, or null. */
    private String metaOf(Activity screen, String metaType) {
        // Each call fetches the client afresh; the first metadata entry of the type wins.
        for (cn.soldalix.groups.logic.transport.data.MetaData meta : clientReply(screen).getMetaDatas()) {
            if (metaType.equals(meta.getMetaType())) {
                return meta.getObj();
            }
        }
        return null;
    }

    /** Taps the row of the client info page, types text into the text editor it opens and confirms. */
    private void editText(Activity screen, int rowId, String text) {
        // Taps the row, then types into the editor's edit field.
        click(screen, rowId);
        runner.run(5000, () -> runner.front() != screen);
        // R.id.edit is the text field of the editor the row opened.
        type(runner.front(), R.id.edit, text);
        // Confirms the editor, then waits for the page to come back to the front.
        click(runner.front(), R.id.title_right_img_btn);
        returnTo(screen);
    }

    @Test
    public void clientsTextFieldsAreEditedFromItsInfo() {
        Activity screen = openClientInfo();
        // Renames the client; the name is restored at the end for the other tests.
        editText(screen, R.id.name_item, "阳光实验小学");
        editText(screen, R.id.remark_item, "重点客户");
        // The class count and member count are typed as plain numbers.
        editText(screen, R.id.class_count_item, "24");
        editText(screen, R.id.members_count_item, "1200");
        editText(screen, R.id.address_item, "东城区和平路1号");
        // The address is the last edit, so its text showing means the earlier edits are done.
        runner.run(5000, () -> texts(screen.getWindow().getDecorView()).contains("东城区和平路1号|"));
        String shown = texts(screen.getWindow().getDecorView());
        assertTrue(shown, shown.contains("阳光实验小学|描述|重点客户|") && shown.contains("24|") && shown.contains("1200|") && shown.contains("东城区和平路1号|"));
        // Splitting on "," keeps the first field of the stored JSON, so {"place":"东城区和平路1号","…"}
        // becomes {"place":"东城区和平路1号".
        assertEquals("{\"place\":\"东城区和平路1号\"", metaOf(screen, "m_client_address").split(",")[0]);
        // The name and remark are kept on the client's group, not in its metadata.
        cn.soldalix.groups.logic.transport.data.GroupInfo saved = clientReply(screen).getGroups().get(0);
        assertEquals("阳光实验小学|重点客户", saved.getName() + "|" + saved.getDescription());
        assertEquals("24|1200", metaOf(screen, "m_class_num") + "|" + metaOf(screen, "m_scale"));
        // 阳光小学 as the other tests find it
        editText(screen, R.id.name_item, "阳光小学");
        editText(screen, R.id.remark_item, "客户");
    }

    @Test
    public void clientsTypeAndPowerArePickedAndSavedByTheirEditor() {
        Activity screen = openClientInfo();
        click(screen, R.id.type_item);
        runner.run(5000, () -> runner.front() != screen);
        // Two rows are ticked, and the value shows both, joined with "，".
        tapListRow(0);
        tapListRow(1);
        // The type picker confirms with title_right_btn.
        runner.front().findViewById(R.id.title_right_btn).performClick();
        returnTo(screen);
        assertEquals("公立学校，民办学校", ((TextView) screen.findViewById(R.id.type_item).findViewById(R.id.value)).getText().toString());
        // Power row 1 is saved as 续签, and the type saved is 公立学校.
        pickCategory(screen, R.id.power_item, 1);
        assertEquals("续签|公立学校", metaOf(screen, "m_power") + "|" + metaOf(screen, "m_category"));
    }

    @Test
    public void clientsStageAndGroupChatArePickedAndSavedByItsInfo() {
        Activity screen = openClientInfo();
        // category_item opens the stage picker, which shows 初步接触.
        click(screen, R.id.category_item);
        runner.run(5000, () -> runner.front() != screen && texts(runner.front().getWindow().getDecorView()).contains("初步接触"));
        tapText(runner.front(), "初步接触");
        returnTo(screen);
        click(screen, R.id.wx_group_item);
        // The group chat choice is made in a dialog, not on a screen.
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "已有微信群");
        // The save is asynchronous, so this waits until the server reports the choice.
        runner.run(3000, () -> "已有微信群".equals(metaOf(screen, "m_client_weixin_group")));
        assertEquals("初步接触|已有微信群", metaOf(screen, "m_client_stage") + "|" + metaOf(screen, "m_client_weixin_group"));
    }

    @Test
    public void clientsAvatarIsUploadedAndSavedAsItsLogo() throws Exception {
        // Grants the storage permission first, so picking the photo is not stopped to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity screen = openClientInfo();
        click(screen, R.id.avatar);
        // the picker hands back a photo
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        File photo = new File(screen.getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The photo is handed back as a file URI in the result's data.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        // The test expects the page to finish once the logo is uploaded.
        runner.run(15000, screen::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast() + texts(screen.getWindow().getDecorView()), screen.isFinishing());
        String logo = clientReply(screen).getGroups().get(0).getLogo();
        // The saved logo must be a download path on the server, not the local file.
        assertTrue(String.valueOf(logo), logo != null && logo.startsWith("/commons/file/download/"));
    }

    @Test
    public void clientsOfflineProductManagerIsPickedAndShownAgainFromTheServer() {
        Activity screen = openClientInfo();
        // operation_item opens the members picker for the offline product manager.
        click(screen, R.id.operation_item);
        pickMember(screen, "张校长");
        // opened again, the page shows the manager the stand-in gives back
        screen.finish();
        runner.run(5000, () -> runner.front() != screen);
        tapClientLink(runner);
        // Waits for the reopened page to show the client and its manager.
        runner.run(8000, () -> texts(runner.front().getWindow().getDecorView()).contains("客户名称|阳光小学|")
                && "张校长".contentEquals(((TextView) runner.front().findViewById(R.id.operation_item).findViewById(R.id.value)).getText()));
        assertEquals("张校长", ((TextView) runner.front().findViewById(R.id.operation_item).findViewById(R.id.value)).getText().toString());
        cn.soldalix.groups.logic.transport.data.GroupRelationInfo kept = clientReply(runner.front()).getRelations().get(0);
        // The server keeps the manager as the client's first relation, with type2 "6".
        assertEquals("6|张校长", kept.getType2() + "|" + kept.getName());
    }

    /** Fills the receive info form that the row opens: the consignee 张校长, the phone and the address. */
    private void fillAddress(Activity screen, int rowId, String phone, String address) {
        // The row opens the receive info form; its consignee row opens a members picker.
        click(screen, rowId);
        runner.run(5000, () -> runner.front() != screen);
        Activity form = runner.front();
        click(form, R.id.consignee_item);
        // The picker returns to the form, not to the screen that opened the form.
        pickMember(form, "张校长");
        type(form, R.id.mobile_num, phone);
        type(form, R.id.address, address);
        // Confirms the form, then waits for the screen to come back to the front.
        click(form, R.id.title_right_img_btn);
        returnTo(screen);
    }

    /** In the members picker the screen opened, taps the member. */
    private void pickMember(Activity screen, String name) {
        // Waits until a screen other than the form is in front and shows the name.
        runner.run(8000, () -> runner.front() != screen && texts(runner.front().getWindow().getDecorView()).contains(name));
        tapText(runner.front(), name);
        // Waits for the form to be in front again after the tap.
        returnTo(screen);
    }

    /** Taps the text on the screen: its list row, else the nearest clickable view around it. */
    private void tapText(Activity screen, String text) {
        // AppRunner.findText finds the view showing the text in the front screen.
        View view = AppRunner.findText(screen.getWindow().getDecorView(), text);
        // Climbs from the text to the first clickable view, stopping at a direct child of an
        // AdapterView.
        while (view != null && !view.isClickable() && !(view.getParent() instanceof android.widget.AdapterView)) {
            view = (View) view.getParent();
        }
        // Fails with the screen's texts when no view shows the text.
        assertTrue(text + " not on screen:\n" + texts(screen.getWindow().getDecorView()), view != null);
        // A list row that is not clickable gets an item click with its position and id instead of
        // a plain click.
        if (view.getParent() instanceof android.widget.AdapterView && !view.isClickable()) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        // Gives the tap's result half a second to take effect.
        runner.run(500, null);
    }

    /** From the client's info page, taps the row and waits for the list it opens to show the text; returns the list's texts. */
    private String listOpened(Activity screen, int rowId, String text) {
        // the row's count shows once the platform's client info came
        runner.run(8000, () -> ((TextView) screen.findViewById(rowId).findViewById(R.id.value)).length() > 0);
        // Taps the row, then waits for the list screen it opens to show the text.
        click(screen, rowId);
        runner.run(8000, () -> runner.front() != screen && texts(runner.front().getWindow().getDecorView()).contains(text));
        String shown = texts(runner.front().getWindow().getDecorView());
        // The list is closed, and the client's page comes back to the front.
        runner.front().finish();
        returnTo(screen);
        return shown;
    }

    @Test
    public void clientsProjectsAndContractsAreListedFromItsInfo() {
        Activity screen = openClientInfo();
        // The contract list must hold only 阳光小学's contracts.
        String contracts = listOpened(screen, R.id.about_contract, "阳光小学录播教室合同");
        // 阳光小学's contracts, not 明德中学's of the same group
        assertTrue(contracts, contracts.startsWith("|相关合同|") && contracts.contains("阳光小学录播教室合同") && !contracts.contains("明德中学"));
        // The project list must show projects, not contracts.
        String projects = listOpened(screen, R.id.about_project, "|项目|");
        assertTrue(projects, projects.startsWith("|相关项目|") && !projects.contains("|合同|"));
    }

    @Test
    public void clientsSummaryRowsShowItsAppsAndAProjectsRowListsItsMessages() {
        Activity screen = openClientInfo();
        // Waits for the summary rows to show the project.
        runner.run(8000, () -> texts(screen.findViewById(R.id.summary_item)).contains("阳光小学录播教室|"));
        String rows = texts(screen.findViewById(R.id.summary_item));
        // The summary starts with 开户 and lists 合同, 项目 and the project with its state.
        assertTrue(rows, rows.startsWith("开户|") && rows.contains("|合同|") && rows.contains("|项目|") && rows.contains("|阳光小学录播教室|洽谈中|"));
        // Tapping the project row opens its messages.
        tapText(screen, "阳光小学录播教室");
        runner.run(8000, () -> runner.front() != screen && texts(runner.front().getWindow().getDecorView()).contains("阳光小学录播教室合同"));
        // the project and the contract made for it
        String listed = texts(runner.front().getWindow().getDecorView());
        // The list holds the project and its contract, and no 开户.
        assertTrue(listed, listed.startsWith("|阳光小学录播教室|") && listed.contains("|项目|") && listed.contains("阳光小学录播教室合同") && !listed.contains("开户"));
    }

    @Test
    public void contractAndProjectFormsAndTheClientPageNameTheirRows() {
        loginToHome();
        Activity contract = publish("合同");
        // Takes pairs of row id and string resource; each row must start with its name.
        assertNamed(contract, R.id.crm_contract_sign_date_item, R.string.crm_contract_sign_date, R.id.crm_contract_over_date_item, R.string.crm_contract_over_date,
                R.id.crm_contract_client_item, R.string.crm_contract_client, R.id.crm_referral_client_item, R.string.crm_referral_client,
                R.id.crm_contract_to_item, R.string.crm_contract_to, R.id.crm_contract_project_item, R.string.crm_contract_project,
                R.id.crm_contract_confirm_item, R.string.crm_contract_confirm_title, R.id.crm_contract_client_type_item, R.string.crm_contract_type,
                R.id.crm_relative_contract_item, R.string.crm_contract_relative);
        // The name field shows its hint, 合同名称.
        assertEquals("合同名称", ((EditText) contract.findViewById(R.id.crm_contract_name)).getHint().toString());
        // before a type is picked neither 客户转介绍 nor 关联合同 shows, and 年服务费 has no empty row below it
        assertHidden(contract, R.id.crm_referral_client_item, R.id.crm_relative_contract_item);
        View yearFee = contract.findViewById(R.id.crm_year_fee);
        ViewGroup form = (ViewGroup) yearFee.getParent();
        // The view after crm_year_fee must be the one named "window", not an empty row.
        assertEquals("window", contract.getResources().getResourceEntryName(form.getChildAt(form.indexOfChild(yearFee) + 1).getId()));
        click(contract, R.id.crm_contract_client_item);
        runner.run(5000, () -> runner.front() != contract && texts(runner.front().getWindow().getDecorView()).contains("阳光小学"));
        tapText(runner.front(), "阳光小学");
        returnTo(contract);
        // the picked client shows in its named row
        assertEquals("客户|阳光小学|", texts(contract.findViewById(R.id.crm_contract_client_item)));
        // Returns to the home so the next form can be published.
        runner.backHome();

        Activity project = publish("项目");
        assertEquals("项目名称", ((EditText) project.findViewById(R.id.crm_project_name)).getHint().toString());
        // The project form's modify rows are checked for their names even though they are hidden.
        assertNamed(project, R.id.crm_modify_record, R.string.crm_modify_record, R.id.crm_modify_visit, R.string.crm_project_visit_record);
        // a new project has no records yet: only the modify screen shows them, with their counts
        assertHidden(project, R.id.crm_modify_record, R.id.crm_modify_visit);
        runner.backHome();

        // The client's page is opened by its link.
        Activity info = tapClientLink(runner);
        assertNamed(info, R.id.managers_item, R.string.crm_client_info_v1p1_managers, R.id.related_item, R.string.crm_client_info_v1p1_related,
                R.id.add_contact_item, R.string.crm_client_info_v1p1_add_contact, R.id.exit, R.string.crm_client_info_exit);
        // the page starts with the client's name: no unnamed row above it
        View name = info.findViewById(R.id.name_item);
        // The name row must be the first child of its parent.
        assertEquals(texts(info.getWindow().getDecorView()), name, ((ViewGroup) name.getParent()).getChildAt(0));
        // 阳光小学's one member, 王老师, is of no related kind: the row counts the members its list (opened once) loads
        click(info, R.id.related_item);
        // Waits until the related row's value changes from empty, meaning its count has loaded.
        runner.run(8000, () -> runner.front() != info && !texts(info.findViewById(R.id.related_item)).equals("关联人员||"));
        runner.front().finish();
        returnTo(info);
        // The count is 0 since the one member is of no related kind.
        assertEquals("关联人员|0人|", texts(info.findViewById(R.id.related_item)));
    }

    /** None of the rows shows. */
    private static void assertHidden(Activity screen, int... rows) {
        // isShown is false also when an ancestor is hidden, so the row's own visibility need not
        // be GONE.
        for (int row : rows) {
            assertTrue(screen.getResources().getResourceEntryName(row) + " shows", !screen.findViewById(row).isShown());
        }
    }

    /** Each row (id, then the string it is named by) shows its name first. */
    private static void assertNamed(Activity screen, int... rows) {
        // Steps through the pairs two at a time, so rows must hold an even count of ids.
        for (int i = 0; i < rows.length; i += 2) {
            String shown = texts(screen.findViewById(rows[i]));
            assertTrue(screen.getResources().getResourceEntryName(rows[i]) + ": " + shown, shown.startsWith(screen.getString(rows[i + 1]) + "|"));
        }
    }
}
