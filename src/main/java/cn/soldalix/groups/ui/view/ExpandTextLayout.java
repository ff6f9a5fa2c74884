/*
 * Shows a message body that folds to a set number of lines, with a link below it that expands or
 * collapses the text. The body is an ExpandTextView, either found among the inflated children or
 * created here, and the toggle link is added after it. setContent reads the expanded state from a
 * shared id list, and setExpanded writes each toggle back into that list. updateLines applies the
 * line limit and then, after layout, decides whether the toggle shows. Toggle clicks and long
 * presses go to the callback, and its interface level decides which methods are called.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cn.soldalix.groups.R;

/**
 * 可收起的正文：超过 collapseLines 行时只显示这么多行，下面一个“全文/收起”。展开过的消息 id 记在
 * setRememberExpandMsgIds 给的列表里，列表复用视图时保持展开。长按正文回调 ExpandListener.onTextLongClick
 * （带 setCopyContent 给的原文）。
 */
public class ExpandTextLayout extends LinearLayout {

    /**
     * Told after each toggle click, with the new expanded state.
     */
    public interface Callback {
        void onExpandStateChanged(ExpandTextLayout layout, ExpandTextView view, View v, boolean expanded);
    }

    /**
     * Also told of toggle clicks; onExpandClick is called before onExpandStateChanged.
     */
    public interface ClickCallback extends Callback {
        void onExpandClick(ExpandTextLayout layout, ExpandTextView view, View v, boolean expanded);
    }

    /**
     * Only a callback of this type receives long presses on the body and consumes them.
     */
    public interface ExpandListener extends ClickCallback {
        void onTextLongClick(ExpandTextLayout layout, ExpandTextView view, String text);
    }

    private ExpandTextView textView;
    private TextView toggleView;
    private Callback callback;
    /**
     * Lines shown while collapsed; the default is 7.
     */
    private int collapseLines = 7;
    private boolean multiLine = true;
    private boolean expanded;
    private String copyContent;
    private String msgId;
    /**
     * Owned by the caller and shared across rows, so a recycled view finds its message's expanded
     * state again; toggles add and remove ids here.
     */
    private ArrayList<String> rememberMsgIds;

    public ExpandTextLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        ensureChildren();
    }

    /**
     * The inflation constructor leaves the children to onFinishInflate, which runs once the XML
     * children exist; the code-only constructor builds them at once.
     */
    public ExpandTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureChildren();
    }

    /**
     * If several children are ExpandTextViews, the last one wins; with none, a new body is added.
     * Each call adds a fresh toggle view after it.
     */
    private void ensureChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ExpandTextView) {
                textView = (ExpandTextView) getChildAt(i);
            }
        }
        if (textView == null) {
            textView = new ExpandTextView(getContext());
            textView.setTextColor(getResources().getColor(R.color.first_text_color));
            addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        toggleView = new TextView(getContext());
        toggleView.setTextColor(getResources().getColor(R.color.link_text));
        toggleView.setVisibility(GONE);
        addView(toggleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        toggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state flips first, so both callbacks get the new value.
                setExpanded(!expanded);
                if (callback instanceof ClickCallback) {
                    ((ClickCallback) callback).onExpandClick(ExpandTextLayout.this, textView, v, expanded);
                }
                if (callback != null) {
                    callback.onExpandStateChanged(ExpandTextLayout.this, textView, v, expanded);
                }
            }
        });
        textView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Passes the setCopyContent text when one was given, and the displayed text
                // otherwise.
                if (callback instanceof ExpandListener) {
                    ((ExpandListener) callback).onTextLongClick(ExpandTextLayout.this, textView,
                            copyContent != null ? copyContent : textView.getText().toString());
                    return true;
                }
                // Returning false leaves the long press to default handling when the callback
                // can't take it.
                return false;
            }
        });
    }

    public ExpandTextView getTextView() {
        return textView;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** 收起时显示的行数 */
    public void setCollapseLines(int lines) {
        this.collapseLines = lines;
        updateLines();
    }

    /** collapse 为 true 时先收起，再按 lines 行显示 */
    public void updateCollapseLines(boolean collapse, int lines) {
        // When collapse is false the current expanded state is kept and only the line limit
        // changes.
        if (collapse) {
            expanded = false;
        }
        setCollapseLines(lines);
    }

    /** false：正文只显示一行 */
    public void setMultiLine(boolean multiLine) {
        this.multiLine = multiLine;
        // In single-line mode, updateLines then hides the toggle altogether.
        textView.setSingleLine(!multiLine);
        updateLines();
    }

    /** 长按时给出的原文 */
    public void setCopyContent(String content) {
        this.copyContent = content;
    }

    public void setRememberExpandMsgIds(ArrayList<String> ids) {
        this.rememberMsgIds = ids;
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /** 显示一条消息的正文；展开状态按记住的消息 id */
    public void setContent(String msgId, CharSequence content) {
        this.msgId = msgId;
        // The body is expanded only when the id and the list are both set and the list holds the
        // id; otherwise new content starts collapsed.
        this.expanded = msgId != null && rememberMsgIds != null && rememberMsgIds.contains(msgId);
        textView.setText(content);
        updateLines();
    }

    private void setExpanded(boolean expanded) {
        this.expanded = expanded;
        if (msgId != null && rememberMsgIds != null) {
            // The contains check keeps the id from being added twice, so one remove is enough on
            // collapse.
            if (expanded && !rememberMsgIds.contains(msgId)) {
                rememberMsgIds.add(msgId);
            } else if (!expanded) {
                rememberMsgIds.remove(msgId);
            }
        }
        updateLines();
    }

    private void updateLines() {
        // Setters can run before the children exist; in that case nothing is applied yet.
        if (textView == null) {
            return;
        }
        if (!multiLine) {
            toggleView.setVisibility(GONE);
            return;
        }
        textView.setMaxLines(expanded ? Integer.MAX_VALUE : collapseLines);
        // The line count is only known after layout, so the check is posted to run once the new
        // text is laid out. While expanded, the toggle always shows so the body can be collapsed
        // again.
        textView.post(new Runnable() {
            @Override
            public void run() {
                boolean overflow = textView.getLineCount() > collapseLines;
                toggleView.setVisibility(overflow || expanded ? VISIBLE : GONE);
                toggleView.setText(expanded ? R.string.expand_text_collapse : R.string.expand_text_expand);
            }
        });
    }
}
