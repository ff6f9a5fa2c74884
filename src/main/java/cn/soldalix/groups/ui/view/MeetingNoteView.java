/*
 * Shows a meeting message's note text, its files, an optional single link and a sign-in line whose
 * click goes to OnSignClickListener with the bound model and list position. setListeners must come
 * before bind, because bind hands the file and link listeners to the child lists at that moment.
 * The sign listener, by contrast, is read only at click time.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The note part of a meeting card (type 1040): the note text, its files and link, and a sign-in
 * action for a recipient who has not signed in yet.
 */
public class MeetingNoteView extends LinearLayout implements View.OnClickListener {

    public interface OnSignClickListener {
        void onSignClick(View view, MessageModel model, int position);
    }

    private final TextView noteText;

    private final FileListView fileList;

    private final LinkListView linkList;

    private final TextView signText;

    private FileListView.Holder.OnFileClickListener fileListener;

    private LinkListView.Holder.OnLinkClickListener linkListener;

    private OnSignClickListener signListener;

    /**
     * Kept from the last bind for onClick; it is null until bind runs, so a click before that is
     * ignored.
     */
    private MessageModel model;

    private int position;

    public MeetingNoteView(Context context) {
        this(context, null);
    }

    public MeetingNoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Children are built in code and stacked in this order: note, files, link, sign-in.
        noteText = new TextView(context);
        fileList = new FileListView(context);
        linkList = new LinkListView(context);
        signText = new TextView(context);
        signText.setText(R.string.holder_meeting_sign_in);
        signText.setTextColor(context.getResources().getColor(R.color.link_text));
        // signText is the only child with this view as its click listener, so every onClick here
        // is a sign-in click.
        signText.setOnClickListener(this);
        addView(noteText);
        addView(fileList);
        addView(linkList);
        addView(signText);
    }

    public void setListeners(FileListView.Holder.OnFileClickListener fileListener,
                             LinkListView.Holder.OnLinkClickListener linkListener,
                             OnSignClickListener signListener) {
        this.fileListener = fileListener;
        this.linkListener = linkListener;
        this.signListener = signListener;
    }

    public void bind(MessageModel model, String userId, int position) {
        this.model = model;
        this.position = position;
        String note = model.getContent();
        noteText.setText(StringUtils.nullToEmpty(note));
        // A null or empty note hides the note line instead of leaving an empty gap.
        noteText.setVisibility(StringUtils.isEmpty(note) ? GONE : VISIBLE);
        fileList.setFiles(model.getFiles(), fileListener);
        // The link list gets zero entries or one: the model's link URL when it is not empty.
        ArrayList<String> links = new ArrayList<>();
        if (!StringUtils.isEmpty(model.getLinkUrl())) {
            links.add(model.getLinkUrl());
        }
        linkList.setLinks(links, linkListener);
        // Only a recipient (not the sender) who has not signed in yet gets the sign-in action.
        boolean canSign = !StringUtils.isSame(model.getUserId(), userId)
                && Constants.AnswerFlags.OWNER.intValue() != model.getRecipientStatus();
        signText.setVisibility(canSign ? VISIBLE : GONE);
        // bind always leaves the whole view visible, whatever its visibility was before.
        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (signListener != null && model != null) {
            signListener.onSignClick(v, model, position);
        }
    }
}
