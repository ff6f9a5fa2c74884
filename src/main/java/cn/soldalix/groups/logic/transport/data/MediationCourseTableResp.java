package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class MediationCourseTableResp extends BaseResp {
    private String data;

    public static class TableData {

        public static class CourseItem {
            private String date;
            private Long id;

            public static CourseItem fromJson(String json) {
                try {
                    return JsonUtils.getGson().fromJson(json, CourseItem.class);
                } catch (Exception e) {
                    return null;
                }
            }

            public String getDate() {
                return date;
            }

            public Long getId() {
                return id;
            }
        }
    }

    public String getData() {
        return data;
    }
}
