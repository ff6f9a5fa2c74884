/*
 * Score reply holding a list of CourseScoreItem entries, which declare no fields of their own.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class CourseScoreResp extends BaseResp {
    private List<CourseScoreResp.CourseScoreItem> scoreItems;

    public static class CourseScoreItem {

    }

    public List<CourseScoreResp.CourseScoreItem> getScoreItems() {
        return scoreItems;
    }
}
