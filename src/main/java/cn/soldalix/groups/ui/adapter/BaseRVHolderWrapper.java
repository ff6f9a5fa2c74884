/*
 * View holder for the quick adapter library with a public itemPosition field that callers can set.
 */
package cn.soldalix.groups.ui.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

public class BaseRVHolderWrapper extends BaseViewHolder {
    public int itemPosition;

    public BaseRVHolderWrapper(View view) {
        super(view);
    }
}
