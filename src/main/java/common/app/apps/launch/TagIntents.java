package common.app.apps.launch;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.NormalActivity;

/**
 * Intents that open one of the user's apps (an App row, ContentHelper.PlanInfo) by its name, in the
 * group being shown: the app's page (GroupAppFragment, named, not linked) with the name as title.
 */
public final class TagIntents {

    /** The screen an app entry opens. */
    static final String APP_SCREEN = "cn.soldalix.groups.ui.fragment.GroupAppFragment";

    private TagIntents() {
    }

    /** The app named name in the group numbered groupNumber. */
    public static Intent newIntent(Context context, String name, String groupNumber) {
        return new Intent(context, NormalActivity.class)
                .putExtra(NormalActivity.EXTRA_FRAGMENT, APP_SCREEN)
                .putExtra("title", name)
                .putExtra("group_number", groupNumber);
    }
}
