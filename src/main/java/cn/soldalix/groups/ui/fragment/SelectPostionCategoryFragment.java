/*
 * Lets the user pick position categories as duties for one member, then saves only the difference
 * from the duties stored locally. newIntent packs the arguments, onCreate reads the member and
 * group ids, and onActivityCreated loads the saved duties. loadCategories fetches the position
 * list, which dispatchResponse turns into categories for display, and onItemClick toggles
 * selections. The title-bar button in onClick compares the selection with the saved duties and
 * submits additions and deletions through ClassRequest, or just closes when nothing changed. When
 * the reply with request id 2055 carries the member's metadata, it goes back to the caller as a
 * JSON string in the "text" extra.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.AppSession;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.PositionResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ext.api.request.ClassRequest;
import cn.soldalix.groups.school.data.MemberInfo;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@FragmentName("SelectPostionCategoryFragmet")
public class SelectPostionCategoryFragment extends BaseCategoryFragment {


    /**
     * The ids extra is added only when non-empty; relation_id, contact_id, group_number,
     * group_type and type are the keys read back in onCreate, while the other extras are not read
     * in this class.
     */
    public static Intent newIntent(Context context, ArrayList<String> ids, String groupNumber,
                                   String title, String relationId, String contactId,
                                   String type, String groupType, String categoryType) {
        Intent intent = NormalActivity.createIntent(context, SelectPostionCategoryFragment.class);
        if (ids != null && !ids.isEmpty()) {
            intent.putExtra("selected_ids_in", ids);
        }
        intent.putExtra("title", title);
        intent.putExtra("select_mode", 2);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("relation_id", relationId);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("type", type);
        intent.putExtra("group_type", groupType);
        intent.putExtra("category_type", categoryType);
        return intent;
    }

    /**
     * relationId, contactId and type identify the member being edited; onClick copies them into
     * the submitted MemberInfo.
     */
    private String relationId;
    private String contactId;
    /**
     * Passed to updateMembers together with the member list.
     */
    private String groupType;
    private String type;

    @Override
    protected void loadCategories(String categoryType, long relationId, String categoryCode) {
        getCategoryService().getPositionCategories(AppSession.getSchoolId(),
                getCurrentUserId(), createResponseListener());
    }

    @Override
    protected void dispatchResponse(Response response) {
        // The loading dialog is dismissed for every response, including ones that end in an early
        // return.
        dismissLoadingDialog();
        if (response == null) {
            return;
        }
        Request r = response.getRequestInfo();
        // A response without request info is dropped without reaching the base class.
        if (r != null) {
            int requestId = r.getRequestId();
            switch (requestId) {
                case 1325:
                    PositionResp categories = (PositionResp) response.getData();
                    if(categories == null){
                        return;
                    }
                    // only the first position is shown
                    List<PositionResp.PositionItem> positions = categories.positions;
                    if(Utility.isEmpty((Collection<?>) positions)){
                        return;
                    }
                    PositionResp.PositionItem item = positions.get(0);
                    if(item == null){
                        return;
                    }
                    List<PositionResp.PositionItem> datasT = item.categorys;
                    if(Utility.isEmpty((Collection<?>) datasT)){
                        return;
                    }
                    // Each child of that position becomes a category carrying only its id and
                    // name, in the same order.
                    List<CategoryResp.Category> datas = new ArrayList<>();
                    for (PositionResp.PositionItem it : datasT){
                        CategoryResp.Category category = new CategoryResp.Category();
                        category.setId(it.id);
                        category.setName(it.name);
                        datas.add(category);
                    }
                    showCategories(datas);
                    break;
                case 2055:
                    // The data is cast to GroupResp; a reply without data returns without a result.
                    GroupResp resp = (GroupResp) response.getData();
                    if (resp == null) {
                        return;
                    }
                    GroupRelationInfo relation = resp.getRelation();
                    if (relation == null) {
                        return;
                    }
                    // 更新用户数据
                    List<MetaData> metaDatas = relation.getMetaDatas();
                    // Empty metadata means no result: the screen stays open, with its loading
                    // dialog already dismissed.
                    if (Utility.isEmpty((Collection<?>) metaDatas)) {
                        return;
                    }
                    // The metadata list is serialized with the shared Gson instance and returned
                    // in the "text" extra.
                    String s = JsonUtils.getGson().toJson(metaDatas);
                    Intent intent = new Intent();
                    intent.putExtra("text", s);
                    returnResult(intent);
                    break;
                default:
                    super.dispatchResponse(response);
                    break;
            }
        }
    }

    /**
     * May be null if the query finds nothing usable; onClick treats null like empty, so every
     * selection is then sent as new.
     */
    private ArrayList<ContentHelper.GroupSetting> dutyList;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Holds the duties already saved for this contact. onClick removes matched entries from
        // a copy of this list, so it keeps mirroring the saved state.
        String self = Utility.getOrgId(getAppContext(), getCurrentUserId(), groupId);
        // groupId and contactId are set in onCreate, which runs before onActivityCreated, so the
        // query uses this member's values.
        dutyList = ContentHelper.GroupSetting.query(getActivity(), getCurrentUserId(),"m_user_duty",contactId,self);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the title-bar right button saves; every other click goes to the base class.
        if (id == R.id.title_right_img_btn) {
            MemberInfo info = new MemberInfo();
            info.setId(relationId);
            info.setUserId(contactId);
            info.setGroupId(groupId);
            info.setUserType(type);

            boolean needSave = false;

            ArrayList<MemberInfo.MetaDataItem> add = null;
            if(selectedCategories != null && !selectedCategories.isEmpty()){
                add = new ArrayList<>();

                // Each selected category becomes an "m_user_duty" item keyed by its id as a
                // string; a category without an id gets no key, and its name, or an empty string,
                // as the value.
                for (CategoryResp.Category data : selectedCategories) {
                    MemberInfo.MetaDataItem item = new MemberInfo.MetaDataItem();
                    item.setUserId(contactId);
                    if (data.getId() != null) {
                        item.setKey(String.valueOf(data.getId()));
                    }
                    item.setObj(StringUtils.nullToEmpty(data.getName()));
                    item.setMetaType("m_user_duty");
                    add.add(item);
                }

                needSave = true;
            }


            //没有选择则删除所有
            if (dutyList != null && !dutyList.isEmpty()) {
                // Saved duties are matched by key: a selected key that is already saved is left
                // out of the submission, a new key is submitted as an addition, and each saved
                // duty left unmatched is submitted by id with status "d". Example: with A and B
                // saved and B and C selected, C is added and A is deleted.
                needSave = true;
                ArrayList<MemberInfo.MetaDataItem> metaDatas = null;
                if(add != null && !add.isEmpty()){
                    metaDatas = new ArrayList<>(); //用于提交的
                    ArrayList<ContentHelper.GroupSetting> remaining = new ArrayList<>(dutyList);
                    for (MemberInfo.MetaDataItem data : add) {
                        boolean del = false;
                        for (ContentHelper.GroupSetting groupSetting : remaining) {
                            if(StringUtils.isEqual(groupSetting.getKey(),data.getKey())){
                                // The break right after the removal stops iterating over the list
                                // that was just changed, which the enhanced for loop would
                                // otherwise reject with ConcurrentModificationException; it also
                                // makes each selected item consume at most one saved duty.
                                remaining.remove(groupSetting);
                                del = true;
                                break;
                            }
                        }
                        if(!del){
                            metaDatas.add(data);
                        }
                    }
                    if (!remaining.isEmpty()){
                        for (ContentHelper.GroupSetting groupSetting : remaining) {
                            MemberInfo.MetaDataItem data = new MemberInfo.MetaDataItem();
                            data.setId(groupSetting.getId());
                            data.setStatus("d");
                            metaDatas.add(data);
                        }
                    }
                }else {
                    // With nothing selected, every saved duty is submitted for deletion.
                    metaDatas = new ArrayList<>();
                    for (ContentHelper.GroupSetting groupSetting : dutyList) {
                        MemberInfo.MetaDataItem data = new MemberInfo.MetaDataItem();
                        data.setId(groupSetting.getId());
                        data.setStatus("d");
                        metaDatas.add(data);
                    }
                }

                // When the selection equals the saved duties (A and B saved, A and B selected),
                // the list ends up empty, the metadata is cleared and needSave is reset, so the
                // click only closes the screen.
                if(!metaDatas.isEmpty()){
                    info.setMetaDatas(metaDatas);
                }else {
                    info.setMetaDatas((ArrayList<MemberInfo.MetaDataItem>) null);
                    needSave = false;
                }
            }else {
                // Without saved duties the selection is sent unchanged; with neither a selection
                // nor saved duties, needSave stays false.
                if(add!=null && !add.isEmpty()){
                    info.setMetaDatas(add);
                }
            }

            if (!needSave) {
                closeSelf();
            } else {
                ArrayList<MemberInfo> memberList = new ArrayList<MemberInfo>();
                memberList.add(info);
                ensureHandler();
                ClassRequest request = new ClassRequest(getActivity());
                request.updateMembers(memberList, groupType,
                        getCurrentUserId(), new WeakRefResponseListener(this));
                // The dialog is shown after the request is issued and is dismissed at the top of
                // dispatchResponse.
                showLoadingById(R.string.submitting_data, false);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        relationId = bundle.getString("relation_id");
        contactId = bundle.getString("contact_id");
        // groupId is an inherited field; onActivityCreated and onClick both use it.
        groupId = bundle.getString("group_number");
        groupType = bundle.getString("group_type");
        type = bundle.getString("type");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        if (parent instanceof ListView) {
            int headerViewsCount = ((ListView) parent).getHeaderViewsCount();
            // Taps on list header rows are ignored.
            if (position - headerViewsCount < 0) {
                return;
            }
        }

        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (selectedIds == null) {
            selectedIds = new ArrayList<String>();
        }
        if (selectedCategories == null) {
            selectedCategories = new ArrayList<>();
        }

        // A category without an id cannot be toggled. Tapping an already selected id removes it
        // from both lists, and the removal from selectedCategories relies on Category.equals.
        if (category.getId() != null) {
            String categoryId = String.valueOf(category.getId());
            if (!selectedIds.contains(categoryId)) {
                selectedIds.add(categoryId);
                selectedCategories.add(category);
            } else {
                selectedIds.remove(categoryId);
                selectedCategories.remove(category);
            }
            // The adapter is given the selected ids and redrawn so the checked state follows the
            // selection.
            adapter.setSelectedIds(selectedIds);
            adapter.notifyDataSetChanged();
        }
    }

}
