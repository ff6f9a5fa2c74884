/*
 * Adds a to-do count line to the inherited group menu. It finds the count view after the base view
 * setup, and for each to-do reply it shows the item count or hides the line when the count is
 * zero.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.TodoListResp;

/**
 * The home screen's left menu with the user's to-do count above the groups.
 */
public class MainLeftExpandMenuFragment extends LeftMenuFragment {

    private TextView todoCountView;

    public static MainLeftExpandMenuFragment newInstance() {
        return new MainLeftExpandMenuFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        todoCountView = (TextView) view.findViewById(R.id.todo_count);
    }

    /** Shows how many to-do items the reply lists. */
    public void updateTodoCounts(TodoListResp resp) {
        // Before onViewCreated has run the view is null and the update is dropped.
        if (todoCountView == null) {
            return;
        }
        // A reply without an item list counts as zero, which hides the line.
        int count = resp.getItems() == null ? 0 : resp.getItems().size();
        todoCountView.setText(getString(R.string.todo_count_fmt, count));
        todoCountView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
