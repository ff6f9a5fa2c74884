/*
 * Reads the project list reply through getProjects and carries one project as ProjectInfo, which
 * fromJson and toJson move to and from JSON. ProjectInfo mixes public fields that callers read and
 * write directly (project id and name, agent, owner, progress, counts) with private ones behind
 * accessors. Some of those are only settable (money items, project date, content, relationId) and
 * some only readable (budget, money, date, remark, sign count, goal amount). id/name and
 * projectId/projectName are separate fields with no link kept between them.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.utils.JsonUtils;

/**
 * CRM projects (schemes): the list reply and one project as published and edited.
 */
public class ApprovalScheme extends BaseResp {
    private List<ProjectInfo> projects;

    public static class ProjectInfo {
        private List<BorrowedGoodsData.GoodsItem> moneyItems;
        private String projectDate;
        private Long id;
        private String name;
        public Long projectId;
        public String projectName;
        public Long msgId;
        public String description;
        public Long agentId;
        public String agentName;
        public String userId;
        public String userName;
        public String deliveryDate;
        public String powerDesc;
        public String progress;
        public String progressDesc;
        /**
         * isNeedBid, modifyCount and visitNum are ints, so a reply that omits them gives 0, not
         * null.
         */
        public int isNeedBid;
        public int modifyCount;
        public int visitNum;
        private String categoryId;
        private String clientId;
        private String clientName;
        private String budgetName;
        /**
         * money is kept as text, while goalAmount below is a double that reads 0.0 when absent.
         */
        private String money;
        private String date;
        private String remark;
        private int signCount;
        private double goalAmount;
        private String content;
        private Long relationId;

        /**
         * Returns null on any parse exception, so callers must check the result.
         */
        public static ProjectInfo fromJson(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, ProjectInfo.class);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Returns the public projectId field, which is separate from getId's id.
         */
        public Long getProjectId() {
            return projectId;
        }

        /**
         * The counterpart of fromJson, so a project can be passed on as text and read back.
         */
        public String toJson() {
            return JsonUtils.getGson().toJson(this);
        }

        public void setMoneyItems(List<BorrowedGoodsData.GoodsItem> moneyItems) {
            this.moneyItems = moneyItems;
        }

        public void setProjectDate(String projectDate) {
            this.projectDate = projectDate;
        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getProjectName() {
            return projectName;
        }

        public void setProjectName(String projectName) {
            this.projectName = projectName;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public String getClientId() {
            return clientId;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public String getClientName() {
            return clientName;
        }

        public void setClientName(String clientName) {
            this.clientName = clientName;
        }

        public String getBudgetName() {
            return budgetName;
        }

        public String getMoney() {
            return money;
        }

        public String getDate() {
            return date;
        }

        public String getRemark() {
            return remark;
        }

        public int getSignCount() {
            return signCount;
        }

        public double getGoalAmount() {
            return goalAmount;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setRelationId(Long relationId) {
            this.relationId = relationId;
        }
    }

    /**
     * Null when the reply carries no projects list.
     */
    public List<ProjectInfo> getProjects() {
        return projects;
    }
}
