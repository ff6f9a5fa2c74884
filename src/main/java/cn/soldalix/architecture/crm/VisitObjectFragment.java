package cn.soldalix.architecture.crm;

import cn.soldalix.groups.ui.fragment.SelectCrmClientFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The objects one may visit (SelectVisitObjectTabFragment's first tab): the clients of the CRM group
 * "group_number", picked as SelectCrmClientFragment picks them.
 */
@FragmentName("VisitObjectFragment")
public class VisitObjectFragment extends SelectCrmClientFragment {
}
