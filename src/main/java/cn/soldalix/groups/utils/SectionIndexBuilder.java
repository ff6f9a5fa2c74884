/*
 * Builds a SectionIndexHelper for a list that is already sorted, with the same walk as
 * SectionUtils.buildIndexer. Each item yields a sort key and then a section key, and a title with
 * the item's index is added wherever a section starts.
 */
package cn.soldalix.groups.utils;

import java.util.List;

/**
 * 为已排好序的列表建分节索引（同 {@link SectionUtils}）。
 */
public final class SectionIndexBuilder {

    public interface SortKeyGetter<T> {
        String sortKey(T data);
    }

    public interface SectionKeyGetter<T> {
        String sectionKey(T data, String sortKey);
    }

    public interface SectionTitleGetter<T> {
        String sectionTitle(T data, String sortKey, String sectionKey);
    }

    private SectionIndexBuilder() {
    }

    @SuppressWarnings("unchecked")
    public static <T> SectionIndexHelper build(List<?> list, SortKeyGetter<T> sortKeys, SectionKeyGetter<T> sectionKeys,
                                               SectionTitleGetter<T> titles, boolean allowRepeats) {
        SectionIndexHelper helper = new SectionIndexHelper(allowRepeats);
        String last = null;
        // A null list yields a helper with no sections.
        for (int i = 0; list != null && i < list.size(); i++) {
            T item = (T) list.get(i);
            String key = sortKeys.sortKey(item);
            String sectionKey = sectionKeys.sectionKey(item, key);
            // isEqual is null-safe, so items whose section key is null fall into one section
            // instead of each starting a new one.
            if (i == 0 || !StringUtils.isEqual(sectionKey, last)) {
                helper.addSection(titles.sectionTitle(item, key, sectionKey), i);
                last = sectionKey;
            }
        }
        return helper;
    }
}
