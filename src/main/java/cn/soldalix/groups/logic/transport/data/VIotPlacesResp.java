/*
 * Declares only VIotPlace, a Serializable place with a string id and a school id, both read-only.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;
public class VIotPlacesResp {

    public static class VIotPlace implements Serializable {


        private String id;
        private String schoolId;

        public String getId() {
            return id;
        }

        public String getSchoolId() {
            return schoolId;
        }
    }
}
