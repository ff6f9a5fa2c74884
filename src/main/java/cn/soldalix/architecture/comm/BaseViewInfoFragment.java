/*
 * Base for list pages about a school or group. buildViewIntent puts the school id, group number,
 * grade name and group type into the intent. onCreate reads these, together with an optional
 * "category_type", into fields for subclasses.
 */
package cn.soldalix.architecture.comm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.NormalActivity;

/**
 * 学校（或群组）的一类信息的列表页面：学校 id、群组号、年级名和群组类型由 {@link #buildViewIntent} 带入，
 * 调用方可再加 "category_type" 说明是哪一类。
 */
public abstract class BaseViewInfoFragment<T> extends BaseListFragment<T> {

    protected String schoolId;
    protected String groupNumber;
    protected String gradeName;
    protected String groupType;
    protected String categoryType;

    /** 打开 fragmentClass 这一类信息的页面 */
    public static Intent buildViewIntent(Context context, String schoolId, String groupNumber, String gradeName,
                                         String groupType, Class<? extends Fragment> fragmentClass) {
        return NormalActivity.createIntent(context, fragmentClass)
                .putExtra("school_id", schoolId)
                .putExtra("group_number", groupNumber)
                .putExtra("grade_name", gradeName)
                .putExtra("group_type", groupType);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, so the fields are set before a subclass's onViewCreated or
        // onActivityCreated runs. Without arguments they all stay null, and "category_type" is
        // null unless the caller added it.
        Bundle args = getArguments();
        if (args != null) {
            schoolId = args.getString("school_id");
            groupNumber = args.getString("group_number");
            gradeName = args.getString("grade_name");
            groupType = args.getString("group_type");
            categoryType = args.getString("category_type");
        }
    }
}
