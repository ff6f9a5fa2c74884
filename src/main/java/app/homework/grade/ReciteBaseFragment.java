/*
 * Abstract editor for one category's name. Subclasses supply the category type through getPageId
 * and the title through updateTitle. onCreate builds the category from the arguments, and
 * onViewCreated fills the name field and wires the title bar's right icon to onClick. save then
 * sends the trimmed name, and dispatchResponse closes the page with the category once request 1284
 * succeeds. The one category object is shared by all these steps, and save changes it in place
 * before sending.
 */
package app.homework.grade;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * Edits one evaluate type of a group (a category of the type getPageId()): a new one
 * ("is_add_new_home_work_score") or the one given as JSON under "json". The title bar's OK saves
 * it (request 1284) and closes the page with the saved category as JSON under "json".
 */
public abstract class ReciteBaseFragment extends BaseFragment implements View.OnClickListener {

    /**
     * When true, any JSON given is ignored and a fresh category is edited.
     */
    protected boolean isAddNew;
    protected String groupNumber;
    /**
     * Never null after onCreate: a missing JSON, a null result of fromJson or isAddNew all leave a
     * new empty Category.
     */
    protected CategoryResp.Category category;

    protected EditText nameEdit;

    /** The category type edited here. */
    public abstract String getPageId();

    /** Sets the title; isGroup: the type belongs to a group (a group number was given). */
    protected abstract void updateTitle(boolean isGroup);

    @Override
    protected int popBackStackSelf() {
        return R.layout.recite_score_manager;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            isAddNew = args.getBoolean("is_add_new_home_work_score", false);
            groupNumber = args.getString("group_number");
            String json = args.getString("json");
            if (StringUtils.isNotEmpty(json)) {
                category = CategoryResp.Category.fromJson(json);
            }
        }
        // Example: arguments with a JSON and is_add_new_home_work_score true still end up with a
        // new empty category and an empty name field.
        if (category == null || isAddNew) {
            category = new CategoryResp.Category();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null or empty group number passes false to the subclass.
        updateTitle(StringUtils.isNotEmpty(groupNumber));
        UIAction.setTitleRightIcon(view, R.drawable.ic_ok, this);
        nameEdit = (EditText) view.findViewById(R.id.evaluate_type_name_edit);
        nameEdit.setText(StringUtils.nullToEmpty(category.getName()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_img_btn) {
            save();
            return;
        }
        super.onClick(v);
    }

    private void save() {
        // Trimmed, so a name of only spaces becomes empty and fails the check below.
        String name = nameEdit.getText().toString().trim();
        // A true result stops the save, so nothing is sent and no loading dialog is shown for an
        // empty name.
        if (validateNotEmpty(name, 0, R.string.evaluate_type_name)) {
            return;
        }
        // The name is set on the shared category before sending, so it keeps the new name even if
        // the save fails.
        category.setName(name);
        showLoadingById(R.string.submitting_data, true);
        new CategoryManager(getActivity().getApplicationContext()).saveCategory(getCurrentUserId(), getPageId(),
                groupNumber, category, new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response r) {
        // Any id other than 1284 goes to the base class.
        if (r.getRequestInfo().getRequestId() != 1284) {
            super.dispatchResponse(r);
            return;
        }
        dismissLoadingDialog();
        BaseResp resp = (BaseResp) r.getData();
        if (resp == null || resp.getCode() != 1) {
            UIAction.handleResponseError(this, getActivity(), r, 0);
            return;
        }
        // The JSON returned is built from the local category with its new name, not from the
        // server's reply.
        returnResult(new Intent().putExtra("json", category.toJson()));
    }
}
