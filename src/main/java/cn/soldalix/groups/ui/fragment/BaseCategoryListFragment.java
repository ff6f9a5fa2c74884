package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.logic.GroupManager;

/**
 * A category picker whose categories a screen asks for itself (requestDiagnoseTypes, with the
 * "msg_id" argument): one or several (supportsMultiSelect), under getTitleResId(). "from_vc" marks
 * a screen opened from the classroom.
 */
public abstract class BaseCategoryListFragment extends BaseCategoryFragment {

    protected boolean fromVc;
    private GroupManager groupManager;

    /** Asks for the categories of type (categoryId) for message msgId; the reply shows them. */
    protected abstract void requestDiagnoseTypes(String type, long categoryId, String msgId);

    /** Whether several categories may be picked. */
    protected boolean supportsMultiSelect() {
        return false;
    }

    /** The title of the screen, or 0 for none. */
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected int getTitleRes() {
        return getTitleResId();
    }

    protected GroupManager getGroupManager() {
        if (groupManager == null) {
            groupManager = new GroupManager(getActivity().getApplicationContext());
        }
        return groupManager;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectMode = supportsMultiSelect() ? 2 : 1;
        Bundle args = getArguments();
        fromVc = args != null && args.getBoolean("from_vc", false);
    }

    @Override
    protected void loadCategories(String categoryType, long categoryId, String categoryCode) {
        Bundle args = getArguments();
        requestDiagnoseTypes(categoryType, categoryId, args == null ? null : args.getString("msg_id"));
    }
}
