/*
 * Shows the member grid of a family group's settings screen in a RecyclerView. Position 0 is
 * always an invite entry, later positions show CloudMember entries, and there are at most ten rows
 * in total. The constructor fixes one avatar size from the screen width, and both view holders
 * apply it as a square. getItemViewType picks the invite or member type from the position,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder binds names, avatars and
 * clicks. Taps go to the delete or invite listener set by the caller.
 */
package com.chinamobile.mcloud.sdk.family.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chinamobile.mcloud.sdk.base.base.NoDoubleClickListener;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudMember;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkStringUtil;
import com.chinamobile.mcloud.sdk.family.R;

/**
 * 亲情空间群设置-亲情群成员
 */
public class CloudSdkFamilyMemberSettingsAdapter extends RecyclerBaseAdapter<CloudMember,CloudSdkFamilyMemberSettingsAdapter.FamilyMemberSettingsViewHolder> {

    /**
     * Position 0 is taken by the invite entry, so a member's index in the data list is its adapter
     * position minus this value.
     */
    private static final int HEADER_COUNT = 1;
    /**
     * Hard cap on rows with the header included, so at most nine members are shown however long
     * the data list is.
     */
    private static final int MAX_DISPLAY_ITEM_COUNT = 10;

    public interface OnInviteMoreItemClickListener {
        void onInviteMoreItemClick();
    }
    public interface OnFamilyMemberItemClickListener {
        void onInviteMoreItemClick();
    }
    public interface OnDeleteMemberClickListener{
        void onItemMemberClick(int position,View view);
    }

    /**
     * View types returned by getItemViewType; onCreateViewHolder builds the member holder for
     * TYPE_MEMBER_ITEM and the invite holder for any other value.
     */
    private static final int TYPE_INVITE_MORE_ITEM = 1000;
    private static final int TYPE_MEMBER_ITEM = 1001;
    /**
     * Sizes in dp that the constructor subtracts from the screen width before splitting it into
     * SPAN_ITEM_COUNT equal columns.
     */
    private static final int RECYCLER_VIEW_PADDING_LEFT = 14;
    private static final int RECYCLER_VIEW_PADDING_RIGHT = 14;
    private static final int SPAN_ITEM_COUNT = 5;
    private static final int RECYCLER_VIEW_ITEM_MARGIN = 29;
    private static final int LABEL_LEADER = 1;

    private OnDeleteMemberClickListener mOnDeleteMemberClickListener;
    private OnFamilyMemberItemClickListener onFamilyMemberItemClickListener;


    private Context context;

    private int maxMemberCountForGroup ;
    private int itemAvatarWidth ;

    /**
     * Computes once the square size of every avatar: screen width minus 14 + 14 + 29 × 4 = 144 dp
     * of padding and gaps, divided among five columns. If dip2px(144) gives 432 px on a 1080 px
     * screen, each avatar is (1080 − 432) / 5 = 129 px, since integer division drops the
     * remainder.
     */
    public CloudSdkFamilyMemberSettingsAdapter(Context c){
        context = c;
        int itemWidth = (SystemUtil.getScreenWith(c) - SystemUtil.dip2px(context, RECYCLER_VIEW_PADDING_LEFT + RECYCLER_VIEW_PADDING_RIGHT
                + RECYCLER_VIEW_ITEM_MARGIN * (SPAN_ITEM_COUNT - 1))) / SPAN_ITEM_COUNT;
        itemAvatarWidth = itemWidth;
    }

