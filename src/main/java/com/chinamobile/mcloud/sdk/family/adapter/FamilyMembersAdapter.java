/*
 * Binds the full member list of a family group as square cells, five across the screen width, each
 * with an avatar and a name. A single branch on CloudMember.relation chooses between the invite
 * icon, the remove icon and a circular avatar loaded with Glide. The holder precomputes the cell
 * size and the crown drawable used by every bind.
 */
package com.chinamobile.mcloud.sdk.family.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudMember;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.family.R;

/**
 * Describe:亲友群-成员列表
 */
public class FamilyMembersAdapter extends RecyclerBaseAdapter<CloudMember, FamilyMembersAdapter.ViewHolder> {

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        CloudMember item = getItem(position);
        String name = "";
        // Uses cloudNickName, then nickname, each only when non-empty, else an empty string.
        if (!TextUtils.isEmpty(item.cloudNickName)) {
            name = item.cloudNickName;
        } else if (!TextUtils.isEmpty(item.nickname)) {
            name = item.nickname;
        }
        holder.tvName.setText(name);
        // relation 0: group owner, -2: "invite member" entry, -3: "remove member" entry
        holder.tvName.setCompoundDrawables(item.relation == 0 ? holder.drawable : null, null, null, null);
        // Cleared on every bind before branching, so a pending avatar load from this view's
        // previous item cannot overwrite the static invite or remove icon.
        Glide.with(holder.itemView.getContext()).clear(holder.imgContent);
        if (item.relation == -2) {
            holder.imgContent.setImageResource(R.mipmap.icon_share_group_addfriend_groupsetting);
            // Invite and remove entries share the blue name color; ordinary members get the dark
            // color in the last branch.
            holder.tvName.setTextColor(Color.parseColor("#0060E6"));
        } else if (item.relation == -3) {
            holder.imgContent.setImageResource(R.mipmap.icon_share_group_setting_removefriend);
            holder.tvName.setTextColor(Color.parseColor("#0060E6"));
        } else {
            holder.tvName.setTextColor(Color.parseColor("#001026"));
            // The corner radius is half the avatar width, which the holder set to itemWidth, so
            // the square avatar is cropped to a circle; a 144 px avatar gets a 72 px radius.
            String imgUrl = item.userImageURL;
            ((RequestBuilder) ((RequestBuilder) Glide.with(holder.itemView.getContext()).load(imgUrl)
                    .transform(new com.bumptech.glide.load.Transformation[]{new CenterCrop(), new RoundedCorners(holder.imgContent.getLayoutParams().width / 2)})
                    .placeholder(com.chinamobile.mcloud.sdk.common.R.mipmap.icon_share_group_mycentre_user))
                    .error(com.chinamobile.mcloud.sdk.common.R.mipmap.icon_share_group_mycentre_user)).into(holder.imgContent);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_family_member, parent, false));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgContent;
        private TextView tvName;
        private Drawable drawable;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Prepared once per holder; setCompoundDrawables draws it only because its bounds are
            // set here.
            drawable = ContextCompat.getDrawable(itemView.getContext(), R.mipmap.icon_host_group);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
            // Cell and avatar side are both (screen width − 120 dp in px) / 5. If the 120 dp
            // convert to 360 px on a 1080 px screen, each is 720 / 5 = 144 px.
            int screenWith = SystemUtil.getScreenWith(itemView.getContext());
            int itemWidth = (screenWith - SystemUtil.dip2px(itemView.getContext(), 120)) / 5;
            itemView.getLayoutParams().width = itemWidth;
            imgContent = itemView.findViewById(R.id.imgContent);
            tvName = itemView.findViewById(R.id.tvName);
            imgContent.getLayoutParams().width = itemWidth;
            imgContent.getLayoutParams().height = itemWidth;
        }
    }
}
