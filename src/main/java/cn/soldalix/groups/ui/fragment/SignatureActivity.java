package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;

/**
 * Picks whom a message is signed by: the user's own name, the group the message goes to (the
 * signature JSON it is opened with) or one of the groups above it. The pick comes back as a
 * signature's JSON under "json_string"; the user's own name comes back as an empty one.
 */
public class SignatureActivity extends MGBaseFragmentActivity {

    private final List<MessageContent.Signature> signatures = new ArrayList<>();

    public static Intent createIntent(Context context, String signature) {
        return new Intent(context, SignatureActivity.class).putExtra("json_string", signature);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.signature_item_name);

        List<String> names = new ArrayList<>();
        names.add(StringUtils.nullToEmpty(UserInfo.getInstance().getUserName()));
        signatures.add(null);

        String userId = getCurrentUserId();
        MessageContent.Signature signature = MessageContent.Signature.parse(getIntent().getStringExtra("json_string"));
        // The group, then each group above it, as long as the user has it.
        while (signature != null && signatures.size() < 20) {
            names.add(StringUtils.nullToEmpty(signature.groupName));
            signatures.add(signature);
            if (StringUtils.isEmpty(signature.parentId) || userId == null) {
                break;
            }
            ContentHelper.ContentRecord parent = ContentHelper.ContentRecord.load(this,
                    ContentUris2.AppType.CONTENT_URI, signature.parentId, userId);
            if (parent == null) {
                break;
            }
            signature = new MessageContent.Signature();
            signature.groupId = parent.getGroupId();
            signature.groupName = parent.getGroupName();
            signature.groupType = parent.getGroupType();
            signature.id = parent.getNumber();
            signature.parentId = parent.getParentId();
        }

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageContent.Signature picked = signatures.get(position);
                Intent data = new Intent();
                data.putExtra("json_string", picked == null ? "" : JsonUtils.getGson().toJson(picked));
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        setContentView(listView);
    }
}
