package com.huawei.mcs.cloud.file.data;

/**
 * A catalog (folder) of the cloud as the service describes it.
 */
public class CatalogInfo {
    /** catalog id */
    public String a;
    /** name */
    public String b;
    /** content type */
    public int c;
    /** last update, yyyyMMddHHmmss */
    public String e;
    /** shared */
    public boolean f;
    /** parent catalog id */
    public String k;
    /** version tag */
    public long l;
    /** deleted on the service */
    public int m;
    /** file id */
    public String n;
    /** moved */
    public int o;
    /** fixed (system) catalog */
    public int p;
    /** share type */
    public int t;
}
