/*
 * Shows the spaces the caller passes as a list, and returns the tapped one. startForResult puts
 * the list under "data", and onCreate reads it from the arguments. onViewCreated binds that same
 * list to an adapter. A tap returns the element at the tapped position under "data".
 */
package cn.soldalix.hardware.terminal.vscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.VScreenSpacesResp;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.ui.base.BaseRecyclerViewFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

/**
 * Picks the space a V-screen stands in, from the spaces the caller passes ("data"); the chosen
 * one goes back under "data".
 */
@FragmentName("VSreenTypeFragment")
public class VSreenTypeFragment extends BaseRecyclerViewFragment implements BaseQuickAdapter.OnItemClickListener {

    /**
     * This is never null after onCreate, so onItemClick can index it directly.
     */
    private ArrayList<VScreenSpacesResp.Category> spaces;

    @SuppressWarnings("unchecked")
    public static void startForResult(Fragment from, int requestCode, ArrayList<VScreenSpacesResp.Category> spaces) {
        Intent intent = newIntent(from.getContext(), VSreenTypeFragment.class);
        // A null list leaves "data" out, and onCreate falls back to an empty list whenever "data"
        // is missing from its arguments.
        if (spaces != null) {
            intent.putExtra("data", spaces);
        }
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The cast is unchecked, because the bundle returns only a Serializable.
        spaces = args == null ? null : (ArrayList<VScreenSpacesResp.Category>) args.getSerializable("data");
        if (spaces == null) {
            spaces = new ArrayList<VScreenSpacesResp.Category>();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.smart_terminal_vscreen_space);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        SimpleAdapter<VScreenSpacesResp.Category> adapter = new SimpleAdapter<VScreenSpacesResp.Category>(R.layout.terminal_group_item) {
            @Override
            protected void convert(BaseRVHolderWrapper holder, VScreenSpacesResp.Category item) {
                // A space without a name shows as an empty row.
                holder.setText(R.id.key, StringUtils.nullToEmpty(item.getName()));
            }
        };
        adapter.setOnItemClickListener(this);
        initLinearLayoutManager();
        recyclerView.setAdapter(adapter);
        // The adapter gets the fragment's own list, so an adapter position is also an index into
        // spaces.
        adapter.setNewData(spaces);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent data = createResultIntent();
        // The chosen Category goes back as a Serializable extra under the same "data" key it came
        // in with.
        data.putExtra("data", spaces.get(position));
        returnResult(data);
    }
}
