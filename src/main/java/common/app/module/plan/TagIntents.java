package common.app.module.plan;

import android.content.Context;
import android.content.Intent;

/**
 * Opens one of the user's apps by its title in a group, as common.app.apps.launch.TagIntents.
 */
public final class TagIntents {

    private TagIntents() {
    }

    /** The app titled title in the group numbered groupNumber. */
    public static Intent createIntent(Context context, String title, String groupNumber) {
        return common.app.apps.launch.TagIntents.newIntent(context, title, groupNumber);
    }
}
