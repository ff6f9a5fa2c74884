package cn.soldalix.groups.ui.adapter;

import android.content.Context;

/** Rows of the courses the user has joined, drawn as CourseAdapter draws courses. */
public class JoinedCourseAdapter extends CourseAdapter {

    public JoinedCourseAdapter(Context context) {
        super(context);
    }
}
