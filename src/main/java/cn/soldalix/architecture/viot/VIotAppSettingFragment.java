/*
 * Lists a school's device models (styles) followed by an "add model" row. onInitData shows the
 * VIotsResp returned by createUtility for request id 17673 and this school, when it is not null.
 * onActivityCreated attaches an AppModuleHelper to the list and requests the styles, and the 17673
 * response replaces the rows through showStyles. Tapping the add row opens AddVIotModelFragment
 * and any other row opens VIotModelDetailsFragment, both with request code 1; an OK result for
 * that code reloads the list.
 */
package cn.soldalix.architecture.viot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.module.AppModuleHelper;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.VIotRequester;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.VIotsResp;
import cn.soldalix.groups.logic.transport.data.VIotsResp.VIotStyle;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ResourceUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

@FragmentName("VIotAppSettingFragment")
public class VIotAppSettingFragment extends SimpleListFragment<VIotStyle> {
    @SimpleAutowire("school_id")
    private String mSchoolId;
    private VIotRequester request;
    /**
     * Created in onActivityCreated and released in onDestroyView.
     */
    private AppModuleHelper helper;

    public static Intent createIntent(Context context, String schoolId) {
        Intent intent = BaseFragment.newIntent(context, VIotAppSettingFragment.class);
        intent.putExtra("school_id", schoolId);
        return intent;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_a;
    }

    /**
     * A null style list is replaced by an empty one so that the add row always appears, and always
     * last. Example: two styles from the response give three rows. The add row is appended to the
     * response's own list.
     */
    private void showStyles(VIotsResp resp) {
        List<VIotStyle> vIotStyles = resp.getVIotStyles();
        if (vIotStyles == null) {
            vIotStyles = new ArrayList<VIotStyle>();
        }

        VIotStyle addStyle = new VIotStyle();
        addStyle.setStyleName(ResourceUtils.getString(R.string.viot_model_add));
        addStyle.isAddItem = true;
        vIotStyles.add(addStyle);

        adapter.setNewData(vIotStyles);
    }

    /**
     * The loading dialog shown here is dismissed when the 17673 response arrives.
     */
    private void loadStyles() {
        // 获取样式
        showLoadingMessage(R.string.loading_data);
        request.getVIotStyles(mSchoolId, new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        Object data = response.getData();
        switch (requestId) {
            case 17673: {
                dismissLoadingDialog();
                showStyles((VIotsResp) data);
                return;
            }
        }
        super.dispatchResponse(response);
    }

    @Override
    protected boolean isResponseCheckEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        helper = new AppModuleHelper(this, getActivity(), ContentHelper.ContentRecord.query(getActivity(), mSchoolId), "1207", getCurrentUserId());
        // The helper is attached to the same recyclerView that shows the styles.
        helper.attach(recyclerView, -1);

        ensureHandler();
        request = new VIotRequester(getAppContext());
        loadStyles();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Request code 1 is used for both the add and the details screens, so an OK from
            // either reloads the styles.
            case 1: {
                loadStyles();
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The helper is still null if the view is destroyed before onActivityCreated has run.
        if (helper != null) {
            helper.release();
        }
    }

    @Override
    public void convertItem(BaseRVHolderWrapper helper, VIotStyle item) {
        super.convertItem(helper, item);
        helper.setText(R.id.key, item.getStyleName());
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // Reads this.adapter, the fragment's field, rather than the callback's parameter, to get
        // the tapped style.
        VIotStyle vIotStyle = this.adapter.getData().get(position);
        if (vIotStyle.isAddItem) {
            AddVIotModelFragment.start(this, mSchoolId, 1);
        } else {
            VIotModelDetailsFragment.start(this, vIotStyle, 1);
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.group_switch_title);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        // Any stored response for request id 17673 and this school is shown at once; nothing is
        // shown if createUtility returns null.
        VIotsResp resp = createUtility(VIotsResp.class, new String[]{Integer.toString(17673), mSchoolId});
        if (resp != null) {
            showStyles(resp);
        }

    }
}
