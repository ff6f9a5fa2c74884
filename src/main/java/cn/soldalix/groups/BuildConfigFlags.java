/*
 * Feature switches read through one shared instance; message sharing is always on.
 */
package cn.soldalix.groups;

/**
 * 这一版本打开的功能。
 */
public class BuildConfigFlags {

    public static final BuildConfigFlags instance = new BuildConfigFlags();

    /** 消息可分享 */
    public boolean isShareEnabled() {
        return true;
    }
}
