/*
 * Shows a monitoring app settings page with one checkbox that turns internet access to recorded
 * footage on or off for a school, plus the module settings attached by AppModuleHelper.
 * onViewCreated reads the school id from the activity intent and binds the views.
 * onActivityCreated, which runs after that, requests the current "m_access_footage_on_internet"
 * value. Response 7433 sets the checkbox from that value; a user toggle submits "1" or "0", and
 * response 7434 confirms it with a toast.
 */
package app.monitoring;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 视频监控应用设置页面
 *
 */

@FragmentName("MonitoringAppSettingFragment")
public class MonitoringAppSettingFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    private CheckBox enableOutsideWatchCheck;
    private AppModuleHelper settingHelper;

    /**
     * Set while the checkbox is changed from code so onCheckedChanged does not submit that change
     * back to the server.
     */
    public boolean ignoreCheckChanges;

    /**
     * The loaded footage-access entry; it is reused when submitting so the key and any other
     * loaded fields are sent back.
     */
    public MetaData metaData;

    public String schoolId;

    public static final Intent newIntent(Context context, String schoolId) {
        Intent intent = BaseFragment.newIntent(context, MonitoringAppSettingFragment.class);
        intent.putExtra("school_id", schoolId);

        return intent;
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.monitoring_app_setting_fragment;
    }

    @Override
    protected boolean isResponseCheckEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureHandler();
        // schoolId is already set here because onViewCreated runs before onActivityCreated.
        new RequestManager2(getAppContext()).requestMetaData(schoolId, new String[]{"m_access_footage_on_internet"}, new WeakRefResponseListener(this));
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        schoolId = getActivity().getIntent().getStringExtra("school_id");
        enableOutsideWatchCheck = UIAction.bindCheckItem(view, R.id.enable_outside_watch, R.string.monitoring_enable_outside_watch, false, (CompoundButton.OnCheckedChangeListener) this);
        settingHelper = new AppModuleHelper(this, getActivity(), schoolId,"1279",getCurrentUserId());
        // The helper is released in onDestroyView.
        settingHelper.attach((ViewGroup) view, 2);
        setTitle(R.string.exam_score_grade_set);


    }

    @Override
    protected void dispatchResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch(requestId) {

            case 7433:
                CategoryResp categories = (CategoryResp) response.getData();
                List<MetaData> metaDataList = categories.getMetaDatas();
                if (Utility.isNotEmpty((Collection)metaDataList)) {
                    // Only the first returned entry is used; its value "1" checks the box, and
                    // anything else unchecks it.
                    metaData = metaDataList.get(0);
                    ignoreCheckChanges = true;
                    enableOutsideWatchCheck.setChecked("1".equals(metaData.getValue()));
                    ignoreCheckChanges = false;
                }
                break;

            case 7434:
                showShortToastResAlt(R.string.action_successful);
                dismissLoadingDialog();
                break;

            default:
                super.dispatchResponse(response);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!ignoreCheckChanges) {
            showLoadingMessage(R.string.submitting_data);
            CategoryResp categories = new CategoryResp();
            // If nothing was loaded yet, a new entry is created with the same key so the submit
            // still targets that setting.
            if (metaData == null) {
                metaData = new MetaData();
                metaData.setKey("m_access_footage_on_internet");
            }
            metaData.setValue(isChecked ? "1" : "0");
            // The list returned by setMetaDatas is filled here, so the submitted response object
            // carries the one entry.
            List<MetaData> metaDataList = categories.setMetaDatas(new ArrayList<MetaData>(1));
            metaDataList.add(metaData);
            showLoadingMessage(R.string.submitting_data);
            new RequestManager2(getAppContext()).submitMetaData(categories, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (settingHelper != null) {
            settingHelper.release();
        }
    }
}
