/*
 * Keeps one QuestionInfo.Option in step with an edit box and a list of removable attachment rows.
 * Typing writes the option's text, the two buttons start pickers through the fragment, and
 * onActivityResult folds the results into the option's medias or files before redrawing the list.
 * No button does anything until bind or setFragment supplies an added fragment. onActivityResult
 * acts only on the two request codes held here, so setRequestCodes must match the codes the
 * fragment forwards. The rows are rebuilt from the option after every change, so the option, not
 * the rows, holds the state.
 */
package cn.soldalix.groups.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.file.FileSelection;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.FileChooseMainTab;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.adapter.OptionAdapter;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The text of an answer question's option (or of the question itself) and its attachments: images
 * are picked through the fragment as imageRequest, files as fileRequest, and a tap on an attachment
 * lets it go. Before a pick starts, the listener learns which view asked (onMediaSelected); the
 * fragment hands the result back through {@link #onActivityResult}. Picked images become the
 * option's "photo" medias; picked files are the option's files (the question's own files become
 * medias too).
 */
public class OptionMediaView extends LinearLayout {

    /** operation of onMediaSelected: images are being picked, or files. */
    public static final int PICK_IMAGES = 1;
    public static final int PICK_FILES = 2;

    /** The most images an option takes. */
    private static final int MAX_IMAGES = 9;

    private final EditText textEdit;
    private final LinearLayout attachmentList;
    private Fragment fragment;
    private String messageType;
    /**
     * bind replaces this. It starts as an empty option so the text watcher and getOption have
     * somewhere to write before bind is called.
     */
    private QuestionInfo.Option option = new QuestionInfo.Option();
    private OptionAdapter.OptionItemListener listener;
    /**
     * These are the defaults until setRequestCodes; results with any other code are ignored.
     */
    private int imageRequest = 261;
    private int fileRequest = 262;
    /**
     * When true, picked files become medias typed "file" or "video". When false, they replace the
     * option's file list and are listed after the medias.
     */
    private boolean filesAsMedias = true;
    private TextWatcher textListener;

    public OptionMediaView(Context context) {
        this(context, null);
    }

    public OptionMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        textEdit = new EditText(context);
        addView(textEdit);
        attachmentList = new LinearLayout(context);
        attachmentList.setOrientation(VERTICAL);
        addView(attachmentList);
        LinearLayout buttons = new LinearLayout(context);
        Button imageButton = new Button(context);
        imageButton.setText(R.string.publish_message_pick_image);
        imageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pick(PICK_IMAGES);
            }
        });
        buttons.addView(imageButton);
        Button fileButton = new Button(context);
        fileButton.setText(R.string.select_file_title);
        fileButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pick(PICK_FILES);
            }
        });
        buttons.addView(fileButton);
        addView(buttons);
        // Every edit writes the untrimmed text into the option, including the one bind makes;
        // getOption trims it later.
        textEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                option.setText(s.toString());
                if (textListener != null) {
                    textListener.afterTextChanged(s);
                }
            }
        });
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /** The message type the option belongs to. */
    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    /** Told which view picks (see onMediaSelected) and which attachment was let go. */
    public void setOptionItemListener(OptionAdapter.OptionItemListener listener) {
        this.listener = listener;
    }

    /** The request codes of the pickers; files stay the option's files (not medias) unless filesAsMedias. */
    public void setRequestCodes(int imageRequest, int fileRequest, boolean filesAsMedias) {
        this.imageRequest = imageRequest;
        this.fileRequest = fileRequest;
        this.filesAsMedias = filesAsMedias;
    }

    /** Called after each change of the text (the option's text is already set). */
    public void setTextListener(TextWatcher textListener) {
        this.textListener = textListener;
    }

    public void setHint(CharSequence hint) {
        textEdit.setHint(hint);
    }

    /** Shows option (none: an empty one); the pickers are started from fragment. */
    public void bind(Fragment fragment, QuestionInfo.Option option) {
        this.fragment = fragment;
        this.option = option != null ? option : new QuestionInfo.Option();
        // The outer listener is held back while bind fills the box, so only later edits reach it;
        // the inner watcher still writes the option's text.
        TextWatcher saved = textListener;
        textListener = null;
        textEdit.setText(StringUtils.nullToEmpty(this.option.getText()));
        textListener = saved;
        showAttachments();
    }

    /** The option as edited: its text and its medias (never null). */
    public QuestionInfo.Option getOption() {
        // Trims the text and writes it back, so text that was only spaces comes out empty.
        option.setText(textEdit.getText().toString().trim());
        if (option.getMedias() == null) {
            option.setMedias(new ArrayList<Media>());
        }
        return option;
    }

    /**
     * Counts only medias typed "photo", so files and videos kept as medias do not use up the image
     * limit.
     */
    private int imageCount() {
        int count = 0;
        if (option.getMedias() != null) {
            for (Media media : option.getMedias()) {
                if ("photo".equals(media.getType())) {
                    count++;
                }
            }
        }
        return count;
    }

    private void pick(int operation) {
        // A fragment that is missing or not added cannot start an activity for a result, so the
        // pick is dropped.
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        // The listener is told first so the host knows which view the coming result belongs to.
        if (listener != null) {
            listener.onMediaSelected(this, operation, this);
        }
        if (operation == PICK_IMAGES) {
            Intent intent = SelectImages.createIntent(fragment.getActivity());
            SelectImages.setMultiple(intent, true);
            SelectImages.setShowCamera(intent, true);
            // Example: with 7 photos already, remaining is 2 and the picker is capped at 2; at 9
            // or more no picker starts.
            int remaining = MAX_IMAGES - imageCount();
            if (remaining <= 0) {
                return;
            }
            SelectImages.setMaxCount(intent, remaining);
            fragment.startActivityForResult(intent, imageRequest);
        } else {
            // The option's current files are passed to the chooser as JSON; the value is null when
            // the option has none.
            String filesJson = null;
            if (option.getFiles() != null && !option.getFiles().isEmpty()) {
                FileSelection.ContentParser parser = new FileSelection.ContentParser();
                parser.setFiles(option.getFiles());
                filesJson = parser.toJson();
            }
            fragment.startActivityForResult(FileChooseMainTab.createIntent(fragment.getActivity(),
                    fragment.getString(R.string.select_file_title), filesJson), fileRequest);
        }
    }

    private List<Media> medias() {
        if (option.getMedias() == null) {
            option.setMedias(new ArrayList<Media>());
        }
        return option.getMedias();
    }

    /**
     * The local path is used as both file id and local path. The name falls back to the path's
     * last segment, and the size is File.length as a string, which is 0 for a missing file.
     */
    private static Media newMedia(String type, String path, String name) {
        Media media = new Media();
        media.setType(type);
        media.setFileId(path);
        media.setLocalPath(path);
        media.setFileName(name != null ? name : new File(path).getName());
        media.setSize(String.valueOf(new File(path).length()));
        return media;
    }

    /** Takes the images or files picked for this view. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or a result with no data leaves the option as it was and does not
        // redraw the list.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == imageRequest) {
            // Gallery picks arrive as the selected_paths array. A camera shot arrives alone as
            // capture_path, which is used only when the array is absent.
            String[] paths = data.getStringArrayExtra("selected_paths");
            if (paths == null && data.hasExtra("capture_path")) {
                paths = new String[]{data.getStringExtra("capture_path")};
            }
            if (paths != null) {
                for (String path : paths) {
                    // Empty paths and files no longer on disk are skipped, so a stale path never
                    // becomes a media.
                    if (!StringUtils.isEmpty(path) && new File(path).exists()) {
                        medias().add(newMedia("photo", path, null));
                    }
                }
            }
        } else if (requestCode == fileRequest) {
            FileSelection.ContentParser parser = FileSelection.ContentParser.parse(data.getStringExtra("text"));
            // files is null when the parser yields nothing. In that case no media is removed, and
            // in separate-files mode the file list is cleared.
            List<FileSelection.FileInfo> files = parser == null ? null : parser.getFiles();
            if (filesAsMedias) {
                // Existing file and video medias whose path is in the new pick are removed first,
                // then every picked file is added again. This way picking a file twice does not
                // list it twice, while earlier medias not in the pick stay.
                Iterator<Media> iterator = medias().iterator();
                while (iterator.hasNext()) {
                    Media media = iterator.next();
                    String type = media.getType();
                    if (("file".equals(type) || "video".equals(type)) && picked(files, media.getLocalPath())) {
                        iterator.remove();
                    }
                }
                if (files != null) {
                    for (FileSelection.FileInfo file : files) {
                        if (!StringUtils.isEmpty(file.getPath()) && new File(file.getPath()).exists()) {
                            // A FileInfo of type 1 is stored as "video"; any other type is stored
                            // as "file".
                            medias().add(newMedia(file.getType() == 1 ? "video" : "file", file.getPath(), file.getName()));
                        }
                    }
                }
            } else {
                option.setFiles(files);
            }
        }
        showAttachments();
    }

    /**
     * Matching uses exact string equality, and a null list or a null path matches nothing.
     */
    private static boolean picked(List<FileSelection.FileInfo> files, String path) {
        if (files != null && path != null) {
            for (FileSelection.FileInfo file : files) {
                if (path.equals(file.getPath())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilt from scratch: medias come first, then the option's own files when they are kept
     * apart from the medias.
     */
    private void showAttachments() {
        attachmentList.removeAllViews();
        if (option.getMedias() != null) {
            for (final Media media : option.getMedias()) {
                addAttachment(StringUtils.nullToEmpty(media.getFileName()), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a row removes it and redraws at once. Only media rows report the
                        // removal to the listener, with the media's local path.
                        option.getMedias().remove(media);
                        showAttachments();
                        if (listener != null) {
                            listener.onMediaRemoved(OptionMediaView.this, media.getLocalPath());
                        }
                    }
                });
            }
        }
        if (!filesAsMedias && option.getFiles() != null) {
            for (final FileSelection.FileInfo file : option.getFiles()) {
                addAttachment(StringUtils.nullToEmpty(file.getName()), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        option.getFiles().remove(file);
                        showAttachments();
                    }
                });
            }
        }
    }

    private void addAttachment(String name, OnClickListener onRemove) {
        TextView item = new TextView(getContext());
        item.setText(name);
        item.setOnClickListener(onRemove);
        attachmentList.addView(item);
    }
}
