/*
 * Publishes a fee from the school group and checks that it is addressed to exactly the classes
 * ticked. The test logs in, makes the school the current group from the left menu, fills the fee
 * form and ticks two classes on the target screen, then sends. It then asks the server through
 * MessageService for the group's messages of type 1265 and compares the first one's title and
 * recipients. The form activity is held across the target screen, so each wait can tell when
 * control has left the form and when it has come back.
 */
package app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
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
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;

/** 缴费 from the school's group, whose fees go to classes: its 缴费对象 lists the school's classes. */
@RunWith(RobolectricTestRunner.class)
public class PaymentToClassesTest {

    @Rule
    public final TestRule atRest = AppRunner.atRest();

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, before any test, so that every login and request in the test
        // has a server to reach.
        AppRunner.startServer();
    }

    /** A fee to the classes ticked goes to those classes. */
    @Test
    public void aFeeFromTheSchoolGoesToTheClassesTicked() {
        AppRunner runner = AppsJobsTest.home();
        // Makes the school the current group, so the app panel and the fee's targets are those of
        // the school rather than of the first group.
        runner.tapRow((ListView) runner.front().findViewById(R.id.left_menu).findViewById(R.id.list), "市第一实验小学");
        runner.run(20000, () -> runner.viewTree().contains("#title_text_1 \"市第一实验小学\""));
        AppsJobsTest.openApp(runner, "缴费");
        // Kept so the waits below can tell the target screen from the form and can see the form
        // return.
        Activity form = runner.front();
        runner.type(R.id.publish_payment_title, "秋季校服费");
        runner.type(R.id.publish_payment_money, "150");
        runner.click(R.id.end_time_item);
        DateHourPicker picker = (DateHourPicker) form.findViewById(R.id.picker);
        // Sets the deadline a week ahead: 7 × 86400000 ms = 604800000 ms from now.
        picker.setDate(new Date(System.currentTimeMillis() + 7 * 86400000L));
        picker.findViewById(R.id.ok).performClick();
        runner.click(R.id.publish_payment_target);
        // Waits until a screen other than the form is in front and its class list has loaded.
        runner.run(20000, () -> runner.front() != form && runner.viewTree().contains("四年级一班"));
        // Each class is ticked by clicking the parent of the text that shows its name; the
        // assertion at the end expects the recipients in this same order.
        for (String name : new String[]{"三年级二班", "四年级一班"}) {
            ((View) AppRunner.findText(runner.front().getWindow().getDecorView(), name).getParent()).performClick();
        }
        runner.click(R.id.title_right_btn);
        // Confirming the targets must bring the very same form instance back to the front.
        runner.run(20000, () -> runner.front() == form);
        runner.type(R.id.text, "请在月底前缴清。");
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.front() instanceof Main);

        GetMessageListOptions options = new GetMessageListOptions();
        options.setGroupNumber("300001");
        AtomicReference<Response> got = new AtomicReference<>();
        // Reads the result back from the server rather than from the screen; the callback stores
        // the response, and the wait below polls for it.
        MessageService.getInstance(form.getApplicationContext())
                .getMessageList(options, 1, "1265", UserInfo.get().getUserId(), 1, null, got::set);
        runner.run(20000, () -> got.get() != null);
        Message sent = ((MessageListResp) got.get().getData()).getMessages().get(0);
        List<String> to = new ArrayList<>();
        sent.getToUsers().forEach(r -> to.add(r.getName()));
        assertEquals("秋季校服费", sent.getTitle());
        // List equality checks both count and order, so an extra, missing or reordered class fails
        // the test.
        assertEquals(List.of("三年级二班", "四年级一班"), to);
    }
}
