/*
 * Binds a row of group member cells, each one seventh of the screen width left after 116 dp.
 * onBindViewHolder first decides whether a cell is the "more" cell or a member cell. It then
 * decides separately whether the item is the invite entry or a member whose avatar is loaded with
 * Glide. The caller supplies the total member count and the cell limit through the setters before
 * binding.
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
 * Describe:亲友群-成员
 */
public class FamilyMemberAdapter extends RecyclerBaseAdapter<CloudMember, FamilyMemberAdapter.ViewHolder> {
    /**
     * Total members in the group, which can exceed the number of items in the list.
     */
    private int mMemberTotalCount;
    /**
     * Number of cells shown; the last of them becomes the "more" cell when members are left over.
     * While it stays 0, no position equals limit − 1, so no cell becomes "more".
     */
    private int showMemberLimit;

    public void setMemberTotalCount(int mMemberTotalCount) {
        this.mMemberTotalCount = mMemberTotalCount;
    }

    public void setShowMemberLimit(int showMemberLimit) {
        this.showMemberLimit = showMemberLimit;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        CloudMember item = getItem(position);

        // For example, with limit 7, 20 members and 8 items, position 6 is not the last item and
        // 20 > 6, so it shows 更多 with the dot layout. With exactly 7 items, position 6 is last and
        // shows its member.
        boolean more = position == showMemberLimit - 1 && position != getItemCount() - 1 && mMemberTotalCount > showMemberLimit - 1;
        if (more) {
            holder.tvName.setText("更多");
            holder.tvName.setCompoundDrawables(null, null, null, null);
            holder.layoutPoint.setVisibility(View.VISIBLE);
        } else {
            holder.layoutPoint.setVisibility(View.GONE);
            String name = "";
            // Uses cloudNickName when non-empty, else nickname when non-null, else an empty
            // string.
            if (!TextUtils.isEmpty(item.cloudNickName)) {
                name = item.cloudNickName;
            } else {
                if (item.nickname != null) {
                    name = item.nickname;
                }
            }
            holder.tvName.setText(name);
            // relation 0 marks the group owner
            boolean isHost = item.relation == 0;
            // The crown drawable has its bounds set in the holder, which setCompoundDrawables
            // needs in order to draw it; non-owners get null so recycled cells drop it.
            holder.tvName.setCompoundDrawables(isHost ? holder.drawable : null, null, null, null);
        }

        // relation -2 marks the "invite member" entry
        boolean isInvite = -2 == item.relation;
        int colorId = Color.parseColor(isInvite ? "#0060E6" : "#001026");
        holder.tvName.setTextColor(colorId);
        // Runs after the more/member branch, so the invite entry's icon and blue color apply even
        // in the "more" cell. Clearing the Glide request keeps an earlier load on this recycled
        // view from replacing the icon.
        if (isInvite) {
            Glide.with(holder.itemView.getContext()).clear(holder.imgContent);
            holder.imgContent.setImageResource(R.mipmap.icon_share_group_addfriend_groupsetting);
            holder.tvName.setCompoundDrawables(null, null, null, null);

        } else {
            // The URL is read only when commonAccountInfo is present; otherwise an empty string is
            // passed to Glide and the avatar uses its placeholder and error icon settings.
            String userImageURL = "";
            if (item.commonAccountInfo != null) {
                userImageURL = item.userImageURL;
            }
            ((RequestBuilder) ((RequestBuilder) Glide.with(holder.itemView.getContext()).load(userImageURL)
                    .transform(new com.bumptech.glide.load.Transformation[]{new CenterCrop(),
                    new RoundedCorners(SystemUtil.dip2px(holder.itemView.getContext(), 17.0F))})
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
        private View layoutPoint;
        private Drawable drawable;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            // Prepared once per holder rather than per bind; bounds come from the drawable's
            // minimum size.
            drawable = ContextCompat.getDrawable(itemView.getContext(), R.mipmap.icon_host_group);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }

            // Each cell is (screen width − 116 dp in px) / 7. If the 116 dp convert to 348 px on a
            // 1080 px screen, a cell is 732 / 7 = 104 px.
            int screenWith = SystemUtil.getScreenWith(itemView.getContext());
            int itemWidth = (screenWith - SystemUtil.dip2px(itemView.getContext(), 116)) / 7;
            itemView.getLayoutParams().width = itemWidth;

            imgContent = itemView.findViewById(R.id.imgContent);
            layoutPoint = itemView.findViewById(R.id.layoutPoint);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }
}
