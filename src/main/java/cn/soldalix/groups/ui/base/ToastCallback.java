package cn.soldalix.groups.ui.base;

/**
 * mixin any object as param to show a toast with
 */
public interface ToastCallback {
    /**
     * Callers pass any CharSequence, and the implementation decides whether it is shown and for
     * how long.
     */
    void showToast(CharSequence arg);
}
