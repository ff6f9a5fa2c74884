package com.huawei.mcs.cloud.file.data.d;

/**
 * Input of the request for the details of several catalogs and files.
 */
public class b {
    /** account (phone number) */
    public String a;
    /** catalog ids */
    public String[] b;
    /** content ids */
    public String[] c;
}
