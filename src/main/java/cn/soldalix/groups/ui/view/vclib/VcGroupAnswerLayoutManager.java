/*
 * Flow layout manager that also keeps the item at the index given to setHighlightIndex whenever
 * the superclass's shouldKeepItem returns false; -1, the default, turns this off.
 */
package cn.soldalix.groups.ui.view.vclib;

import cn.soldalix.groups.ui.view.layoutmananger.FlowLayoutManager;

public class VcGroupAnswerLayoutManager extends FlowLayoutManager {

    private int highlightIndex = -1;

    @Override
    protected boolean shouldKeepItem(int innerWidth, int currentRectLineSize, int index) {
        if(super.shouldKeepItem(innerWidth, currentRectLineSize, index)){
            return true;
        }
        return highlightIndex != -1 && highlightIndex == index;
    }

    public void setHighlightIndex(int highlightIndex) {
        this.highlightIndex = highlightIndex;
    }
}
