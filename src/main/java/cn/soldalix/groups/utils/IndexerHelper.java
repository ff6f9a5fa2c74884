/*
 * Section index for a list's letter bar, kept as two parallel lists of names and start positions
 * in the order added. Lookups by position assume the starts were added in ascending order.
 */
package cn.soldalix.groups.utils;

import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表的分节索引（给字母索引条用）：每节一个名字和它在列表中的起始位置，按加入的先后。
 * Unless repeats are allowed, a name already added is not added again.
 */
public class IndexerHelper implements SectionIndexer {

    private final boolean allowRepeats;
    private final List<String> names = new ArrayList<String>();
    private final List<Integer> positions = new ArrayList<Integer>();

    public IndexerHelper(boolean allowRepeats) {
        this.allowRepeats = allowRepeats;
    }

    /** 从 position 起为 name 一节 */
    public void addSection(String name, int position) {
        // Duplicate names are found by a linear equals search, so a null name also counts as a
        // repeat of an earlier null.
        if (!allowRepeats && names.contains(name)) {
            return;
        }
        names.add(name);
        positions.add(position);
    }

    @Override
    public Object[] getSections() {
        return names.toArray(new String[0]);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (positions.isEmpty()) {
            return 0;
        }
        // Clamps the index; with three sections, index 7 gives the third start and -1 gives the
        // first.
        int i = Math.max(0, Math.min(sectionIndex, positions.size() - 1));
        return positions.get(i);
    }

    @Override
    public int getSectionForPosition(int position) {
        // The scan stops at the first start past position; e.g. starts [0,5,12] and position 7
        // give section 1. A position before the first start, or an empty index, gives 0.
        int section = 0;
        for (int i = 0; i < positions.size(); i++) {
            if (positions.get(i) <= position) {
                section = i;
            } else {
                break;
            }
        }
        return section;
    }
}
