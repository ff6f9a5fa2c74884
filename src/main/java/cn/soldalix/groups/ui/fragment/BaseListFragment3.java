package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.UIAction;

/**
 * A screen holding one ListView (the layout getLayoutResId() names, with the list "list" and the
 * text "empty_view" shown while the list is empty). The title is getTitleRes(); the empty text is
 * getEmptyTip() (also named getEmptyStringRes()). Row clicks come to onItemClick. Replies come to
 * handleResponse.
 */
public abstract class BaseListFragment3 extends BaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    protected ListView listView;
    protected TextView emptyView;

    public ListView getListView() {
        return listView;
    }

    /** The layout of the screen. */
    protected int getLayoutResId() {
        return R.layout.pref_list_view;
    }

    @Override
    protected int popBackStackSelf() {
        return getLayoutResId();
    }

    /** The title of the screen, or 0 for none. */
    protected int getTitleRes() {
        return 0;
    }

    /** The text shown while the list is empty, or 0 for none. */
    protected int getEmptyTip() {
        return getEmptyStringRes();
    }

    protected int getEmptyStringRes() {
        return 0;
    }

    /** Made ready to take the reply of a request about to be sent. */
    protected void prepareRequest() {
        ensureHandler();
    }

    /** The result of a screen opened from this one goes back to this screen's caller. */
    protected void handleResult(Intent data) {
        returnResult(data);
    }

    /** Shows the loading dialog while the list loads. */
    protected void showLoading() {
        showLoadingById(R.string.loading_data, true);
    }

    /** A reply to one of this screen's requests; by default the base's handling. */
    @Override
    protected void handleResponse(Response response) {
        dismissLoadingDialog();
        super.handleResponse(response);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.list);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        if (listView != null) {
            listView.setOnItemClickListener(this);
            if (emptyView != null) {
                int tip = getEmptyTip();
                if (tip != 0) {
                    emptyView.setText(tip);
                }
                listView.setEmptyView(emptyView);
            }
        }
        int title = getTitleRes();
        if (title != 0) {
            UIAction.setTitle(this, title);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /** A long press on a row (where a subclass listens for it); true when handled. By default not handled. */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }
}
