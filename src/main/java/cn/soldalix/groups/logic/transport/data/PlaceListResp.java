/*
 * Response holding a place list, exposed through getPlaceList and setPlaceList over the datas
 * field, plus a Places value type compared by id and name.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;
import java.util.ArrayList;

public class PlaceListResp extends BaseResp implements Serializable {
    /**
     * Elements are typed Object, so callers must cast or convert them; nothing here ties them to
     * Places.
     */
    private ArrayList<Object> datas;

    public ArrayList<Object> getPlaceList() {
        return datas;
    }

    public void setPlaceList(ArrayList<Object> placeList) {
        datas = placeList;
    }

    /**
     * Places is a non-static inner class, so each one keeps a reference to an enclosing
     * PlaceListResp, and Java serialization of a Places writes that outer object too.
     */
    public class Places implements Serializable{
        private long placeId;
        private String placeName;

        public long getPlaceId() {
            return placeId;
        }

        public void setPlaceId(long placeId) {
            this.placeId = placeId;
        }

        public String getPlaceName() {
            return placeName;
        }

        public void setPlaceName(String placeName) {
            this.placeName = placeName;
        }

        @Override
        public String toString() {
            return "Places{" +
                    "placeId=" + placeId +
                    ", placeName='" + placeName + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Places)) return false;

            Places places = (Places) o;

            if (placeId != places.placeId) return false;
            return placeName != null ? placeName.equals(places.placeName) : places.placeName == null;

        }

        @Override
        public int hashCode() {
            // Folds the 64-bit id into 32 bits by XOR of its two halves, then mixes in the name
            // hash; with placeId 5 and a null name the result is 31 * 5 + 0 = 155.
            int result = (int) (placeId ^ (placeId >>> 32));
            result = 31 * result + (placeName != null ? placeName.hashCode() : 0);
            return result;
        }
    }

    @Override
    public String toString() {
        return "PlaceListResp{" +
                "PlaceList=" + datas +
                '}';
    }
}
