package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.ItemAdapter;

/**
 * A list screen (see {@link BaseListFragment3}) whose rows are items of T drawn by
 * {@link #getAdapter()}: by default the layout {@link #getListItemLayout()} with the item's
 * {@link #getItemTitle} and {@link #getItemSubtitle} (a row without subtitle hides that line).
 * The title of the screen is {@link #getTitleResId()}.
 */
public abstract class BaseListFragment<T> extends BaseListFragment3 {

    protected ItemAdapter<T> adapter;

    /** The title of the screen, or 0 for none. */
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected int getTitleRes() {
        return getTitleResId();
    }

    /** The layout of a row: a TextView "title" and a TextView "subtitle". */
    protected int getListItemLayout() {
        return R.layout.base_list_item;
    }

    /** The adapter of the list, made on first use. */
    protected ItemAdapter<T> getAdapter() {
        if (adapter == null) {
            adapter = new ItemAdapter<>(getActivity(), getListItemLayout(), true);
            adapter.setViewBinder(new ViewBinder());
        }
        return adapter;
    }

    protected String getItemTitle(T item) {
        return String.valueOf(item);
    }

    protected String getItemSubtitle(T item) {
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listView != null) {
            listView.setAdapter(getAdapter());
        }
    }

    /** Fills a row with the item's title and subtitle. */
    public class ViewBinder implements ItemAdapter.ViewBinder<T> {
        @Override
        public void bindView(View view, T item, int position) {
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
            if (title != null) {
                title.setText(getItemTitle(item));
            }
            if (subtitle != null) {
                String text = getItemSubtitle(item);
                subtitle.setText(text);
                subtitle.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            }
        }
    }
}
