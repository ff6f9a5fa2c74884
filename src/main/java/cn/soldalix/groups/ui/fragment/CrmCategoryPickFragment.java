package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.List;

import cn.soldalix.architecture.crm.ClientInfoListFragment;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;

/**
 * Picks categories of a CRM group for a form (EditCRMClientInfoField): the list of
 * ClientInfoListFragment, one or ("multi") several, nothing saved. The pick comes back as the
 * categories' JSON list under "text", their ids and names joined by "," under "category_id" and
 * "category_name", and the first id as a long under "category_id_long" (-1: none).
 */
@FragmentName("CrmCategoryPickFragment")
public class CrmCategoryPickFragment extends ClientInfoListFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        multiSelect = args != null && args.getBoolean("multi", false);
        submit = false;
    }

    @Override
    protected void onRightButtonClick(View v, int id) {
        List<CategoryResp.Category> picked = getSelected();
        StringBuilder ids = new StringBuilder();
        StringBuilder names = new StringBuilder();
        long firstId = -1;
        for (CategoryResp.Category c : picked) {
            if (ids.length() > 0) {
                ids.append(',');
                names.append(',');
            }
            ids.append(c.getId());
            names.append(c.getName());
            if (firstId == -1 && c.getId() != null) {
                firstId = c.getId();
            }
        }
        Intent data = createResultIntent();
        data.putExtra("text", JsonUtils.getGson().toJson(picked));
        data.putExtra("category_id", ids.toString());
        data.putExtra("category_name", names.toString());
        data.putExtra("category_id_long", firstId);
        returnResult(data);
    }
}
