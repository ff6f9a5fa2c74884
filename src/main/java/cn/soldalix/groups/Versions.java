/*
 * Two int constants naming the product editions; the class cannot be instantiated.
 */
package cn.soldalix.groups;

/**
 * 产品版本：面向家庭与教师（TO_C）或面向机构（TO_B）。AppConfig.VERSION 取其一。
 */
public final class Versions {

    public static final int TO_C = 0;
    public static final int TO_B = 1;

    private Versions() {
    }
}
