package com.chinamobile.mcloud.sdk.main.adapter;

/**
 * The day's changed documents on the "more" screen: rows with name, time, size and type icon,
 * selectable in manager mode, as the other-files list shows them.
 */
public class MoreDocumentAdapter extends MoreOtherAdapter {
}
