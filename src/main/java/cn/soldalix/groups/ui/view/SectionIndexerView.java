/*
 * Image strip that serves as a vertical letter index beside a ListView. A touch's Y position picks
 * a letter from the char array stored as this view's tag. The letter goes to IndexerListener and
 * is then matched against the SectionIndexer's labels to scroll the attached list. attach must
 * supply the list and indexer before touches can scroll anything, and the labels are copied when
 * the indexer is set. SectionTipListener is an IndexerListener that shows the touched letter in a
 * TextView and hides it on release, either at once or after a delay.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.soldalix.groups.R;

public class SectionIndexerView extends ImageView implements IndexedView {

    private ListView sectionList;

    private IndexedView.IndexerListener indexerListener;

    private IndexedView.VisibilityListener visibilityListener;

    private SectionIndexer sectionIndexer;

    /**
     * Labels copied from the indexer in setSectionIndexer; later changes to the indexer's sections
     * are seen only after it is set again.
     */
    private Object[] sections;

    /**
     * Largest bottom edge accepted so far; setFrame rejects smaller ones, so once laid out the
     * strip never shrinks vertically.
     */
    private int maxFrameBottom;

    public SectionIndexerView(Context context) {
        super(context);
    }

    public SectionIndexerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionIndexerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Index characters from top to bottom. Touch handling reads whichever char array is set as the
     * view's tag, not this field directly.
     */
    public static final char[] sectionLetters = {
            '@','*', 'A', 'B', 'C', 'D', 'E',
            'F', 'G', 'H', 'I', 'J', 'K',
            'L', 'M', 'N', 'O', 'P', 'Q',
            'R', 'S', 'T', 'U', 'V', 'W',
            'X', 'Y', 'Z', '#'

    };

    /**
     * Extra index characters; SectionTipListener shows the '*' tip for '!' and a separate text for
     * '~'.
     */
    public static final char[] specialSymbols = {'!', '~'};

    /**
     * A label matches when the touched letter string contains the label's text, and the first
     * match wins. Header rows are added because ListView positions count headers while the indexer
     * counts only data; indexer position 5 with one header selects row 6. A negative position
     * stops without scrolling.
     */
    private void scrollToSection(int section, String letter) {
        final Object[] sections = this.sections;
        if (sections == null || sections.length < 1) {
            return;
        }

        int size = sections.length;
        for (int i = 0; i < size; i ++) {
            Object sectionLabel = sections[i];
            if (letter.contains(String.valueOf(sectionLabel))) {
                int position = sectionIndexer.getPositionForSection(i);
                if (position < 0) {
                    return;
                }
                sectionList.setSelection(position + sectionList.getHeaderViewsCount());
                break;
            }
        }

    }

    private void handleTouch(MotionEvent event, char[] sectionLetters) {
        if (indexerListener == null) {
            return;
        }

        // Scales Y to an index: with height 580, 29 letters and y=100, 100*29/580 = 5 picks the
        // sixth letter. Dragging above or below the view gives an out-of-range index and is
        // ignored.
        int section = (int) (event.getY() * sectionLetters.length / getHeight());
        if (section >= sectionLetters.length || section < 0) {
            return;
        }

        char letter = sectionLetters[section];
        indexerListener.onIndexerSection(this, section, letter);
        // Scrolls to the top only when the list has at least one header row, so row 0 is that
        // header.
        if (letter == '@') {
            // 搜索框, 滚动到第一个元素
            if (sectionList != null &&
                    sectionList.getCount() > 0 &&
                    sectionList.getHeaderViewsCount() > 0) {
                sectionList.setSelection(0);
            }
        } else {
            scrollToSection(section, String.valueOf(letter));
        }
    }

    private void setSectionList(ListView view) {
        this.sectionList = view;
    }

    public void attach(SectionIndexer indexer, ListView view) {
        setSectionList(view);
        setSectionIndexer(indexer);
    }

    public IndexerListener getIndexerListener() {
        return indexerListener;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Every down, move, up and cancel is consumed so this view keeps getting the whole
        // gesture. The tag must be a char[] of index letters for the casts to work.
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                handleTouch(event, (char[]) getTag());
                return true;
            case MotionEvent.ACTION_MOVE:
                handleTouch(event, (char[]) getTag());
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (indexerListener != null) {
                    indexerListener.onIndexerReleased(this);
                }
                setPressed(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Returning false without calling super keeps the previous, taller frame in place.
        if (b < maxFrameBottom) {
            return false;
        }

        maxFrameBottom = b;
        return super.setFrame(l, t, r, b);
    }

    public void setIndexerListener(IndexerListener listener) {
        indexerListener = listener;
    }

    public void setOnVisibilityChangeListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    /**
     * The indexer must be non-null, because its sections are read here at once.
     */
    public void setSectionIndexer(SectionIndexer indexer) {
        this.sectionIndexer = indexer;
        this.sections = indexer.getSections();
    }

    @Override
    public void setVisibility(int visibility) {
        // Compared before super applies the change, so the listener fires only on a real change
        // and sees the new state.
        final boolean changed = visibility != getVisibility();
        super.setVisibility(visibility);

        if (changed) {
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(this, visibility);
            }
        }
    }

    /**
     * Shows the touched letter, or a string resource for the special characters, in a tip TextView
     * during a drag.
     */
    public static class SectionTipListener implements IndexerListener {
        private TextView tipView;

        /**
         * A positive delay means the hide is posted later; only then is hideRunnable created and
         * later cancelled.
         */
        private int hideDelayMs;
        private Runnable hideRunnable;

        public SectionTipListener(TextView view, int delayMs) {
            tipView = view;
            hideDelayMs = delayMs;

            if (hideDelayMs > 0) {
                hideRunnable = new Runnable() {
                    @Override
                    public void run() {
                        hideTip();
                    }
                };
            }
        }

        private void hideTip() {
            tipView.setVisibility(View.GONE);
        }

        @Override
        public void onIndexerReleased(View view) {
            // With a delay, the tip stays visible until the posted hide runs, unless a new touch
            // cancels it first.
            if (tipView != null) {
                if (hideDelayMs > 0) {
                    tipView.postDelayed(hideRunnable, hideDelayMs);
                } else {
                    hideTip();
                }
            }
        }

        @Override
        public void onIndexerSection(View view, int section, char letter) {
            if (tipView != null) {
                // Each touch cancels any pending hide, so the tip stays up while the finger moves
                // across letters.
                if (hideDelayMs > 0) {
                    tipView.removeCallbacks(hideRunnable);
                }

                if (tipView.getVisibility() != View.VISIBLE) {
                    tipView.setVisibility(View.VISIBLE);
                }
                if (letter == '@') {
                    tipView.setText(R.string.list_section_search);
                } else if (letter == '*' || letter == '!') {
                    tipView.setText(R.string.list_section_teacher_tip);
                } else if(letter == '~') {
                    tipView.setText(R.string.student_char);
                } else {
                    tipView.setText(String.valueOf(letter));
                }
            }
        }
    }
}
