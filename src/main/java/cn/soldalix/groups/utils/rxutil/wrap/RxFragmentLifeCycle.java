/*
 * Enumerates the fragment lifecycle stages; declaration order gives their ordinal order.
 */
package cn.soldalix.groups.utils.rxutil.wrap;

/**
 * Fragment 生命周期中的各个阶段，按发生的先后。
 */
public enum RxFragmentLifeCycle {
    ATTACH,
    CREATE,
    START,
    RESUME,
    PAUSE,
    STOP,
    DESTROY_VIEW,
    DESTROY,
    DETACH
}
