package cn.soldalix.architecture.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppRunner;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.oem.OemBaseRoleTest;

/**
 * Scanning from the base role's OEM home: the home's scan button asks for the camera, the smart scan
 * tabs open, and a code read on the QR tab (the camera is a device: the code is handed in where the
 * scan view gives it) reaches the screen that handles it.
 */
@RunWith(RobolectricTestRunner.class)
public class OemHomeScanTest {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("groups.role", "base");
        AppRunner.startServer();
    }

    @Test
    public void linkScannedOnTheHomesQrTabOpensInTheWebPage() {
        AppRunner runner = OemBaseRoleTest.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        OemBaseRoleTest.tab(runner, "home").getView().findViewById(R.id.scan).performClick();
        runner.run(5000, () -> scanFragment(runner, SmartScanTabFragment.class) != null);

        runner.front().findViewById(R.id.qr_code).performClick();
        runner.run(1000, () -> scanFragment(runner, ScanQrFragment.class) != null);
        scanFragment(runner, ScanQrFragment.class).handleScanResult("https://school.example/join?group=200001");
        runner.run(5000, () -> runner.front() instanceof ViewWebPage);

        assertTrue(runner.front() instanceof ViewWebPage);
        assertEquals("https://school.example/join?group=200001", runner.front().getIntent().getStringExtra("page_url"));
    }

    private static <T extends Fragment> T scanFragment(AppRunner runner, Class<T> type) {
        if (runner.front() instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) runner.front()).getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f)) {
                    return type.cast(f);
                }
            }
        }
        return null;
    }
}
