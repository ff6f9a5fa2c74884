/*
 * Base fragment that inflates its layout from the id returned by popBackStackSelf, keeps the root
 * view for its lookup and row-building helpers, and routes title-bar clicks. onCreate binds the
 * arguments into fields through IntentExtras, onViewCreated installs the back icon on the left
 * title button with this fragment as listener, and onActivityCreated then calls the onInitData
 * hook. The helpers that read rootView work only after createContentView has run.
 */
package cn.soldalix.groups.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

public abstract class BaseFragment extends BaseResponseFragment implements View.OnClickListener {

    private View rootView;

    /**
     * Subclasses return the layout resource that is inflated as this fragment's content.
     */
    @LayoutRes
    protected abstract int popBackStackSelf();

    protected static Intent newIntent(Context context, Class<? extends Fragment> claxx) {
        return NormalActivity.createIntent(context, claxx);
    }

    protected static Intent createIntent(Context context, Class<? extends Fragment> claxx) {
        return newIntent(context, claxx);
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the container only supplies layout params and the caller adds
        // the returned view. Storing it in rootView is what the find and add helpers below rely
        // on.
        rootView = inflater.inflate(popBackStackSelf(), container, false);
        return rootView;
    }

    protected TextView addTextItem(int parentId, int keyId, boolean isMenuItem) {
        return UIAction.initTextItem(rootView, parentId, keyId, this, isMenuItem);
    }

    protected TextView addTextItem(View v, int parentId, int keyId, boolean isMenuItem) {
        return UIAction.initTextItem(v, parentId, keyId, this, isMenuItem);
    }

    protected void onInitData () {}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onInitData();
    }

    protected <T> T createUtility(Class<T> clazz, String... args) {
        return Utility.createInstance(getActivity(), getCurrentUserId(), clazz, args);
    }

    @Override
    public void onClick(View v) {
        // Only the three title-bar ids are handled; clicks from any other view using this listener
        // are ignored here, so subclasses override onClick for their own views.
        int id = v.getId();
        if(id == R.id.title_left_img_btn) {
            onLeftClick(v, id);
        } else if(id == R.id.title_right_img_btn) {
            onRightImageClick(v, id);
        } else if(id == R.id.title_right_btn) {
            onRightButtonClick(v, id);
        }
    }

    /**
     * The default left-button action is the activity's back press; getActivity must be non-null,
     * so this has to run while the fragment is attached.
     */
    protected void onLeftClick(View v, int id) {
        getActivity().onBackPressed();
    }

    protected void onRightImageClick(View v, int id) {

    }

    protected void onRightButtonClick(View v, int id) {

    }

    /** Starts the screen of intent (a scan page, a detail ...). */
    public void launchIntent(Intent intent) {
        startActivity(intent);
    }

    /**
     * Writes msg to the subtitle through UIAction rather than showing a Toast.
     */
    protected void showLongToast(String msg) {
        UIAction.setSubTitleText(this, msg);
    }

    protected View findItemView(@IdRes int parentId, @StringRes int keyId) {
        return UIAction.getItemView(rootView, parentId, keyId);
    }

    /**
     * Writes msg to the title through UIAction.
     */
    protected void showShortToastText(String msg) {
        UIAction.setTitleText(this, msg);
    }

    protected TextView findTextView(int parentId, int keyId) {
        return UIAction.getItemTextView(rootView, parentId, keyId);
    }

    /**
     * Returns null before the view exists; the cast is unchecked, so a wrong T fails at the
     * caller's assignment.
     */
    protected <T extends View> T findViewInRoot(int id) {
        if (rootView == null) return null;
        return (T) rootView.findViewById(id);
    }

    protected TextView addActionTextView(int viewId, int keyId) {
        return UIAction.initClickableItem(rootView, viewId, keyId, this);
    }

    protected void showToastsByRes(@StringRes int shortStrId, @StringRes int longStrId) {
        UIAction.setTitle(this, shortStrId);
        UIAction.setSubTitle(this, longStrId);
    }

    @Override
    protected boolean isResponseCheckEnabled() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super so argument fields are filled before any later lifecycle step reads
        // them.
        IntentExtras.bind(getArguments(), this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
    }
}
