/*
 * Walks a sorted list once to build an IndexerHelper. Three callbacks give each item's sort key,
 * the section key derived from it, and a section name. A section is added at index 0 and at each
 * index where the section key changes.
 */
package cn.soldalix.groups.utils;

import java.util.List;

/**
 * 为已排好序的列表建分节索引：按每项的排序键得出节的键，键变化处开始新的一节。
 */
public final class SectionUtils {

    public interface SortKeyProvider<T> {
        String sortKey(T data);
    }

    public interface SectionKeyProvider<T> {
        String sectionKey(T data, String key);
    }

    public interface SectionNameProvider<T> {
        String sectionName(T data, String key, String sectionKey);
    }

    private SectionUtils() {
    }

    @SuppressWarnings("unchecked")
    public static <T> IndexerHelper buildIndexer(List<?> list, SortKeyProvider<T> sortKeys,
                                                 SectionKeyProvider<T> sectionKeys, SectionNameProvider<T> names,
                                                 boolean allowRepeats) {
        IndexerHelper helper = new IndexerHelper(allowRepeats);
        String last = null;
        for (int i = 0; list != null && i < list.size(); i++) {
            // The unchecked cast is checked only when a callback receives the item, so an element
            // that is not a T fails there with ClassCastException.
            T item = (T) list.get(i);
            String key = sortKeys.sortKey(item);
            String sectionKey = sectionKeys.sectionKey(item, key);
            // The key is compared with the previous section's key, so section keys A, A, B, A
            // start sections at indexes 0, 2 and 3.
            if (i == 0 || !StringUtils.isEqual(sectionKey, last)) {
                helper.addSection(names.sectionName(item, key, sectionKey), i);
                last = sectionKey;
            }
        }
        return helper;
    }
}
