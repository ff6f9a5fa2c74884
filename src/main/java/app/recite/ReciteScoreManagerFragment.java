/*
 * Opens the recitation score management screen, built on ReciteBaseFragment, in add-new mode or
 * not. createIntent stores the group number and the add-new flag. createIntentWithCategory also
 * stores an optional title and the category as JSON under "json". onCreate keeps the title, and
 * updateTitle shows it when not in add-new mode.
 */
package app.recite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import app.homework.grade.ReciteBaseFragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("AddReciteScoreManagerFragment")
public class ReciteScoreManagerFragment extends ReciteBaseFragment {

    /**
     * Stays empty unless a non-empty title extra was passed, so the title is blank when not in
     * add-new mode and no title was given.
     */
    private String title="";

    /**
     * 创建Intent以加载当前Fragment
     *
     * @param context          Context对象
     * @param groupNumber      作业对应的组
     * @return Intent对象
     */
    public static Intent createIntent(Context context, String groupNumber,boolean isAddNew) {
        Intent intent = NormalActivity.createIntent(context, ReciteScoreManagerFragment.class);
        intent.putExtra("is_add_new_home_work_score",isAddNew);
        intent.putExtra("group_number", groupNumber);
        NormalActivity.applyStyleFlags(intent);
        return intent;
    }

    public static Intent createIntentWithCategory(Context context, String groupNumber,boolean isAddNew,String title,CategoryResp.Category category){
        Intent intent = createIntent(context,groupNumber,isAddNew);
        if (StringUtils.isNotEmpty(title)){
            intent.putExtra("title",title);
        }
        // category must be non-null, since its toJson is called without a check.
        intent.putExtra("json",category.toJson());
        return intent;

    }

    @Override
    protected void updateTitle(boolean isGroup) {
        // Add-new mode always shows the add_evaluate_type string, ignoring any title passed in.
        UIAction.setTitle(this, isAddNew ? getString(R.string.add_evaluate_type) : title);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        String titleStr = bundle.getString("title");
        if (StringUtils.isNotEmpty(titleStr)){
            title = titleStr;
        }
    }

    @Override
    public String getPageId() {
        return "171";
    }
}
