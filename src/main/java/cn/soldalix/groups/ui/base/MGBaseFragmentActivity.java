package cn.soldalix.groups.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.UserInfo;

/**
 * Base of the app's activities. It reports its lifecycle to {@link MGApp}, keeps whether the page
 * is visible and focused, and hosts the fragment that {@link #createFragment()} returns, built
 * from the intent's extras.
 */
public class MGBaseFragmentActivity extends BaseActivity {

    private boolean pageVisible;
    private boolean pageFocused;

    /**
     * Creates the fragment and gives it the intent's extras as its arguments.
     */
    public static <T extends Fragment> T newFragment(Class<T> fragmentClass, Intent intent) {
        return instantiateFragment(fragmentClass, intent);
    }

    public static <T extends Fragment> T instantiateFragment(Class<T> fragmentClass, Intent intent) {
        T fragment;
        try {
            fragment = fragmentClass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create " + fragmentClass.getName(), e);
        }
        Bundle args = intent == null ? null : intent.getExtras();
        fragment.setArguments(args == null ? new Bundle() : args);
        return fragment;
    }

    /**
     * Called before super.onCreate, for window features and flags.
     */
    protected void configureWindow() {
    }

    /**
     * An activity started without the extras it needs finishes at once.
     */
    protected boolean hasRequiredExtras() {
        return true;
    }

    /**
     * The fragment this activity hosts, or null when the subclass builds its own content.
     */
    protected Fragment createFragment() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        configureWindow();
        super.onCreate(savedInstanceState);
        MGBaseActivity.register(this);
        MGApp.getInstance().onActivityCreated(this);
        if (!hasRequiredExtras()) {
            finish();
            return;
        }
        Fragment fragment = savedInstanceState == null ? createFragment()
                : getSupportFragmentManager().findFragmentById(cn.soldalix.groups.R.id.fragment_host);
        if (fragment != null) {
            // the page's own frame: a page that attaches to the content's first child (SoftHideKeyBoardUtils) finds it
            android.widget.FrameLayout host = new android.widget.FrameLayout(this);
            host.setId(cn.soldalix.groups.R.id.fragment_host);
            setContentView(host);
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(cn.soldalix.groups.R.id.fragment_host, fragment).commit();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        pageVisible = true;
        MGApp.getInstance().onActivityStarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageVisible = true;
        MGApp.getInstance().onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MGApp.getInstance().onActivityPausedHook(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        pageVisible = false;
        MGApp.getInstance().onActivityStopped(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MGBaseActivity.unregister(this);
        MGApp.getInstance().onActivityDestroyed(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        pageFocused = hasFocus;
    }

    public boolean isPageVisible() {
        return pageVisible;
    }

    public boolean isPageFocused() {
        return pageFocused && pageVisible;
    }

    /**
     * The current user's id. (Not getUserId: the platform's ContextWrapper has a hidden
     * int getUserId().)
     */
    public String getCurrentUserId() {
        return UserInfo.get().getUserId();
    }

    public void showToast(CharSequence text) {
        showShortToast(text);
    }

    /**
     * The hosted page is asked first; it may consume the press (for example to confirm leaving).
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(cn.soldalix.groups.R.id.fragment_host);
        if (fragment instanceof BaseResponseFragment && fragment.isAdded()
                && ((BaseResponseFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
