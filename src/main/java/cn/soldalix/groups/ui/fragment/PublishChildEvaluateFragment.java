/*
 * Publishes an evaluation addressed to a child of a group, using a recipient row whose value text
 * shows the chosen names. When the "grade_id" argument is "evaluation_student", onActivityCreated
 * hides that row and makes the current user's own group-member record the single recipient.
 * Otherwise it shows a cached child list first, then sends a refresh request; a response with
 * request id 283 reaches showRelations through dispatchResponse. Tapping the row opens a child
 * picker with request code 1, and the picker's JSON result replaces groupRelations and the shown
 * names. onViewCreated must bind mValueView and mItem before onActivityCreated writes to them.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import app.publish.evaluate.PublishEvaluateFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtil;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

@FragmentName("PublishChildEvaluateFragment")
public class PublishChildEvaluateFragment extends PublishEvaluateFragment {

    /**
     * Value text of the recipient row; showRelations and onActivityResult write the joined
     * recipient names here.
     */
    private TextView mValueView;
    private View mItem;
    /**
     * Read from the "grade_id" argument in onActivityCreated; the value "evaluation_student"
     * selects self-evaluation mode.
     */
    private String mGradeId;

    @Override
    protected boolean isBlankContentAllowed() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_child_evaluate;
    }

    /**
     * Keeps at most the first relation of the response, reusing the inherited groupRelations list
     * or creating it. For example, a response with [A, B] leaves groupRelations as [A] and shows
     * A's name. A null or empty response list clears both the list and the text.
     */
    protected void showRelations(GroupResp response) {
        List<GroupRelationInfo> infos = response.getGroupRelations();

        List<GroupRelationInfo> relations = this.groupRelations;
        if (relations == null) {
            relations = new ArrayList<>();
            this.groupRelations = relations;
        }
        // Clearing before the check drops any earlier selection, even when the response carries no
        // relations.
        relations.clear();
        if (infos != null && !infos.isEmpty()) {
            GroupRelationInfo relationInfo = infos.get(0);
            if (relationInfo == null) {
                // A null first entry returns with the list already cleared, but leaves the old
                // text in place and skips fillRecipientText.
                return;
            }
            relations.add(relationInfo);
            mValueView.setText(StringUtil.nullToEmpty(relationInfo.getName()));
            fillRecipientText();
        } else {
            mValueView.setText("");
        }
    }

    @Override
    protected void dispatchResponse(Response res) {
        if (!isAdded()) {
            return;
        }

        int requestId = res.getRequestInfo().getRequestId();
        // Any response whose request id is not 283 goes to the parent handler unchanged.
        if (requestId != 283) {
            super.dispatchResponse(res);
            return;
        }

        GroupResp response = (GroupResp) res.getData();
        // A null body or a code other than 1 is ignored, so whatever was shown from cache stays on
        // screen.
        if (response != null && response.getCode() == 1) {
            showRelations(response);
        }
    }

    @Override
    protected String focusAndShowInput() {
        // Returns null in self-evaluation mode and "parentEvaluation" in every other case.
        return ("evaluation_student".equals(mGradeId) ? null : "parentEvaluation");
    }

    @Override
    protected boolean shouldShowFooter() {
        return false;
    }

    @Override
    protected boolean isCompactMode() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires arguments to be set; getArguments() returning null would throw here.
        mGradeId = getArguments().getString("grade_id");
        if ("evaluation_student".equals(mGradeId)) {
            mItem.setVisibility(View.GONE);
            // Looks up the current user's member record in groupNumber2, passing the current user
            // id as both ids.
            ContentHelper.GroupMember groupMember = ContentHelper.GroupMember.query(
                    getActivity(), this.groupNumber2, getCurrentUserId(), getCurrentUserId());
            // If no member record is found, the response stays empty, and showRelations then
            // clears the recipient list and the text.
            GroupResp response = new GroupResp();
            if (groupMember != null) {
                List<GroupRelationInfo> infos = new ArrayList<>();
                GroupRelationInfo relationInfo = new GroupRelationInfo();
                relationInfo.setUserId(groupMember.getUserId());
                relationInfo.setName(groupMember.getName());
                relationInfo.setAvatar(groupMember.getAvatar());
                relationInfo.setUserType(groupMember.getUserType());
                infos.add(relationInfo);
                response.setGroupRelations(infos);
            }
            showRelations(response);
            return;
        }

        // The cache key uses the same "group_child" type that the refresh request below uses.
        String key = GroupManager.buildGroupFileKey(getCurrentUserId(),
                "group_child", this.groupNumber2, null);
        GroupResp response = Utility.readCache(getActivity(), getCurrentUserId(), key, GroupResp.class);
        // The timestamp stays 0 when there is no valid cache entry or it has no timestamp, and it
        // is passed to getChildList as is.
        long ts = 0l;
        if (response != null && response.getCode() == 1) {
            if (response.getTimestamp() != null) {
                ts = response.getTimestamp();
            }
            showRelations(response);
        }
        ensureHandler();
        GroupManager gm = new GroupManager(getActivity().getApplicationContext());
        gm.getChildList(getCurrentUserId(), this.groupNumber2,
                "group_child", true, ts, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // A cancelled result, or one without data, is handed to the parent whatever the request
        // code.
        if ((resultCode != Activity.RESULT_OK) || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;

            case 1: {
                String json = data.getStringExtra("text");
                if (StringUtil.isEmpty(json)) {
                    return;
                }

                // The picker returns a JSON array of relations, which replaces groupRelations
                // entirely rather than merging with it.
                groupRelations = JsonUtils.getGson().fromJson(
                        json, new TypeToken<List<GroupRelationInfo>>() {
                        }.getType());
                if (groupRelations == null || groupRelations.isEmpty()) {
                    mValueView.setText("");
                    return;
                }

                // Joins the names with "、" and then drops the trailing separator. For example, A
                // and B build "A、B、", which becomes "A、B".
                StringBuilder stringBuilder = new StringBuilder();
                for (GroupRelationInfo r : groupRelations) {
                    stringBuilder.append(r.getName()).append("、");
                }
                if (stringBuilder.length() > 0) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }
                mValueView.setText(stringBuilder.toString());
                fillRecipientText();
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.item) {
            // Stays null when nothing has been selected yet, so the picker receives no
            // preselection.
            ArrayList<String> selectedIds = null;
            if (groupRelations != null && !groupRelations.isEmpty()) {
                selectedIds = new ArrayList<String>();
                for (GroupRelationInfo r : groupRelations) {
                    selectedIds.add(r.getUserId());
                }
            }
            Intent intent = NormalActivity.childSelectIntent(getActivity(), this.groupId2, groupNumber2,
                    this.groupName2, selectedIds);
            intent.putExtra("is_first", false);
            startActivityForResult(intent, 1);

        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView keyView = (TextView) view.findViewById(R.id.key);
        keyView.setText(getString(R.string.encourage_title));
        mValueView = (TextView) view.findViewById(R.id.value);
        mItem = view.findViewById(R.id.item);
        mItem.setOnClickListener(this);
        // Hides the footer, the text wrapper and the input field, leaving the recipient row as the
        // only visible input.
        view.findViewById(R.id.footer).setVisibility(View.GONE);
        view.findViewById(R.id.text_wrapper).setVisibility(View.GONE);
        getInputEdit().setVisibility(View.GONE);
    }
}
