/*
 * Gives providers the default typing: a single view type, 2, reported for every position.
 */
package cn.soldalix.groups.ui.view.membergrid;

/**
 * 基类
 */
public abstract class BaseMemberProvider implements MemberProvider {

    @Override
    public int[] getItemViewTypes() {
        return new int[]{2};
    }

    @Override
    public int getItemViewType(int position) {
        return 2;
    }
}
