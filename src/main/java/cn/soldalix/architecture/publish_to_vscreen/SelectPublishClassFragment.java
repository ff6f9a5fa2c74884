/*
 * Shows a school's classes as checkable rows and keeps the ticked ids. onCreate reads the
 * arguments and the preselected ids. onActivityCreated looks up the school's local record by group
 * number and asks for its classes, and dispatchResponse fills the rows from reply 270 through
 * getRows. Each tap toggles an id in selectedIds and redraws the list. The result is built from
 * selectedIds and the loaded rows, either by a host page calling getSelectResult or, when the page
 * is opened alone with "as_screen", by the OK button returning it as JSON.
 */
package cn.soldalix.architecture.publish_to_vscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupSelectResult;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 选学校（"group_number"）的班级（学校班级，请求 270）：预选 "is_selected" 里的 id，"single_select" 时
 * 只选一个。作为发布到大屏的一页时由 {@link #getSelectResult} 取结果；单独打开（"as_screen"）时标题栏
 * 确定把 GroupSelectResult 以 JSON 放在 "text" 里返回。
 */
@FragmentName("SelectPublishClassFragment")
public class SelectPublishClassFragment extends SimpleListFragment<GroupInfo> {

    /**
     * Ids as strings (see idOf), kept in the order they were ticked; filled from "is_selected" and
     * afterwards changed only by taps.
     */
    private final ArrayList<String> selectedIds = new ArrayList<String>();
    private String groupNumber;
    private boolean singleSelect;
    private boolean asScreen;

    /**
     * One Bundle layout serves all three ways of opening the page; "message_type" is stored but
     * not read back in this class.
     */
    private static Bundle args(ArrayList<String> selectedIds, String messageType, String groupNumber,
                               boolean singleSelect, boolean asScreen) {
        Bundle b = new Bundle();
        b.putStringArrayList("is_selected", selectedIds);
        b.putString("message_type", messageType);
        b.putString("group_number", groupNumber);
        b.putBoolean("single_select", singleSelect);
        b.putBoolean("as_screen", asScreen);
        return b;
    }

    /**
     * Package-level entry to the private builder, so subclasses in this package such as
     * SelectGroupFragment share the same keys.
     */
    static Bundle newArgs(ArrayList<String> selectedIds, String messageType, String groupNumber,
                          boolean singleSelect, boolean asScreen) {
        return args(selectedIds, messageType, groupNumber, singleSelect, asScreen);
    }

    public static SelectPublishClassFragment newInstance(ArrayList<String> selectedIds, String messageType,
                                                         String groupNumber, boolean singleSelect, boolean asScreen) {
        SelectPublishClassFragment f = new SelectPublishClassFragment();
        f.setArguments(args(selectedIds, messageType, groupNumber, singleSelect, asScreen));
        return f;
    }

    public static Intent createIntent(Context context, ArrayList<String> selectedIds, String messageType,
                                      String groupNumber, boolean singleSelect, boolean asScreen) {
        return NormalActivity.createIntent(context, SelectPublishClassFragment.class)
                .putExtras(args(selectedIds, messageType, groupNumber, singleSelect, asScreen));
    }

    @Override
    protected int getLayoutResId() {
        // Opened alone, the page keeps the base list layout; shown inside the publish screen, it
        // uses select_class_list.
        return asScreen ? super.getLayoutResId() : R.layout.select_class_list;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_check;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        groupNumber = args.getString("group_number");
        singleSelect = args.getBoolean("single_select", false);
        asScreen = args.getBoolean("as_screen", false);
        // A null list leaves nothing preselected; the ids are copied into selectedIds, so later
        // taps do not touch the caller's list.
        ArrayList<String> ids = args.getStringArrayList("is_selected");
        if (ids != null) {
            selectedIds.addAll(ids);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the standalone page sets its own title and the OK button.
        if (asScreen) {
            UIAction.setTitle(this, R.string.select_class_title);
            UIAction.setRightTextButton(view, R.string.ok, this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no group number, or no local record for it, no request is sent and the list stays
        // empty.
        ContentHelper.ContentRecord school = StringUtils.isEmpty(groupNumber) ? null
                : ContentHelper.ContentRecord.query(getActivity(), groupNumber);
        if (school == null) {
            return;
        }
        ensureHandler();
        // The request uses the school's group id, not its number; the reply comes back to
        // dispatchResponse as request 270.
        new GroupManager(getAppContext()).getSchoolClass(school.getGroupId(), getCurrentUserId(), false, 0L, null,
                false, new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, and replies to other
        // requests go to the base class.
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() != 270) {
            super.dispatchResponse(response);
            return;
        }
        GroupResp resp = (GroupResp) response.getData();
        // A missing reply or a code other than 1 shows the error and leaves the rows unchanged.
        if (resp == null || resp.getCode() != 1) {
            showResponseError(response);
            return;
        }
        setItems(getRows(resp));
    }

    /** The rows of the reply: its classes. */
    protected List<GroupInfo> getRows(GroupResp resp) {
        // When the reply's classes are null or empty, its groups are shown instead; a subclass can
        // override this method to choose other rows.
        List<GroupInfo> classes = resp.getClasses();
        if (classes == null || classes.isEmpty()) {
            classes = resp.getGroups();
        }
        return classes;
    }

    /**
     * Turns the numeric id into the string form held in selectedIds; a row without an id gives
     * null.
     */
    private static String idOf(GroupInfo info) {
        return info.getId() == null ? null : String.valueOf(info.getId());
    }

    @Override
    public void convertItem(BaseRVHolderWrapper helper, GroupInfo item) {
        super.convertItem(helper, item);
        helper.setText(R.id.key, StringUtils.emptyIfNull(item.getName()));
        CheckBox box = (CheckBox) helper.getView(R.id.chk_is_work_on);
        // The box takes no clicks itself, so only the row click changes the selection and the box
        // just shows it.
        box.setClickable(false);
        box.setChecked(selectedIds.contains(idOf(item)));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        GroupInfo item = (GroupInfo) adapter.getItem(position);
        // Rows without an item or an id cannot be picked.
        String id = item == null ? null : idOf(item);
        if (id == null) {
            return;
        }
        // Tapping a ticked row unticks it even in single-select, so single-select can end with
        // nothing picked. A new tick in single-select first clears the rest: ticked [3], tap 5,
        // gives [5].
        if (selectedIds.contains(id)) {
            selectedIds.remove(id);
        } else {
            if (singleSelect) {
                selectedIds.clear();
            }
            selectedIds.add(id);
        }
        // The whole list is redrawn, because in single-select another row's box may just have been
        // cleared.
        adapter.notifyDataSetChanged();
    }

    /** The classes chosen (a notice goes to these, however many of the listed classes they are). */
    public GroupSelectResult getSelectResult() {
        GroupSelectResult result = new GroupSelectResult();
        // Only the loaded rows count: a preselected id that is not among them is left out, and the
        // result follows row order rather than tick order. With no adapter yet, the result is
        // empty.
        List<GroupInfo> all = adapter == null ? new ArrayList<GroupInfo>() : adapter.getData();
        for (GroupInfo info : all) {
            if (selectedIds.contains(idOf(info))) {
                result.add(info);
            }
        }
        return result;
    }

    @Override
    protected void onRightButtonClick(View v, int id) {
        Intent data = createResultIntent();
        // On the standalone page, OK returns the GroupSelectResult as JSON under "text".
        data.putExtra("text", JsonUtils.getGson().toJson(getSelectResult()));
        returnResult(data);
    }
}
