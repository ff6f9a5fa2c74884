package com.chinamobile.mcloud.sdk.main.data;

import java.io.Serializable;

/**
 * One row of the family "latest" tab: who did what, and when.
 */
public class FamilyNewsBean implements Serializable {

    /** The family member the news is about. */
    public String memberName = "家庭成员";
    /** What the member did. */
    public String action = "上传了新文件";
    /** When, as shown. */
    public String date = "";
}
