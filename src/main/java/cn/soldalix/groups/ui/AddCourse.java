/*
 * Course-adding screen: createIntent sets the type, the optional put helpers add a category id and
 * a title to that intent, and createFragment passes the launching intent's extras into
 * AddCourseFragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.AddCourseFragment;

/**
 * 添加课程
 */
@SuppressWarnings("unused")
public class AddCourse extends MGBaseFragmentActivity {
    public static Intent createIntent(Context context, String type) {
        Intent intent = new Intent(context, AddCourse.class);
        intent.putExtra("type", type);
        return intent;
    }

    /**
     * Takes the value first and the intent second, and changes the intent in place.
     */
    public static void putCategoryId(String categoryId, Intent intent) {
        intent.putExtra("category_id", categoryId);
    }

    public static void putTitle(String title, Intent intent) {
        intent.putExtra("title", title);
    }

    public static AddCourseFragment buildFragment(Intent intent) {
        return MGBaseFragmentActivity.newFragment(AddCourseFragment.class, intent);
    }

    @Override
    protected Fragment createFragment() {
        return buildFragment(getIntent());
    }
}
