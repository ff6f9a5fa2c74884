package cn.soldalix.oem.acvtivity;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.Main;

/**
 * The group home opened from the OEM group search: {@link Main}, started on its own.
 */
public class OEMMainActivity extends Main {

    /**
     * As {@link Main#createIntent(Context, boolean)}: CLEAR_TOP, and SINGLE_TOP unless newTask.
     */
    public static Intent createIntent(Context context, boolean newTask) {
        Intent intent = new Intent(context, OEMMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }
}
