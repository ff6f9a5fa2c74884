package com.chinamobile.mcloud.sdk.main.adapter;

/**
 * The new documents of a "latest" card: one row per file with its name, update time, size and
 * type icon, as the other-files card shows them.
 */
public class DocumentNewsAdapter extends OtherNewsAdapter {
}
