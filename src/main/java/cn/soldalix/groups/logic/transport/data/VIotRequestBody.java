/*
 * A request body carrying a place id, one device or a list of VIotsResp.VIot devices, and a
 * VIotStyle with a school id, a style name and device relations.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;
import java.util.List;

public class VIotRequestBody {
    public String placeId;
    public List<VIotsResp.VIot> vIots;
    public VIotsResp.VIot viot;
    public VIotStyle viotStyle;

    /**
     * Distinct from VIotsResp.VIotStyle: this one has a Long school id, a write-only style name
     * and no isAddItem flag.
     */
    public static class VIotStyle {
        private Long schoolId;
        private String styleName;
        public ArrayList<VIotsResp.VIot> relations;

        public void setSchoolId(Long schoolId) {
            this.schoolId = schoolId;
        }

        public void setStyleName(String styleName) {
            this.styleName = styleName;
        }
    }
}
