/*
 * A recommendation whose flag and type the caller sets through setters, and whose value is only
 * read back through its getter.
 */
package cn.soldalix.groups.logic.transport.data;

public class RecommendInfo {
    private String recommendValue;
    private String recommendFlag;
    private String recommendType;

    public String getRecommendValue() {
        return recommendValue;
    }

    public void setRecommendFlag(String recommendFlag) {
        this.recommendFlag = recommendFlag;
    }

    public void setRecommendType(String recommendType) {
        this.recommendType = recommendType;
    }
}
