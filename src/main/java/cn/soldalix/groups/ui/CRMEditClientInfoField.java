/*
 * Client info editing screen that hosts one of four fragments, chosen by the int extra type. The
 * static builders differ only in the extras they set: the type value, and whether group_number
 * holds a group number, a title id or a category id. buildFragment reads type back with 2 as the
 * default and passes the whole intent on, so every other extra reaches the chosen fragment
 * unchanged.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.architecture.crm.ClientInfoEditFragment;
import cn.soldalix.architecture.crm.ClientInfoSelectFragment;
import cn.soldalix.architecture.crm.ClientInfoTitleFragment;
import cn.soldalix.architecture.crm.ClientInfoListFragment;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;

import java.util.ArrayList;

/**
 * 编辑CRM客户信息项的相关信息
 * Base Fragment activity
 */
public class CRMEditClientInfoField extends MGBaseFragmentActivity {

    /**
     * The caller's type picks the fragment; any value other than 1, 3, 4 or 5 ends in the edit
     * fragment.
     */
    public static Intent createIntent(Context context, String groupNumber, int type) {
        return new Intent(context, CRMEditClientInfoField.class).
                putExtra("type", type).
                putExtra("group_number", groupNumber);
    }

    public static Intent createTitledIntent(Context context, String title, String groupNumber) {
        return new Intent(context, CRMEditClientInfoField.class).
                putExtra("type", 3).
                putExtra("title", title).
                putExtra("group_number", groupNumber);
    }

    /**
     * mode becomes type, so 4 or 5 open the list fragment and 1 opens the select fragment.
     * select_mode is stored as 2 for true and 1 for false, titleId goes under group_number, and
     * submit is always true.
     */
    public static Intent createFullIntent(Context context, String titleId, int mode, String categoryType,
                                          boolean selectMode, String title, ArrayList<String> selectedIds,
                                          String submitTitleId) {

        return new Intent(context, CRMEditClientInfoField.class).
                putExtra("type", mode).
                putExtra("group_number", titleId).
                putExtra("category_type", categoryType).
                putExtra("select_mode", selectMode ? 2 : 1).
                putExtra("title", title).
                putExtra("selected_ids_in", selectedIds).
                putExtra("submit", true).
                putExtra("submit_group_number", submitTitleId);
    }

    /**
     * Insert, update and delete all open the edit fragment with type 2 and differ only in
     * edit_type: 0, 1 and 2 in that order.
     */
    public static Intent createInsertIntent(Context context, String groupId, String categoryId) {
        return new Intent(context, CRMEditClientInfoField.class).
                putExtra("type", 2).
                putExtra("group_id", groupId).
                putExtra("group_number", categoryId).
                putExtra("edit_type", 0);
    }

    public static Intent createUpdateIntent(Context context, String groupId, String categoryId) {
        return new Intent(context, CRMEditClientInfoField.class).
                putExtra("type", 2).
                putExtra("group_id", groupId).
                putExtra("group_number", categoryId).
                putExtra("edit_type", 1);
    }

    public static Intent createDeleteIntent(Context context, String groupId, String categoryId) {
        return new Intent(context, CRMEditClientInfoField.class).
                putExtra("type", 2).
                putExtra("group_id", groupId).
                putExtra("group_number", categoryId).
                putExtra("edit_type", 2);
    }

    public static BaseResponseFragment buildFragment(Intent intent) {
        // The default of 2 means an intent with no type also opens the edit fragment; for example,
        // type 5 gives the list fragment and type 9 the edit fragment.
        int type = intent.getIntExtra("type", 2);
        Class<? extends BaseResponseFragment> cls;
        switch (type) {
            case 1:
                cls = ClientInfoSelectFragment.class;
                break;
            case 3:
                cls = ClientInfoTitleFragment.class;
                break;
            case 4:
            case 5:
                cls = ClientInfoListFragment.class;
                break;
            case 2:
            default:
                cls = ClientInfoEditFragment.class;
                break;
        }
        return MGBaseFragmentActivity.newFragment(cls, intent);
    }

    @Override
    protected Fragment createFragment() {
        return buildFragment(getIntent());
    }
}
