package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;

/**
 * Picks the symptoms of a sick leave (ui.fragment.SelectSymptomFragment, named, not linked): the
 * symptoms picked before (their ids), the group, the title; the setters add the body temperature
 * and an extra text, and whether each can be entered. The picks come back as a JSON list of
 * categories under "text" (the temperature in the extension of a status "2" item, the extra text
 * in that of a status "5" item).
 */
public class SelectSymptom extends MGBaseFragmentActivity {

    private static final String SYMPTOM_FRAGMENT = "cn.soldalix.groups.ui.fragment.SelectSymptomFragment";

    public static Intent createIntent(Context context, ArrayList<String> selectedIds, String groupNumber, String title) {
        return new Intent(context, SelectSymptom.class)
                .putStringArrayListExtra("selected_ids_in", selectedIds)
                .putExtra("group_number", groupNumber)
                .putExtra("title", title);
    }

    public static void setTemperatureEnabled(Intent intent, boolean enabled) {
        intent.putExtra("temperature_enabled", enabled);
    }

    public static void setTemperature(Intent intent, String temperature) {
        intent.putExtra("temperature", temperature);
    }

    public static void setExtraText(Intent intent, String text) {
        intent.putExtra("extra_text", text);
    }

    public static void setExtraTextEnabled(Intent intent, boolean enabled) {
        intent.putExtra("extra_text_enabled", enabled);
    }

    @Override
    protected Fragment createFragment() {
        try {
            return MGBaseFragmentActivity.newFragment(Class.forName(SYMPTOM_FRAGMENT).asSubclass(Fragment.class),
                    getIntent());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No fragment " + SYMPTOM_FRAGMENT, e);
        }
    }
}
