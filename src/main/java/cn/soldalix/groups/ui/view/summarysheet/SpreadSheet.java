package cn.soldalix.groups.ui.view.summarysheet;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.logic.transport.data.SheetData;

import java.util.List;

/**
 * A table: a row of column titles over the rows of cells (a list), each cell a text that the
 * screen binds (TitleBinder, CellBinder). Rows listed in setSecondTitle get a title line of their
 * own above them. A tap on a row, the scrolling and the first layout are told to the listeners.
 */
public class SpreadSheet extends LinearLayout {

    /** Binds a column title (data: the list of titles). */
    public interface TitleBinder {
        void bind(TextView view, Object data, int position);
    }

    /** Binds one cell (data: the row's cell) of a row and column. */
    public interface CellBinder {
        void bind(TextView view, Object data, int row, int column);
    }

    /** The table was laid out first: its size. */
    public interface OnTableFinishLayoutCallBack {
        void onLayoutFinished(int defaultWidth, int defaultHeight);
    }

    /** The rows scrolled (isList: the list is moving away from its top), or the footer should show or hide. */
    public interface OnSheetScrollListener {
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, boolean isList);

        void onFooterToggle(boolean isShow);
    }

    /** A row was tapped: its position and its cell. */
    public interface OnItemClickListener {
        void onItemClick(int position, Object item);
    }

    private final LinearLayout titleRow;
    private final ListView listView;
    private View titleView;
    private View footerView;
    private SheetData sheetData;
    private TitleBinder titleBinder;
    private CellBinder cellBinder;
    private SparseArray<String> secondTitles;
    private OnTableFinishLayoutCallBack layoutCallBack;
    private OnSheetScrollListener scrollListener;
    private OnItemClickListener itemClickListener;
    private boolean laidOut;
    private int lastFirstVisible;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return sheetData == null || sheetData.getCells() == null ? 0 : sheetData.getCells().size();
        }

        @Override
        public Object getItem(int position) {
            return sheetData.getCells().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(VERTICAL);
            String second = secondTitles == null ? null : secondTitles.get(position);
            if (second != null) {
                TextView secondTitle = new TextView(getContext());
                secondTitle.setText(second);
                secondTitle.setPadding(16, 12, 16, 12);
                row.addView(secondTitle);
            }
            LinearLayout cells = new LinearLayout(getContext());
            cells.setOrientation(HORIZONTAL);
            int columns = getColumnCount();
            Object cell = getItem(position);
            for (int column = 0; column < columns; column++) {
                TextView text = newCellView();
                if (cellBinder != null) {
                    cellBinder.bind(text, cell, position, column);
                }
                cells.addView(text);
            }
            row.addView(cells);
            return row;
        }
    };

    public SpreadSheet(Context context) {
        this(context, null);
    }

    public SpreadSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleRow = new LinearLayout(context);
        titleRow.setOrientation(HORIZONTAL);
        addView(titleRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int row = position - listView.getHeaderViewsCount();
                if (itemClickListener != null && row >= 0 && row < adapter.getCount()) {
                    itemClickListener.onItemClick(row, adapter.getItem(row));
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener == null) {
                    return;
                }
                boolean moving = firstVisibleItem > 0;
                scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, moving);
                if (firstVisibleItem != lastFirstVisible) {
                    scrollListener.onFooterToggle(firstVisibleItem < lastFirstVisible);
                    lastFirstVisible = firstVisibleItem;
                }
            }
        });
    }

    private int getColumnCount() {
        return sheetData == null || sheetData.getTitles() == null ? 0 : sheetData.getTitles().size();
    }

    private TextView newCellView() {
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        text.setPadding(8, 16, 8, 16);
        text.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return text;
    }

    /** Shows the table: its titles bound by titleBinder, its rows by cellBinder. */
    public void setSheetData(SheetData data, TitleBinder titleBinder, CellBinder cellBinder) {
        this.sheetData = data;
        this.titleBinder = titleBinder;
        this.cellBinder = cellBinder;
        titleRow.removeAllViews();
        List<String> titles = data == null ? null : data.getTitles();
        if (titles != null) {
            for (int i = 0; i < titles.size(); i++) {
                TextView text = newCellView();
                if (titleBinder != null) {
                    titleBinder.bind(text, titles, i);
                }
                titleRow.addView(text);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** Title lines shown above some rows (row position to title). */
    public void setSecondTitle(SparseArray<String> titles) {
        this.secondTitles = titles;
        adapter.notifyDataSetChanged();
    }

    /** A view above the titles (a date line ...); it replaces the one set before. */
    public void setTitleView(View view) {
        if (titleView != null) {
            removeView(titleView);
        }
        titleView = view;
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, 0);
        }
    }

    /** A view under the last row that scrolls with the rows; it replaces the one set before. */
    public void setFooterView(View view) {
        if (footerView != null) {
            listView.removeFooterView(footerView);
        }
        footerView = view;
        if (view != null) {
            listView.addFooterView(view, null, false);
        }
    }

    /** Adds a view under the last row (as setFooterView). */
    public void addFooter(View view) {
        setFooterView(view);
    }

    public void setOntouchListener(View.OnTouchListener listener) {
        listView.setOnTouchListener(listener);
    }

    public void setOnTableFinishLayoutCallBack(OnTableFinishLayoutCallBack callBack) {
        this.layoutCallBack = callBack;
    }

    public void setOnScrollListener(OnSheetScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!laidOut && layoutCallBack != null && getWidth() > 0) {
            laidOut = true;
            int height = titleRow.getHeight();
            for (int i = 0; i < listView.getChildCount(); i++) {
                height += listView.getChildAt(i).getHeight();
            }
            layoutCallBack.onLayoutFinished(getWidth(), height);
        }
    }
}
