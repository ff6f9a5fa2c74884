/*
 * Shows school information for the group given by the group_id and group_name arguments. onCreate
 * reads the arguments, and onViewCreated shows the title bar and binds the SchoolInfoLayout and
 * the subtitle view. onActivityCreated loads the layout and fills the subtitle from the stored
 * content record for this group and the current user. Successful activity results go to the layout
 * and all others to the parent. The layout is released when the view is destroyed.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentHelper.ContentRecord;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.SchoolInfoLayout;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 学校信息
 */
@FragmentName("SchoolInfoFragment")
public class SchoolInfoFragment extends BaseFragment {
    private String groupId;
    private String groupName;
    private ContentRecord schoolInfo;
    private TextView subTitleText;
    private SchoolInfoLayout schoolInfoLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getCurrentUserId();
        // The record may be missing; the layout still loads, and the subtitle then keeps its text
        // from the layout.
        schoolInfo = ContentRecord.query(getActivity(), ContentUris2.AppType.CONTENT_URI, groupId, userId);
        schoolInfoLayout.load(this, groupId, groupName, groupId, false);
        if (schoolInfo != null) {
            subTitleText.setText(StringUtils.emptyIfNull(schoolInfo.getSubTitle()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results reach the layout; everything else goes to the parent.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        schoolInfoLayout.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupName = bundle.getString("group_name");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the load call in onActivityCreated, which ties the layout's work to this
        // view's lifetime.
        schoolInfoLayout.release();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, R.string.main_right_menu_act_info);

        schoolInfoLayout = (SchoolInfoLayout) view.findViewById(R.id.window);
        subTitleText = (TextView) view.findViewById(R.id.sub_title_text);
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.school_detail;
    }
}
