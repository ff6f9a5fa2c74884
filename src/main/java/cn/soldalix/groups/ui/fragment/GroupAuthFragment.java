package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.logic.transport.data.EduInfo;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;

/**
 * Asks for a group to be authenticated under a school campus (NormalActivity.groupAuth /
 * selectCampusIntent: "group_id", "group_number", "group_name", "type" 0 a class, 1 another group):
 * the school cards are picked as SelectSchoolFragment lists them, and the card tapped opens
 * SearchGroupInfoFragment, which sends the application (request 290); once it went through, this
 * page closes with an OK result too, and the caller loads the group again.
 */
@FragmentName("GroupAuthFragment")
public class GroupAuthFragment extends SelectSchoolFragment {

    private static final int REQUEST_APPLY = 0x2901;

    private String groupId;
    private String groupNumber;
    private String groupName;
    private int type;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("group_id");
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
            type = args.getInt("type", 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        EduInfo.ContactCard card = (EduInfo.ContactCard) parent.getItemAtPosition(position);
        if (card == null) {
            return;
        }
        Intent intent = NormalActivity.createIntent(getActivity(), SearchGroupInfoFragment.class)
                .putExtra("text", JsonUtils.getGson().toJson(card))
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("select_type", type);
        startActivityForResultWithCallback(intent, REQUEST_APPLY, new ActivityResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                returnResult(new Intent());
            }
        });
    }
}
