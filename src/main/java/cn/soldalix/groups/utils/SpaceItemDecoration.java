/*
 * Same spacing as SpacingItemDecoration; the constructor only forwards the horizontal and vertical
 * gaps.
 */
package cn.soldalix.groups.utils;

/**
 * 列表项之间的间距（同 {@link SpacingItemDecoration}）。
 */
public class SpaceItemDecoration extends SpacingItemDecoration {

    public SpaceItemDecoration(int horizontal, int vertical) {
        super(horizontal, vertical);
    }
}
