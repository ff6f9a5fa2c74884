/*
 * Edits a group's list of server IP entries, stored as categories whose type is "228" or "227"
 * depending on queryType. onViewCreated reads the arguments, then onActivityCreated queries the
 * list; response 1280 fills the adapter and appends an empty row. Each row's EditText writes its
 * text into its category through an IpTextWatcher, and focusing the last row appends another empty
 * row. Deleting a saved row sends a single save with status "d", while the OK button drops blank
 * unsaved rows and saves the whole list. Both saves answer with 1284, and pendingDelete tells them
 * apart.
 */
package app.ui.vision;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 视云服务器ip设置
 */
@FragmentName("VVisionBaseIpSettingFragmeng")
public class VVisionIpSettingFragment extends SimpleListFragment<CategoryResp.Category> implements View.OnFocusChangeListener {
    private String groupNumber;
    /**
     * Set by a delete of a saved row and cleared by save-all; response 1284 reads it together with
     * editPosition.
     */
    boolean pendingDelete = false;
    private int editPosition;
    private int queryType;
    private CategoryManager ipService;

    /**
     * The new row has no id, so delete removes it locally and save-all drops it while its name is
     * empty.
     */
    private void addEmptyRow() {
        CategoryResp.Category category = new CategoryResp.Category();
        category.setGroupId(groupNumber);
        category.setType(getIpType());
        listAdapter.addData(category);
    }

    public static final Intent newIntent(Context context, String groupNumber, int queryType) {
        Intent intent = BaseFragment.newIntent(context, VVisionIpSettingFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("queryType", queryType);
        return intent;
    }

    public String getIpType() {
        // queryType 0 maps to "228"; any other value maps to "227".
        return queryType ==0 ?"228":"227";
    }

    public void removeRow(int position){
        listAdapter.remove(position);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_edit_del;
    }

    @Override
    public void convertItem(BaseRVHolderWrapper holder, CategoryResp.Category category) {
        super.convertItem(holder, category);
        holder.addOnClickListener(R.id.del);
        EditText editText = (EditText) holder.getView(R.id.edit);
        editText.setHint(R.string.please_input_new_ip);
        // onFocusChange reads this keyed tag, while the watcher occupies the plain tag, so the two
        // do not clash.
        editText.setTag(R.id.position, holder.getAdapterPosition());
        editText.setOnFocusChangeListener(this);
        // Rows whose value is "1" are locked: the delete button is hidden and editing is disabled.
        boolean show = !"1".equals(category.getValue());
        holder.setVisible(R.id.del, show);
        editText.setEnabled(show);
        // Recycled EditTexts keep their watcher, so only one is ever attached to each view.
        IpTextWatcher watcher = (IpTextWatcher) editText.getTag();
        if (watcher == null) {
            watcher = new IpTextWatcher();
            editText.setTag(watcher);
            editText.addTextChangedListener(watcher);
        }
        // The watcher is unbound while setText runs, so the change callback that setText fires
        // writes into no category; it is bound to this row's category afterwards.
        watcher.bindCategory(null);

        editText.setText(StringUtils.nullToEmpty(category.getName()));
        watcher.bindCategory(category);
    }

    @Override
    protected void dispatchResponse(Response response) {
        super.dispatchResponse(response);
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // ip list loaded
            case 1280:
                ArrayList<CategoryResp.Category> categories = ((CategoryResp) response.getData()).getCategories();
                listAdapter.setNewData(categories);
                // The trailing blank row gives the user a place to type a new IP.
                addEmptyRow();
                break;
            // ip list saved
            case 1284:
                dismissLoadingDialog();
                // After a single delete the screen stays open and only that row goes; after
                // save-all the screen closes.
                if(pendingDelete){
                    removeRow(editPosition);
                }else {
                    closeSelf();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean isResponseCheckEnabled() {
        return true;
    }

    @Override
    protected void onRightImageClick(View view, int dataPosition) {
        super.onRightImageClick(view, dataPosition);
        // Cleared so the save response closes the screen rather than removing a row.
        pendingDelete =false;
        ArrayList<CategoryResp.Category> list = (ArrayList<CategoryResp.Category>) listAdapter.getData();
        if (Utility.isNotEmpty((Collection<?>) list)) {
            Iterator<CategoryResp.Category> iterator = list.iterator();
            while (iterator.hasNext()) {
                CategoryResp.Category category = iterator.next();
                // Unsaved rows with no text, such as the trailing blank row, are not sent.
                if (null == category.getId() && StringUtils.isEmpty(category.getName())) {
                    iterator.remove();
                }
            }
            listAdapter.notifyDataSetChanged();
            // If every row was blank, nothing is saved and a toast asks for a valid IP.
            if (Utility.isNotEmpty((Collection<?>) list)) {
                ipService.saveCategories(getCurrentUserId(), getIpType(), groupNumber, list, new WeakRefResponseListener(this));
            } else {
                showShortToastResAlt(R.string.please_effective_ip);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // groupNumber and queryType are already read, because onViewCreated runs before
        // onActivityCreated.
        showLoadingView();
        HashMap<String, String> query = new HashMap<>();
        query.put("groupId", groupNumber);
        query.put("type", getIpType());
        ipService = new CategoryManager(getActivity());
        ipService.queryCategories(query, getCurrentUserId(), 0L, getIpType(), true, new WeakRefResponseListener(this));

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
        queryType = bundle.getInt("queryType");

        setTitleRes(queryType == 0 ?R.string.vvision_local_server_ip : R.string.vvision_server_ip);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }

    @Override
    public void onFocusChange(View view, boolean focus) {
        if (focus) {
            Integer integer = (Integer) view.getTag(R.id.position);
            // Focusing the last row keeps a blank row at the end: with rows 0 to 2, focusing row 2
            // appends row 3.
            if (integer != null && integer == listAdapter.getItemCount() - 1) {
                addEmptyRow();
            }
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemChildClick(adapter, view, position);
        switch (view.getId()) {
            case R.id.del:
                CategoryResp.Category item = listAdapter.getItem(position);
                // A saved row is marked "d" and sent to the server, then removed when 1284
                // arrives; an unsaved row is just removed.
                if(null != item.getId()){
                    pendingDelete = true;
                    editPosition = position;
                    item.setStatus("d");
                    showLoadingMessage(R.string.submitting_data);
                    ipService.saveCategory(getCurrentUserId(),getIpType(), groupNumber, item, new WeakRefResponseListener(this));

                }else {
                    removeRow(position);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Copies the typed text into both the name and the value of the bound category.
     */
    public class IpTextWatcher implements TextWatcher {
        private CategoryResp.Category category;

        public void bindCategory(CategoryResp.Category category) {
            this.category = category;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // A null category means the watcher is between binds, so the text is not stored.
            if (category != null) {
                category.setName(StringUtils.nullToEmpty(editable.toString()));
                category.setValue(StringUtils.nullToEmpty(editable.toString()));

            }
        }
    }
}
