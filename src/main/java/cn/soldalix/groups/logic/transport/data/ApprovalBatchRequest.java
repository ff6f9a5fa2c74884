package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * Saves several approval settings at once.
 */
public class ApprovalBatchRequest {
    public List<ApprovalMetaData> metaDatas;
}
