/*
 * Base activity for the app's screens: it applies the stored language to its context on API 24 and
 * above, shows toasts through one reused Toast, and forwards lifecycle callbacks to a list of
 * ActivityLifecycleListener objects. Every forwarding hook calls the superclass first and then
 * notifies listeners in list order, skipping the loop when the list is null or empty. onDestroy
 * notifies and then empties the list, so listeners get no further calls after destruction.
 */
package cn.soldalix.groups.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.soldalix.groups.logic.GroupSettings;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.context.ContextWrapperUtil;

import java.util.ArrayList;

abstract class BaseActivity extends FragmentActivity {

    /**
     * Listeners that receive the forwarded lifecycle calls; every hook treats null the same as an
     * empty list.
     */
    private ArrayList<ActivityLifecycleListener> listeners;
    /**
     * Single Toast shared by the long and short variants and created on first use; later calls
     * change its text and duration and show it again instead of building a new one.
     */
    private Toast toast;

    /**
     * 显示长的提示信息。
     * @param arg 提示信息。
     */
    public void showLongToast(CharSequence arg) {
        if (toast == null) {
            toast = UIAction.makeToast(this, arg, Toast.LENGTH_LONG);
        } else {
            toast.setText(arg);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language wrap happens only on API 24 and above; on older versions newBase reaches
        // super unchanged. It must come before super.attachBaseContext because a base context can
        // be attached only once.
        if(Build.VERSION.SDK_INT>=24){
            String lang= GroupSettings.getLanguage(newBase);
            newBase = ContextWrapperUtil.wrap(newBase, lang);
        }
        super.attachBaseContext(newBase);
    }

    /**
     * 显示长的提示信息。
     * @param resId 提示信息。
     */
    public void showLongToastRes(int resId) {
        // getText resolves the resource in this activity's context, so the wrapped language
        // applies; an unknown id throws Resources.NotFoundException.
        showLongToast(getText(resId));
    }

    /**
     * 显示短的提示信息。
     * @param arg 提示信息。
     */
    public void showShortToast(CharSequence arg) {
        if (toast == null) {
            toast = UIAction.makeToast(this, arg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(arg);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * 显示短的提示信息。
     * @param resId 提示信息。
     */
    public void showShortToastRes(int resId) {
        showShortToast(getText(resId));
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Listeners see the result only after the framework's own handling in super has run.
        if (listeners != null && !listeners.isEmpty()) {
            for (ActivityLifecycleListener e : listeners) {
                e.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listeners != null) {
            if (!listeners.isEmpty()) {
                for (ActivityLifecycleListener e : listeners) {
                    e.onDestroy();
                }
            }

            // Clearing after the loop drops the references, so listeners of a destroyed activity
            // are neither kept nor called again.
            listeners.clear();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (listeners != null && !listeners.isEmpty()) {
            for (ActivityLifecycleListener e : listeners) {
                e.onNewIntent(intent);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (listeners != null && !listeners.isEmpty()) {
            for (ActivityLifecycleListener e : listeners) {
                e.onPause();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (listeners != null && !listeners.isEmpty()) {
            for (ActivityLifecycleListener e : listeners) {
                e.onRestart();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (listeners != null && !listeners.isEmpty()) {
            for (ActivityLifecycleListener e : listeners) {
                e.onRestoreInstanceState(savedInstanceState);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listeners != null && !listeners.isEmpty()) {
            for (ActivityLifecycleListener e : listeners) {
                e.onResume();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Listeners write into the same outState after super has saved the view state, so their
        // keys sit beside the framework's.
        if (listeners != null && !listeners.isEmpty()) {
            for (ActivityLifecycleListener e : listeners) {
                e.onSaveInstanceState(outState);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (listeners != null && !listeners.isEmpty()) {
            for (ActivityLifecycleListener e : listeners) {
                e.onStart();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (listeners != null && !listeners.isEmpty()) {
            for (ActivityLifecycleListener e : listeners) {
                e.onStop();
            }
        }
    }
}
