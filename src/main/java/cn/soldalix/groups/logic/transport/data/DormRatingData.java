/*
 * Only a container for Place; the outer class declares no fields or methods of its own.
 */
package cn.soldalix.groups.logic.transport.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DormRatingData {

    /** A dormitory picked for a rating: its group number (groupId), its id and name; passed as a Parcelable under "data". */
    public static class Place implements Parcelable {
        public String groupId;
        public String id;
        public String name;

        public Place() {
        }

        /**
         * Reads the three strings in the order writeToParcel writes them: groupId, id, name;
         * changing one order without the other swaps the values.
         */
        protected Place(Parcel in) {
            groupId = in.readString();
            id = in.readString();
            name = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(groupId);
            dest.writeString(id);
            dest.writeString(name);
        }

        @Override
        public int describeContents() {
            // 0 because a Place writes only strings and no file descriptors.
            return 0;
        }

        /**
         * Android looks up this field by name to rebuild Place objects from a Parcel; newArray
         * gives a null-filled array of the requested size.
         */
        public static final Creator<Place> CREATOR = new Creator<Place>() {
            @Override
            public Place createFromParcel(Parcel in) {
                return new Place(in);
            }

            @Override
            public Place[] newArray(int size) {
                return new Place[size];
            }
        };
    }
}
