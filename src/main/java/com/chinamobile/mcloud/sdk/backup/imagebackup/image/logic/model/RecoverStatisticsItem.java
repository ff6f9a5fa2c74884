/*
 * Carries one restore-statistics row between Android components as a Parcelable. writeToParcel
 * writes the nine public fields in a fixed order, and the protected Parcel constructor reads them
 * back in that same order. CREATOR is what the framework uses to rebuild single items and arrays
 * from a Parcel. Each boolean travels as one byte.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RecoverStatisticsItem implements Parcelable {
    public int type;
    public String name;
    public String catalogId;
    public int totol;
    public long dirSize;
    public String coverPath;
    public boolean expandAble;
    public boolean isSelected;
    public boolean isExpanded;

    public RecoverStatisticsItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.catalogId);
        dest.writeInt(this.totol);
        dest.writeLong(this.dirSize);
        dest.writeString(this.coverPath);
        // Each boolean is written as 1 for true and 0 for false. On reading, any nonzero byte
        // counts as true.
        dest.writeByte(this.expandAble ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isExpanded ? (byte) 1 : (byte) 0);
    }

    /**
     * The reads must match writeToParcel step by step in order and type. A field added to only one
     * of the two methods shifts every later value.
     */
    protected RecoverStatisticsItem(Parcel in) {
        this.type = in.readInt();
        this.name = in.readString();
        this.catalogId = in.readString();
        this.totol = in.readInt();
        this.dirSize = in.readLong();
        this.coverPath = in.readString();
        this.expandAble = in.readByte() != 0;
        this.isSelected = in.readByte() != 0;
        this.isExpanded = in.readByte() != 0;
    }

    /**
     * The Parcelable mechanism finds this static field to create instances from a Parcel and to
     * allocate typed arrays of a given size.
     */
    public static final Creator<RecoverStatisticsItem> CREATOR = new Creator<RecoverStatisticsItem>() {
        @Override
        public RecoverStatisticsItem createFromParcel(Parcel source) {
            return new RecoverStatisticsItem(source);
        }

        @Override
        public RecoverStatisticsItem[] newArray(int size) {
            return new RecoverStatisticsItem[size];
        }
    };
}
