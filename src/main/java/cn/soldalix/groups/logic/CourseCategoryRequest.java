package cn.soldalix.groups.logic;

import android.content.Context;

/**
 * Courses and their categories. The messages of a course are kept in a table of their own,
 * CourseMessage_ID, which MGProvider serves under cm/cno/ID.
 */
public class CourseCategoryRequest extends BaseLogic {

    public CourseCategoryRequest(Context context) {
        super(context);
    }

    /**
     * The message table of course cId, or null for an id that is not a plain name (letters,
     * digits, "_"), so no other table can be reached through it.
     */
    public static String getTableName(String cId) {
        if (cId == null || !cId.matches("[A-Za-z0-9_]+")) {
            return null;
        }
        return "CourseMessage_" + cId;
    }
}
