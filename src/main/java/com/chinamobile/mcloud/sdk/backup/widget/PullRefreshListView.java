package com.chinamobile.mcloud.sdk.backup.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The backup's pull-to-refresh list. Its rows' data extend MenuMessage, the base of an entry that
 * can carry a row menu.
 */
public class PullRefreshListView extends ListView {

    public PullRefreshListView(Context context) {
        super(context);
    }

    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Base of a row's data. */
    public static class MenuMessage {
    }
}
