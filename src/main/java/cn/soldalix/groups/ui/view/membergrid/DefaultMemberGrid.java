/*
 * Shows a MemberProvider's items in a GridView and can add up to two non-member items at the end,
 * chosen by flag bits. A HeaderFooterAdapter wraps a MemberAdapter. Types the provider supports go
 * to the provider, and other types are drawn by the OtherItemViewFactory, which this class reaches
 * by passing itself as the adapter's factory. setFlags and setMembers push their values into the
 * adapter and then call notifyDataSetChanged, which recomputes the cached item count. Clicks are
 * reported with the owner as the grid.
 */
package cn.soldalix.groups.ui.view.membergrid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import cn.soldalix.groups.utils.AdapterWrapper;

/**
 * 网格的实现
 */
public class DefaultMemberGrid extends AbstractMemberGrid implements AdapterView.OnItemClickListener, MemberGrid.OtherItemViewFactory {
    private MemberGrid owner;
    private HeaderFooterAdapter<? extends MemberAdapter> adapter;

    /**
     * owner is the object passed to click listeners as the grid, so callers see the wrapping view
     * rather than this delegate.
     */
    public DefaultMemberGrid(GridView gridView, MemberGrid owner) {
        adapter = createAdapter(gridView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        this.owner = owner;
    }

    /**
     * Forwards to the factory from setOtherItemViewFactory, read at draw time, so the factory can
     * be set after construction but must be set before a non-member item is drawn.
     */
    @Override
    public View getOtherView(int position, int viewType, View convertView, LayoutInflater inflater, ViewGroup parent) {
        return getOtherViewFactory().getOtherView(position, viewType, convertView, inflater, parent);
    }

    /**
     * 内部类，复合成员适配器
     */
    protected static class HeaderFooterAdapter<T extends MemberAdapter> extends AdapterWrapper<T> {
        private int flags;
        private final Context context;
        private LayoutInflater inflater;
        private OtherItemViewFactory viewFactory;
        /**
         * -1 means the count has not been computed yet. After that, getCount returns the cached
         * value until notifyDataSetChanged recomputes it.
         */
        private int cachedCount = -1;
        public HeaderFooterAdapter(Context context, T data, OtherItemViewFactory factory) {
            super(data);
            this.context = context;
            this.viewFactory = factory;
            this.inflater = LayoutInflater.from(context);
        }

        protected int mapPosition(int position) {
            return position;
        }

        @SuppressWarnings("unchecked")
        protected final T getDataAdapter() {
            return super.getWrappedAdapter();
        }

        /**
         * 根据隐藏标志设置非成员项(类型0、1)的可见性
         * @param viewType 项视图的类型
         * @param view 项视图
         */
        protected void updateVisibility(int viewType, View view) {
            // Only the two non-member types are hidden. INVISIBLE keeps their grid cell in the
            // layout, and member views are never touched.
            switch (viewType) {
            case 0:
            case 1:
                view.setVisibility(isHidden() ? View.INVISIBLE : View.VISIBLE);
                break;
            }
        }
        
        /**
         * Member count plus one cell for each extra item that is enabled. Example: 3 members with
         * flags 3 (bits 1 and 2) gives 5.
         */
        protected int computeCount() {
            int count = super.getCount();
            if (hasHeader()) {
                count ++;
            }
            if (hasFooter()) {
                count ++;
            }
            return count;
        }

        public void setFlags(int flags) {
            this.flags = flags;
        }

        /**
         * Bit 1 adds a type-0 item, bit 2 adds a type-1 item and bit 4 hides them. Both items sit
         * at the end of the grid.
         */
        protected boolean hasHeader() {
            return (flags & 1) != 0;
        }

        protected boolean hasFooter() {
            return (flags & 2) != 0;
        }

        protected boolean isHidden() {
            return (flags & 4) != 0;
        }

        @Override
        public int getCount() {
            // getCount caches the count, so a change in the provider only shows up after
            // notifyDataSetChanged.
            if (cachedCount > -1) {
                return cachedCount;
            }
            cachedCount = computeCount();
            return cachedCount;
        }

        @Override
        public Object getItem(int position) {
            // Non-member items have no data object, so this returns null, and getItemId below
            // returns 0.
            int viewType = getItemViewType(position);
            T data = getDataAdapter();
            if (data.supportsViewType(viewType)) {
                mapPosition(position);
                return super.getItem(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            int viewType = getItemViewType(position);
            T data = getDataAdapter();
            if (data.supportsViewType(viewType)) {
                mapPosition(position);
                return super.getItemId(position);
            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions are compared with cachedCount, so the count must be computed first.
            // Example: with cachedCount 5 and flags 3, position 4 is type 1, position 3 is type 0
            // and positions 0 to 2 go to the provider. With flags 1 only, position 4 is type 0.
            if (position == cachedCount - 1) {
                if (hasFooter()) {
                    return 1;
                } else if (hasHeader()) {
                    return 0;
                }
            } else if (position == cachedCount - 2 && hasHeader() && hasFooter()) {
                return 0;
            }
            T data = getDataAdapter();
            mapPosition(position);
            return data.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Any type the member adapter supports is drawn by the wrapped adapter. The factory
            // draws the rest, and visibility is then applied so that reused views pick up the
            // current hidden bit.
            int viewType = getItemViewType(position);
            T data = getDataAdapter();
            if (data.supportsViewType(viewType)) {
                mapPosition(position);
                return super.getView(position, convertView, parent);
            }
            View view = viewFactory.getOtherView(position, viewType, convertView, inflater, parent);
            updateVisibility(viewType, view);
            return view;
        }

        @Override
        public int getViewTypeCount() {
            // Covers types 0 and 1 for the extra items and type 2 for members.
            return 3;
        }

        @Override
        public void notifyDataSetChanged() {
            // The count is recomputed before observers are told, so the grid's new layout pass
            // reads the fresh value.
            cachedCount = computeCount();
            super.notifyDataSetChanged();
        }
    }
    /**
     * 内部类，成员适配器
     */
    public static class MemberAdapter extends BaseAdapter {
        /**
         * The provider's types are fetched once, on the first supportsViewType call made with a
         * provider, and kept here.
         */
        private int viewTypes[];
        private LayoutInflater inflater;
        private MemberProvider provider;

        public MemberAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }
        public void setProvider(MemberProvider provider) {
            this.provider = provider;
        }
        /**
         * With no provider, only type 2 counts as a member type, matching getItemViewType's
         * fallback.
         */
        public boolean supportsViewType(int viewType) {
            if (provider != null) {
                if (viewTypes == null) {
                    viewTypes = provider.getItemViewTypes();
                }
                for (int type : viewTypes) {
                    if (type == viewType) {
                        return true;
                    }
                }
                return false;
            }
            return viewType == 2;
        }
        @Override
        public int getCount() {
            // An absent provider reads as an empty list. getItem and getView still require one.
            return provider != null ? provider.getCount() : 0;
        }
        @Override
        public Object getItem(int pos) {
            return provider.getItem(pos);
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public int getItemViewType(int position) {
            return provider != null ? provider.getItemViewType(position) : 2;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return provider.createItemView(convertView, inflater, parent, position);
        }
    }
    protected HeaderFooterAdapter<? extends MemberAdapter> createAdapter(GridView gridView)  {
        // The application context is used for the inflaters rather than the grid's own context.
        Context context = gridView.getContext().getApplicationContext();
        MemberAdapter dataAdapter = new MemberAdapter(context);
        HeaderFooterAdapter<MemberAdapter> adapter = new HeaderFooterAdapter<MemberAdapter>(context, dataAdapter, this);
        return adapter;
    }
    @Override
    public void refresh() {
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's type and item are passed along, so a click on a non-member item reports
        // type 0 or 1 with null data.
        if (getItemClickListener() != null) {
            int viewType = adapter.getItemViewType(position);
            getItemClickListener().onGridItemClick(owner, position, viewType, view, adapter.getItem(position));
        }
    }
    @Override
    public void setFlags(int flags) {
        // The order matters. super notifies listeners and a FlagAware provider, then the adapter
        // takes the bits, and only then is the count recomputed and the grid redrawn.
        super.setFlags(flags);
        adapter.setFlags(flags);
        adapter.notifyDataSetChanged();
    }
    @Override
    public void setMembers(MemberProvider members) {
        // The provider is stored here and handed to the member adapter, and the refresh makes the
        // grid show the new members.
        super.setMembers(members);
        adapter.getDataAdapter().setProvider(members);
        adapter.notifyDataSetChanged();
    }
}
