/*
 * Builds one list row per course, reusing a recycled row when the list passes one and inflating
 * the group manager row layout otherwise, then fills the row's icon and name from the GroupInfo at
 * that position.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.StringUtils;

/** Rows of courses (course groups): the course's avatar and name. */
public class CourseAdapter extends BaseListAdapter<GroupInfo> {

    public CourseAdapter(Context context) {
        super(context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.group_manager_item, parent, false);
        }
        GroupInfo course = getItem(position);
        // The avatar is used when StringUtils.isEmpty reports it is not empty; otherwise the logo
        // is shown, so a course without an avatar still gets a picture.
        String avatar = !StringUtils.isEmpty(course.getAvatar()) ? course.getAvatar() : course.getLogo();
        ImageLoader2.displayAvatar((ImageView) convertView.findViewById(R.id.icon), avatar);
        ((TextView) convertView.findViewById(R.id.name)).setText(StringUtils.emptyIfNull(course.getName()));
        return convertView;
    }
}
