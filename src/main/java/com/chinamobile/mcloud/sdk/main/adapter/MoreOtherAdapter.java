/*
 * Lists other files as rows showing a type icon, a name, an update time, a size and, in manager
 * mode, a select icon. Binding reads the item's content info and picks the icon from its suffix.
 * It also reformats the time and wires the select icon's tap to flip the item's isSelected flag
 * and adjust mSelectCount. hasSelected checks whether that count is above zero, and setManagerMode
 * zeroes it when leaving the mode.
 */
package com.chinamobile.mcloud.sdk.main.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.base.base.NoDoubleClickListener;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.R;

/**
 * 其他Adapter
 */
public class MoreOtherAdapter extends RecyclerBaseAdapter<McsContentItem, MoreOtherAdapter.ViewHolder> {

    /**
     * Controls both whether the select icon shows and whether stored selections survive a bind.
     */
    private boolean mode_manager = false;
    /**
     * Net count of selections made through the select icons; it is changed only by the tap handler
     * and the reset in setManagerMode.
     */
    private int mSelectCount = 0;

    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img_type;
        private TextView tv_name;
        private TextView tv_date;
        private TextView tv_size;
        private ImageView img_select;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            img_type = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.img_type);
            tv_name = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.tv_name);
            tv_date = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.tv_date);
            tv_size = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.tv_size);
            img_select = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.img_select);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(com.chinamobile.mcloud.sdk.main.R.layout.adapter_more_other, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final McsContentItem mcsContentItem = getItem(position);
        // A null item or null content info returns early, leaving a recycled holder's previous
        // name, date, icon and selection state on screen.
        if (mcsContentItem == null) {
            return;
        }
        final McsContentInfo mcsContentInfo = mcsContentItem.contentInfo;
        if (mcsContentInfo == null) {
            return;
        }

        String contentSuffix = mcsContentInfo.contentSuffix;
        String updateTime = mcsContentInfo.updateTime;
        String contentName = mcsContentInfo.contentName;
        String contentSize = mcsContentInfo.contentSize;


        holder.tv_name.setText(contentName == null ? "" : contentName);
        // Converts the stored time from the compact yyyyMMddHHmmss pattern to yyyy-MM-dd HH:mm
        // through DateUtil.
        holder.tv_date.setText(DateUtil.format(updateTime, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm"));
        // Unlike the name, a null size is passed straight to getMByte, which shows "0B" because
        // TextUtils.isEmpty treats null as empty.
        holder.tv_size.setText(getMByte(contentSize));

        int icon = getIconByType(contentSuffix);
        holder.img_type.setImageResource(icon);

        holder.img_select.setVisibility(mode_manager ? View.VISIBLE : View.GONE);
        // Clears any stored selection when not in manager mode, so re-entering the mode starts
        // each newly bound row unselected.
        mcsContentItem.isSelected = mode_manager && mcsContentItem.isSelected;
        holder.img_select.setImageResource(mcsContentItem.isSelected
                ? com.chinamobile.mcloud.sdk.trans.R.mipmap.icon_selected_blue
                : com.chinamobile.mcloud.sdk.trans.R.mipmap.icon_selected_false);
        holder.img_select.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                mcsContentItem.isSelected = !mcsContentItem.isSelected;
                holder.img_select.setImageResource(mcsContentItem.isSelected
                        ? com.chinamobile.mcloud.sdk.trans.R.mipmap.icon_selected_blue
                        : com.chinamobile.mcloud.sdk.trans.R.mipmap.icon_selected_false);
                // Selecting adds one and deselecting subtracts one, keeping the count equal to net
                // taps since the last reset.
                mSelectCount += mcsContentItem.isSelected ? 1 : -1;
            }
        });
    }

    /**
     * Lowercases the suffix and matches on its ending, so "Report.DOCX" becomes "report.docx" and
     * gets the doc icon. A null or empty suffix, or any unmatched ending such as ".txt", gets the
     * zip icon. The match needs the dot, so "docx" with no dot hits no branch and also gets the
     * zip icon.
     */
    private int getIconByType(String fileType) {
        if (TextUtils.isEmpty(fileType)) {
            return R.mipmap.file_list_type_zip_filetype;
        }
        fileType = fileType.toLowerCase();
        if (fileType.endsWith(".doc") || fileType.endsWith(".docx")) {
            return R.mipmap.file_list_type_docfiletype;
        } else if (fileType.endsWith(".xls") || fileType.endsWith(".xlsx")) {
            return R.mipmap.file_list_type_xlsxfiletype;
        } else if (fileType.endsWith(".ppt") || fileType.endsWith(".pptx")) {
            return R.mipmap.file_list_type_pptx;
        } else if (fileType.endsWith(".pdf")) {
            return R.mipmap.file_list_type_pdffiletype;
        } else if (fileType.endsWith(".zip") || fileType.endsWith(".rar") || fileType.endsWith(".apk")) {
            return R.mipmap.file_list_type_zip_filetype;
        }
        return R.mipmap.file_list_type_zip_filetype;
    }

    /**
     * Uses Double.parseDouble, so fractional sizes like "1024.5" are accepted. Empty input, zero
     * and negative values give "0B", and positive values go to SystemUtil.formatSize as doubles.
     */
    private String getMByte(String speed) {
        String result = "0B";
        if (TextUtils.isEmpty(speed)) {
            return result;
        }
        double l = Double.parseDouble(speed);
        if (l <= 0) {
            return result;
        } else {
            return SystemUtil.formatSize(l);
        }
    }

    public boolean hasSelected() {
        return mSelectCount > 0;
    }

    public void setManagerMode(boolean mode_manager) {
        this.mode_manager = mode_manager;
        // Leaving manager mode resets the count to zero; entering keeps it. Rows update only when
        // next bound.
        mSelectCount = this.mode_manager ? mSelectCount : 0;
    }
}
