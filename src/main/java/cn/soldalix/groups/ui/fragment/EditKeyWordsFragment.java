/*
 * Builds its form in code: one text field prefilled with the words joined by single spaces, and an
 * OK button. The words are read in onCreate, which runs before createContentView uses them. OK
 * splits the field on whitespace and returns the resulting list.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;

/**
 * Edits the key words of a model essay: the words, apart by spaces, start from the JSON list under
 * "text"; OK gives them back the same way (each once, in the order typed).
 */
@FragmentName("EditKeyWordsFragment")
public class EditKeyWordsFragment extends BaseResponseFragment {

    private EditText input;
    /**
     * Null when the argument is missing, empty or not a JSON list of strings; the field then
     * starts empty.
     */
    private List<String> keyWords;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        String json = args != null ? args.getString("text") : null;
        if (StringUtils.isNotEmpty(json)) {
            try {
                keyWords = JsonUtils.getGson().fromJson(json, new TypeToken<List<String>>() {
                }.getType());
            } catch (RuntimeException e) {
                keyWords = null;
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        input = new EditText(getActivity());
        if (keyWords != null) {
            input.setText(android.text.TextUtils.join(" ", keyWords));
        }
        layout.addView(input);
        Button okButton = new Button(getActivity());
        okButton.setText(R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> words = new ArrayList<>();
                // Example: "  sun  moon sun " trims to "sun  moon sun", splits into sun, moon, sun
                // and returns ["sun","moon"]; an empty field splits into one empty string and
                // returns an empty list.
                for (String word : input.getText().toString().trim().split("\\s+")) {
                    // Duplicates are dropped by exact, case-sensitive match, and each word keeps
                    // the place of its first use.
                    if (!word.isEmpty() && !words.contains(word)) {
                        words.add(word);
                    }
                }
                Intent data = new Intent();
                data.putExtra("text", JsonUtils.getGson().toJson(words));
                // Returned even when the list is empty, as "[]".
                returnResult(data);
            }
        });
        layout.addView(okButton);
        return layout;
    }
}
