/*
 * Shows the maintenance project categories as a sectioned list and returns the one the user taps.
 * Categories are loaded twice under the key "236". onInitData draws whatever createUtility
 * returns. onActivityCreated sends getCategories, whose reply arrives in dispatchResponse as
 * request id 1331 and redraws through showProjects. A tap turns the tapped item into JSON and
 * returns it under the "text" extra, which PublishMaintenanceWorksheetFragment decodes back into a
 * CategoryItem.
 */
package cn.soldalix.architecture.maintenance_worksheet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseSectionListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择维修项目
 *
 */
@FragmentName("ChooseMaintenancePorjectFragment")
public class ChooseMaintenanceProjectFragment extends BaseSectionListFragment<CategoryResp2.CategoryItem> {
    /**
     * Builds the intent for this screen with IntentUtils; PublishMaintenanceWorksheetFragment
     * starts it for a result.
     */
    public static Intent createIntent(Context context) {
        return IntentUtils.createIntent(context,ChooseMaintenanceProjectFragment.class);
    }


    /**
     * Flattens the two-level category tree into one list. For parents A (children a1, a2) and B
     * (child b1) it yields A-header, a1, a2, B-header, b1, five items in all. An empty or null
     * parent list returns early and leaves the adapter's current data in place.
     */
    private void showProjects(CategoryResp2 data){
        List<CategoryResp2.ParentCategory> projects = data.data ;
        if(Utility.isEmpty(projects)) return;
        List<CategoryResp2.CategoryItem> items = new ArrayList<>();

        // each parent category becomes a section header followed by its children
        for(CategoryResp2.ParentCategory i :projects){
            CategoryResp2.CategoryItem item = new CategoryResp2.CategoryItem();
            // The header item is a fresh CategoryItem with itemType set to 1 and the parent's name
            // copied in; its other fields keep their defaults.
            item.itemType = 1 ;
            item.name = i.name ;

            items.add(item);
            // Children keep their server order and follow directly after their own header.
            items.addAll(i.childenCategorys);
        }
        adapter.setNewData(items);
    }


    @Override
    protected int getItemLayout() {
        return R.layout.pref_item;
    }

    @Override
    public void onSectionBind(BaseRVHolderWrapper holder, CategoryResp2.CategoryItem item) {
        super.onSectionBind(holder, item);
        holder.setText(R.id.section_title, item.name);
    }

    @Override
    public void onContentBind(BaseRVHolderWrapper holder, CategoryResp2.CategoryItem item) {
        super.onContentBind(holder, item);
        holder.setText(R.id.key,item.name);
    }

    @Override
    protected void dispatchResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()){
            // Only reply 1331 is handled here; it closes the loading dialog and replaces the whole
            // list through setNewData.
            case 1331 :
                dismissLoadingDialog();
                CategoryResp2  r = (CategoryResp2) response.getData();
                showProjects(r);
                break;
            default:super.dispatchResponse(response);
                break;
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ensureHandler();
        DataRequest request = new DataRequest(getAppContext());
        request.getCategories("236",getCurrentUserId(),createResponseListener());
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        CategoryResp2.CategoryItem item = (CategoryResp2.CategoryItem) adapter.getItem(position);
        // The whole item is serialized, not just its name, because the caller uses both its name
        // for the label and its code for the order.
        String s = JsonUtils.getGson().toJson(item);
        returnResult(createResultIntent().putExtra("text",s));
    }

    @Override
    public void onViewCreated(View view,@Nullable Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
        UIAction.setTitle(this,R.string.publish_group_evaluate_remark_category);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        // When createUtility yields a response for key "236", the list appears at once; a later
        // non-empty reply to request 1331 replaces it.
        CategoryResp2 r = createUtility(CategoryResp2.class,"236");
        if(r != null) showProjects(r);
    }
}
