package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;
public class VIotRequestBody {
    public String placeId;
    public String vIots;
    public String viot;
    public String viotStyle;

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
