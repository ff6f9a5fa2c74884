/*
 * Adds one managers row to an app settings screen: attach inflates a key/value row, places it in
 * the given container and sends request 311 through GroupManager for the app's managers at the
 * school, onResponse writes the joined manager names into the row on the UI thread, and a click
 * opens the app-manager screen. The group fields come from the school's group record and are fixed
 * at construction. release must be called when the screen goes away: it sets released, which the
 * callbacks check, cancels the pending call and drops the click listener.
 */
package cn.soldalix.architecture.comm.module;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import retrofit2.Call;

/**
 * 应用设置页面里的"管理员"一行：学校里某个应用（appType）的管理员（请求 311），点击去设置管理员。
 * attach 把这一行放进页面（列表的头部，或布局的第 index 个位置），release 在页面销毁时调用。
 */
public class AppModuleHelper implements Response.ResponseListener, View.OnClickListener {

    private final BaseResponseFragment fragment;
    private final Activity activity;
    private final String appType;
    private final String userId;

    private String schoolId;
    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;

    private View itemView;
    private TextView valueView;
    private Call<GroupResp> call;
    private boolean released;

    /**
     * @param school 学校的群组记录（可为 null：这一行只显示，不能点）
     */
    public AppModuleHelper(BaseResponseFragment fragment, Activity activity, ContentHelper.ContentRecord school,
                           String appType, String userId) {
        this.fragment = fragment;
        this.activity = activity;
        this.appType = appType;
        this.userId = userId;
        if (school != null) {
            groupId = school.getGroupId();
            groupNumber = school.getGroupNumber();
            groupName = school.getName();
            groupType = school.getGroupType();
            // When the record has no school id, the group id stands in as the school id.
            schoolId = StringUtils.isEmpty(school.getSchoolId()) ? groupId : school.getSchoolId();
        }
    }

    /**
     * @param schoolNumber 学校的群组号
     */
    public AppModuleHelper(BaseResponseFragment fragment, Activity activity, String schoolNumber, String appType,
                           String userId) {
        // A blank schoolNumber skips the lookup and passes a null record, leaving the group fields
        // null; if schoolId is still null afterwards, the number itself becomes the id
        // loadManagers sends.
        this(fragment, activity, StringUtils.isEmpty(schoolNumber) ? null
                : ContentHelper.ContentRecord.query(activity, schoolNumber), appType, userId);
        if (schoolId == null) {
            schoolId = schoolNumber;
        }
    }

    /**
     * 放进页面：RecyclerView（BaseQuickAdapter）和 ListView 放在头部；其他布局放在第 index 个位置
     * （index &lt; 0 放在最后）。随后取管理员。
     */
    public void attach(View container, int index) {
        // Once the row exists a second attach is ignored, so the row is never added twice.
        if (container == null || itemView != null) {
            return;
        }
        ViewGroup parent = container instanceof ViewGroup ? (ViewGroup) container : null;
        // Inflating against the parent without attaching gives the row the parent's layout params;
        // placing it is done below.
        itemView = LayoutInflater.from(activity).inflate(R.layout.pref_item_a, parent, false);
        ((TextView) itemView.findViewById(R.id.key)).setText(R.string.group_managers_title);
        valueView = (TextView) itemView.findViewById(R.id.value);
        itemView.setOnClickListener(this);

        if (container instanceof RecyclerView) {
            RecyclerView.Adapter adapter = ((RecyclerView) container).getAdapter();
            // A RecyclerView whose adapter is not a BaseQuickAdapter gets no row, though the
            // request is still sent.
            if (adapter instanceof BaseQuickAdapter) {
                ((BaseQuickAdapter) adapter).addHeaderView(itemView);
            }
        } else if (container instanceof ListView) {
            ((ListView) container).addHeaderView(itemView);
        } else if (parent != null) {
            // With 3 children, index 3 appends, and 5 or -1 also append, so addView never gets an
            // index out of range.
            if (index < 0 || index > parent.getChildCount()) {
                parent.addView(itemView);
            } else {
                parent.addView(itemView, index);
            }
        }
        loadManagers();
    }

    private void loadManagers() {
        // With no school id no request is sent and the value stays unset.
        if (released || StringUtils.isEmpty(schoolId)) {
            return;
        }
        call = new GroupManager(activity.getApplicationContext()).getAppManager(userId, schoolId, groupId, appType, this);
    }

    @Override
    public void onResponse(final Response response) {
        // Only request 311 is handled here.
        if (released || response.getRequestInfo().getRequestId() != 311 || itemView == null) {
            return;
        }
        // Replies may arrive off the main thread.
        itemView.post(new Runnable() {
            @Override
            public void run() {
                // Checked again because release can run between posting and running.
                if (released) {
                    return;
                }
                GroupResp resp = (GroupResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    return;
                }
                List<GroupRelationInfo> managers = resp.getRelations();
                // When the reply has no relations, its members list is used instead.
                if (managers == null || managers.isEmpty()) {
                    managers = resp.getMembers();
                }
                StringBuilder names = new StringBuilder();
                if (managers != null) {
                    for (GroupRelationInfo m : managers) {
                        String name = StringUtils.emptyIfNull(m.getName());
                        if (name.length() == 0) {
                            continue;
                        }
                        // Blank names are skipped and the rest joined with '、'; names "A", "", "B"
                        // give "A、B".
                        if (names.length() > 0) {
                            names.append('、');
                        }
                        names.append(name);
                    }
                }
                valueView.setText(names.toString());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A helper built without a school record has no group number, so clicking the row does
        // nothing.
        if (released || StringUtils.isEmpty(groupNumber) || !fragment.isAdded()) {
            return;
        }
        fragment.startActivity(NormalActivity.newAppManagerIntent(activity, groupId, groupNumber, groupName,
                groupType, activity.getString(R.string.group_managers_title), appType));
    }

    /** 页面销毁时：不再等回复 */
    public void release() {
        released = true;
        if (call != null) {
            // Cancelling stops the reply for a page that is gone; onResponse still checks released
            // for one already on its way.
            call.cancel();
            call = null;
        }
        if (itemView != null) {
            itemView.setOnClickListener(null);
        }
    }
}
