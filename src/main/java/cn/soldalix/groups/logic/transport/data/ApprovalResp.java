/*
 * Parsed approval setup: persons and approvalPersons are lists of ApprovalPerson categories, and
 * metaDatas is a flat list of ApprovalMetaData rows. Each list is null when the reply omits it.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * Approval categories with their approvers and copy receivers.
 */
public class ApprovalResp extends BaseResp {
    private List<ApprovalPerson> persons;
    private List<ApprovalPerson> approvalPersons;
    private List<ApprovalMetaData> metaDatas;

    /**
     * An approval category with its approvers (toUsers) and executors.
     */
    public static class ApprovalPerson extends CategoryResp.Category {
        /**
         * toUsers is public and also has a getter, while executorUsers is reached only through
         * getExecutorUsers; both are null when absent.
         */
        public List<ApprovalMetaData> toUsers;
        private List<ApprovalMetaData> executorUsers;

        public List<ApprovalMetaData> getToUsers() {
            return toUsers;
        }

        public List<ApprovalMetaData> getExecutorUsers() {
            return executorUsers;
        }
    }

    public List<ApprovalPerson> getPersons() {
        return persons;
    }

    public List<ApprovalPerson> getApprovalPersons() {
        return approvalPersons;
    }

    public List<ApprovalMetaData> getMetaDatas() {
        return metaDatas;
    }
}
