package cn.soldalix.groups.ui.view;

import android.view.View;

/**
 * A letter strip beside a list: it tells its listener which section letter is touched and when
 * the touch ends, and another listener when it shows or hides.
 */
public interface IndexedView {

    interface IndexerListener {
        void onIndexerSection(View view, int section, char letter);

        void onIndexerReleased(View view);
    }

    interface VisibilityListener {
        void onVisibilityChanged(View view, int visibility);
    }

    void setIndexerListener(IndexerListener listener);

    void setOnVisibilityChangeListener(VisibilityListener listener);
}
