/*
 * Inflates the one layout that getLayoutResId names as the screen's content, and sends a click on
 * the title's left button to goBack.
 */
package cn.soldalix.groups.ui.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;

/**
 * A screen whose content is one layout. The title bar's left button goes back.
 */
public abstract class BaseLayoutFragment extends BaseResponseFragment implements View.OnClickListener {

    @LayoutRes
    protected abstract int getLayoutResId();

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, the view is only returned, and the container gives only its
        // layout parameters.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img_btn) {
            goBack();
        }
    }
}
