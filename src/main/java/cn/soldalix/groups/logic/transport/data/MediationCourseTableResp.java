package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class MediationCourseTableResp extends BaseResp {
    private TableData data;

    /** A course table: the column titles (headers) over rows of cells, one course (or none) a cell. */
    public static class TableData {
        private List<String> headers;
        private List<List<CourseItem>> rows;

        public static class CourseItem {
            private String date;
            private Long id;
            /** The cell's text: the course (or, in the first column, the lesson). */
            private String name;
            private String teacherName;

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

            public String getName() {
                return name;
            }

            public String getTeacherName() {
                return teacherName;
            }
        }

        public List<String> getHeaders() {
            return headers;
        }

        public List<List<CourseItem>> getRows() {
            return rows;
        }
    }

    public TableData getData() {
        return data;
    }
}
