package cn.soldalix.architecture.crm;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppRunner;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.ui.Main;

/**
 * 退出客户 from a client's page. A class of its own (a stand-in of its own): the user leaves 阳光小学, whose page
 * CrmJobsTest's client jobs open from a card of 销售一部's home.
 */
@RunWith(RobolectricTestRunner.class)
public class CrmClientExitTest {

    @Rule
    public final TestRule atRest = AppRunner.atRest();

    private final AppRunner runner = new AppRunner();

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    /** The names of the groups in the home's left menu, each followed by "|". */
    private String menu() {
        ListView groups = (ListView) runner.front().findViewById(R.id.left_menu).findViewById(R.id.list);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < groups.getCount(); i++) {
            names.append(((ContentHelper.ContentRecord) groups.getItemAtPosition(i)).getName()).append('|');
        }
        return names.toString();
    }

    @Test
    public void userExitsTheClientFromItsPage() {
        runner.logInToTheHome();
        runner.tapRow((ListView) runner.front().findViewById(R.id.left_menu).findViewById(R.id.list), "销售一部");
        runner.run(3000, () -> "销售一部".contentEquals(((TextView) runner.front().findViewById(R.id.title_text_1)).getText()));
        // the client's page opens from the 签约客户 link of a card (the client group's page shows no control to it)
        Activity page = CrmJobsTest.tapClientLink(runner);
        runner.click(R.id.exit);
        runner.clickInDialog("退出客户");
        runner.run(10000, page::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast(), page.isFinishing());
        runner.run(5000, () -> runner.front() instanceof Main);
        assertTrue(runner.viewTree(), runner.front() instanceof Main);

        // started again, the home lists the groups the stand-in keeps the user in: no 阳光小学
        runner.backHome();
        runner.logInToTheHome();
        runner.run(10000, () -> menu().contains("明德中学|") && !menu().contains("阳光小学|"));
        assertTrue(menu(), menu().contains("明德中学|") && !menu().contains("阳光小学|"));
    }
}
