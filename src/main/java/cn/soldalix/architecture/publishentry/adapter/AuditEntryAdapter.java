package cn.soldalix.architecture.publishentry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.EnterAuditListResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the enrolment entries waiting for (or past) an audit. Each entry's extension JSON is the
 * applicant's form: the row shows its "name" and, on the right, its "createTime".
 */
public class AuditEntryAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List<EnterAuditListResponse.Item> data = new ArrayList<EnterAuditListResponse.Item>();

    public AuditEntryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * The list is kept, not copied: the screen later appends to it and removes from it.
     */
    public void setData(List<EnterAuditListResponse.Item> items) {
        data = items != null ? items : new ArrayList<EnterAuditListResponse.Item>();
        notifyDataSetChanged();
    }

    public List<EnterAuditListResponse.Item> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public EnterAuditListResponse.Item getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.audit_entry_item, parent, false);
        JSONObject form = parse(getItem(position).getExtensionJson());
        ((TextView) view.findViewById(R.id.key)).setText(form.optString("name"));
        ((TextView) view.findViewById(R.id.value)).setText(form.optString("createTime"));
        return view;
    }

    private static JSONObject parse(String json) {
        if (json != null) {
            try {
                return new JSONObject(json);
            } catch (JSONException ignored) {
            }
        }
        return new JSONObject();
    }
}
