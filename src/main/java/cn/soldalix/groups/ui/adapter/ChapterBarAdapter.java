package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

/**
 * The chapter bar of a class: one cell per page (message) in a row, between an optional header
 * and footer view. Positions count the header, so the first page is position 1 when there is one.
 * A cell (layout setItemLayout: "index" and "title") carries its position as the tag
 * R.id.tag_position and goes to the click listener; the selected position is shown selected.
 */
public class ChapterBarAdapter extends RecyclerView.Adapter<ChapterBarAdapter.Holder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    private final LayoutInflater inflater;
    private final boolean showIndex;
    private int itemLayout = R.layout.in_class_chapter_bar_item;
    private List<Message> data;
    private View.OnClickListener onClickListener;
    private View headerView;
    private View footerView;
    private int selectedPosition = -1;

    /**
     * @param userId    the signed-in user (cells show the same for everyone)
     * @param showIndex whether a cell shows its page number
     */
    public ChapterBarAdapter(Context context, String userId, boolean showIndex) {
        this.inflater = LayoutInflater.from(context);
        this.showIndex = showIndex;
    }

    public void setItemLayout(int itemLayout) {
        this.itemLayout = itemLayout;
    }

    public void setData(List<Message> data) {
        this.data = data;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    /** The current page's position (counting the header). */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    private int headerCount() {
        return headerView != null ? 1 : 0;
    }

    private int dataCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemCount() {
        return headerCount() + dataCount() + (footerView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return TYPE_HEADER;
        }
        return position < headerCount() + dataCount() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new Holder(headerView);
        }
        if (viewType == TYPE_FOOTER) {
            return new Holder(footerView);
        }
        return new Holder(inflater.inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        if (getItemViewType(position) != TYPE_ITEM) {
            return;
        }
        int index = position - headerCount();
        Message message = data.get(index);
        View view = holder.itemView;
        view.setTag(R.id.tag_position, position);
        view.setSelected(position == selectedPosition);
        view.setOnClickListener(onClickListener);
        TextView indexView = (TextView) view.findViewById(R.id.index);
        if (indexView != null) {
            indexView.setVisibility(showIndex ? View.VISIBLE : View.GONE);
            indexView.setText(String.valueOf(index + 1));
        }
        TextView titleView = (TextView) view.findViewById(R.id.title);
        if (titleView != null) {
            titleView.setText(message == null ? "" : StringUtils.nullToEmpty(message.getTitle()));
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
