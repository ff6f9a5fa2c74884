/*
 * Response carrying either a list of places or a single place, each a serializable Place of public
 * fields whose boxed numbers stay null when no value is set.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;
import java.util.ArrayList;

public class PlacesResp extends BaseResp{
    public ArrayList<Place> places;
    public Place place;

    public static class Place implements Serializable {
        public Long schoolId;
        public Long cid;
        public Long id;
        public String cname;
        public String modifyTime;
        public String name;
        public String groupName;
        public String groupId;
        public String floorName;
        public String type;
        public String status;
        public String createTime;
    }
}
