/*
 * Shows a card's links as one clickable text row per address. setLinks rebuilds every row on each
 * call. A Holder makes the row's TextView and is kept alive only as that view's click listener,
 * which reports the address and its list index.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import cn.soldalix.groups.R;

/**
 * A vertical list of the links of a card, one row per address. A click on a row goes to the
 * OnLinkClickListener with the address and its position.
 */
public class LinkListView extends LinearLayout {

    /** One link row. */
    public static class Holder implements View.OnClickListener {

        public interface OnLinkClickListener {
            void onLinkClick(View view, String url, int position);
        }

        /**
         * The row view added to the layout; nothing else keeps a reference to the holder.
         */
        final TextView urlText;

        String url;

        int position;

        OnLinkClickListener listener;

        Holder(Context context) {
            urlText = new TextView(context);
            urlText.setTextColor(context.getResources().getColor(R.color.link_text));
            urlText.setSingleLine(true);
            urlText.setOnClickListener(this);
        }

        void bind(String url, int position, OnLinkClickListener listener) {
            this.url = url;
            this.position = position;
            this.listener = listener;
            urlText.setText(url);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onLinkClick(v, url, position);
            }
        }
    }

    public LinkListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public LinkListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Shows the links; an empty or null list hides the view. */
    public void setLinks(List<String> urls, Holder.OnLinkClickListener listener) {
        // Old rows are all dropped before the new list is laid out.
        removeAllViews();
        if (urls != null) {
            for (int i = 0; i < urls.size(); i++) {
                String url = urls.get(i);
                if (url == null || url.length() == 0) {
                    // Skipped entries still advance i, so a position is the address's index in
                    // urls: in ["a", "", "b"], "b" reports position 2.
                    continue;
                }
                Holder holder = new Holder(getContext());
                holder.bind(url, i, listener);
                addView(holder.urlText);
            }
        }
        // Hidden when no non-empty address was added.
        setVisibility(getChildCount() > 0 ? VISIBLE : GONE);
    }
}
