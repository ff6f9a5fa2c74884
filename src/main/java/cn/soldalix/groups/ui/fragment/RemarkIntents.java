package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.EditSingleText;

/**
 * The remark editor of an app's item: EditSingleText (callers put the form with
 * EditSingleText.setupIntent), with the item's id under "id"; the remark comes back under "text".
 */
public final class RemarkIntents {

    private RemarkIntents() {
    }

    public static Intent createIntent(Context context, String id) {
        return EditSingleText.newIntent(context).putExtra("id", id);
    }
}
