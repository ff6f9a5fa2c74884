package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.KeyboardUtils;

/**
 * The words of a dictation, one per line: a line is added with the add button, and an emptied
 * line is left out. {@link #getDictationContent()} gives the words typed, in order.
 */
public class AddDictationContentView extends LinearLayout {

    private final LinearLayout lines;
    private Fragment fragment;

    public AddDictationContentView(Context context) {
        this(context, null);
    }

    public AddDictationContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        lines = new LinearLayout(context);
        lines.setOrientation(VERTICAL);
        addView(lines);
        Button addButton = new Button(context);
        addButton.setText(R.string.dictation_add_word);
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addLine().requestFocus();
            }
        });
        addView(addButton);
        addLine();
    }

    /** The screen the view sits on; the keyboard is shown for it when a line is added. */
    public void setInfo(Fragment fragment) {
        this.fragment = fragment;
    }

    private EditText addLine() {
        EditText line = new EditText(getContext());
        line.setSingleLine(true);
        lines.addView(line);
        if (fragment != null && fragment.isAdded() && lines.getChildCount() > 1) {
            KeyboardUtils.showKeyboard(getContext(), line);
        }
        return line;
    }

    /** The words typed, trimmed, empty lines left out. */
    public List<String> getDictationContent() {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < lines.getChildCount(); i++) {
            String word = ((EditText) lines.getChildAt(i)).getText().toString().trim();
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }
}
