package cn.soldalix.architecture.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import cn.soldalix.architecture.crm.open_an_account.OpenAnAccountExecuteFragment;
import cn.soldalix.groups.AppRunner;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.Main;

/** The CRM jobs, each from the start: login, the home, the screen's opener, made-up input, the result on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CrmJobsTest {

    private final AppRunner runner = new AppRunner();

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    /** Logs in on the launcher's form and waits for the home with the CRM group's messages. */
    private void loginToHome() {
        runner.launch();
        runner.type(R.id.account_name_layout, "13800000001");
        runner.type(R.id.password_layout, "123456");
        runner.click(R.id.login);
        runner.run(20000, () -> runner.front() instanceof Main && runner.viewTree().contains("销售一部"));
        ListView groups = (ListView) runner.front().findViewById(R.id.left_menu).findViewById(R.id.list);
        for (int i = 0; i < groups.getChildCount(); i++) {
            if (texts(groups.getChildAt(i)).contains("销售一部")) {
                groups.performItemClick(groups.getChildAt(i), i, groups.getItemIdAtPosition(i));
            }
        }
        runner.run(20000, () -> runner.viewTree().contains("安装工单"));
        assertTrue(runner.viewTree(), runner.front() instanceof Main && runner.viewTree().contains("安装工单"));
    }

    /** Starts the screen of the intent from the front activity and waits until it is in front. */
    private Activity open(Intent intent) {
        Activity from = runner.front();
        from.startActivity(intent);
        runner.run(10000, () -> runner.front() != from);
        return runner.front();
    }

    /** Taps the row at position of the front screen's list (recycle_view) once it has one. */
    private void tapListRow(int position) {
        runner.run(10000, () -> {
            RecyclerView list = (RecyclerView) runner.front().findViewById(R.id.recycle_view);
            return list != null && list.getChildCount() > position;
        });
        RecyclerView list = (RecyclerView) runner.front().findViewById(R.id.recycle_view);
        list.getChildAt(position).performClick();
    }

    /**
     * Waits until the picker in front of screen closes, hands its result to screen as Android would, and runs
     * until screen has taken it.
     */
    private void returnTo(Activity screen) {
        Activity picker = runner.front();
        runner.run(10000, picker::isFinishing);
        assertTrue(runner.viewTree(), picker != screen && picker.isFinishing());
        shadowOf(screen).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        runner.run(500, null);
    }

    /** The texts of the view and the views in it, each followed by "|". */
    static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The message msgId of the group as the stand-in holds it now. */
    private Message serverMessage(String msgId, String groupNumber) {
        AtomicReference<Response> got = new AtomicReference<>();
        MessageService.getInstance(runner.front().getApplicationContext())
                .requestParentGroup(msgId, groupNumber, UserInfo.get().getUserId(), got::set);
        runner.run(10000, () -> got.get() != null);
        assertTrue(got.get().getHttpCode() + " " + got.get().getError(), got.get().getData() != null);
        return ((MessageListResp) got.get().getData()).getMessage();
    }

    @Test
    public void accountOpeningIsCarriedOutWithThePickedSchool() {
        loginToHome();
        serverMessage("8103", "216000"); // kept in the group's messages, as the card list that executes it keeps it
        Activity screen = open(OpenAnAccountExecuteFragment.newIntent(runner.front(), "8103", "216000"));
        click(screen, R.id.relevance_school_item);
        runner.run(5000, () -> runner.front() != screen);
        tapListRow(1);
        returnTo(screen);
        type(screen, R.id.text, "下周开通");
        click(screen, R.id.title_right_img_btn);
        runner.run(10000, screen::isFinishing);
        assertTrue(screen.isFinishing());

        Message done = serverMessage("8103", "216000");
        assertEquals("8", done.getStatus());
        assertTrue(done.getMsgJson(), done.getMsgJson().contains("\"peSchoolName\":\"明德中学\""));
        assertEquals("王老师：明德中学,下周开通", done.getReplys().get(0).getContent());
    }
}
