/*
 * Hosts a LiveConsoleFragment built from the launching Intent, keeps the screen on while the
 * window is shown, and lets UIAction consume a back press before the default handling runs. The
 * keep-screen-on flag is set before super.onCreate runs.
 */
package cn.soldalix.architecture.live;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.utils.UIAction;

public class LiveConsoleActivity extends MGBaseFragmentActivity {

    /**
     * Passes the Intent's extras to the base helper, which builds the fragment of the given class.
     */
    public static LiveConsoleFragment newFragment(Intent extras) {
        return newFragment(LiveConsoleFragment.class, extras);
    }

    @Override
    protected Fragment createFragment() {
        return newFragment(getIntent());
    }

    @Override
    public void onBackPressed() {
        // Default back handling only runs when UIAction reports that it did not consume the press.
        if (!UIAction.handleBackPressed(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
    }
}
