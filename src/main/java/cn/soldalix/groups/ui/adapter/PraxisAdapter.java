package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.DictationItem;
import cn.soldalix.groups.ui.view.PraxisView;

import java.util.ArrayList;

/**
 * Practice items of a list, one PraxisView each (layout praxis_new_view): numbered from 1, with
 * or without the analysis, the error count and the delete button, the items whose ids are in the
 * selection marked. Taps go to the item listener, selection changes to the select listener.
 */
public class PraxisAdapter extends BaseListAdapter<DictationItem> {

    private final boolean showAnalysis;
    private final boolean showErrorCount;
    private final boolean showDelete;
    private final PraxisView.ItemActionListener itemActionListener;
    private final PraxisView.SelectListener selectListener;
    private ArrayList<String> selectedIds;
    private boolean editable;

    public PraxisAdapter(Context context, boolean showAnalysis, boolean showErrorCount, boolean showDelete,
                         PraxisView.ItemActionListener itemActionListener, PraxisView.SelectListener selectListener) {
        super(context);
        this.showAnalysis = showAnalysis;
        this.showErrorCount = showErrorCount;
        this.showDelete = showDelete;
        this.itemActionListener = itemActionListener;
        this.selectListener = selectListener;
    }

    /** The ids of the picked items (shared with the screen that changes it). */
    public void setSelectedIds(ArrayList<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    /** Whether the user may work on the items as their teacher (answer details shown). */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.praxis_new_view, parent, false);
        }
        PraxisView praxisView = (PraxisView) convertView.findViewById(R.id.praxis_view);
        praxisView.setIsTeacher(editable);
        praxisView.bindPraxis(position, getItem(position), showAnalysis, showErrorCount, showDelete,
                itemActionListener, selectListener, selectedIds, -1);
        return convertView;
    }
}
