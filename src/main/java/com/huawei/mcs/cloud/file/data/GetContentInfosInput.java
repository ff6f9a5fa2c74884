package com.huawei.mcs.cloud.file.data;

/**
 * Input of the request for the details of several catalogs and files.
 */
public class GetContentInfosInput {
    /** account (phone number) */
    public String a;
    /** catalog ids */
    public String[] b;
    /** content ids */
    public String[] c;
}