    private FamilyMemberViewHolder createGroupMemberViewHolder(ViewGroup viewgroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.item_family_member, viewgroup, false);
        return new FamilyMemberViewHolder(itemView,itemAvatarWidth);
    }

    private FamilyMemberAddViewHolder createInviteMoreViewHolder(ViewGroup viewgroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.item_family_member_add, viewgroup, false);
        return new FamilyMemberAddViewHolder(itemView,itemAvatarWidth);
    }

    /**
     * Header plus members, capped at ten. For example, 12 members give min(10, 13) = 10 rows, so
     * members 0 to 8 show. With null data only the header remains.
     */
    @Override
    public int getItemCount() {
        if (getData() != null) {
           return Math.min(MAX_DISPLAY_ITEM_COUNT, getData().size() + HEADER_COUNT);
        }
        return Math.min(MAX_DISPLAY_ITEM_COUNT,HEADER_COUNT);
    }
    @Override
    public int getItemViewType(int position) {
        if(isHeader(position)){
            return TYPE_INVITE_MORE_ITEM;
        }else{
            return TYPE_MEMBER_ITEM;
        }
    }

    private boolean isHeader(int position){
        return position == 0;
    }

    public void setMaxMemberCountForGroup(int maxMemberCountForGroup) {
        this.maxMemberCountForGroup = maxMemberCountForGroup;
    }

    public void setOnDeleteMemberClickListener(OnDeleteMemberClickListener onDeleteMemberClickListener) {
        this.mOnDeleteMemberClickListener = onDeleteMemberClickListener;
    }

    public void setOnFamilyMemberItemClickListener(OnFamilyMemberItemClickListener onFamilyMemberItemClickListener) {
        this.onFamilyMemberItemClickListener = onFamilyMemberItemClickListener;
    }

    /**
     * Dispatches on holder class. Member rows read the item at position − HEADER_COUNT, so
     * position 1 shows member 0.
     */
    @Override
    public void onBindViewHolder(@NonNull final FamilyMemberSettingsViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        if(!isHeader(position) && holder instanceof FamilyMemberViewHolder){
            FamilyMemberViewHolder familyMemberViewHolder = (FamilyMemberViewHolder) holder;
            CloudMember member = getItem(position - HEADER_COUNT);

            // Prefers cloudNickName, then nickname, else an empty string. A name that
            // CloudSdkStringUtil.isPhoneNumber accepts is masked with "*" by fuzzySensitiveText
            // before display.
            String name = "";
            if(!TextUtils.isEmpty(member.cloudNickName)){
                name = member.cloudNickName;
            }else if (!TextUtils.isEmpty(member.nickname)){
                name = member.nickname;
            }
            familyMemberViewHolder.tvName.setText(CloudSdkStringUtil.isPhoneNumber(name)?CloudSdkStringUtil.fuzzySensitiveText(name,"*"):name);

            // relation -3 marks the "remove member" entry
            boolean isDeletable = member.relation == -3;
            int colorId = Color.parseColor(isDeletable ? "#0060E6" : "#001026");
            familyMemberViewHolder.tvName.setTextColor(colorId);

            if(isDeletable){
                // Clearing any pending Glide request first keeps a load started for a previous
                // member on this recycled view from replacing the static remove icon.
                Glide.with(familyMemberViewHolder.itemView.getContext()).clear(familyMemberViewHolder.ivAvatar);
                familyMemberViewHolder.ivAvatar.setImageResource(R.mipmap.icon_share_group_setting_removefriend);
                holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View view) {
                        if(mOnDeleteMemberClickListener != null){
                            // Passes the position captured at bind time, header included, so the
                            // listener receives the member index + 1 together with the clicked
                            // view.
                            mOnDeleteMemberClickListener.onItemMemberClick(position,view);
                        }
                    }
                });
            }else{
                ((RequestBuilder) ((RequestBuilder) Glide.with(familyMemberViewHolder.itemView.getContext()).load(member.userImageURL)
                        .transform(new com.bumptech.glide.load.Transformation[]{new CenterCrop(),
                        new RoundedCorners(SystemUtil.dip2px(holder.itemView.getContext(), 25.0F))})
                        .placeholder(com.chinamobile.mcloud.sdk.common.R.mipmap.icon_share_group_mycentre_user))
                        .error(com.chinamobile.mcloud.sdk.common.R.mipmap.icon_share_group_mycentre_user)).into(familyMemberViewHolder.ivAvatar);
                // A recycled holder may still carry the remove entry's click listener; resetting
                // it leaves ordinary member rows without a click action.
                holder.itemView.setOnClickListener(null);
            }
            // relation 0 marks the group owner
            familyMemberViewHolder.ivCrown.setVisibility(member.relation == 0 ? View.VISIBLE : View.GONE);

        }else if(holder instanceof FamilyMemberAddViewHolder){
            FamilyMemberAddViewHolder familyMemberAddViewHolder = (FamilyMemberAddViewHolder) holder;
            // The invite header reports clicks through OnFamilyMemberItemClickListener; nothing
            // happens while none is set.
            familyMemberAddViewHolder.ll.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    if(onFamilyMemberItemClickListener != null){
                        onFamilyMemberItemClickListener.onInviteMoreItemClick();
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public FamilyMemberSettingsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewtype) {
        switch (viewtype){
            case TYPE_MEMBER_ITEM:
                return createGroupMemberViewHolder(viewGroup);
            default:
                return createInviteMoreViewHolder(viewGroup);
        }
    }

    /**
     * Common base type for both holders, so the adapter's single holder type parameter covers the
     * header and the member rows.
     */
    class FamilyMemberSettingsViewHolder extends  RecyclerView.ViewHolder {

        FamilyMemberSettingsViewHolder(View v){
            super(v);

        }
    }

    class FamilyMemberViewHolder extends  FamilyMemberSettingsViewHolder {
        private ImageView ivAvatar;
        private TextView tvName;
        private ImageView ivCrown;

        /**
         * Forces the avatar to the square size computed in the adapter constructor, so every
         * column gets the same avatar.
         */
        FamilyMemberViewHolder(View v,int itemAvatarWidth){
            super(v);
            ivAvatar = v.findViewById(R.id.ivAvatar);
            ViewGroup.LayoutParams avatarLayoutparams = ivAvatar.getLayoutParams();
            avatarLayoutparams.width = itemAvatarWidth;
            avatarLayoutparams.height = itemAvatarWidth;
            tvName = v.findViewById(R.id.tvName);
            ivCrown = v.findViewById(R.id.ivCrown);
        }
    }
    class FamilyMemberAddViewHolder extends  FamilyMemberSettingsViewHolder {
        private LinearLayout ll;
        private ImageView iv;
        /**
         * Sizes the invite icon to the same square as member avatars, so the header lines up with
         * the member cells.
         */
        FamilyMemberAddViewHolder(View v,int itemAvatarWidth){
            super(v);
            ll = v.findViewById(R.id.ll);
            iv = v.findViewById(R.id.iv);
            ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
            layoutParams.width = itemAvatarWidth;
            layoutParams.height = itemAvatarWidth;
        }
    }
}
