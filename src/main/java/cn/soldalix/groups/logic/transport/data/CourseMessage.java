/*
 * A course post as a reply carries it: text, timing, counts, flags and a media list, filled by
 * Gson and exposed through getters only.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class CourseMessage {
    private String categoryType;
    /**
     * The counts commentCount, praiseCount, shareCount, studyCount and viewCount are boxed, so a
     * missing count is null, not 0, and must be checked before unboxing.
     */
    private Integer commentCount;
    private String content;
    /**
     * Times are kept as the text the reply sends; nothing here parses them.
     */
    private String createTime;
    private String duration;
    /**
     * The ids groupId, msgId, parentId, subjectId, teacherId and unitId are boxed Longs and are
     * null when absent.
     */
    private Long groupId;
    /**
     * Null when the post has no mediaList key, so an empty list and a missing one are distinct.
     */
    private List<Media> mediaList;
    private String modifyTime;
    private Long msgId;
    private Long parentId;
    private Integer praiseCount;
    private String progress;
    /**
     * recommendFlag and topFlag are strings, not booleans, so callers compare their text.
     */
    private String recommendFlag;
    private Integer shareCount;
    /**
     * sortIndex is boxed like the counts and may be null.
     */
    private Integer sortIndex;
    private String status;
    private Integer studyCount;
    private Long subjectId;
    private String summary;
    private Long teacherId;
    private String title;
    private String topFlag;
    private Long unitId;
    private String userName;
    private Integer viewCount;

    public String getCategoryType() {
        return categoryType;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDuration() {
        return duration;
    }

    public Long getGroupId() {
        return groupId;
    }

    public List<Media> getMediaList() {
        return mediaList;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public Long getMsgId() {
        return msgId;
    }

    public Long getParentId() {
        return parentId;
    }

    public Integer getPraiseCount() {
        return praiseCount;
    }

    public String getProgress() {
        return progress;
    }

    public String getRecommendFlag() {
        return recommendFlag;
    }

    public Integer getShareCount() {
        return shareCount;
    }

    public Integer getSortIndex() {
        return sortIndex;
    }

    public String getStatus() {
        return status;
    }

    public Integer getStudyCount() {
        return studyCount;
    }

    public Long getSubjectId() {
        return subjectId;
    }

    public String getSummary() {
        return summary;
    }

    public Long getTeacherId() {
        return teacherId;
    }

    public String getTitle() {
        return title;
    }

    public String getTopFlag() {
        return topFlag;
    }

    public Long getUnitId() {
        return unitId;
    }

    public String getUserName() {
        return userName;
    }

    public Integer getViewCount() {
        return viewCount;
    }
}
