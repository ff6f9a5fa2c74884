package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;

/**
 * The resources of a category (ui.fragment.CourseResourceMessageFragment, named, not linked): the
 * category and its kind, then what the setters add: the group, the course, the classroom's kind,
 * select mode (a pick comes back as the result) and the parent category.
 */
public class ResourceLibMessage extends MGBaseFragmentActivity {

    private static final String RESOURCE_FRAGMENT = "cn.soldalix.groups.ui.fragment.CourseResourceMessageFragment";

    public static Intent createIntent(Context context, String categoryId, String categoryName, String categoryType) {
        return new Intent(context, ResourceLibMessage.class)
                .putExtra("category_id", categoryId)
                .putExtra("category_name", categoryName)
                .putExtra("category_type", categoryType);
    }

    public static void setGroupType(Intent intent, String groupType) {
        intent.putExtra("group_type", groupType);
    }

    public static void setGroupNumber(Intent intent, String groupNumber) {
        intent.putExtra("group_number", groupNumber);
    }

    public static void setCourseNumber(Intent intent, String courseNumber) {
        intent.putExtra("course_number", courseNumber);
    }

    /** The kind of classroom the resources are picked for. */
    public static void setVcType(Intent intent, String vcType) {
        intent.putExtra("vc_type", vcType);
    }

    public static void setSelectMode(Intent intent, boolean selectMode) {
        intent.putExtra("select_mode", selectMode);
    }

    public static void setParent(Intent intent, String parentId, String parentName) {
        intent.putExtra("parent_id", parentId);
        intent.putExtra("parent_name", parentName);
    }

    @Override
    protected Fragment createFragment() {
        try {
            return MGBaseFragmentActivity.newFragment(Class.forName(RESOURCE_FRAGMENT).asSubclass(Fragment.class),
                    getIntent());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No fragment " + RESOURCE_FRAGMENT, e);
        }
    }
}
