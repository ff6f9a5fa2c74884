/*
 * Shows a plan message as four stacked children created once in the constructor: the content text,
 * a file list, a link list and a fixed action label. bind passes the current file and link
 * listeners into the child lists. Listeners set by setListeners after a bind therefore reach those
 * lists only at the next bind. The plan listener, by contrast, is read when a click happens. bind
 * also stores the model and position that onClick forwards, together with the clicked view.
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
 * The body of a plan card (type 1034): the plan text, its files and link, and the action that
 * opens the plan's page. The action shows only when the plan needs handling and has a page.
 */
public class PlanLogView extends LinearLayout implements View.OnClickListener {

    public interface OnPlanUrlClickListener {
        void onPlanUrlClick(View view, MessageModel model, int position);
    }

    private final TextView planText;

    private final FileListView fileList;

    private final LinkListView linkList;

    private final TextView urlText;

    private FileListView.Holder.OnFileClickListener fileListener;

    private LinkListView.Holder.OnLinkClickListener linkListener;

    private OnPlanUrlClickListener planUrlListener;

    private MessageModel model;

    private int position;

    public PlanLogView(Context context) {
        // Delegates so that both constructors build the same children in the same order.
        this(context, null);
    }

    public PlanLogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        planText = new TextView(context);
        fileList = new FileListView(context);
        linkList = new LinkListView(context);
        urlText = new TextView(context);
        urlText.setText(R.string.action_message_detail);
        urlText.setTextColor(context.getResources().getColor(R.color.link_text));
        urlText.setOnClickListener(this);
        addView(planText);
        addView(fileList);
        addView(linkList);
        addView(urlText);
    }

    public void setListeners(FileListView.Holder.OnFileClickListener fileListener,
                             LinkListView.Holder.OnLinkClickListener linkListener,
                             OnPlanUrlClickListener planUrlListener) {
        this.fileListener = fileListener;
        this.linkListener = linkListener;
        this.planUrlListener = planUrlListener;
    }

    public void bind(MessageModel model, int position, boolean isNeedHandle, String userId) {
        this.model = model;
        this.position = position;
        String text = model.getContent();
        planText.setText(StringUtils.nullToEmpty(text));
        // Empty text hides the row, so no blank line is left above the files.
        planText.setVisibility(StringUtils.isEmpty(text) ? GONE : VISIBLE);
        fileList.setFiles(model.getFiles(), fileListener);
        // The single link URL is wrapped in a list. With no URL, an empty list is passed.
        ArrayList<String> links = new ArrayList<>();
        if (!StringUtils.isEmpty(model.getLinkUrl())) {
            links.add(model.getLinkUrl());
        }
        linkList.setLinks(links, linkListener);
        // Both conditions are needed. Example: isNeedHandle true with an empty URL hides the
        // action, and so does a URL with isNeedHandle false.
        urlText.setVisibility(isNeedHandle && !StringUtils.isEmpty(model.getUrl()) ? VISIBLE : GONE);
        // Set on every bind, whatever visibility the view had before.
        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // model is null until the first bind, so clicks before then are ignored.
        if (planUrlListener != null && model != null) {
            planUrlListener.onPlanUrlClick(v, model, position);
        }
    }
}
