package app.homework.grade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GradeSubmitReq;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The students being graded, one row each: the name and the score given so far. With grade type
 * "1" (grades from a list) the score holds the chosen grade's value; with the other types it is a
 * mark. A student with no score yet shows an empty value.
 */
public class GradeAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List<GradeSubmitReq.GradeItem> items = new ArrayList<GradeSubmitReq.GradeItem>();
    private String gradeType;

    public GradeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * The list is kept, not copied: the screen changes its items' scores in place.
     */
    public void setItems(List<GradeSubmitReq.GradeItem> items) {
        this.items = items != null ? items : new ArrayList<GradeSubmitReq.GradeItem>();
        notifyDataSetChanged();
    }

    public void setGradeType(String gradeType) {
        this.gradeType = gradeType;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public GradeSubmitReq.GradeItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.grade_item, parent, false);
        GradeSubmitReq.GradeItem item = getItem(position);
        ((TextView) view.findViewById(R.id.key)).setText(StringUtils.nullToEmpty(item.getName()));
        String value = "1".equals(gradeType) ? item.getGradeValue() : item.getScore();
        if (StringUtils.isEmpty(value)) {
            value = item.getScore();
        }
        ((TextView) view.findViewById(R.id.value)).setText(StringUtils.nullToEmpty(value));
        return view;
    }
}
