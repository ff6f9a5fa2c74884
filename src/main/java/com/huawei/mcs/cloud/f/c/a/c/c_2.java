package com.huawei.mcs.cloud.f.c.a.c;

/**
 * A stored upload task found by b.c: its task id (f) and local path (d).
 */
public class c_2 {
    public String d;
    public String f;
}
