/*
 * Keeps the state shared by member grids: the flag bits, the member provider and the flag,
 * item-click and other-item-view callbacks. Subclasses read the click listener and view factory
 * through protected getters. setFlags is the one setter that does more than store a value, because
 * it also passes each new flag value on to listeners and to the provider.
 */
package cn.soldalix.groups.ui.view.membergrid;

/**
 * 骨架
 */
public abstract class AbstractMemberGrid implements MemberGrid {
    private int flags;
    private MemberProvider members;
    private OnFlagChangeListener flagListener;
    private OnGridItemClickListener clickListener;
    private OtherItemViewFactory viewFactory;

    protected OnGridItemClickListener getItemClickListener() {
        return clickListener;
    }

    protected OtherItemViewFactory getOtherViewFactory() {
        return viewFactory;
    }

    @Override
    public int getFlags() {
        return flags;
    }

    @Override
    public MemberProvider getMembers() {
        return members;
    }

    @Override
    public void setFlags(int flags) {
        // The listener runs only when the value really changes, and before the field is updated,
        // so getFlags() inside the callback still returns the old value.
        if (flagListener != null && this.flags != flags) {
            flagListener.onFlagChanged(this, flags);
        }
        // 成员中实现了标志感知的话, 则调用该成员的设置标志函数
        if (members instanceof FlagAware) {
            ((FlagAware) members).setFlags(flags);
        }
        this.flags = flags;
    }

    @Override
    public void setMembers(MemberProvider provider) {
        this.members = provider;
    }

    @Override
    public void setOnFlagChangeListener(OnFlagChangeListener onFlagChangeListener) {
        this.flagListener = onFlagChangeListener;
    }

    @Override
    public void setOnGridItemClickListener(OnGridItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void setOtherItemViewFactory(OtherItemViewFactory factory) {
        this.viewFactory = factory;
    }
}
