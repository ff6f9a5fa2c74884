package cn.soldalix.hardware.pen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.DrawView;
import cn.soldalix.groups.ui.view.LoadingDialog;
import cn.soldalix.groups.utils.UIAction;

/**
 * Shows one page written with the smart pen: the page's strokes in a DrawView (mDrawView) that
 * scrolls when the page is taller than the screen. A subclass supplies the page's draw helper
 * (getRecyclerView, named as its callers name it), which draws into mDrawView, and calls
 * refreshDrawView once the dots are in. With a sub title, it shows the page number out of the
 * total (mPageId, mTotalPage).
 */
public abstract class DisplaySinglePageFragment extends BaseFragment {

    protected DrawView mDrawView;
    protected Integer mPageId;
    protected Integer mTotalPage;

    /**
     * The draw helper of the page shown; null while there is none.
     */
    protected abstract LoadingDialog getRecyclerView();

    protected boolean hasSubTitle() {
        return true;
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.display_single_page;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        mDrawView = (DrawView) view.findViewById(R.id.draw_view);
        showPageNumber();
    }

    private void showPageNumber() {
        if (hasSubTitle() && mPageId != null && mTotalPage != null) {
            UIAction.setSubTitle(this, getString(R.string.vpen_page_fmt, mPageId, mTotalPage));
        }
    }

    /**
     * Fits the drawing area to the page's height and redraws it.
     */
    protected void refreshDrawView() {
        if (mDrawView == null) {
            return;
        }
        LoadingDialog helper = getRecyclerView();
        if (helper != null) {
            int height = (int) helper.getDisplayHeight();
            ViewGroup.LayoutParams params = mDrawView.getLayoutParams();
            if (height > 0 && params != null && params.height != height) {
                params.height = height;
                mDrawView.setLayoutParams(params);
            }
        }
        showPageNumber();
        mDrawView.invalidate();
    }
}
