package com.huawei.mcs.cloud.file.data;

/**
 * Input of the create-catalog request.
 */
public class CreateCatalogInput {
    /** parent catalog id */
    public String a;
    /** new catalog name */
    public String b;
    /** account (phone number) */
    public String c;
    /** catalog type */
    public int d;
    /** path */
    public String e;
    /** rename by hand on a name clash */
    public int f;
}
