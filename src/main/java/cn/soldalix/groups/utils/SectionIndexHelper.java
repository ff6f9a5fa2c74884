/*
 * Adds nothing to IndexerHelper; the constructor passes allowRepeats straight through.
 */
package cn.soldalix.groups.utils;

/**
 * 列表的分节索引（同 {@link IndexerHelper}）。
 */
public class SectionIndexHelper extends IndexerHelper {

    public SectionIndexHelper(boolean allowRepeats) {
        super(allowRepeats);
    }
}
