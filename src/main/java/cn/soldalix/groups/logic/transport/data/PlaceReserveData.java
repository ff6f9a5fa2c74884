/*
 * Describes reservable periods and places. Each period lists its own places and a nested list of
 * select times, while subscribes holds a separate flat list of places.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PlaceReserveData {
    public List<PlaceReserveData.Period> datas;
    public List<PlaceReserveData.Place> subscribes;

    public static class Period {
        public int count;
        public String end;
        public String period;
        /**
         * Boxed, so a period whose id is missing from the JSON keeps null rather than 0.
         */
        public Integer periodId;
        public List<PlaceReserveData.Place> places;
        public List<PlaceReserveData.Period> selectTimes;
        public String start;
    }

    public static class Place {
        public String date;
        public String endTime;
        public String placeId;
        public String placeName;
        public String startTime;
    }
}
