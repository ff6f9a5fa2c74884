/*
 * Extends BaseResp with a list of detect items, each holding a face string, a list of FaceImage
 * face strings, and a name, school name, user id and user type.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class DetectFacesData extends BaseResp {
    public List<DetectFacesData.DetectItem> detects;

    public static class DetectItem {
        public String face;
        public List<DetectFacesData.FaceImage> faces;
        public String name;
        public String schoolName;
        public Long userId;
        public String userType;
    }

    public static class FaceImage {
        public String face;
    }
}
