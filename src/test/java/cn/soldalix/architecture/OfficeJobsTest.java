package cn.soldalix.architecture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import cn.soldalix.architecture.approval.ApprovalCommendFragment;
import cn.soldalix.architecture.approval.DocumentApprovalFragment;
import cn.soldalix.groups.AppRunner;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ApprovalRequester;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.ApprovalFlowData;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;

/** The office jobs (issue 21), each run as a logged-in teacher from the screen's own opener, against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OfficeJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppRunner runner = new AppRunner();

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Before
    public void login() {
        AtomicReference<Response> login = new AtomicReference<>();
        new UserManager(app).login("13800000001", "123456", true, login::set);
        runner.run(20000, () -> login.get() != null);
        assertEquals(1, ((BaseResp) login.get().getData()).getCode());
    }

    /** Job 1: the approver agrees to a document from its approval screen; the stand-in's flow records the answer and remark. */
    @Test
    public void approverAgreesToDocument() {
        open(ApprovalCommendFragment.createIntent(app, "1001", "4101", "1248", "三年级二班", "200001", null,
                DocumentApprovalFragment.class));
        runner.run(20000, () -> runner.viewTree().contains("张校长"));
        assertTrue(runner.viewTree(), runner.viewTree().contains("王老师 > 张校长"));
        clickText(runner.front().findViewById(R.id.approval_actions), "同意");
        runner.type(R.id.approval_remark, "同意，按流程办理");
        runner.click(R.id.title_right_btn);
        runner.run(20000, () -> runner.front().isFinishing());
        assertTrue(runner.front().isFinishing());

        AtomicReference<Response> flow = new AtomicReference<>();
        new ApprovalRequester(app).getFlowInfo("4101", flow::set);
        runner.run(20000, () -> flow.get() != null);
        GroupRelationInfo first = ((ApprovalFlowData) flow.get().getData()).approvers.get(0);
        assertEquals("10001", first.getUserId());
        assertEquals("4", first.getApproveStatus());
        assertEquals("同意，按流程办理", first.remark);
    }

    private void open(Intent intent) {
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        runner.run(5000, null);
    }

    /** Clicks the view under root whose text is text. */
    private static boolean clickText(View root, String text) {
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            return root.performClick();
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
