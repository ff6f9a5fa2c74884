/*
 * Fragment that delays lazyLoad until both onActivityCreated and the first visible hint have
 * happened, in either order.
 */
package cn.soldalix.groups.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

public abstract class LazyLoadFragment extends BaseFragment {

    private boolean isFirstVisible = true;
    private boolean hasLoaded = false;

    // 第二次调用起才加载: onActivityCreated 与首次可见两者都发生后
    private synchronized void loadOnce() {
        if (hasLoaded) {
            loadData();
        } else {
            hasLoaded = true;
        }

    }

    private void loadData() {
        lazyLoad();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadOnce();
    }

    protected abstract void lazyLoad();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isFirstVisible) {
            isFirstVisible = false;
            loadOnce();
        }

    }

}
