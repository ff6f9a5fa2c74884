/*
 * Builds views for non-member grid items that each show a single icon. A subclass supplies the
 * layout for each view type and the icon resources. New views are inflated once and their
 * ImageView is kept in a ViewHolder tag, so reused views skip the lookup.
 */
package cn.soldalix.groups.ui.view.membergrid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.soldalix.groups.R;

/**
 * 辅助实现显示一个图标的ViewFactory, 通过继承以便提供图标资源
 */
public abstract class IconItemViewFactory implements MemberGrid.OtherItemViewFactory {
    private boolean useAltIcon = false;

    protected int getAltIconRes() {
        return 0;
    }

    protected abstract int getIconRes(int postion);

    @Override
    public View getOtherView(int position, int viewType, View convertView, LayoutInflater inflater, ViewGroup parent) {
        if (convertView == null) {
            // The icon is set only when the view is created. A reused view keeps the icon it
            // already has unless the branch below changes it.
            convertView = inflater.inflate(getLayoutRes(viewType), parent, false);
            final ViewHolder holder = new ViewHolder();
            ImageView icon = findIcon(convertView);
            holder.icon = icon;
            convertView.setTag(holder);
            icon.setImageResource(getIconRes(viewType));
        }
        // For type 0 with useAltIcon on, positions above 0 get getAltIconRes() and position 0 gets
        // getIconRes(0). This runs on reused views as well.
        if (viewType == 0 && useAltIcon) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            (position > 0 ? holder.icon : holder.icon).setImageResource(position > 0 ? getAltIconRes() : getIconRes(viewType));
        }
        return convertView;
    }
    /**
     * Subclasses whose layouts use a different icon id can override this.
     */
    protected ImageView findIcon(View view) {
        return (ImageView) view.findViewById(R.id.icon);
    }
    protected abstract int getLayoutRes(int viewType);
    static class ViewHolder {
        public ImageView icon;
    }
}
