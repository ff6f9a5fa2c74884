/*
 * Response holding a content string, a list of media and a list of evaluate items, on top of
 * BaseResp. Each item carries id, parentId, name, description and value strings, a last flag, a
 * measure status and its own list of scores, each score with id, parentId, name and value.
 * EvaluateData only groups the nested types and has no fields.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class EvaluateResp extends BaseResp {
    private String content;
    /**
     * Nothing here links items to one another; parentId is just a string on each item, and any
     * hierarchy must be built by the caller.
     */
    private List<EvaluateResp.EvaluateData.EvaluateItem> items;
    private List<Media> medias;

    public static class EvaluateData {

        public static class EvaluateItem {
            private String id;
            private String description;
            private String name;
            private String parentId;
            private List<EvaluateResp.EvaluateData.EvaluateItem.EvaluateScore> scores;
            private String value;
            /**
             * last is a primitive, so it is false when the JSON omits it.
             */
            private boolean last;
            /**
             * measureStatus can be set but has no getter in this class.
             */
            private String measureStatus;

            /**
             * A score has getters only, so its values cannot be changed through this class.
             */
            public static class EvaluateScore {
                private String id;
                private String name;
                private String parentId;
                private String value;

                public String getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getParentId() {
                    return parentId;
                }

                public String getValue() {
                    return value;
                }
            }

            /**
             * id can be set here but has no getter in this class.
             */
            public void setId(String id) {
                this.id = id;
            }

            public String getDescription() {
                return description;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getParentId() {
                return parentId;
            }

            public void setParentId(String parentId) {
                this.parentId = parentId;
            }

            public List<EvaluateResp.EvaluateData.EvaluateItem.EvaluateScore> getScores() {
                return scores;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public boolean isLast() {
                return last;
            }

            public void setLast(boolean last) {
                this.last = last;
            }

            public void setMeasureStatus(String measureStatus) {
                this.measureStatus = measureStatus;
            }
        }
    }

    public String getContent() {
        return content;
    }

    public List<EvaluateResp.EvaluateData.EvaluateItem> getItems() {
        return items;
    }

    public List<Media> getMedias() {
        return medias;
    }
}
