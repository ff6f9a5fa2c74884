/*
 * Builds an input box, an OK button and a list of earlier tags in code, with no layout file. The
 * list is read once, when the view is made. queryTags reads the current user's message rows for
 * the group from the content provider, newest first, and collects the strings in each row's
 * "tagging" array. Both the button and a list tap end in pick, which trims the tag and returns it
 * unless it is blank.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * Picks a tag for a message of a group: a new one typed in, or one of the tags the group's kept
 * messages carry (their "tagging"), newest first. The tag comes back under "text".
 */
@FragmentName("SelectTagFragment")
public class SelectTagFragment extends BaseResponseFragment {

    /** The most tags listed. */
    private static final int MAX_TAGS = 50;

    /**
     * Without a group number the list of earlier tags stays empty.
     */
    private String groupNumber;
    private EditText tagInput;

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
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        tagInput = new EditText(getActivity());
        tagInput.setSingleLine(true);
        layout.addView(tagInput);
        Button okButton = new Button(getActivity());
        okButton.setText(R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick(tagInput.getText().toString());
            }
        });
        layout.addView(okButton);
        // The tags are read in one pass while the view is built. A tag added later appears only
        // when the view is made again.
        final List<String> tags = queryTags();
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, tags));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header rows, so a position indexes the tags directly.
                pick(tags.get(position));
            }
        });
        // A zero height with weight 1 lets the list fill the space left under the input and the
        // button.
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        return layout;
    }

    private void pick(String tag) {
        // Null and blank input is ignored, so OK on an empty box does nothing. For example, "
        // exam " comes back as "exam".
        tag = tag == null ? "" : tag.trim();
        if (tag.isEmpty()) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("text", tag);
        returnResult(data);
    }

    /** The tags of the group's kept messages, newest message first, each once. */
    private List<String> queryTags() {
        // The LinkedHashSet keeps first-seen order and drops repeats. A tag carried by several
        // messages therefore keeps the place of its newest one.
        Set<String> tags = new LinkedHashSet<>();
        String userId = getCurrentUserId();
        // With no group number or no current user, the list is empty and nothing is queried.
        if (StringUtils.isEmpty(groupNumber) || userId == null) {
            return new ArrayList<>(tags);
        }
        Cursor cursor = getActivity().getContentResolver().query(MessageService.getMessageUri(groupNumber),
                new String[]{"json"}, "userId=?", new String[]{userId}, "cTime DESC");
        if (cursor == null) {
            return new ArrayList<>(tags);
        }
        try {
            // Reading stops once MAX_TAGS tags are held, even with rows left; the check inside the
            // loop below stops partway through an array.
            while (cursor.moveToNext() && tags.size() < MAX_TAGS) {
                String json = cursor.getString(0);
                // A plain text check skips parsing rows that cannot hold the key.
                if (json == null || !json.contains("tagging")) {
                    continue;
                }
                try {
                    JsonObject message = JsonParser.parseString(json).getAsJsonObject();
                    JsonElement tagging = message.get("tagging");
                    // A missing "tagging", or one that is not an array, adds nothing.
                    if (tagging == null || !tagging.isJsonArray()) {
                        continue;
                    }
                    for (JsonElement tag : tagging.getAsJsonArray()) {
                        // Only primitive entries count, and their text is trimmed; nested objects,
                        // nested arrays and blank strings are skipped.
                        if (tags.size() < MAX_TAGS && tag.isJsonPrimitive() && !tag.getAsString().trim().isEmpty()) {
                            tags.add(tag.getAsString().trim());
                        }
                    }
                } catch (RuntimeException e) {
                    // not a message: passed over
                }
            }
        } finally {
            // The cursor is closed in the finally block, even when the loop throws.
            cursor.close();
        }
        return new ArrayList<>(tags);
    }
}
