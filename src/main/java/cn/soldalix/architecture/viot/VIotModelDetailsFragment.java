/*
 * Edits which devices of one device model are switched on, then saves them all in one request. The
 * model comes in as JSON through start, is parsed back in onCreate, and closes the screen if it is
 * missing. onActivityCreated shows the model name as a list header and binds the model's relations
 * list to the adapter. Checkbox changes write "1" or "0" straight into those list items, and the
 * OK button sends that same list. A response for request 17670 returns an empty result intent.
 */
package cn.soldalix.architecture.viot;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.VIotRequester;
import cn.soldalix.groups.logic.transport.data.VIotRequestBody;
import cn.soldalix.groups.logic.transport.data.VIotsResp;
import cn.soldalix.groups.logic.transport.data.VIotsResp.VIot;
import cn.soldalix.groups.logic.transport.data.VIotsResp.VIotStyle;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * 设备型号详情：型号名称和它的设备（灯光、窗帘、风扇、空调……）的开关。确定后保存各设备的开关
 * （请求 17670），以 OK 返回，列表随之重新加载。
 */
@FragmentName("VIotModelDetailsFragment")
public class VIotModelDetailsFragment extends SimpleListFragment<VIot> implements CompoundButton.OnCheckedChangeListener {

    /**
     * This is the fragment's own copy parsed from JSON, so edits never touch the caller's
     * VIotStyle object.
     */
    private VIotStyle style;
    /**
     * This is created only after style is known to be non-null; onRightImageClick relies on the
     * style check to avoid reaching it while null.
     */
    private VIotRequester request;

    /** 型号以 JSON 放在 "text" 里 */
    public static void start(Fragment fragment, VIotStyle style, int requestCode) {
        Intent intent = BaseFragment.newIntent(fragment.getActivity(), VIotModelDetailsFragment.class);
        intent.putExtra("text", JsonUtils.getGson().toJson(style));
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_check;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Missing arguments or an empty "text" leave style null, and onActivityCreated then closes
        // the screen before any view is bound.
        String json = args == null ? null : args.getString("text");
        style = StringUtils.isEmpty(json) ? null : JsonUtils.getGson().fromJson(json, VIotStyle.class);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.viot_model);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (style == null) {
            closeSelf();
            return;
        }
        request = new VIotRequester(getAppContext());
        ensureHandler();

        // The header is inflated against recyclerView for its layout params but not attached; the
        // adapter adds it as a header.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.viot_header_model_name, recyclerView, false);
        TextView nameText = (TextView) header.findViewById(R.id.item_viot_model_name).findViewById(R.id.value);
        nameText.setText(StringUtils.emptyIfNull(style.getStyleName()));
        adapter.addHeaderView(header);

        // A null list is replaced with an empty one so the adapter, the checkbox handler and the
        // request body all share one list object.
        if (style.relations == null) {
            style.relations = new ArrayList<VIot>();
        }
        adapter.setNewData(style.relations);
    }

    @Override
    protected void onRightImageClick(View view, int positionId) {
        super.onRightImageClick(view, positionId);
        if (style == null) {
            return;
        }
        VIotRequestBody body = new VIotRequestBody();
        // The whole list is sent, unchanged items included, because toggles edit these items in
        // place and no separate change set is kept.
        body.vIots = style.relations;
        showLoadingMessage(R.string.submitting_data);
        request.updateVIots(body, new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        // WeakRefResponseListener may deliver after the fragment is detached; in that case the
        // response is dropped before the dialog or result calls.
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() == 17670) {
            dismissLoadingDialog();
            // The intent carries no data, so the caller only learns that the save finished and
            // reloads on its own.
            returnResult(new Intent());
            return;
        }
        // Responses for any other request id fall through to the base handling.
        super.dispatchResponse(response);
    }

    @Override
    protected boolean isResponseCheckEnabled() {
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is the item bound in convertItem, so the change lands on the item currently
        // shown in that row.
        VIot vIot = (VIot) buttonView.getTag();
        vIot.setIsopen(isChecked ? "1" : "0");
    }

    @Override
    public void convertItem(BaseRVHolderWrapper helper, VIot item) {
        super.convertItem(helper, item);
        helper.setText(R.id.key, StringUtils.emptyIfNull(item.getName()));
        CheckBox box = (CheckBox) helper.getView(R.id.chk_is_work_on);
        // The listener is cleared before setChecked. Otherwise a recycled box moving from an "on"
        // item to an "off" item would fire and write "1" into the new item.
        box.setOnCheckedChangeListener(null);
        box.setTag(item);
        // Only the exact string "1" counts as on; null or any other value shows unchecked.
        box.setChecked("1".equals(item.getIsopen()));
        box.setOnCheckedChangeListener(this);
    }
}
