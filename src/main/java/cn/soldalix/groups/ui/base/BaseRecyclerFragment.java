package cn.soldalix.groups.ui.base;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.UIAction;

/**
 * A list screen (BaseRecyclerViewFragment's layout) that loads its rows with one request: while it
 * loads the waiting dialog shows (showLoading / hideProgress); a reply that failed (no data, or a
 * code other than 1) closes it, goes to onRequestFailed and is reported; the others come to
 * dispatchResponse.
 */
public abstract class BaseRecyclerFragment extends BaseRecyclerViewFragment {

    /** The waiting dialog while the rows load. */
    public void showLoading() {
        showLoadingById(R.string.loading_data, true);
    }

    public void setTitleText(CharSequence title) {
        UIAction.setTitle(this, title);
    }

    @Override
    protected boolean isResponseCheckEnabled() {
        return true;
    }

    @Override
    protected void onResponseError(Response response) {
        hideProgress();
        onRequestFailed(response);
        super.onResponseError(response);
    }

    /** A reply that failed; nothing by default. */
    protected void onRequestFailed(Response response) {
    }
}
