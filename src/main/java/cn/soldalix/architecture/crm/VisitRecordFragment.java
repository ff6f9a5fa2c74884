package cn.soldalix.architecture.crm;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.fragment.BaseListFragment2;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The visit records of a CRM group (SelectVisitObjectTabFragment's second tab): the messages of the
 * group's visits (list type 23, as a project's visit records are asked for), found for the group
 * "group_number" / "group_name" of the arguments unless they carry their own "options".
 */
@FragmentName("VisitRecordFragment")
public class VisitRecordFragment extends BaseListFragment2 {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null && !args.containsKey("options")) {
            HonorRecordArgs options = new HonorRecordArgs(args.getString("group_id"), args.getString("group_number"),
                    args.getString("group_type"), args.getString("group_name"));
            options.setType(23);
            options.setTitle(getString(R.string.crm_project_visit_record));
            args.putString("options", options.toJson());
        }
        super.onCreate(savedInstanceState);
    }
}
