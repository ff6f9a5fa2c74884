/*
 * Shows the groups returned for one school as an expandable list, with each group a parent row and
 * its classes as child rows, and starts the join flow for a chosen class. onActivityCreated asks
 * GroupManager for the school's groups using the current user id. handleResponse turns the reply
 * with request id 367 into ClassInfo parents (type 1) holding ClassItem children (type 0), and
 * sets them as the adapter data. bindItem draws both row types. onItemClick toggles a parent or
 * opens the join screen for a child, and the join screen's result makes this screen return a
 * result of its own.
 */
package cn.soldalix.oem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.View;

import cn.soldalix.architecture.comm.adapter.BaseMultiItemFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.ClassInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/* 选择该校的班级，用于加入班级使用*/
@FragmentName("SelectGroupBySchooIdFragment")
public class SelectGroupBySchooIdFragment extends BaseMultiItemFragment {

    /**
     * Used only as the subtitle; the local groupName in bindItem is a different variable.
     */
    @SimpleAutowire("group_name")
    String groupName;

    /**
     * Sent with the group query in onActivityCreated.
     */
    @SimpleAutowire("school_id")
    String schoolId;

    public static Intent buildIntent(Context context, String groupName, String schoolId) {
        Intent intent = IntentUtils.createIntent(context, SelectGroupBySchooIdFragment.class);
        IntentExtras.putExtras(intent, SelectGroupBySchooIdFragment.class, groupName, schoolId);
        return intent;
    }

    /**
     * These types must match handleResponse and bindItem: parents get itemtype 1, and children are
     * handled as type 0.
     */
    @Override
    protected void registerItemTypes(SparseArray data) {
        super.registerItemTypes(data);
        data.put(1, R.layout.pref_item_a);//班级列表,展开收起父布局
        data.put(0, R.layout.pref_item);//班级子项布局
    }

    /**
     * Both row layouts show their text in R.id.key. A child uses its name field, and a parent uses
     * the name of the GroupInfo it wraps. Any other type returns without setting text.
     */
    @Override
    public void bindItem(BaseViewHolder helper, MultiItemEntity item) {
        int itemType = item.getItemType();
        String groupName = null;
        switch (itemType) {
            case 0:
                ClassInfo.ClassItem children = (ClassInfo.ClassItem) item;
                groupName = children.name;
                break;
            case 1:
                ClassInfo temp = (ClassInfo) item;
                groupName = ((GroupInfo) temp.t).getName();
                break;
            default:
                return;
        }
        helper.setText(R.id.key, groupName);
    }

    @Override
    protected void handleResponse(Response response) {
        // The base class sees every response first, before the 367 branch runs.
        super.handleResponse(response);
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 367:
                dismissLoadingDialog();
                GroupResp resp = (GroupResp) response.getData();
                List<GroupInfo> groups = resp.getGroups();
                // An empty group list returns here, so the adapter keeps whatever rows it had.
                if (Utility.isEmpty(groups)) {
                    return;
                }
                List<MultiItemEntity> classList = new ArrayList<>();
                for (GroupInfo info : groups) {
                    // Each group becomes a parent row even without classes. Its classes are added
                    // as sub-items in list order, and a group with none has nothing to expand.
                    ClassInfo<GroupInfo> temp = new ClassInfo(info);
                    temp.itemtype = 1;
                    List<ClassInfo.ClassItem> children = info.classes;
                    if (Utility.isNotEmpty(children)) {
                        for (ClassInfo.ClassItem child : children) {
                            temp.addSubItem(child);
                        }
                    }
                    classList.add(temp);
                }
                // Replaces any earlier rows with the new parent rows.
                this.adapter.setNewData(classList);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GroupManager groupManager = new GroupManager(getAppContext());
        groupManager.queryBelongtoSchoolsClass(getCurrentUserId(), schoolId, createResponseListener());
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        super.onItemClick(baseQuickAdapter, view, position);
        int itemViewType = baseQuickAdapter.getItemViewType(position);
        switch (itemViewType) {
            case 0:
                //跳转到需要加入的信息
                ClassInfo.ClassItem content = (ClassInfo.ClassItem) baseQuickAdapter.getItem(position);
                // The join screen gets the class id, the class name and the fixed argument "2",
                // plus join_type 1 in the extras. It is started with request code 4103.
                Intent intent = VcourseApplyJoinClassFragment.createIntent(getActivity(), content.groupId, content.name, "2");
                intent.putExtra("join_type", 1);
                startActivityForResultWithCallback(intent, 4103, new BaseResponseFragment.ActivityResultCallback() {
                    // requestCode, resultCode and data are all ignored, so this screen returns its
                    // result for any outcome of the join screen, including a cancel.
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        returnResult(createResultIntent());
                    }
                });
                break;
            case 1:
                // A parent row toggles: expanding puts its classes into the adapter right after
                // it, and collapsing takes them out again.
                ClassInfo classInfo = (ClassInfo) baseQuickAdapter.getItem(position);
                boolean isExpanded = classInfo.isExpanded();
                if (isExpanded) {
                    baseQuickAdapter.collapse(position);
                } else {
                    baseQuickAdapter.expand(position);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean shouldShowEmptyView() {
        return true;
    }

    /**
     * Sets a fixed title, with the autowired groupName (or empty text when it is null) as the
     * subtitle.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText(R.string.select_class_title);
        setSubTitleText(StringUtils.nullToEmpty(groupName));
    }
}
