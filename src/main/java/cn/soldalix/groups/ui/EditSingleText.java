package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;

/**
 * Edits one text and returns it under "text" (ui.fragment.SupportBaseFragment, or the fragment a subclass
 * builds in createFragment(Intent)). The form is described by the extras putExtras sets: the
 * title, the current text, the hint, the toast shown for an empty text (a string resource, 0 for
 * none), the hint shown while empty, the kind of input (1 one line, 3 several lines, 5 and more:
 * a long text), whether a text is required, and the longest text allowed.
 */
public class EditSingleText extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, EditSingleText.class);
    }

    public static void putExtras(Intent intent, String title, String text, String hint, int emptyToast,
                                 String emptyHint, int editType, boolean required, int maxLength) {
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        intent.putExtra("hint", hint);
        intent.putExtra("toast", emptyToast);
        intent.putExtra("empty_hint", emptyHint);
        intent.putExtra("input_type", editType);
        intent.putExtra("required", required);
        intent.putExtra("max_length", maxLength);
    }

    public static void setupIntent(Intent intent, String title, String text, String hint, int emptyToast,
                                   String emptyHint, int editType, boolean required, int maxLength) {
        putExtras(intent, title, text, hint, emptyToast, emptyHint, editType, required, maxLength);
    }

    public static void setupExtras(Intent intent, String title, String text, String hint, int emptyToast,
                                   String emptyHint, int editType, boolean required, int maxLength) {
        putExtras(intent, title, text, hint, emptyToast, emptyHint, editType, required, maxLength);
    }

    public static void setupArguments(Intent intent, String title, String text, String hint, int emptyToast,
                                      String emptyHint, int editType, boolean required, int maxLength) {
        putExtras(intent, title, text, hint, emptyToast, emptyHint, editType, required, maxLength);
    }

    public static void setExtras(Intent intent, String title, String text, String hint, int emptyToast,
                                 String emptyHint, int editType, boolean required, int maxLength) {
        putExtras(intent, title, text, hint, emptyToast, emptyHint, editType, required, maxLength);
    }

    public static void putParams(Intent intent, String title, String text, String hint, int emptyToast,
                                 String emptyHint, int editType, boolean required, int maxLength) {
        putExtras(intent, title, text, hint, emptyToast, emptyHint, editType, required, maxLength);
    }

    public static void putOptions(Intent intent, String title, String text, String hint, int emptyToast,
                                  String emptyHint, int editType, boolean required, int maxLength) {
        putExtras(intent, title, text, hint, emptyToast, emptyHint, editType, required, maxLength);
    }

    /**
     * The editing fragment, given the intent's extras: SupportBaseFragment (named, not linked: the
     * screen does not build on it).
     */
    protected Fragment createFragment(Intent intent) {
        try {
            return MGBaseFragmentActivity.instantiateFragment(Class.forName(
                    "cn.soldalix.groups.ui.fragment.SupportBaseFragment").asSubclass(Fragment.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("No fragment SupportBaseFragment", e);
        }
    }

    @Override
    protected Fragment createFragment() {
        return createFragment(getIntent());
    }
}
