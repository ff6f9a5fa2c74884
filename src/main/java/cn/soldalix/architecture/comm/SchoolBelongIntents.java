/*
 * Builds the intent that opens the school-belong page inside NormalActivity, naming the fragment
 * by its class-name string so this package needs no link to it; the group number and school id
 * travel as the "group_number" and "school_id" extras.
 */
package cn.soldalix.architecture.comm;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.NormalActivity;

/**
 * 学校的归属（上级机构）页面的 intent：群组号和学校 id。页面（SchoolBelongFragment，解除归属后以
 * RESULT_OK 返回）按类名打开，这里不链接它。
 */
public final class SchoolBelongIntents {

    /** 归属页面的类名 */
    static final String SCHOOL_BELONG_FRAGMENT = "cn.soldalix.architecture.comm.SchoolBelongFragment";

    /**
     * Only the static factory is used, so no instances are made.
     */
    private SchoolBelongIntents() {
    }

    public static Intent buildIntent(Context context, String groupNumber, String schoolId) {
        return new Intent(context, NormalActivity.class)
                .putExtra(NormalActivity.EXTRA_FRAGMENT, SCHOOL_BELONG_FRAGMENT)
                .putExtra("group_number", groupNumber)
                .putExtra("school_id", schoolId);
    }
}
