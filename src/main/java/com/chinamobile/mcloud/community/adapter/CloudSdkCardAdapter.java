package com.chinamobile.mcloud.community.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chinamobile.mcloud.community.R;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.common.data.SdkCardFunctionBean;

/**
 * The entries of the function card, two to a row: icon (the advert's image, else the module's),
 * name, a message line and a red dot while the entry has something unread. setWith gives the
 * card's width; each entry takes half of it.
 */
public class CloudSdkCardAdapter extends RecyclerBaseAdapter<SdkCardFunctionBean, CloudSdkCardAdapter.ViewHolder> {

    private static final int COLUMNS = 2;
    private int mWith;

    public void setWith(int with) {
        mWith = with;
        notifyDataSetChanged();
    }

    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.HORIZONTAL);
        item.setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(context, 10);
        item.setPadding(pad, pad, pad, pad);

        FrameLayout iconLayout = new FrameLayout(context);
        ImageView icon = new ImageView(context);
        iconLayout.addView(icon, new FrameLayout.LayoutParams(dp(context, 36), dp(context, 36)));
        View dot = new View(context);
        GradientDrawable red = new GradientDrawable();
        red.setShape(GradientDrawable.OVAL);
        red.setColor(Color.RED);
        dot.setBackground(red);
        FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(dp(context, 8), dp(context, 8));
        dotParams.gravity = Gravity.TOP | Gravity.END;
        iconLayout.addView(dot, dotParams);
        item.addView(iconLayout);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        TextView name = new TextView(context);
        name.setTextColor(Color.BLACK);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        name.setSingleLine(true);
        texts.addView(name);
        TextView message = new TextView(context);
        message.setTextColor(Color.GRAY);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        message.setSingleLine(true);
        message.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(message);
        item.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(item, icon, dot, name, message);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        SdkCardFunctionBean bean = getItem(position);
        if (bean == null) {
            return;
        }
        if (mWith > 0) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.width = mWith / COLUMNS;
            holder.itemView.setLayoutParams(params);
        }
        holder.name.setText(bean.name);
        holder.message.setText(bean.message);
        holder.message.setVisibility(TextUtils.isEmpty(bean.message) ? View.GONE : View.VISIBLE);
        holder.dot.setVisibility(bean.isRead ? View.GONE : View.VISIBLE);
        int icon = iconOf(bean.id);
        if (bean.type == 1 && !TextUtils.isEmpty(bean.imgUrl)) {
            Glide.with(holder.itemView.getContext()).load(bean.imgUrl).placeholder(icon).error(icon).into(holder.icon);
        } else {
            holder.icon.setImageResource(icon);
        }
    }

    private static int iconOf(int id) {
        switch (id) {
            case 1:
                return R.drawable.cloud_sdk_card_personal;
            case 2:
                return R.drawable.cloud_sdk_card_backup;
            case 3:
                return R.drawable.cloud_sdk_card_family;
            case 4:
                return R.drawable.cloud_sdk_card_share_group;
            default:
                return R.drawable.cloud_sdk_card_advert;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final View dot;
        final TextView name;
        final TextView message;

        ViewHolder(View itemView, ImageView icon, View dot, TextView name, TextView message) {
            super(itemView);
            this.icon = icon;
            this.dot = dot;
            this.name = name;
            this.message = message;
        }
    }
}
