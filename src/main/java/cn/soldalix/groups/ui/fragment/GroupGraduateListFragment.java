/*
 * Hides the shared layout's join button, binds an ArrayAdapter over names and, when a school id
 * was given, asks the server for the school's graduate list. A successful request 297 reply
 * refills classes and names together. Keeping them aligned by index lets a tapped row position
 * pick the matching GroupInfo for the class home page.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GraduateListResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseLayoutFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * The graduated classes of a school ("school_id"), as the server lists them
 * (GroupManager.getGraduateList, request 297). A tap opens the class's home page.
 */
@FragmentName("GroupGraduateListFragment")
public class GroupGraduateListFragment extends BaseLayoutFragment implements AdapterView.OnItemClickListener {

    private String schoolId;
    /**
     * classes and names run in parallel: names.get(i) is the row text for classes.get(i).
     */
    private final List<GroupInfo> classes = new ArrayList<GroupInfo>();
    /**
     * The adapter is backed by this list, so clearing and refilling it, then calling
     * notifyDataSetChanged, updates the rows.
     */
    private final List<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    @Override
    protected int getLayoutResId() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            schoolId = args.getString("school_id");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, R.string.graduate_class_title);
        // pref_sub_list_view also serves GroupAddMembersFragment, where join is the submit button;
        // it has no role here and is hidden.
        View join = view.findViewById(R.id.join);
        if (join != null) {
            join.setVisibility(View.GONE);
        }
        ListView listView = (ListView) view.findViewById(R.id.list);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        if (emptyView != null) {
            // The empty view stays hidden until a reply arrives, so an empty list is not announced
            // before loading ends. With no school id no request is made, and it stays hidden.
            emptyView.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(schoolId)) {
            new GroupManager(getActivity()).getGraduateList(getCurrentUserId(), schoolId, "graduate", true,
                    createResponseListener());
        }
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != 297) {
            super.dispatchResponse(response);
            return;
        }
        GraduateListResp resp = (GraduateListResp) response.getData();
        // A failed reply shows the error and keeps the rows already shown.
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseError(this, getActivity(), response, 0);
            return;
        }
        // Both lists are cleared together, so a repeated reply replaces the rows instead of adding
        // to them.
        classes.clear();
        names.clear();
        if (resp.getClasses() != null) {
            for (GroupInfo info : resp.getClasses()) {
                // Null entries are skipped in both lists at once, which keeps the indexes aligned;
                // for example, [A, null, B] gives rows A and B at positions 0 and 1.
                if (info != null) {
                    classes.add(info);
                    names.add(StringUtils.emptyIfNull(info.getName()));
                }
            }
        }
        adapter.notifyDataSetChanged();
        if (emptyView != null) {
            emptyView.setText(R.string.contact_fmt);
            emptyView.setVisibility(classes.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes classes directly, matching the adapter built from names in the same
        // order.
        GroupInfo info = classes.get(position);
        startActivity(NormalActivity.groupHomePage(getActivity(), info.getGroupId(), info.getNumber(),
                info.getName(), info.getType()));
    }
}
