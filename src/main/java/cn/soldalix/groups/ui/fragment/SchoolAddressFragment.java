package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.AddressInfo;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The addresses of a school (the group under "group_number"): its m_school_address settings as
 * kept on the phone, the place of each with its address under it. The school's page (SchoolInfoLayout)
 * shows the one place or their count and opens this list.
 */
@FragmentName("SchoolAddressFragment")
public class SchoolAddressFragment extends BaseResponseFragment {

    private String groupNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupNumber = args.getString("group_number");
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, loadAddresses()));
        return listView;
    }

    /** Each address as "place" or "place\naddress"; settings whose value does not parse are left out. */
    private List<String> loadAddresses() {
        List<String> rows = new ArrayList<>();
        if (StringUtils.isEmpty(groupNumber)) {
            return rows;
        }
        List<ContentHelper.GroupSetting> settings = ContentHelper.GroupSetting.query(getActivity(), groupNumber,
                new String[]{"m_school_address"}, getCurrentUserId());
        if (settings == null) {
            return rows;
        }
        for (ContentHelper.GroupSetting setting : settings) {
            AddressInfo info = AddressInfo.parse(setting.getValue());
            if (info == null) {
                continue;
            }
            String place = StringUtils.nullToEmpty(info.place);
            rows.add(StringUtils.isEmpty(info.address) || info.address.equals(place)
                    ? place : place + "\n" + info.address);
        }
        return rows;
    }
}
