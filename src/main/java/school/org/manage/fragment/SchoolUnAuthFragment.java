package school.org.manage.fragment;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.fragment.UnAuthListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentUtils;

/**
 * The school-level authorization list of the contacts' school mode: the classes waiting for the
 * school's authentication, as UnAuthListFragment lists them (request 356).
 */
@FragmentName("SchoolUnAuthFragment")
public class SchoolUnAuthFragment extends UnAuthListFragment {

    public static Intent buildIntent(Context context, String schoolId) {
        return IntentUtils.newIntent(context, SchoolUnAuthFragment.class).putExtra("school_id", schoolId);
    }
}
