/*
 * Reuses the RequestFragment list screen and adds a title, a back button and a centred tip header
 * above the list. It also fills each HealthRecord from the chosen group member, with the text and
 * type arguments stored in its type and data fields. onViewCreated stores the activity context
 * before adding the header, because addSectionHeader inflates with that context.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.school.data.HealthRecord;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("PublishAfterSchoolFragment")
public class PublishAfterSchoolFragment extends RequestFragment {
    private Context context;

    private void addSectionHeader() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The header is inflated against listView for layout parameters but not attached;
        // addHeaderView attaches it.
        View header = inflater.inflate(R.layout.list_section_item, listView, false);
        TextView textView = (TextView) header.findViewById(R.id.section_title);
        textView.setGravity(Gravity.CENTER);
        textView.setText(R.string.publish_after_school_tip);
        listView.addHeaderView(header);
    }

    @Override
    public boolean allowsSectionHeader() {
        return true;
    }

    @Override
    protected void fillRequest(String text, String type, HealthRecord r, GroupRelationInfo member) {
        super.fillRequest(text, type, r, member);
        // Long.parseLong throws NumberFormatException if the member's user id is not numeric.
        r.setUserId(Long.parseLong(member.getUserId()));
        r.setName(member.getName());
        // The text argument goes into the record's type and the type argument into its data, after
        // the base class has filled its fields. The formatted value is cleared last.
        r.setType(text);
        r.setData(type);
        r.setFmtValue(null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        UIAction.setTitle(this, R.string.publish_after_school_title);
        UIAction.setTitleLeftImageButton(view, R.drawable.ic_back, this);
        addSectionHeader();
    }
}
