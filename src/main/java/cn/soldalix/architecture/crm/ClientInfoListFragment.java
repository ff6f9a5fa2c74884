/*
 * Loads a group's categories of one type, lets the user tick them, and on the OK button returns or
 * saves them. selectedNames holds the ticks by category name, so two categories with the same name
 * tick together; convertItem and getSelected read it, and onItemClick changes it.
 * onRightButtonClick turns the picks into MetaData and either returns them at once or sends them
 * first. In the second case, dispatchResponse returns them after the save succeeds.
 */
package cn.soldalix.architecture.crm;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.GroupRequestSender;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * CRM 客户的一项分类信息（CRMEditClientInfoField 类型 4、5）：CRM 群组（"group_number"）里
 * "category_type" 类的分类（请求 1322），按名称预选 "selected_ids_in"，"select_mode" 2 多选、1 单选。
 * 确定后，"submit" 时把选中的分类作为客户（"submit_group_number"）的元数据保存（"52" 客户类型
 * m_category，"53" 版本 m_power；请求 3843），再把这些 MetaData 以 JSON 放在 "text" 里返回。
 */
@FragmentName("ClientInfoListFragment")
public class ClientInfoListFragment extends SimpleListFragment<CategoryResp.Category> {

    protected String groupNumber;
    protected String categoryType;
    protected boolean multiSelect;
    protected boolean submit;
    protected String submitGroupNumber;
    private String title;
    /**
     * Names, not ids, of the ticked categories; seeded from "selected_ids_in" in onCreate.
     */
    private final ArrayList<String> selectedNames = new ArrayList<String>();
    /**
     * The MetaData sent in the last save, held until its reply arrives so dispatchResponse can
     * return it.
     */
    private List<MetaData> result;

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_check;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        groupNumber = args.getString("group_number");
        categoryType = args.getString("category_type");
        // Any value other than 2, including a missing one, means single choice.
        multiSelect = args.getInt("select_mode", 1) == 2;
        submit = args.getBoolean("submit", false);
        submitGroupNumber = args.getString("submit_group_number");
        title = args.getString("title");
        ArrayList<String> selected = args.getStringArrayList("selected_ids_in");
        if (selected != null) {
            selectedNames.addAll(selected);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, StringUtils.emptyIfNull(title));
        UIAction.setRightTextButton(view, R.string.ok, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureHandler();
        showLoadingMessage(R.string.loading_data);
        new DataRequest(getAppContext()).loadCategories(getCurrentUserId(), categoryType, groupNumber,
                new WeakRefResponseListener(this));
    }

    @Override
    public void convertItem(BaseRVHolderWrapper helper, CategoryResp.Category item) {
        super.convertItem(helper, item);
        helper.setText(R.id.key, StringUtils.emptyIfNull(item.getName()));
        CheckBox box = (CheckBox) helper.getView(R.id.chk_is_work_on);
        // The box only shows state; taps go to the row, so onItemClick alone changes
        // selectedNames.
        box.setClickable(false);
        box.setChecked(selectedNames.contains(item.getName()));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        CategoryResp.Category item = (CategoryResp.Category) adapter.getItem(position);
        // Categories without a name cannot be tracked by name, so they cannot be ticked.
        if (item == null || item.getName() == null) {
            return;
        }
        // Tapping a ticked item unticks it; otherwise single choice clears the others first. For
        // example, with A ticked in single mode, tapping B leaves only B ticked; in multi mode
        // both stay ticked.
        if (selectedNames.contains(item.getName())) {
            selectedNames.remove(item.getName());
        } else {
            if (!multiSelect) {
                selectedNames.clear();
            }
            selectedNames.add(item.getName());
        }
        // The whole list is redrawn, since single choice may have unticked another row.
        adapter.notifyDataSetChanged();
    }

    /** The chosen categories, in list order. */
    protected List<CategoryResp.Category> getSelected() {
        // Walks the adapter data, so a preselected name that is absent from the loaded list is not
        // returned.
        List<CategoryResp.Category> picked = new ArrayList<CategoryResp.Category>();
        for (CategoryResp.Category c : adapter.getData()) {
            if (selectedNames.contains(c.getName())) {
                picked.add(c);
            }
        }
        return picked;
    }

    @Override
    protected void onRightButtonClick(View v, int id) {
        List<MetaData> metaDatas = new ArrayList<MetaData>();
        // Any category type other than "53" is saved as m_category.
        String metaType = "53".equals(categoryType) ? "m_power" : "m_category";
        for (CategoryResp.Category c : getSelected()) {
            // The category id goes into the user id field of each MetaData.
            metaDatas.add(new MetaData().setMetaType(metaType).setObj(c.getName()).setUserId(c.getId())
                    .setGroupNumber(submitGroupNumber));
        }
        // Without submit or a target group, the picks are returned straight away, even when the
        // list is empty.
        if (!submit || StringUtils.isEmpty(submitGroupNumber)) {
            returnJsonText(JsonUtils.getGson().toJson(metaDatas));
            return;
        }
        result = metaDatas;
        showLoadingMessage(R.string.submitting_data);
        new GroupRequestSender(getAppContext()).updateMetaData(metaDatas, submitGroupNumber, getCurrentUserId(),
                new WeakRefResponseListener(this));
    }

    protected void returnJsonText(String json) {
        android.content.Intent data = createResultIntent();
        data.putExtra("text", json);
        returnResult(data);
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 1322) {
            dismissLoadingDialog();
            CategoryResp resp = (CategoryResp) response.getData();
            if (resp == null || resp.getCode() != 1) {
                showResponseError(response);
                return;
            }
            // setItems redraws each row, ticking those whose names were preselected.
            setItems(resp.getCategories());
            return;
        }
        if (requestId == 3843) {
            dismissLoadingDialog();
            BaseResp resp = (BaseResp) response.getData();
            if (resp == null || resp.getCode() != 1) {
                showResponseError(response);
                return;
            }
            // Returns the same list that was sent, taken from result.
            returnJsonText(JsonUtils.getGson().toJson(result));
            return;
        }
        super.dispatchResponse(response);
    }
}
