/*
 * Lets the user pick up to nine files under the external storage root and returns them as JSON.
 * The picks already made come in as JSON under "text". They are loaded into the picked map, keyed
 * by path, before any folder is listed. show fills two parallel lists, the File entries and the
 * adapter's labels, so that a list position finds its file. Each tap on a file toggles it in
 * picked and then calls show on the same folder again, which redraws the check marks and the count
 * on OK. finishWithPick turns picked back into JSON.
 */
package cn.soldalix.groups.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.file.FileSelection;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.utils.Utility;

/**
 * Picks files to attach, from the phone's storage: folders open in place (".." goes up), a tap on a
 * file picks it or lets it go. It opens with the files already picked (a
 * {@link FileSelection.ContentParser}'s JSON under "text") and gives the whole pick back the same
 * way when OK is pressed.
 */
public class FileChooseMainTab extends MGBaseFragmentActivity {

    /** The most files one message takes. */
    private static final int MAX_FILES = 9;

    /**
     * Keyed by path, so one file is picked at most once. Its insertion order is the order of the
     * result: the files loaded at start come first, then later picks in the order they were
     * tapped.
     */
    private final Map<String, FileSelection.FileInfo> picked = new LinkedHashMap<>();
    /**
     * Index i here matches row i of the adapter, so show must add to both lists together.
     */
    private final List<File> entries = new ArrayList<>();
    private File root;
    private File current;
    private TextView pathView;
    private ArrayAdapter<String> adapter;
    private Button okButton;

    public static Intent createIntent(Context context, String title, String filesJson) {
        return new Intent(context, FileChooseMainTab.class).putExtra("title", title).putExtra("text", filesJson);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        // A null parser, or one with no files, leaves the pick empty. Entries with a null path are
        // skipped because the path is the key.
        FileSelection.ContentParser parser = FileSelection.ContentParser.parse(getIntent().getStringExtra("text"));
        if (parser != null && parser.getFiles() != null) {
            for (FileSelection.FileInfo info : parser.getFiles()) {
                if (info != null && info.getPath() != null) {
                    picked.put(info.getPath(), info);
                }
            }
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(this);
        layout.addView(pathView);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEntryClick(entries.get(position));
            }
        });
        // A height of 0 with weight 1 gives the list all the space the path line and OK button
        // leave.
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        okButton = new Button(this);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithPick();
            }
        });
        layout.addView(okButton);
        setContentView(layout);

        // show uses pathView, adapter and okButton, so it can only run after the layout above is
        // built.
        root = Environment.getExternalStorageDirectory();
        show(root);
    }

    private void show(File dir) {
        current = dir;
        entries.clear();
        List<String> names = new ArrayList<>();
        // No ".." at the root, so browsing cannot go above it. When ".." is present it is row 0.
        if (!dir.equals(root) && dir.getParentFile() != null) {
            entries.add(dir.getParentFile());
            names.add("..");
        }
        // listFiles gives null for a folder that cannot be read, and then only ".." is shown.
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Folders sort before files. Within each group names compare ignoring case, so
                    // "b.txt" comes after "A.txt".
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File file : files) {
                // Hidden files are left out of both lists, which keeps the indices aligned.
                if (file.isHidden()) {
                    continue;
                }
                entries.add(file);
                names.add(label(file));
            }
        }
        pathView.setText(dir.getPath());
        adapter.clear();
        adapter.addAll(names);
        adapter.notifyDataSetChanged();
        updateOkButton();
    }

    private String label(File file) {
        if (file.isDirectory()) {
            return file.getName() + "/";
        }
        return (picked.containsKey(file.getPath()) ? "\u2713 " : "") + file.getName();
    }

    private void onEntryClick(File file) {
        if (file.isDirectory()) {
            show(file);
            return;
        }
        String path = file.getPath();
        // remove gives null only when the file was not picked. A non-null result means the tap has
        // just unpicked it.
        if (picked.remove(path) == null) {
            // With 9 picked a tenth is refused. The toast shows 9 and 9.
            if (picked.size() >= MAX_FILES) {
                showToast(getString(R.string.ok_with_limited_count, picked.size(), MAX_FILES));
                return;
            }
            FileSelection.FileInfo info = new FileSelection.FileInfo();
            info.setPath(path);
            info.setName(file.getName());
            // The size in bytes, as a string.
            info.setSize(String.valueOf(file.length()));
            // A video gets type 1, an audio file 0 and anything else 2. The video check runs
            // first.
            if (Utility.isVideoFile(path)) {
                info.setType(1);
            } else if (Utility.isAudioFile(path)) {
                info.setType(0);
            } else {
                info.setType(2);
            }
            picked.put(path, info);
        }
        // The folder is read again so the file's label gains or loses its check mark and the OK
        // count changes.
        show(current);
    }

    private void updateOkButton() {
        // With 3 files picked, the text is ok_with_limited_count formatted with 3 and 9.
        okButton.setText(picked.isEmpty() ? getString(R.string.ok)
                : getString(R.string.ok_with_limited_count, picked.size(), MAX_FILES));
    }

    private void finishWithPick() {
        FileSelection.ContentParser parser = new FileSelection.ContentParser();
        parser.setFiles(new ArrayList<>(picked.values()));
        // An empty pick still returns RESULT_OK, with an empty file list.
        setResult(Activity.RESULT_OK, new Intent().putExtra("text", parser.toJson()));
        finish();
    }
}
