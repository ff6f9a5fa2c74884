/*
 * Lists family members for deletion, binding each CloudMember's display name, selection checkbox
 * and avatar, while list storage and getItem come from RecyclerBaseAdapter.
 */
package com.chinamobile.mcloud.sdk.family.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudMember;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.R;

public class CloudSdkFamilyMemberDeleteAdapter extends RecyclerBaseAdapter<CloudMember, CloudSdkFamilyMemberDeleteAdapter.ViewHolder> {


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        CloudMember cloudMember = getItem(position);

        // Prefers cloudNickName, then nickname, and otherwise uses an empty string, so a recycled
        // row never keeps a previous member's name.
        String nickName = "";
        if (!TextUtils.isEmpty(cloudMember.cloudNickName)) {
            nickName = cloudMember.cloudNickName;
        } else if (!TextUtils.isEmpty(cloudMember.nickname)) {
            nickName = cloudMember.nickname;
        }
        holder.tvName.setText(nickName);
        // Set from isSelected on every bind, so a recycled view shows the model's state. The
        // avatar then loads through Glide, center-cropped with corners rounded by 23dp in pixels,
        // and shows the member icon while loading and on error.
        holder.checkBox.setChecked(cloudMember.isSelected);

        ((RequestBuilder) ((RequestBuilder) Glide.with(holder.itemView.getContext())
                .load(cloudMember.userImageURL)
                .transform(new com.bumptech.glide.load.Transformation[]{new CenterCrop(),new RoundedCorners(SystemUtil.dip2px(holder.itemView.getContext(),23.0F))})
                .placeholder(R.mipmap.icon_share_group_mycentre_user))
                .error(R.mipmap.icon_share_group_mycentre_user)).into(holder.img);
    }

    @NonNull
    @Override
    public CloudSdkFamilyMemberDeleteAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Layout and view IDs come from the family module's R, while the placeholder icon comes
        // from the imported common R.
        return new CloudSdkFamilyMemberDeleteAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.chinamobile.mcloud.sdk.family.R.layout.item_family_delete_list, parent, false));
    }

    /**
     * Finds the avatar, name and checkbox views once per inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img;
        private TextView tvName;
        private CheckBox checkBox;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            img = (ImageView) itemView.findViewById(com.chinamobile.mcloud.sdk.family.R.id.img);
            tvName = (TextView) itemView.findViewById(com.chinamobile.mcloud.sdk.family.R.id.tvName);
            checkBox = (CheckBox) itemView.findViewById(com.chinamobile.mcloud.sdk.family.R.id.checkbox);
        }
    }
}
