/*
 * Shows a message as its content text, its files, its link and an action line that opens the
 * message's page. The listener overload of bind stores the click listeners, and the data overload
 * fills the parts from a MessageModel. onClick hands the stored model and position to the plan url
 * listener.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The body of a teaching design card (type 1031, shown to admins): the design text, its files and
 * link, and the action that opens the design's page when it has one.
 */
public class TeacherDesignView extends LinearLayout implements View.OnClickListener {

    private final TextView designText;

    private final FileListView fileList;

    private final LinkListView linkList;

    private final TextView urlText;

    private FileListView.Holder.OnFileClickListener fileListener;

    private LinkListView.Holder.OnLinkClickListener linkListener;

    private PlanLogView.OnPlanUrlClickListener planUrlListener;

    private MessageModel model;

    private int position;

    public TeacherDesignView(Context context) {
        this(context, null);
    }

    public TeacherDesignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        designText = new TextView(context);
        fileList = new FileListView(context);
        linkList = new LinkListView(context);
        urlText = new TextView(context);
        urlText.setText(R.string.action_message_detail);
        urlText.setTextColor(context.getResources().getColor(R.color.link_text));
        urlText.setOnClickListener(this);
        addView(designText);
        addView(fileList);
        addView(linkList);
        addView(urlText);
    }

    /** Sets the listeners; called once when the view is inflated. */
    public void bind(FileListView.Holder.OnFileClickListener fileListener,
                     LinkListView.Holder.OnLinkClickListener linkListener,
                     PlanLogView.OnPlanUrlClickListener planUrlListener) {
        // These listeners are passed on during the data bind, so this overload must run first or
        // the file and link lists get null listeners.
        this.fileListener = fileListener;
        this.linkListener = linkListener;
        this.planUrlListener = planUrlListener;
    }

    /**
     * model must not be null; position is kept only to be handed back on a click.
     */
    public void bind(MessageModel model, int position) {
        this.model = model;
        this.position = position;
        String text = model.getContent();
        designText.setText(StringUtils.nullToEmpty(text));
        designText.setVisibility(StringUtils.isEmpty(text) ? GONE : VISIBLE);
        fileList.setFiles(model.getFiles(), fileListener);
        // A new list on each bind, holding at most the link url, so an empty list is still passed
        // and the previous card's link is replaced.
        ArrayList<String> links = new ArrayList<>();
        if (!StringUtils.isEmpty(model.getLinkUrl())) {
            links.add(model.getLinkUrl());
        }
        linkList.setLinks(links, linkListener);
        // The action shows only when the model has a url; its click goes through onClick.
        urlText.setVisibility(StringUtils.isEmpty(model.getUrl()) ? GONE : VISIBLE);
        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Nothing happens before the first data bind, while model is still null.
        if (planUrlListener != null && model != null) {
            planUrlListener.onPlanUrlClick(v, model, position);
        }
    }
}
