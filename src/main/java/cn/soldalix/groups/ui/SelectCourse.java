package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.CourseSelectFragment;

/**
 * Picks a course (a subject of the school) for a message (CourseSelectFragment): the course picked
 * before, the group numbered groupNumber and the course's name. The pick comes back as
 * "category_id" and "category_name" ("-1" when "no course" was picked, see applyDefaultOptions).
 */
public class SelectCourse extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context, String courseId, String groupNumber, String courseName) {
        return new Intent(context, SelectCourse.class)
                .putExtra("course_id", courseId)
                .putExtra("group_number", groupNumber)
                .putExtra("course_name", courseName);
    }

    public static Intent newIntent(Context context, String courseId, String groupNumber, String courseName) {
        return createIntent(context, courseId, groupNumber, courseName);
    }

    /** The list starts with "no course" (id "-1"), which takes a course away. */
    public static void applyDefaultOptions(Intent intent) {
        intent.putExtra("show_none", true);
    }

    /** One course is picked, and the first tap returns it. */
    public static void setSingleChoice(Intent intent) {
        intent.putExtra("single_choice", true);
    }

    @Override
    protected Fragment createFragment() {
        return MGBaseFragmentActivity.newFragment(CourseSelectFragment.class, getIntent());
    }
}
