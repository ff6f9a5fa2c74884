package cn.soldalix.architecture.book;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CrmPlanDetailData;
import cn.soldalix.groups.logic.transport.data.SheetData;
import cn.soldalix.groups.ui.base.LazyLoadFragment;
import cn.soldalix.groups.ui.view.summarysheet.SpreadSheet;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen (or a tab page) that shows one plan table (CrmPlanDetailData.PlanInfo: column titles and rows) in a
 * SpreadSheet. requestData is sent once (LazyLoadFragment), when the page is both made and first visible (a tab
 * page when the pager shows it, a page opened alone when it says so); the subclass hands the reply to
 * showPlanInfo. A tapped row comes to onItemClick as its PlanItem.
 */
public abstract class PlanTableFragment extends LazyLoadFragment implements SpreadSheet.OnItemClickListener {

    private SpreadSheet sheet;
    private TextView emptyView;

    @Override
    protected int popBackStackSelf() {
        return R.layout.plan_table;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        sheet = (SpreadSheet) view.findViewById(R.id.plan_sheet);
        emptyView = (TextView) view.findViewById(R.id.plan_empty);
        sheet.setOnItemClickListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    /** LazyLoadFragment's load: once the page is both made and first visible. */
    @Override
    protected void lazyLoad() {
        requestData();
    }

    /** Sends the request of the table. */
    protected abstract void requestData();

    /** The table: its titles and rows; none (or no rows) shows the empty text. */
    protected void showPlanInfo(CrmPlanDetailData.PlanInfo planInfo) {
        if (sheet == null) {
            return;
        }
        List<CrmPlanDetailData.Section.Cell> rows = new ArrayList<>();
        if (planInfo != null && planInfo.getItems() != null) {
            rows.addAll(planInfo.getItems());
        }
        final List<String> titles = planInfo == null || planInfo.getTitles() == null
                ? new ArrayList<String>() : planInfo.getTitles();
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        SheetData data = new SheetData();
        data.setTitles(titles);
        data.setCells(rows);
        sheet.setSheetData(data, new SpreadSheet.TitleBinder() {
            @Override
            public void bind(TextView view, Object data, int position) {
                view.setText(StringUtils.nullToEmpty(titles.get(position)));
            }
        }, new SpreadSheet.CellBinder() {
            @Override
            public void bind(TextView view, Object data, int row, int column) {
                List<String> values = ((CrmPlanDetailData.Section.Cell) data).getValues();
                view.setText(values == null || column >= values.size() ? "" : StringUtils.nullToEmpty(values.get(column)));
            }
        });
    }

    /** A row was tapped (item: its PlanItem); nothing by default. */
    @Override
    public void onItemClick(int position, Object item) {
    }
}
