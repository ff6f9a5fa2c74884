/*
 * Turns a vertical strip into a touch index for a RecyclerView. The view's tag holds the index
 * characters, and each touch is mapped to one of them and reported to the listener. The list then
 * scrolls to the matching section of a SectionIndexer. bind must be called before a touch lands on
 * any letter other than '@', since scrolling uses the indexer's sections and the RecyclerView.
 * Visibility changes go to an optional listener, and frames whose bottom edge is above the last
 * one are ignored.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SectionIndexer;

public class RvSectionIndexerView extends ImageView implements IndexedView {
    private SectionIndexer indexer;
    private Object[] sections;

    private RecyclerView recyclerView;

    private IndexerListener indexerListener;
    private VisibilityListener visibilityListener;

    private int lastBottom;

    public RvSectionIndexerView(Context context) {
        super(context);
    }

    public RvSectionIndexerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RvSectionIndexerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A section matches when the touched letter's string contains the section's string form. The
     * first match wins, and its index is turned into an adapter position. A negative position, or
     * no match, leaves the list where it is.
     */
    private void scrollToSectionMatching(int position, String c) {
        if (sections == null || sections.length < 1) return;
        int index = 0;
        for (Object section : sections) {
            if (c.contains(String.valueOf(section))) {
                int section1 = indexer.getPositionForSection(index);
                if (section1 < 0) {
                    return;
                }
                recyclerView.scrollToPosition(section1);
                return;
            }
            index++;
        }
    }

    /**
     * Nothing happens, not even scrolling, unless an IndexerListener is set.
     */
    private void handleTouch(MotionEvent event, char[] contents) {
        if (indexerListener == null) {
            return;
        }
        int height = getHeight();
        // The height is split evenly among the characters by integer division. Example: height 260
        // with 26 characters gives 10 px per slot, so y = 35 maps to slot 3. A touch above or
        // below the strip gives an out-of-range slot and is dropped.
        float totalIndexHeight = (height / contents.length);
        int myEventY = (int) (event.getY() / totalIndexHeight);

        if (myEventY < contents.length && myEventY >= 0) {
            char letter = contents[myEventY];
            indexerListener.onIndexerSection(this, myEventY, letter);

            // '@' scrolls to the top instead of to a section, and only when the list has children.
            if (letter != '@') {
                scrollToSectionMatching(myEventY, String.valueOf(letter));
            } else {
                if (recyclerView != null && recyclerView.getChildCount() > 0) {
                    recyclerView.scrollToPosition(0);
                }
            }
        }
    }

    private void setSectionList(RecyclerView listView) {
        this.recyclerView = listView;
    }

    public void bind(SectionIndexer indexer, RecyclerView recyclerView) {
        setSectionList(recyclerView);
        setSectionIndexer(indexer);
    }

    public RecyclerView.Adapter getAdapter() {
        return recyclerView.getAdapter();
    }

    public IndexerListener getIndexerListener() {
        return indexerListener;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // DOWN and MOVE both map the current touch, so dragging keeps scrolling. UP and CANCEL
        // clear the pressed state and report release. All four actions are consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (indexerListener != null) {
                    indexerListener.onIndexerReleased(this);
                }
                setPressed(false);
                return true;

            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                // The tag must be the char[] of index entries, and it is read again on every
                // event.
                char[] contents = (char[]) this.getTag();
                handleTouch(event, contents);
                return true;

            case MotionEvent.ACTION_MOVE:
                contents = (char[]) this.getTag();
                handleTouch(event, contents);
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // A frame whose bottom edge is above the last accepted one is rejected and the previous
        // frame kept, so the strip can grow downward but never shrink back.
        if (b < lastBottom) {
            return false;
        }
        lastBottom = b;
        return super.setFrame(l, t, r, b);
    }

    public void setIndexerListener(IndexerListener indexerListener) {
        this.indexerListener = indexerListener;
    }

    public void setOnVisibilityChangeListener(VisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    /**
     * The sections are cached here, so if the indexer's sections change, setSectionIndexer must be
     * called again.
     */
    public void setSectionIndexer(SectionIndexer indexer) {
        this.indexer = indexer;
        sections = indexer.getSections();
    }

    @Override
    public void setVisibility(int visibility) {
        // The listener fires only on an actual change, after the parent has applied it.
        boolean changed = (visibility != getVisibility());
        super.setVisibility(visibility);
        if (changed && visibilityListener != null) {
            visibilityListener.onVisibilityChanged(this, visibility);
        }

    }
}
