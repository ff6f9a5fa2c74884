package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.syncPolling;

import java.io.Serializable;
import java.util.List;

/**
 * The contents a cloud change task brought, as qryCloudChangTaskDetail returns them.
 */
public class QryCloudChangTaskDetail implements Serializable {

    public List<ContentDetail> contentIDList;
}
