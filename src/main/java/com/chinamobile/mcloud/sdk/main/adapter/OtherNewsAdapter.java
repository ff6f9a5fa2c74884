/*
 * Fills each row of a file list with an item's name, reformatted update time, readable size and a
 * type icon. onCreateViewHolder inflates the row, and ViewHolder finds the four views once.
 * onBindViewHolder then reads the item's contentInfo, passes the suffix through getIconByType and
 * the size string through getMByte, and sets the views. The item list and click listener come from
 * RecyclerBaseAdapter, which OtherViewHolder fills and listens to.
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

import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.R;

public class OtherNewsAdapter extends RecyclerBaseAdapter<McsContentItem, OtherNewsAdapter.ViewHolder> {

    // 根据文件格式获取对应图标
    private int getIconByType(String fileSuffix) {
        // A null or empty suffix falls back to the zip icon, the same icon any unmatched type
        // gets.
        if (TextUtils.isEmpty(fileSuffix)) {
            return R.mipmap.file_list_type_zip_filetype;
        }

        // Lowercasing lets "REPORT.DOCX" match ".docx". Each test uses endsWith with a leading
        // dot, so "a.pdf" and ".pdf" match but a bare "pdf" falls through to the zip icon.
        String type = fileSuffix.toLowerCase();

        if (type.endsWith(".doc") || type.endsWith(".docx")) {
            return  R.mipmap.file_list_type_docfiletype;
        } else if (type.endsWith(".xls") || type.endsWith(".xlsx")) {
            return R.mipmap.file_list_type_xlsxfiletype;
        } else if (type.endsWith(".ppt") || type.endsWith(".pptx")) {
            return R.mipmap.file_list_type_pptx;
        } else if (type.endsWith(".pdf")) {
            return R.mipmap.file_list_type_pdffiletype;
        } else if (type.endsWith(".zip") || type.endsWith(".rar") || type.endsWith(".apk")) {
            return R.mipmap.file_list_type_zip_filetype;
        } else {
            // Any suffix not listed above, for example ".mp3", also gets the zip icon.
            return R.mipmap.file_list_type_zip_filetype;
        }
    }

    @Override
    public OtherNewsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating with the parent but attachToRoot false gives the row layout params from the
        // RecyclerView without adding it to the parent; RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(com.chinamobile.mcloud.sdk.main.R.layout.adapter_news_other_item, viewGroup, false));
    }

    private String getMByte(String contentSize){
        // A null or empty size shows "0B" without parsing.
        if (TextUtils.isEmpty(contentSize)) {
            return "0B";
        }
        // A non-numeric string makes parseDouble throw NumberFormatException, which this method
        // does not catch.
        double size = Double.parseDouble(contentSize);
        // Zero and negative values also show "0B". A larger value such as "2048" reaches
        // SystemUtil.formatSize as 2048.0.
        if (size <= 0) {
            return "0B";
        }
        String msize = SystemUtil.formatSize(size);
        return msize;
    }

    @Override
    public void onBindViewHolder(@NonNull OtherNewsAdapter.ViewHolder holder, int position) {
        // Runs the base adapter's binding before this row's own fields are set.
        super.onBindViewHolder(holder, position);

        McsContentItem item = getItem(position);
        // A null item or null contentInfo returns before any view is set, so a recycled row keeps
        // what it showed last.
        if (item == null) return;

        McsContentInfo contentInfo = item.contentInfo;
        if (contentInfo == null) return;

        String suffix = contentInfo.contentSuffix;
        String udate = contentInfo.updateTime;
        String name = contentInfo.contentName;
        String size = contentInfo.contentSize;

        // A null name becomes an empty string, so a recycled row's old text is cleared.
        holder.tv_name.setText(name == null ? "" : name);
        // updateTime is parsed with the 14-digit pattern yyyyMMddHHmmss and shown with minute
        // precision as yyyy-MM-dd HH:mm.
        holder.tv_date.setText(DateUtil.format(udate, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm"));
        holder.tv_size.setText(getMByte(size));
        holder.img_type.setImageResource(getIconByType(suffix));
    }

    /**
     * Holds the four row views found by id, so binding does not search the view tree on every
     * scroll.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView img_type;
        private TextView tv_name;
        private TextView tv_date;
        private TextView tv_size;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            img_type = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.img_type);
            tv_name = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.tv_name);
            tv_date = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.tv_date);
            tv_size = itemView.findViewById(com.chinamobile.mcloud.sdk.main.R.id.tv_size);
        }
    }
}
