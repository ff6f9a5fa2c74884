package com.chinamobile.mcloud.sdk.common.event;

/**
 * A picture was selected or unselected on the detail screen.
 */
public class PictureSelectEvent {
    public int position;
    public boolean isSelected;
    public long date;
    public String name;
}
