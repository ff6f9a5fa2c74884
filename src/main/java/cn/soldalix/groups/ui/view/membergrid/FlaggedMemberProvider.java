/*
 * Provider base that stores the flags the grid pushes through FlagAware, for subclasses to read
 * through getFlags.
 */
package cn.soldalix.groups.ui.view.membergrid;

/**
 * 一个有标志的实现
 */
public abstract class FlaggedMemberProvider extends BaseMemberProvider implements FlagAware {
    private int flags;

    public int getFlags() {
        return flags;
    }

    @Override
    public void setFlags(int flags) {
        this.flags = flags;
    }
}
