package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cn.soldalix.groups.R;

/**
 * The row of action items under a card, one text button each. Removed buttons go back to the
 * shared view cache, and new ones are taken from it first.
 */
public class CardActionItemsView extends LinearLayout {

    private ArrayList<View> viewCaches;

    public CardActionItemsView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public CardActionItemsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewCaches(ArrayList<View> viewCaches) {
        this.viewCaches = viewCaches;
    }

    public void removeAllItems() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            removeViewAt(i);
            if (viewCaches != null) {
                viewCaches.add(child);
            }
        }
    }

    /** Adds a button with the name; returns it, so the caller can tag it. */
    public View addItem(String name, View.OnClickListener listener) {
        TextView item = null;
        if (viewCaches != null && !viewCaches.isEmpty()) {
            item = (TextView) viewCaches.remove(viewCaches.size() - 1);
        }
        if (item == null) {
            item = new TextView(getContext());
            item.setTextColor(getResources().getColor(R.color.link_text));
            item.setGravity(android.view.Gravity.CENTER);
        }
        item.setText(name);
        item.setOnClickListener(listener);
        addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return item;
    }
}
