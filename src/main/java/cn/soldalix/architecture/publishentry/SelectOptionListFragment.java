/*
 * Shows the option texts of a select-type entry item as a list, lets the user add, edit or delete
 * them, and hands the finished list back. The list arrives in the "datas" argument and is copied
 * into options, which is the only list the screen edits and shows. The footer row and a tap on a
 * row each open EnterOptionEditFragment for a result. onActivityResult applies the answer to
 * options and redraws the list, using editPosition to know which row a tap opened. The confirm
 * button returns options under "datas".
 */
package cn.soldalix.architecture.publishentry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * The options of a select or multi select entry item (opened by EditSelectTypeFragment). Lists
 * the options; the footer row adds one and a tap on a row edits or deletes it, both through
 * EnterOptionEditFragment. Confirm returns the list under "datas".
 */
@FragmentName("SelectOptionListFragment")
public class SelectOptionListFragment extends SimpleListFragment<String> {

    /**
     * Request codes that let onActivityResult tell a new option apart from an edit of an existing
     * row.
     */
    private static final int REQUEST_ADD = 1;
    private static final int REQUEST_EDIT = 2;

    private ArrayList<String> options;
    private String title;
    /**
     * The row being edited, set when a row is tapped and read when the edit comes back.
     */
    private int editPosition = -1;

    /**
     * options may be null for an item without options yet.
     */
    public static final Intent newIntent(Context context, ArrayList<String> options, String title) {
        // The extras use the same keys, "datas" and "title", that onCreate reads back from the
        // arguments.
        Intent localIntent = BaseFragment.newIntent(context, SelectOptionListFragment.class);
        localIntent.putStringArrayListExtra("datas", options);
        localIntent.putExtra("title", title);
        return localIntent;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        ArrayList<String> list = bundle == null ? null : bundle.getStringArrayList("datas");
        // A copy is kept so adding, editing and deleting never touch the caller's list, and a
        // missing list becomes an empty one so later add, set and size calls need no null check.
        options = list == null ? new ArrayList<String>() : new ArrayList<String>(list);
        title = bundle == null ? null : bundle.getString("title");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (StringUtils.isNotEmpty(title)) {
            UIAction.setTitle(this, title);
        }
        // Passing this makes the confirm button's click arrive in onRightImageClick.
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        // The footer is always the "new option" row, placed after the options, so it is never one
        // of the list's own rows.
        View footer = addFooter(R.layout.pref_item);
        if (footer != null) {
            ((TextView) footer.findViewById(R.id.key)).setText(R.string.new_option);
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new option starts with no text; the edit screen's title is the "new
                    // option" string, not the item title.
                    startActivityForResult(EnterOptionEditFragment.newIntent(getActivity(),
                            getString(R.string.new_option), null), REQUEST_ADD);
                }
            });
        }
        setItems(options);
    }

    @Override
    public void convertItem(BaseRVHolderWrapper helper, String item) {
        super.convertItem(helper, item);
        helper.setText(R.id.key, item);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // Positions outside options are ignored, so options.get below cannot go out of range.
        if (position < 0 || position >= options.size()) {
            return;
        }
        // The edit result comes back later in onActivityResult, so the tapped row is remembered
        // here.
        editPosition = position;
        startActivityForResult(EnterOptionEditFragment.newIntent(getActivity(), title, options.get(position)),
                REQUEST_EDIT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled edit, or a result with no data, changes nothing and is passed to the parent
        // unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case REQUEST_ADD: {
                String text = data.getStringExtra("text");
                // An empty answer adds nothing, so the list never gains a blank option.
                if (StringUtils.isNotEmpty(text)) {
                    options.add(text);
                }
                break;
            }
            case REQUEST_EDIT: {
                // A stale or unset position (for example -1 after an earlier result) is skipped,
                // so remove and set stay in range.
                if (editPosition < 0 || editPosition >= options.size()) {
                    break;
                }
                // A delete comes back with IS_DELETED and no text.
                if (data.getBooleanExtra("IS_DELETED", false)) {
                    options.remove(editPosition);
                } else {
                    String text = data.getStringExtra("text");
                    if (StringUtils.isNotEmpty(text)) {
                        options.set(editPosition, text);
                    }
                }
                // Reset so a later edit result without a fresh tap cannot reuse this row.
                editPosition = -1;
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
        // Redraws from options after any add, edit or delete.
        setItems(options);
    }

    @Override
    protected void onRightImageClick(View v, int id) {
        Intent intent = new Intent();
        // Returns the working list itself, including every add, edit and delete made on this
        // screen.
        intent.putStringArrayListExtra("datas", options);
        returnResult(intent);
    }
}
