package com.huawei.mcs.cloud.f.g.b;

/**
 * How many uploads may run at once (setting HiCloud_FileTask_Threads, 2 when unset).
 */
public class e_2 {
    private e_2() {
    }

    public static int b() {
        String v = com.huawei.mcs.b.d.d_2.a("HiCloud_FileTask_Threads");
        try {
            return v == null ? 2 : Math.max(1, Integer.parseInt(v.trim()));
        } catch (NumberFormatException e) {
            return 2;
        }
    }
}
