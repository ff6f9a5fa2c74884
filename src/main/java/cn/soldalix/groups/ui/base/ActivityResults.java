package cn.soldalix.groups.ui.base;

import android.content.Intent;

/**
 * Callbacks for results of activities started from a screen.
 */
public final class ActivityResults {

    private ActivityResults() {
    }

    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
