/*
 * Ranking list adapter that gets each row's avatar URL, name and count text by position from three
 * separate providers. All three providers must be set before the list renders, because getItemView
 * calls each one without a null check. Rows reuse their RankItemHolder through the view tag, so
 * praxis_rank_item is inflated only for new views. ImageLoader2 shows the avatar from the URL.
 */
package cn.soldalix.groups.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.GroupMemberItemViews;
import cn.soldalix.groups.utils.ImageLoader2;

public class PraxisRankAdapter extends BaseListAdapter2 {
    private IconProvider iconProvider;
    private RankProviders.NameProvider textProvider;
    private RankProviders.CountProvider countProvider;

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        GroupMemberItemViews.RankItemHolder holder;
        View view = convertView;
        if (view == null) {
            holder = new GroupMemberItemViews.RankItemHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.praxis_rank_item,parent,false);
            // Fills the holder's avatar, name and count views from the inflated row.
            holder.findViews(holder,view);
            view.setTag(holder);
        } else {
            holder = (GroupMemberItemViews.RankItemHolder) view.getTag();
        }
        ImageLoader2.display(holder.avatarView,iconProvider.getIconUrl(position));
        holder.nameView.setText(textProvider.getName(position));
        holder.countView.setText(countProvider.getCountText(position));
        return view;
    }

    public void setIconProvider(IconProvider iconProvider){
        this.iconProvider = iconProvider;
    }
    public void setTextProvider(RankProviders.NameProvider textProvider){
        this.textProvider = textProvider;
    }
    public void setCountProvider(RankProviders.CountProvider countProvider){
        this.countProvider = countProvider;
    }
    public interface IconProvider{
        String getIconUrl(int position);
    }
}
