package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.CrmCategoryPickFragment;
import cn.soldalix.groups.ui.fragment.SupportBaseFragment;

/**
 * A field of a CRM form being filled in (nothing saved here): a pick among the categories of type
 * categoryType of the CRM group (CrmCategoryPickFragment; the categories picked before by name,
 * several when multi), or one text (newTextIntent: SupportBaseFragment, with EditSingleText's
 * extras; viewId names the form's row).
 */
public class EditCRMClientInfoField extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context, String categoryType, String groupNumber, boolean multi,
                                      String title, ArrayList<String> selected) {
        return new Intent(context, EditCRMClientInfoField.class)
                .putExtra("category_type", categoryType)
                .putExtra("group_number", groupNumber)
                .putExtra("multi", multi)
                .putExtra("title", title)
                .putStringArrayListExtra("selected_ids_in", selected);
    }

    public static Intent editFieldIntent(Context context, String categoryType, String groupNumber, boolean multi,
                                         String title, ArrayList<String> selected) {
        return createIntent(context, categoryType, groupNumber, multi, title, selected);
    }

    public static Intent newCategoryIntent(Context context, String categoryType, String groupNumber, boolean multi,
                                           String title, ArrayList<String> selected) {
        return createIntent(context, categoryType, groupNumber, multi, title, selected);
    }

    public static Intent newTextIntent(Context context, int viewId) {
        return new Intent(context, EditCRMClientInfoField.class).putExtra("view_id", viewId);
    }

    @Override
    protected Fragment createFragment() {
        Intent intent = getIntent();
        if (intent.hasExtra("view_id")) {
            return MGBaseFragmentActivity.newFragment(SupportBaseFragment.class, intent);
        }
        return MGBaseFragmentActivity.newFragment(CrmCategoryPickFragment.class, intent);
    }
}
