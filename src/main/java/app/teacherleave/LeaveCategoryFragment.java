package app.teacherleave;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.architecture.comm.CardTypeUtil;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.fragment.CategoryListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;

/**
 * Picks the type of a leave (NormalActivity.newLeaveCategoryIntent): the categories of the leave's
 * message type, as CategoryListFragment lists them. For a teacher leave the type tapped goes back
 * as JSON under "text"; for a student leave ("appCategoryId": the leave kind, CardTypeUtil) it goes
 * back under "category_name", with the list of its items chosen (none here) under "text".
 */
@FragmentName("LeaveCategoryFragment")
public class LeaveCategoryFragment extends CategoryListFragment {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (category == null) {
            return;
        }
        Bundle args = getArguments();
        String leaveKind = args == null ? null : args.getString("appCategoryId");
        Intent data = new Intent();
        String json = JsonUtils.getGson().toJson(category);
        if (CardTypeUtil.isStudentLeave(leaveKind)) {
            data.putExtra("text", "[]");
            data.putExtra("category_name", json);
        } else {
            data.putExtra("text", json);
        }
        returnResult(data);
    }
}
