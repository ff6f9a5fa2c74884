package cn.soldalix.groups.ui.view.membergrid;

/**
 * 感知网格视图标志变化的接口
 */
public interface FlagAware {
    /**
     * 当网格标志变化时被调用
     * @param flags 网格的新标志
     */
    void setFlags(int flags);
}
