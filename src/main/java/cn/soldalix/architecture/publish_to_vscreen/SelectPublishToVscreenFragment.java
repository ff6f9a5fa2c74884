/*
 * Lets the user choose where a message is pushed, using three tabs: classes, groups and places.
 * Each tab is a child fragment seeded with the id lists passed in through createIntent.
 * onActivityCreated builds the children and setupAdapter labels the tabs in the same order. The OK
 * button in the title bar then collects each child's selection, stores every non-empty one as JSON
 * on the result intent, and returns it.
 */
package cn.soldalix.architecture.publish_to_vscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.AppealTabsResponse;
import cn.soldalix.groups.logic.transport.data.GroupSelectResult;
import cn.soldalix.groups.ui.base.AbstractMutilTabVpFragment;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.fragment.SelectPlaceFragment;
import cn.soldalix.groups.utils.FragmentListFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 选择推送vscreen 范围Fragment
 */
@FragmentName("SelectPublishToVscreenFragment")
public class SelectPublishToVscreenFragment extends AbstractMutilTabVpFragment {

    /**
     * Injected from intent extras under the SimpleAutowire keys. The three id lists seed the
     * preselection of the class, group and place tabs.
     */
    @SimpleAutowire("message_type")
    String mMessageType;

    @SimpleAutowire("group_number")
    String mGroupNumber;

    @SimpleAutowire("selected_ids_in")
    ArrayList<String> selectClassIds;

    @SimpleAutowire("selected_id_out")
    ArrayList<String> selectGroupIds;

    @SimpleAutowire("select_all")
    ArrayList<String> selectPlaceIds;

    /**
     * Builds the intent that opens this screen, passing the group number, message type and the
     * three preselected id lists as extras for the autowired fields.
     */
    public static Intent createIntent(Context context, String groupNumber, String messageType, ArrayList<String> classIds,
                                      ArrayList<String> groupIds, ArrayList<String> placeIds) {
        Intent intent = BaseFragment.newIntent(context, SelectPublishToVscreenFragment.class);
        IntentExtras.putExtras(intent, SelectPublishToVscreenFragment.class, groupNumber, messageType, classIds, groupIds, placeIds);
        return intent;
    }

    /**
     * Set in onActivityCreated. onRightImageClick does nothing while any of the three is still
     * null.
     */
    private SelectPublishClassFragment classFragment;
    private SelectGroupFragment groupFragment;
    private SelectPlaceFragment placeFragment;

    /**
     * Adds the result as JSON under the given key only when its data collection is non-empty. A
     * tab with nothing selected therefore leaves no extra at all, rather than an empty list.
     */
    private void putJsonExtra(GroupSelectResult result, Gson gson,
                              Intent intent, String setInClassNotificationMode) {
        if (Utility.isNotEmpty((Collection<?>) result.data)) {
            intent.putExtra(setInClassNotificationMode, gson.toJson(result));
        }
    }

    @Override
    protected void setupAdapter(BaseQuickAdapter mAdapter) {
        super.setupAdapter(mAdapter);
        // Tab labels follow the order of the fragments added in onActivityCreated: classroom,
        // group, place. The first tab starts selected.
        List<AppealTabsResponse.AppealTab.AppealTemplet> list = new ArrayList<>();
        AppealTabsResponse.AppealTab.AppealTemplet item = new AppealTabsResponse.AppealTab.AppealTemplet();
        item.name = getString(R.string.classroom);
        item.isSelect = true;
        list.add(item);

        AppealTabsResponse.AppealTab.AppealTemplet item1 = new AppealTabsResponse.AppealTab.AppealTemplet();
        item1.name = getString(R.string.search_in_group_base_info_group_title);
        list.add(item1);

        AppealTabsResponse.AppealTab.AppealTemplet item2 = new AppealTabsResponse.AppealTab.AppealTemplet();
        item2.name = getString(R.string.reservation_place);
        list.add(item2);
        mAdapter.setNewData(list);
    }

    @Override
    protected void onRightImageClick(View v, int type) {
        super.onRightImageClick(v, type);
        // Stops a tap that comes before the child fragments exist from reading null fragments.
        if (classFragment == null || groupFragment == null || placeFragment == null) {
            return;
        }
        GroupSelectResult classResult = classFragment.getSelectResult();
        GroupSelectResult groupResult = groupFragment.getSelectResult();
        // The place tab reports through getPlaceSelectResult rather than getSelectResult, but all
        // three results share the GroupSelectResult type.
        GroupSelectResult placeResult = placeFragment.getPlaceSelectResult();
        Gson gson = JsonUtils.getGson();
        Intent intent = createResultIntent();
        putJsonExtra(classResult, gson, intent, "class_is_open_anonymous");
        putJsonExtra(groupResult, gson, intent, "end_class_initiative ");
        putJsonExtra(placeResult, gson, intent, "in_class_select_stu_push ");
        returnResult(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order of the adds below fixes the tab order and has to match the labels built in
        // setupAdapter.
        List<Fragment> list = FragmentListFactory.newList();
        classFragment = SelectPublishClassFragment.newInstance(selectClassIds, mMessageType, mGroupNumber, false, false);
        groupFragment = SelectGroupFragment.newInstance(selectGroupIds, mMessageType, mGroupNumber, false, false);
        // Unlike the other two, the place fragment takes the group number before the message type,
        // plus a title, a tip and true for its first flag.
        placeFragment = SelectPlaceFragment.newInstance(selectPlaceIds, mGroupNumber, mMessageType,
                getString(R.string.publish_select_publish_rang), getString(R.string.publish_select_publish_rang_tip), true, false);
        list.add(classFragment);
        list.add(groupFragment);
        list.add(placeFragment);
        setFragments(list);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hides the ll view and shows an OK image button whose clicks go to this fragment.
        view.findViewById(R.id.ll).setVisibility(View.GONE);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }

    @Override
    protected void setTitle() {
        UIAction.setTitle(this, R.string.publish_message_select_group_title);
    }
}
