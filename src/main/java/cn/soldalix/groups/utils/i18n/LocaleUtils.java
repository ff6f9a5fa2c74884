/*
 * Turns a stored language setting into a Locale, using the system default when the setting is
 * blank or names no language.
 */
package cn.soldalix.groups.utils.i18n;

import java.util.Locale;

/**
 * 语言设置值（"en"、"zh"、"zh-Hant"、"zh_TW" ...）转 Locale；空值为系统默认。
 */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    public static Locale toLocale(String language) {
        if (language == null || language.trim().isEmpty()) {
            return Locale.getDefault();
        }
        // Underscores become hyphens so "zh_TW" parses as the tag "zh-TW"; a tag with no language
        // part falls back to the default.
        Locale locale = Locale.forLanguageTag(language.trim().replace('_', '-'));
        return locale.getLanguage().isEmpty() ? Locale.getDefault() : locale;
    }
}
