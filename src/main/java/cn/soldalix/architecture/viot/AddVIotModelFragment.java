/*
 * Creates a device model (a VIotStyle) for a school. A header row takes the model name, and the
 * list shows four fixed device entries, each with a checkbox. onActivityCreated builds the style,
 * its relations list and the header, and gives that list to the adapter. convertItem tags each
 * checkbox with its VIot, so onCheckedChanged writes the on/off value straight into the objects
 * held in style.relations. The OK title path sends the style with the typed name through
 * addVIotStyle, and the 17675 response hands an empty Intent to returnResult.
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
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.VIotRequestBody;
import cn.soldalix.groups.logic.transport.data.VIotRequestBody.VIotStyle;
import cn.soldalix.groups.logic.transport.data.VIotsResp.VIot;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ResourceUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;

@FragmentName("AddVIotModelFragment")
public class AddVIotModelFragment extends SimpleListFragment<VIot> implements CompoundButton.OnCheckedChangeListener {
    /**
     * Read from the "school_id" extra and parsed with Long.valueOf in onActivityCreated; a
     * non-numeric value throws NumberFormatException there.
     */
    @SimpleAutowire("school_id")
    private String mSchoolId;
    private VIotRequester request;
    /**
     * Built in onActivityCreated; onRightImageClick uses it, so that click must come after
     * activity creation.
     */
    private VIotStyle style;

    public static void start(Fragment fragment, String schoolId, int requestCode) {
        Intent intent = BaseFragment.newIntent(fragment.getActivity(), AddVIotModelFragment.class);
        intent.putExtra("school_id", schoolId);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getItemLayoutId() {
        // Each row layout has a key text and the chk_is_work_on checkbox used in convertItem.
        return R.layout.pref_item_check;
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        BaseResp resp = (BaseResp) response.getData();
        switch (requestId) {
            // The add-style response dismisses the dialog and passes an empty Intent to
            // returnResult; other ids go to the base class.
            case 17675: {
                dismissLoadingDialog();
                returnResult(new Intent());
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
    protected void onRightImageClick(View view, int positionId) {
        super.onRightImageClick(view, positionId);
        VIotRequestBody reqBody = new VIotRequestBody();

        // The name is read from the header field at click time and is not checked for emptiness;
        // the relations already hold the checkbox states.
        style.setStyleName(nameText.getText().toString());
        reqBody.viotStyle = style;
        showLoadingMessage(R.string.submitting_data);
        request.addVIotStyle(reqBody, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        request = new VIotRequester(getAppContext());
        ensureHandler();

        // Inflated against recyclerView without attaching, then added as an adapter header so it
        // scrolls with the rows.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.viot_header_model_name, recyclerView, false);
        nameText = addTextItem(header, R.id.item_viot_model_name, R.string.viot_model_name, false);
        adapter.addHeaderView(header);

        style = new VIotStyle();
        style.setSchoolId(Long.valueOf(mSchoolId));
        ArrayList<VIot> vIots = new ArrayList<VIot>();
        style.relations = vIots;
        // Every entry starts with isopen "0", so every checkbox starts unchecked. Each entry gets
        // a fixed category type; the order is light, curtain, fan, air.
        VIot lightItem = new VIot();
        lightItem.setName(ResourceUtils.getString(R.string.viot_model_light));
        lightItem.setIsopen("0");
        lightItem.setCategoryType("7");
        vIots.add(lightItem);


        VIot beds = new VIot();
        beds.setName(ResourceUtils.getString(R.string.viot_model_curtain));
        beds.setCategoryType("8");
        beds.setIsopen("0");
        vIots.add(beds);

        VIot fanItem = new VIot();
        fanItem.setName(ResourceUtils.getString(R.string.viot_model_fan));
        fanItem.setCategoryType("6");
        fanItem.setIsopen("0");
        vIots.add(fanItem);

        VIot acItem = new VIot();
        acItem.setName(ResourceUtils.getString(R.string.viot_model_air));
        acItem.setCategoryType("2");
        acItem.setIsopen("0");
        vIots.add(acItem);

        adapter.setNewData(style.relations);


    }

    /**
     * Called when the checked state of a compound button has changed.
     *
     * @param buttonView The compound button view whose state has changed.
     * @param isChecked  The new checked state of buttonView.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is the row's VIot, set in convertItem; checked maps to "1" and unchecked to "0".
        VIot vIot = (VIot) buttonView.getTag();
        vIot.setIsopen(isChecked ? "1" : "0");
    }

    /**
     * Bound to the header row in onActivityCreated.
     */
    private TextView nameText;

    @Override
    public void convertItem(BaseRVHolderWrapper helper, VIot item) {
        super.convertItem(helper, item);
        helper.setText(R.id.key, StringUtils.emptyIfNull(item.getName()));
        CheckBox cbIsWorkOn = (CheckBox) helper.getView(R.id.chk_is_work_on);
        // The listener is removed before setChecked so that binding a row does not call
        // onCheckedChanged. Only user taps update the item, and the listener is reattached
        // afterwards.
        cbIsWorkOn.setOnCheckedChangeListener(null);
        cbIsWorkOn.setTag(item);
        cbIsWorkOn.setChecked("1".equals(item.getIsopen()));
        cbIsWorkOn.setOnCheckedChangeListener(this);
    }

    /**
     * Called immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once
     * they know their view hierarchy has been completely created.  The fragment's
     * view hierarchy is not however attached to its parent at this point.
     *
     * @param view               The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.viot_model_add);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }
}
