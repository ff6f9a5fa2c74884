/*
 * Shows local files as selectable rows with a name, a date formatted as year-month-day
 * hour:minute, a selection mark and a type icon picked from the name's extension. The type icons
 * come from the common module's R. The layout, view ids and selection marks come from the trans
 * module's R, which is why that R is written with its full package name.
 */
package com.chinamobile.mcloud.sdk.trans.uploadui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.localfile.FileBean;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.common.R;

public class FileAdapter extends RecyclerBaseAdapter<FileBean, FileAdapter.ViewHolder> {

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        FileBean item = getItem(position);
        holder.tv_name.setText(item.name == null ? "" : item.name);
        holder.tv_date.setText(DateUtil.format(item.date, "yyyy-MM-dd HH:mm"));
        // isSelected only chooses the icon here; nothing in this adapter changes it.
        holder.img_select.setImageResource(item.isSelected ? com.chinamobile.mcloud.sdk.trans.R.mipmap.file_item_selected : com.chinamobile.mcloud.sdk.trans.R.mipmap.file_item_selected_normal);
        // getIconByType needs a non-null name, so a null name falls back to "" as the label above
        // does.
        holder.img_icon.setImageResource(getIconByType(item.name == null ? "" : item.name));
    }

    /**
     * Lower-cases the name first so the checks ignore case, then tests suffixes in a fixed order
     * and returns the first match. For example, "Report.DOCX" becomes "report.docx" and gets the
     * doc icon, while "backup.tar.gz" matches nothing and gets the generic blue file icon. Only
     * the final extension counts, and .apk shares the archive icon with .zip and .rar.
     */
    private int getIconByType(String name) {

        String lowerCaseName = name.toLowerCase();
        if (lowerCaseName.endsWith(".doc") || lowerCaseName.endsWith(".docx")) {
            return R.mipmap.file_list_type_docfiletype;
        }

        if (lowerCaseName.endsWith(".xls") || lowerCaseName.endsWith(".xlsx")) {
            return R.mipmap.file_list_type_xlsxfiletype;
        }

        if (lowerCaseName.endsWith(".ppt") || lowerCaseName.endsWith(".pptx")) {
            return R.mipmap.file_list_type_pptx;
        }

        if (lowerCaseName.endsWith(".pdf")) {
            return R.mipmap.file_list_type_pdffiletype;
        }

        if (lowerCaseName.endsWith(".zip") || lowerCaseName.endsWith(".rar") || lowerCaseName.endsWith(".apk")) {
            return R.mipmap.file_list_type_zip_filetype;
        }

        return R.mipmap.icon_file_blue;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so that RecyclerView attaches the row itself while the
        // row still gets layout params from the parent.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.chinamobile.mcloud.sdk.trans.R.layout.adapter_upload_loc_file, parent, false));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_name;
        private TextView tv_date;
        private ImageView img_icon;
        private ImageView img_select;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(com.chinamobile.mcloud.sdk.trans.R.id.tv_name);
            tv_date = itemView.findViewById(com.chinamobile.mcloud.sdk.trans.R.id.tv_date);
            img_icon = itemView.findViewById(com.chinamobile.mcloud.sdk.trans.R.id.img_icon);
            img_select = itemView.findViewById(com.chinamobile.mcloud.sdk.trans.R.id.img_select);
        }
    }
}
