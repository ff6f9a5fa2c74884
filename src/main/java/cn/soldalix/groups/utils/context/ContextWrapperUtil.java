/*
 * Applies a language tag to a context: it converts the tag to a Locale, makes that the process
 * default, then returns a new configuration context from Nougat on, or updates the existing
 * resources in place and returns the same context on older versions.
 */
package cn.soldalix.groups.utils.context;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

import cn.soldalix.groups.utils.i18n.LocaleUtils;

/**
 * 以指定语言包装 Context（7.0 起 Activity 在 attachBaseContext 里换语言用）。
 * An empty language leaves the context as it is.
 */
public final class ContextWrapperUtil {

    private ContextWrapperUtil() {
    }

    public static Context wrap(Context context, String language) {
        if (context == null || language == null || language.trim().isEmpty()) {
            return context;
        }
        Locale locale = LocaleUtils.toLocale(language);
        // The process-wide default also changes, so default-locale formatting follows the chosen
        // language as well as resources.
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
            return context.createConfigurationContext(config);
        }
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        return context;
    }
}
