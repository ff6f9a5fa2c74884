/*
 * Builds the intents that launch a join-request screen, and picks which join fragment to show when
 * the activity starts. Each static factory writes a different set of extras. createFragment reads
 * the started intent back through buildFragment, so the extras written here alone decide the
 * fragment.
 */
package cn.soldalix.groups.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.extend.school.ui.apply.JoinSchoolFragment;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.JoinGroupFragment;
import cn.soldalix.groups.utils.StringUtils;

public class ApplyJoinClass extends MGBaseFragmentActivity {


    /**
     * Sets join_type to 0 and group_type to the string "2". The avatar extra is written only when
     * StringUtils.isEmpty reports false, so a receiver finds it absent rather than empty.
     */
    public static Intent newJoinIntentWithAvatar(Context context, String name, String avatar) {
        Intent intent = new Intent(context, ApplyJoinClass.class);
        intent.putExtra("group_name", name);
        intent.putExtra("join_type",0);

        intent.putExtra("group_type","2");

        if (!StringUtils.isEmpty(avatar)) {
            intent.putExtra("avatar",avatar);
        }
        return intent;
    }
    /**
     * Writes no join_type, so buildFragment falls back to its default of 1 for intents from this
     * factory.
     */
    public static Intent newJoinIntentByNumber(Context context, String number, String name, String groupType) {
        Intent intent = new Intent(context, ApplyJoinClass.class);
        intent.putExtra("group_number", number);
        intent.putExtra("group_name", name);
        intent.putExtra("group_type",groupType);
        return intent;
    }
    /**
     * The optional keys campusId, schoolType, year and avatar are added only when non-empty. Their
     * camelCase names differ from the snake_case keys, and readers must match them exactly.
     */
    public static Intent newJoinIntentWithSchool(Context context, String name, String schoolId, String campusId, String schoolType, String year, String avatar) {
        Intent intent = new Intent(context, ApplyJoinClass.class);

        intent.putExtra("group_name", name);
        intent.putExtra("school_id",schoolId);
        if (!StringUtils.isEmpty(campusId)) {
            intent.putExtra("campusId",campusId);
        }
        if (!StringUtils.isEmpty(schoolType)){
            intent.putExtra("schoolType",schoolType);
        }
        if (!StringUtils.isEmpty(year)) {
            intent.putExtra("year",year);
        }
        if (!StringUtils.isEmpty(avatar)) {
            intent.putExtra("avatar",avatar);
        }
        intent.putExtra("join_type",0);
        intent.putExtra("group_type","2");
        return intent;
    }

    public static JoinSchoolFragment buildFragment(Intent intent)
    {
        // An absent extra reads as 1. For example, an intent from newJoinIntentByNumber yields 1
        // and takes the JoinSchoolFragment branch, while the other two factories store 0 and take
        // the JoinGroupFragment branch.
        int joinType = intent.getIntExtra("join_type", 1);

        int flag = 1;
        Class cls;
        if(flag == joinType){
            cls = JoinSchoolFragment.class;
        }else {
            cls = JoinGroupFragment.class;
        }
        return (JoinSchoolFragment) instantiateFragment(cls, intent);
    }

    @Override
    protected Fragment createFragment() {

        // Uses the intent this activity was started with, so the choice follows whichever factory
        // built it.
        return buildFragment(getIntent());
    }
}
