/*
 * Edits one question: a title EditText, a list of attachment names, and buttons that start an
 * image or file picker from the bound fragment. bind copies the question's title and media into
 * the editing state and takes a snapshot for hasChanges. onActivityResult turns picker results
 * into Media entries, and tapping a name removes that entry. getQuestion writes the edited title
 * and media into the bound question, or into a new one, but only when the title is not blank. The
 * pickers do nothing until bind has supplied a fragment that is added.
 */
package cn.soldalix.groups.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.file.FileSelection;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.FileChooseMainTab;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.utils.StringUtils;

/**
 * Edits a question's text and its attachments: images (picked through the fragment as request
 * 257) and files (request 258); a tap on an attachment lets it go. The fragment hands both
 * results back through {@link #onActivityResult}.
 */
public class QuestionMediaView extends LinearLayout {

    /** The most images one question takes. */
    private static final int MAX_IMAGES = 9;

    private final EditText titleEdit;
    private final LinearLayout mediaList;
    /**
     * The working attachment list. Edits go here and reach the question only through getQuestion.
     */
    private final List<Media> medias = new ArrayList<>();
    private Fragment fragment;
    private QuestionInfo.Question question;
    /**
     * A snapshot taken in bind for hasChanges. boundMedias is a separate list, so adding or
     * removing entries in medias doesn't change it.
     */
    private String boundTitle = "";
    private int boundMediaCount;
    private final List<Media> boundMedias = new ArrayList<>();

    public QuestionMediaView(Context context) {
        this(context, null);
    }

    public QuestionMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleEdit = new EditText(context);
        titleEdit.setHint(R.string.questionnaire_essay);
        addView(titleEdit);
        mediaList = new LinearLayout(context);
        mediaList.setOrientation(VERTICAL);
        addView(mediaList);
        Button imageButton = new Button(context);
        imageButton.setText(R.string.publish_message_pick_image);
        imageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImages();
            }
        });
        addView(imageButton);
        Button fileButton = new Button(context);
        fileButton.setText(R.string.select_file_title);
        fileButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFiles();
            }
        });
        addView(fileButton);
    }

    /** Shows question (none: an empty one); the pickers are started from fragment. */
    public void bind(Fragment fragment, QuestionInfo.Question question) {
        this.fragment = fragment;
        this.question = question;
        medias.clear();
        String title = question == null ? null : question.getTitle();
        // A null question or title is treated as empty text, so hasChanges compares against "".
        boundTitle = StringUtils.nullToEmpty(title);
        titleEdit.setText(boundTitle);
        if (question != null && question.getMedias() != null) {
            medias.addAll(question.getMedias());
        }
        boundMediaCount = medias.size();
        boundMedias.clear();
        boundMedias.addAll(medias);
        showMedias();
    }

    public void setTitleMaxLength(int maxLength) {
        titleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /** Whether the text or the attachments differ from what was bound. */
    public boolean hasChanges() {
        // The title is compared untrimmed, so adding only a trailing space counts as a change. The
        // attachments are compared as lists, in order.
        return !boundTitle.equals(titleEdit.getText().toString()) || medias.size() != boundMediaCount
                || !medias.equals(boundMedias);
    }

    /** The question as edited, or null (with a tip) when it has no text. */
    public QuestionInfo.Question getQuestion() {
        String title = titleEdit.getText().toString().trim();
        if (title.isEmpty()) {
            Toast.makeText(getContext(), getContext().getString(R.string.please_input_fmt,
                    getContext().getString(R.string.questionnaire_essay)), Toast.LENGTH_SHORT).show();
            return null;
        }
        // The bound question is modified and returned, not copied. Without a bound question a new
        // one is created.
        QuestionInfo.Question result = question != null ? question : new QuestionInfo.Question();
        result.setTitle(title);
        // An empty list is stored as null. A non-empty list is stored as a new list, so later adds
        // and removes in this view don't reach the returned question.
        result.setMedias(medias.isEmpty() ? null : new ArrayList<>(medias));
        return result;
    }

    private int imageCount() {
        int count = 0;
        for (Media media : medias) {
            // Only "photo" entries count toward MAX_IMAGES; video and file attachments are not
            // counted.
            if ("photo".equals(media.getType())) {
                count++;
            }
        }
        return count;
    }

    private void pickImages() {
        // isAdded keeps the picker from being started through a fragment that isn't attached to an
        // activity, which Android rejects.
        if (fragment == null || !fragment.isAdded() || imageCount() >= MAX_IMAGES) {
            return;
        }
        Intent intent = SelectImages.createIntent(fragment.getActivity());
        SelectImages.setMultiple(intent, true);
        SelectImages.setShowCamera(intent, true);
        // The picker's limit is the room left, so with 6 photos already attached it allows 3 more.
        SelectImages.setMaxCount(intent, Math.max(1, MAX_IMAGES - imageCount()));
        fragment.startActivityForResult(intent, 257);
    }

    private void pickFiles() {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        fragment.startActivityForResult(FileChooseMainTab.createIntent(fragment.getActivity(),
                fragment.getString(R.string.select_file_title), null), 258);
    }

    private void addMedia(String type, String path, String name) {
        // A path that is empty, or that no longer exists on disk, is dropped without notice.
        if (StringUtils.isEmpty(path) || !new File(path).exists()) {
            return;
        }
        Media media = new Media();
        media.setType(type);
        // The local path is stored as the file id, and the size is the file's length in bytes,
        // stored as text.
        media.setFileId(path);
        media.setFileName(name != null ? name : new File(path).getName());
        media.setSize(String.valueOf(new File(path).length()));
        medias.add(media);
    }

    /** Takes the images (257) or files (258) picked for the question. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 257) {
            // Multi-select results arrive as selected_paths. A camera shot arrives instead as a
            // single capture_path.
            String[] paths = data.getStringArrayExtra("selected_paths");
            if (paths == null && data.hasExtra("capture_path")) {
                paths = new String[]{data.getStringExtra("capture_path")};
            }
            if (paths != null) {
                for (String path : paths) {
                    // The limit is checked again for each path because the result can hold more
                    // than the remaining room. Paths past MAX_IMAGES are dropped.
                    if (imageCount() >= MAX_IMAGES) {
                        break;
                    }
                    addMedia("photo", path, null);
                }
            }
        } else if (requestCode == 258) {
            FileSelection.ContentParser parser = FileSelection.ContentParser.parse(data.getStringExtra("text"));
            if (parser != null && parser.getFiles() != null) {
                for (FileSelection.FileInfo file : parser.getFiles()) {
                    // A chooser entry whose type is 1 becomes a "video" attachment, and every
                    // other entry becomes a plain "file".
                    addMedia(file.getType() == 1 ? "video" : "file", file.getPath(), file.getName());
                }
            }
        }
        // Runs for any request code that came back with RESULT_OK and data, and redraws the list.
        showMedias();
    }

    private void showMedias() {
        mediaList.removeAllViews();
        for (final Media media : medias) {
            TextView item = new TextView(getContext());
            item.setText(StringUtils.nullToEmpty(media.getFileName()));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal goes through List.remove, which follows Media.equals, so the first
                    // entry equal to the tapped one is removed.
                    medias.remove(media);
                    showMedias();
                }
            });
            mediaList.addView(item);
        }
    }
}
