/*
 * Shows the answers of a sort exercise read-only in a grid, with the answer key passed to the
 * adapter. onCreate parses the exercise from the "text" argument and closes the screen if it is
 * missing or cannot be parsed. onViewCreated sets up the title, back button and grid.
 * onActivityCreated then builds the adapter, fills it and picks the number of columns from the
 * layout type.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.DictationItem;
import cn.soldalix.groups.logic.transport.data.PraxisAnswer;
import cn.soldalix.groups.ui.adapter.SortGridAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.ui.comm_view.DragGridView;

import java.util.List;

@FragmentName("PraxisSortResultFragment")
public class PraxisSortResultFragment extends BaseResponseFragment implements View.OnClickListener {


    private DragGridView gridView;
    private SortGridAdapter gridAdapter;

    private DictationItem sortData;


    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.drop_grid_view_item, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<PraxisAnswer> datas = sortData.getAnswers();
        // Returns the single adapter for this fragment, creating it on first use.
        SortGridAdapter adapter = pop_back_stack_self();
        adapter.setAnswerKey(sortData.getAnswerKey());
        adapter.setData(datas);

        // Layout type "1" lays the answers out side by side: four answers give four columns, and
        // an empty or missing list still gets one column so the grid stays valid. Any other type
        // uses one column.
        boolean multi = "1".equals(sortData.getLayoutType());

        // 横向排列时每个答案占一列
        if (multi) {
            int limit = datas != null && datas.size() > 0 ? datas.size() : 1;
            gridView.setNumColumns(limit);
        } else {
            gridView.setNumColumns(1);
        }

        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        String json = bundle.getString("text");
        if (StringUtils.isEmpty(json)) {
            closeSelf();
            return;
        }
        sortData = DictationItem.fromJson(json);
        if (null == sortData)
            closeSelf();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setTitleRes(this, R.string.praxis_answer_result_title);

        gridView = (DragGridView) view.findViewById(R.id.grid);
        // Moving is turned off because the grid only shows results here and cannot be reordered.
        gridView.setMoveEnable(false);
        gridView.setDragResponseMS(50L);
    }

    private SortGridAdapter pop_back_stack_self() {
        // The adapter is created once, in result mode, with the side-by-side flag taken from
        // layout type "1"; later calls reuse it.
        if (gridAdapter == null) {
            String isMulti = sortData.getLayoutType();
            gridAdapter = new SortGridAdapter(getActivity(), "1".equals(isMulti));
            gridAdapter.setResultMode(true);
        }
        return gridAdapter;
    }
}
