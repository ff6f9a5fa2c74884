/*
 * Builds an app's settings page from the group extras and lets a subclass add a grading-mode
 * switch by returning a meta key. onCreate reads the extras. onViewCreated shows the switch row
 * only when a key exists and attaches the managers row. onActivityCreated asks for the key's
 * stored value, and dispatchResponse handles both that read and each save. savedValue and
 * pendingValue track the server's mode and the one in flight, while ignoreCheckChanges stops the
 * listener from saving when the code itself sets the switch.
 */
package modules.app.feature;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.soldalix.architecture.comm.module.AppModuleHelper;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.RequestManager2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The setting page of an app ("message_type") in a school group, as MonitoringAppSettingFragment is for
 * its app: the app's managers row (AppModuleHelper) and, for an app graded by its teachers, the group's
 * grading switch: the meta getScoreTypeKey() (request 7433 / 7434), "1" grading by levels, "0" by scores
 * (the values PublishHomeWorkGradeFragment reads).
 */
public abstract class AppSettingFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    protected String groupId;
    protected String groupNumber;
    protected String groupName;
    protected String groupType;
    protected String messageType;
    private AppModuleHelper moduleHelper;
    private CheckBox scoreTypeCheck;
    private MetaData scoreType;
    /** The mode the server holds, and the one being saved. */
    private String savedValue;
    private String pendingValue;
    private boolean ignoreCheckChanges;

    /**
     * Wraps the page in NormalActivity with the five extras that onCreate reads back under the
     * same keys; subclasses call it from their own newIntent.
     */
    protected static Intent createIntent(Context context, Class<? extends Fragment> fragment, String groupNumber,
                                         String groupId, String groupName, String groupType, String messageType) {
        return NormalActivity.createIntent(context, fragment)
                .putExtra("group_number", groupNumber)
                .putExtra("group_id", groupId)
                .putExtra("group_name", groupName)
                .putExtra("group_type", groupType)
                .putExtra("message_type", messageType);
    }

    /**
     * String resource that onViewCreated shows as the page title.
     */
    protected abstract int getTitleRes();

    /** The meta key of the app's grading mode, null when the app has none. */
    protected String getScoreTypeKey() {
        // With null the switch row stays hidden, no meta is queried and no check listener is
        // bound.
        return null;
    }

    @Override
    protected int popBackStackSelf() {
        // Answers with the page's layout, which holds the score_type_item row that onViewCreated
        // reveals.
        return R.layout.app_feature_setting;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments give an empty Bundle, so every field below then comes out null instead
        // of the fragment failing.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        groupType = args.getString("group_type");
        messageType = args.getString("message_type");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, getTitleRes());
        // The row is shown and bound only for apps with a key, so scoreTypeCheck stays null
        // otherwise; onActivityCreated skips the meta request on the same test. The box starts
        // unchecked until 7433 answers.
        if (getScoreTypeKey() != null) {
            view.findViewById(R.id.score_type_item).setVisibility(View.VISIBLE);
            scoreTypeCheck = UIAction.bindCheckItem(view, R.id.score_type_item, R.string.app_setting_grade_by_level,
                    false, this);
        }
        // The managers row is built for every app, with or without a key; release in onDestroyView
        // undoes it.
        moduleHelper = new AppModuleHelper(this, getActivity(), groupNumber, messageType, getCurrentUserId());
        moduleHelper.attach((ViewGroup) view, -1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a key or a group number nothing is asked, so savedValue stays null and the
        // switch stays unchecked.
        if (getScoreTypeKey() == null || StringUtils.isEmpty(groupNumber)) {
            return;
        }
        ensureHandler();
        new RequestManager2(getAppContext()).queryMetaData(groupNumber, new String[]{getScoreTypeKey()},
                new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        // A response that lands after the fragment is detached is dropped before any view is
        // touched.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 7433: {
                CategoryResp resp = (CategoryResp) response.getData();
                List<MetaData> metas = resp == null ? null : resp.getMetaDatas();
                if (Utility.isNotEmpty(metas)) {
                    for (MetaData meta : metas) {
                        // Only the meta whose key matches is taken, and it is kept in scoreType so
                        // a later save reuses its id. For example, a value of "1" checks the box
                        // and sets savedValue to "1".
                        if (getScoreTypeKey().equals(meta.getKey())) {
                            scoreType = meta;
                            savedValue = meta.getValue();
                            // The guard around setChecked keeps this programmatic change from
                            // reaching onCheckedChanged and sending a save back.
                            ignoreCheckChanges = true;
                            scoreTypeCheck.setChecked("1".equals(meta.getValue()));
                            ignoreCheckChanges = false;
                        }
                    }
                }
                break;
            }
            case 7434: {
                dismissLoadingDialog();
                CategoryResp resp = (CategoryResp) response.getData();
                // A missing body or any code other than 1 counts as a failed save.
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    // The switch goes back to the saved mode.
                    ignoreCheckChanges = true;
                    // For example, with savedValue "0" and the user having checked the box,
                    // setChecked(false) restores it. With savedValue null the box ends unchecked.
                    scoreTypeCheck.setChecked("1".equals(savedValue));
                    ignoreCheckChanges = false;
                    return;
                }
                // Only a confirmed save moves the in-flight value into savedValue, so a later
                // failure reverts to this one.
                savedValue = pendingValue;
                showShortToastResAlt(R.string.action_successful);
                break;
            }
            default:
                super.dispatchResponse(response);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (ignoreCheckChanges) {
            return;
        }
        MetaData meta = new MetaData();
        meta.setKey(getScoreTypeKey());
        meta.setGroupNumber(groupNumber);
        // With the id read by 7433 the submit names that meta; before 7433 answers, or when it
        // found no match, no id is set.
        if (scoreType != null) {
            meta.setId(scoreType.getId());
        }
        meta.setValue(isChecked ? "1" : "0");
        // Kept so that the 7434 success branch can store it as savedValue.
        pendingValue = meta.getValue();
        CategoryResp body = new CategoryResp();
        // The body carries a single meta, the changed key.
        List<MetaData> metas = body.setMetaDatas(new ArrayList<MetaData>(1));
        metas.add(meta);
        ensureHandler();
        // The loading dialog shown here is dismissed when 7434 answers, on both success and
        // failure.
        showLoadingMessage(R.string.submitting_data);
        new RequestManager2(getAppContext()).submitMetaData(body, new WeakRefResponseListener(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // moduleHelper is set only in onViewCreated, so it is null when no view was ever created.
        if (moduleHelper != null) {
            moduleHelper.release();
        }
    }
}
