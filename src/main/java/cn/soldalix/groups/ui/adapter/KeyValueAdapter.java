/*
 * List adapter that draws key and value rows with a recycled view holder. bindItem picks one
 * provider per row: the item provider first, then the accessory provider, then the title provider.
 * Subclasses can replace createHolder, inflateItem or bindItem to change the holder, layout or
 * binding. customDivider chooses whether this class or the base class supplies dividers.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.StringUtils;

public class KeyValueAdapter<T> extends BaseListAdapter2<T> {

    private LayoutInflater inflater;
    private int layoutId;
    private ItemValueProvider<T> itemProvider;
    protected TitleProvider<T> titleProvider;
    /**
     * The two-argument constructor sets this to true, so the base divider logic applies unless
     * false is passed.
     */
    private boolean customDivider;
    /**
     * Used only when itemProvider is null.
     */
    private AccessoryProvider<T> accessoryProvider;

    /**
     * 是否隐藏箭头
     */
    private boolean hideArrow;

    public KeyValueAdapter(Context context, int layoutId) {
        this(context, layoutId, true);
    }

    public KeyValueAdapter(Context context, int layoutId, boolean customDivider) {
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.customDivider = customDivider;
    }

    @Override
    protected int getDividerResource(int position) {
        if (!customDivider) {
            return position == getCount() - 1 ? R.drawable.bg_pref_item_divider_none : R.drawable.bg_pref_item_divider;
        }
        return super.getDividerResource(position);
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        View view = convertView;
        if (view == null) {
            holder = createHolder();
            view = inflateItem(holder, parent, position);
            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
        }
        T item = getItem(position);
        bindItem(view, holder, item, position);
        return view;
    }

    /**
     * The layout is expected to hold views with ids key, value and arrow; an id that is missing
     * leaves that holder field null.
     */
    protected View inflateItem(ItemHolder holder, ViewGroup parent, int position) {
        View view = getInflater().inflate(getLayoutId(), parent, false);
        holder.keyView = (TextView) view.findViewById(R.id.key);
        holder.valueView = (TextView) view.findViewById(R.id.value);
        holder.arrowView = (ImageView) view.findViewById(R.id.arrow);
        return view;
    }

    protected void bindItem(View view, ItemHolder holder, T item, int position) {
        if (itemProvider != null) {
            CharSequence key = itemProvider.getLabel(item);
            if (key == null) {
                key = "";
            }
            holder.keyView.setText(key);

            CharSequence value = itemProvider.getValue(item);
            // getValue must not return null, because toString is called on it; "", "null" and "0"
            // all show as blank.
            if (StringUtils.isEmpty(value.toString())
                    || StringUtils.equals(value.toString(), "null")
                    || StringUtils.equals(value.toString(), "0")) {
                value = "";
            }

            if (hideArrow) {
                holder.arrowView.setVisibility(View.GONE);
            } else {
                holder.valueView.setText(value);
            }
        } else if (accessoryProvider != null) {

            CharSequence key = accessoryProvider.getLabel(item);
            if (key == null) {
                key = "";
            }
            holder.keyView.setText(key);


            CharSequence arrowText = accessoryProvider.getArrowText(item);
            // The arrow is shown only when the arrow text is not empty; the text itself is never
            // displayed.
            if (arrowText == null || StringUtils.isEmpty(arrowText.toString())) {
                holder.arrowView.setVisibility(View.GONE);
            } else {
                holder.arrowView.setVisibility(View.VISIBLE);
            }

        } else {
            // When both other providers are null, titleProvider must be set, because it is called
            // without a check.
            CharSequence key = titleProvider.getTitle(item);
            if (key == null) {
                key = "";
            }
            holder.keyView.setText(key);
        }
    }

    /**
     * 设置key,value提供器
     */
    public void setItemProvider(ItemValueProvider<T> itemProvider) {
        this.itemProvider = itemProvider;
    }

    /**
     * 设置title提供器
     */
    public void setTitleProvider(TitleProvider<T> titleProvider) {
        this.titleProvider = titleProvider;
    }

    public int getLayoutId() {
        return layoutId;
    }

    /**
     * Caches the three row views so recycled rows skip findViewById.
     */
    class ItemHolder {
        TextView keyView;
        TextView valueView;
        ImageView arrowView;
    }

    /**
     * Override point for subclasses whose holder needs extra view fields.
     */
    protected ItemHolder createHolder() {
        return new ItemHolder();
    }

    public interface ItemValueProvider<T> {
        CharSequence getLabel(T item);

        CharSequence getValue(T item);
    }

    public interface TitleProvider<T> {
        CharSequence getTitle(T item);
    }

    public interface AccessoryProvider<T> {

        CharSequence getLabel(T item);

        CharSequence getArrowText(T item);
    }
}
