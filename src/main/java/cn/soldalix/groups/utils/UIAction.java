/*
 * Binds the app's shared layout ids to data so screens need not repeat findViewById chains.
 * Title-bar helpers look up the title text, the sub title and the left and right buttons, and make
 * each visible as they fill it. Item helpers find an item by id, or take the root itself, and set
 * its key, listener and arrow through bind or bindCheck. They then return the value view or the
 * check box for the caller to fill. Most helpers return quietly or give null when a view is
 * missing, so a layout without a part still works.
 */
package cn.soldalix.groups.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.view.CustomDialog;

/**
 * The screens' shared UI steps: the title bar (title, sub title, left and right buttons), the
 * key/value items of forms and settings (an item view holding {@code key}, {@code value},
 * {@code arrow}, {@code checkbox} and {@code hint}), toasts, list setup and the display of
 * failed responses.
 */
public final class UIAction {

    private UIAction() {
    }

    // ------------------------------------------------------------------ toasts

    /** A null text shows an empty toast, as the platform's TextView shows null. */
    public static Toast makeToast(Context context, CharSequence text, int duration) {
        // Unlike ToastUtils, this keeps the given context and only builds the toast; the caller
        // calls show().
        return Toast.makeText(context, text == null ? "" : text, duration);
    }

    // ------------------------------------------------------------------ title bar

    private static View rootOf(Fragment fragment) {
        // A fragment with no view yet, or none any more, falls back to its activity's decor view,
        // so a title bar in the activity's layout is still found; with neither, null passes on and
        // the setters do nothing.
        View root = fragment.getView();
        if (root == null && fragment.getActivity() != null) {
            root = fragment.getActivity().getWindow().getDecorView();
        }
        return root;
    }

    private static TextView titleView(Fragment fragment, int id) {
        View root = rootOf(fragment);
        // The cast assumes the id names a TextView in the layout.
        return root == null ? null : (TextView) root.findViewById(id);
    }

    private static void setText(TextView view, CharSequence text) {
        // A null view is ignored; setting the text also makes the view visible, so a title hidden
        // in the layout appears on first use.
        if (view != null) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void setTitle(Fragment fragment, int resId) {
        // The string is resolved through the fragment, which must be attached to an activity for
        // getString to work.
        setText(titleView(fragment, R.id.title_text), fragment.getString(resId));
    }

    public static void setTitle(Fragment fragment, CharSequence title) {
        setText(titleView(fragment, R.id.title_text), title);
    }

    public static void setTitleRes(Fragment fragment, int resId) {
        setTitle(fragment, resId);
    }

    public static TextView setTitleText(Fragment fragment, CharSequence title) {
        // The title view is returned for further styling, or null when the root or the id is
        // missing.
        TextView v = titleView(fragment, R.id.title_text);
        setText(v, title);
        return v;
    }

    public static void setSubTitle(Fragment fragment, int resId) {
        setText(titleView(fragment, R.id.sub_title_text), fragment.getString(resId));
    }

    public static void setSubTitle(Fragment fragment, CharSequence subTitle) {
        setText(titleView(fragment, R.id.sub_title_text), subTitle);
    }

    public static void setSubtitle(Fragment fragment, CharSequence subTitle) {
        setSubTitle(fragment, subTitle);
    }

    public static void setSubTitleText(Fragment fragment, CharSequence subTitle) {
        setSubTitle(fragment, subTitle);
    }

    private static boolean isStringRes(View view, int resId) {
        try {
            // Text ids are told from drawable ids by resource type: R.string.ok gives "string" and
            // is true, while a drawable id gives "drawable" and is false. An id unknown to the
            // resources is also false and is treated as a drawable.
            return "string".equals(view.getResources().getResourceTypeName(resId));
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }

    private static ImageButton imageButton(View view, int id, int drawableRes, View.OnClickListener listener) {
        // Shared by the left and right image setters: image, listener and visibility are set in
        // one go, and a missing root or button gives null.
        if (view == null) {
            return null;
        }
        ImageButton button = (ImageButton) view.findViewById(id);
        if (button != null) {
            button.setImageResource(drawableRes);
            button.setOnClickListener(listener);
            button.setVisibility(View.VISIBLE);
        }
        return button;
    }

    private static Button textButton(View view, int id, CharSequence text, View.OnClickListener listener) {
        // The text-button counterpart of imageButton, with the same null handling.
        if (view == null) {
            return null;
        }
        Button button = (Button) view.findViewById(id);
        if (button != null) {
            button.setText(text);
            button.setOnClickListener(listener);
            button.setVisibility(View.VISIBLE);
        }
        return button;
    }

    /** The back (left) image button of the title bar. */
    public static ImageButton setLeftButton(View view, int drawableRes, View.OnClickListener listener) {
        // The left image button is R.id.title_left_img_btn; setLeftImage, setLeftImageButton,
        // setTitleLeftImageButton, setupLeftButton and addBackButton all forward here unchanged.
        return imageButton(view, R.id.title_left_img_btn, drawableRes, listener);
    }

    public static ImageButton setLeftImage(View view, int drawableRes, View.OnClickListener listener) {
        return setLeftButton(view, drawableRes, listener);
    }

    public static ImageButton setLeftImageButton(View view, int drawableRes, View.OnClickListener listener) {
        return setLeftButton(view, drawableRes, listener);
    }

    public static ImageButton setTitleLeftImageButton(View view, int drawableRes, View.OnClickListener listener) {
        return setLeftButton(view, drawableRes, listener);
    }

    public static ImageButton setupLeftButton(View view, int drawableRes, View.OnClickListener listener) {
        return setLeftButton(view, drawableRes, listener);
    }

    public static ImageButton addBackButton(View view, int drawableRes, View.OnClickListener listener) {
        return setLeftButton(view, drawableRes, listener);
    }

    /**
     * A string resource goes on the left text button, a drawable on the left image button.
     */
    public static View setTitleLeftButton(View view, int resId, View.OnClickListener listener) {
        // E.g. R.string.back fills the text button R.id.title_left_btn with the resolved string,
        // while a drawable id goes to the image button instead.
        if (isStringRes(view, resId)) {
            return textButton(view, R.id.title_left_btn, view.getResources().getString(resId), listener);
        }
        return setLeftButton(view, resId, listener);
    }

    /** The right image button of the title bar. */
    public static ImageButton setRightImageButton(View view, int drawableRes, View.OnClickListener listener) {
        // The right image button is R.id.title_right_img_btn; every method from setRightButton to
        // addActionIcon forwards here unchanged.
        return imageButton(view, R.id.title_right_img_btn, drawableRes, listener);
    }

    public static ImageButton setRightButton(View view, int drawableRes, View.OnClickListener listener) {
        return setRightImageButton(view, drawableRes, listener);
    }

    public static ImageButton setRightImage(View view, int drawableRes, View.OnClickListener listener) {
        return setRightImageButton(view, drawableRes, listener);
    }

    public static ImageButton setTitleRightImage(View view, int drawableRes, View.OnClickListener listener) {
        return setRightImageButton(view, drawableRes, listener);
    }

    public static ImageButton setTitleRightImageButton(View view, int drawableRes, View.OnClickListener listener) {
        return setRightImageButton(view, drawableRes, listener);
    }

    public static ImageButton setTitleRightIcon(View view, int drawableRes, View.OnClickListener listener) {
        return setRightImageButton(view, drawableRes, listener);
    }

    public static ImageButton setupRightButton(View view, int drawableRes, View.OnClickListener listener) {
        return setRightImageButton(view, drawableRes, listener);
    }

    public static ImageButton showTitleRightButton(View view, int drawableRes, View.OnClickListener listener) {
        return setRightImageButton(view, drawableRes, listener);
    }

    public static ImageButton addRightImageButton(View view, int drawableRes, View.OnClickListener listener) {
        return setRightImageButton(view, drawableRes, listener);
    }

    public static ImageButton addTitleRightImageButton(View view, int drawableRes, View.OnClickListener listener) {
        return setRightImageButton(view, drawableRes, listener);
    }

    public static ImageButton addImageButton(View view, int drawableRes, View.OnClickListener listener) {
        return setRightImageButton(view, drawableRes, listener);
    }

    public static ImageButton addIconButton(View view, int drawableRes, View.OnClickListener listener) {
        return setRightImageButton(view, drawableRes, listener);
    }

    public static ImageButton addActionIcon(View view, int drawableRes, View.OnClickListener listener) {
        return setRightImageButton(view, drawableRes, listener);
    }

    /** The right text button of the title bar. */
    public static Button setRightTextButton(View view, int textRes, View.OnClickListener listener) {
        if (view == null) {
            return null;
        }
        // The text comes from the view's resources, so textRes must be a string id;
        // R.id.title_right_btn is the right text button.
        return textButton(view, R.id.title_right_btn, view.getResources().getString(textRes), listener);
    }

    public static Button setTitleRightText(View view, int textRes, View.OnClickListener listener) {
        // Like the seven methods after it, this forwards unchanged to setRightTextButton.
        return setRightTextButton(view, textRes, listener);
    }

    public static Button setTitleRightTextButton(View view, int textRes, View.OnClickListener listener) {
        return setRightTextButton(view, textRes, listener);
    }

    public static Button setRightText(View view, int textRes, View.OnClickListener listener) {
        return setRightTextButton(view, textRes, listener);
    }

    public static Button addRightTextButton(View view, int textRes, View.OnClickListener listener) {
        return setRightTextButton(view, textRes, listener);
    }

    public static Button addTitleRightTextButton(View view, int textRes, View.OnClickListener listener) {
        return setRightTextButton(view, textRes, listener);
    }

    public static Button addTextButton(View view, int textRes, View.OnClickListener listener) {
        return setRightTextButton(view, textRes, listener);
    }

    public static Button addButton(View view, int textRes, View.OnClickListener listener) {
        return setRightTextButton(view, textRes, listener);
    }

    /**
     * A string resource goes on the right text button, which is returned. A drawable goes on the
     * right image button, and the text button is hidden and returned.
     */
    public static Button setTitleRightButton(View view, int resId, View.OnClickListener listener) {
        if (view == null) {
            return null;
        }
        // The view is resolved here, before the right text or image button is chosen.
        if (isStringRes(view, resId)) {
            return setRightTextButton(view, resId, listener);
        }
        // The image path hides the text button, so the two right buttons are never both left
        // visible by this call. The hidden button, or null when the layout has none, is returned.
        setRightImageButton(view, resId, listener);
        Button button = (Button) view.findViewById(R.id.title_right_btn);
        if (button != null) {
            button.setVisibility(View.GONE);
        }
        return button;
    }

    public static void hideView(View root, int id) {
        // GONE rather than INVISIBLE, so the view gives up its space in the layout; a null root or
        // a missing id does nothing.
        View v = root == null ? null : root.findViewById(id);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    // ------------------------------------------------------------------ items

    private static View item(View root, int itemId) {
        if (root == null) {
            return null;
        }
        // The root itself counts when its id matches, so callers may pass either a page holding
        // the item or the item view itself.
        return root.getId() == itemId ? root : root.findViewById(itemId);
    }

    private static TextView child(View item, int id) {
        // The cast assumes the child id names a TextView.
        return item == null ? null : (TextView) item.findViewById(id);
    }

    /**
     * Sets the key of the item, makes the item clickable when a listener is given, and returns the
     * value view. A menu item shows its arrow.
     */
    private static TextView bind(View root, int itemId, CharSequence key, View.OnClickListener listener, boolean menuItem) {
        // The item is looked up once here and reused for its key, listener, arrow and value.
        View item = item(root, itemId);
        if (item == null) {
            return null;
        }
        TextView keyView = child(item, R.id.key);
        // A null key leaves the layout's key text in place; initItemValue relies on this by
        // passing null.
        if (keyView != null && key != null) {
            keyView.setText(key);
        }
        // A listener is only ever added here, never cleared, so a null listener keeps whatever
        // listener the item already had.
        if (listener != null) {
            item.setOnClickListener(listener);
        }
        // The arrow is only ever shown here, never hidden; bindItem does the hiding for rows
        // without a listener.
        if (menuItem) {
            View arrow = item.findViewById(R.id.arrow);
            if (arrow != null) {
                arrow.setVisibility(View.VISIBLE);
            }
        }
        // This is null when the item has no R.id.value child; callers fill this view with the
        // row's value.
        return child(item, R.id.value);
    }

    private static CharSequence text(View root, int resId) {
        // A resource id of 0 gives a null key, so bind keeps the layout's key; e.g.
        // initTextItem(root, id, 0, l) changes only the listener.
        return root == null || resId == 0 ? null : root.getResources().getText(resId);
    }

    public static TextView initTextItem(View root, int itemId, int keyRes, View.OnClickListener listener, boolean menuItem) {
        // This overload and the ones after it differ only in the listener and menuItem flag they
        // pass to bind. Overloads without the flag pass false, unless they are named for clicking
        // or selecting.
        return bind(root, itemId, text(root, keyRes), listener, menuItem);
    }

    public static TextView initTextItem(View root, int itemId, int keyRes, View.OnClickListener listener) {
        return bind(root, itemId, text(root, keyRes), listener, false);
    }

    public static TextView initTextItem(View root, int itemId, int keyRes, boolean menuItem) {
        return bind(root, itemId, text(root, keyRes), null, menuItem);
    }

    public static TextView initClickableItem(View root, int itemId, int keyRes, View.OnClickListener listener) {
        // menuItem is fixed to true here, so the arrow always shows.
        return bind(root, itemId, text(root, keyRes), listener, true);
    }

    public static TextView initItem(View root, int itemId, int keyRes, View.OnClickListener listener, boolean menuItem) {
        return bind(root, itemId, text(root, keyRes), listener, menuItem);
    }

    public static TextView initItem(View root, int itemId, int keyRes, View.OnClickListener listener) {
        return bind(root, itemId, text(root, keyRes), listener, false);
    }

    public static TextView initItemView(View root, int itemId, int keyRes, View.OnClickListener listener, boolean menuItem) {
        return bind(root, itemId, text(root, keyRes), listener, menuItem);
    }

    public static TextView initClickItem(View root, int itemId, int keyRes, View.OnClickListener listener, boolean menuItem) {
        return bind(root, itemId, text(root, keyRes), listener, menuItem);
    }

    public static TextView initSelectItem(View root, int itemId, int keyRes, View.OnClickListener listener, boolean menuItem) {
        return bind(root, itemId, text(root, keyRes), listener, menuItem);
    }

    public static TextView initPrefItem(View root, int itemId, int keyRes, View.OnClickListener listener, boolean menuItem) {
        return bind(root, itemId, text(root, keyRes), listener, menuItem);
    }

    public static TextView initPrefItem(View root, int itemId, int keyRes, View.OnClickListener listener) {
        return bind(root, itemId, text(root, keyRes), listener, false);
    }

    public static TextView setupItem(View root, int itemId, int keyRes, View.OnClickListener listener, boolean menuItem) {
        return bind(root, itemId, text(root, keyRes), listener, menuItem);
    }

    /** A clickable row of the form (a menu row) whose value shows hintRes while it is empty. */
    public static TextView setupItem(View root, int itemId, int keyRes, View.OnClickListener listener, int hintRes) {
        // A clickable menu row whose hint shows only while the value text is empty; a hintRes of 0
        // leaves the layout's hint.
        TextView value = bind(root, itemId, text(root, keyRes), listener, true);
        if (value != null && hintRes != 0) {
            value.setHint(hintRes);
        }
        return value;
    }

    public static TextView setupItem(View root, int itemId, int keyRes, boolean menuItem) {
        return bind(root, itemId, text(root, keyRes), null, menuItem);
    }

    public static TextView setupItemView(View root, int itemId, int keyRes, View.OnClickListener listener, boolean menuItem) {
        return bind(root, itemId, text(root, keyRes), listener, menuItem);
    }

    public static TextView setupTextItem(View root, int itemId, int keyRes, View.OnClickListener listener, boolean menuItem) {
        return bind(root, itemId, text(root, keyRes), listener, menuItem);
    }

    public static TextView setupTextItem(View root, int itemId, CharSequence key, View.OnClickListener listener) {
        // The key is given as text, not as a resource; null keeps the layout's key.
        return bind(root, itemId, key, listener, false);
    }

    public static TextView setupPrefItem(View root, int itemId, int keyRes, View.OnClickListener listener, boolean menuItem) {
        return bind(root, itemId, text(root, keyRes), listener, menuItem);
    }

    public static TextView setupPrefItem(View root, int itemId, int keyRes, View.OnClickListener listener) {
        return bind(root, itemId, text(root, keyRes), listener, false);
    }

    public static TextView setupSelectItem(View root, int itemId, int keyRes, View.OnClickListener listener) {
        // menuItem is fixed to true, so the row shows its arrow.
        return bind(root, itemId, text(root, keyRes), listener, true);
    }

    public static TextView setupSettingItem(View root, int itemId, int keyRes, View.OnClickListener listener, boolean menuItem) {
        return bind(root, itemId, text(root, keyRes), listener, menuItem);
    }

    public static TextView setupOptionItem(View root, int itemId, int keyRes, View.OnClickListener listener, boolean menuItem) {
        return bind(root, itemId, text(root, keyRes), listener, menuItem);
    }

    public static TextView setupArrowItem(View root, int itemId, int keyRes, View.OnClickListener listener) {
        // menuItem is fixed to true, so the row shows its arrow.
        return bind(root, itemId, text(root, keyRes), listener, true);
    }

    public static TextView setupActionItem(View root, int itemId, int keyRes, View.OnClickListener listener) {
        // menuItem is fixed to false; the listener is still attached.
        return bind(root, itemId, text(root, keyRes), listener, false);
    }

    /** The key names the search field; the value view is returned, the row's arrow image in its tag R.id.arrow. */
    public static TextView setupSearchItem(View root, int itemId, int keyRes, View.OnClickListener listener) {
        // The row is looked up again to reach its arrow image, which is stored on the value view
        // under the key R.id.arrow so a caller can read it back with getTag(R.id.arrow).
        TextView value = bind(root, itemId, text(root, keyRes), listener, false);
        value.setTag(R.id.arrow, item(root, itemId).findViewById(R.id.arrow));
        return value;
    }

    public static TextView bindPrefItem(View root, int itemId, int keyRes, View.OnClickListener listener, boolean menuItem) {
        return bind(root, itemId, text(root, keyRes), listener, menuItem);
    }

    public static TextView bindPrefItem(View root, int itemId, CharSequence key, View.OnClickListener listener) {
        return bind(root, itemId, key, listener, false);
    }

    public static TextView bindPrefItem(View root, int itemId, CharSequence key, View.OnClickListener listener,
            boolean menuItem) {
        return bind(root, itemId, key, listener, menuItem);
    }

    public static TextView bindClickableItem(View root, int itemId, int keyRes, View.OnClickListener listener, Boolean menuItem) {
        // A null Boolean counts as false, so the arrow stays as the layout has it.
        return bind(root, itemId, text(root, keyRes), listener, menuItem != null && menuItem);
    }

    public static TextView bindTextItem(View root, int itemId, int keyRes, View.OnClickListener listener, boolean menuItem) {
        return bind(root, itemId, text(root, keyRes), listener, menuItem);
    }

    public static TextView bindTextItem(View root, int itemId, int keyRes, Boolean menuItem) {
        // No listener is attached; a null Boolean counts as false.
        return bind(root, itemId, text(root, keyRes), null, menuItem != null && menuItem);
    }

    public static TextView bindValueItem(View root, int itemId, int keyRes, View.OnClickListener listener, boolean menuItem) {
        return bind(root, itemId, text(root, keyRes), listener, menuItem);
    }

    /** Without a listener the item is not clickable and shows no arrow. */
    public static TextView bindItem(View root, int itemId, int keyRes, View.OnClickListener listener) {
        // The menuItem flag is listener != null, so the arrow shows exactly when the row is
        // clickable.
        TextView value = bind(root, itemId, text(root, keyRes), listener, listener != null);
        View item = item(root, itemId);
        // Without a listener, this undoes whatever the layout or an earlier bind set: the row
        // stops being clickable and its arrow is removed. bind attaches no listener in this case,
        // so nothing turns clicking back on.
        if (item != null && listener == null) {
            item.setClickable(false);
            View arrow = item.findViewById(R.id.arrow);
            if (arrow != null) {
                arrow.setVisibility(View.GONE);
            }
        }
        return value;
    }

    public static TextView addTextItem(View root, int itemId, int keyRes, View.OnClickListener listener, boolean menuItem) {
        return bind(root, itemId, text(root, keyRes), listener, menuItem);
    }

    public static TextView addItem(View root, int itemId, int keyRes, View.OnClickListener listener, boolean menuItem) {
        return bind(root, itemId, text(root, keyRes), listener, menuItem);
    }

    /** The hint of the value, the item clickable with the listener. */
    public static TextView initItemValue(View root, int itemId, int hintRes, View.OnClickListener listener) {
        // A null key leaves the key text untouched; only the hint and the listener change.
        TextView value = bind(root, itemId, null, listener, false);
        if (value != null) {
            value.setHint(hintRes);
        }
        return value;
    }

    public static TextView initItemValue(View item, int hintRes) {
        // This overload takes the item view itself and attaches no listener.
        TextView value = child(item, R.id.value);
        if (value != null) {
            value.setHint(hintRes);
        }
        return value;
    }

    /** An input item: the value view is an EditText, read only when the flag says so. */
    public static TextView initEditItem(View root, int itemId, int keyRes, boolean readOnly) {
        // No listener and no arrow: the row is a plain input row.
        TextView value = bind(root, itemId, text(root, keyRes), null, false);
        // Read-only is done by disabling the value view, which also stops it taking focus and
        // input.
        if (value != null && readOnly) {
            value.setEnabled(false);
        }
        return value;
    }

    public static TextView initInputItem(View root, int itemId, int keyRes, boolean readOnly) {
        return initEditItem(root, itemId, keyRes, readOnly);
    }

    public static TextView setupEditItem(View root, int itemId, int keyRes, boolean readOnly) {
        return initEditItem(root, itemId, keyRes, readOnly);
    }

    public static TextView setupEditTextItem(View root, int itemId, int keyRes) {
        return initEditItem(root, itemId, keyRes, false);
    }

    public static ImageView setupImageItem(View root, int itemId, int keyRes, View.OnClickListener listener) {
        // The row is bound as a clickable menu row with an arrow; its value view is not used, and
        // the row's R.id.icon image is returned instead.
        bind(root, itemId, text(root, keyRes), listener, true);
        View item = item(root, itemId);
        return item == null ? null : (ImageView) item.findViewById(R.id.icon);
    }

    /**
     * A check item: its key, its box checked as given, and the listener (a check change listener
     * or a click listener) on the box.
     */
    private static CheckBox bindCheck(View root, int itemId, int keyRes, boolean checked, Object listener) {
        // The listener is typed Object so that one helper serves both listener kinds; null, or any
        // other type, attaches nothing.
        View item = item(root, itemId);
        if (item == null) {
            return null;
        }
        TextView keyView = child(item, R.id.key);
        // A keyRes of 0 keeps the layout's key text.
        if (keyView != null && keyRes != 0) {
            keyView.setText(keyRes);
        }
        CheckBox box = (CheckBox) item.findViewById(R.id.checkbox);
        if (box != null) {
            // The box is checked before the new listener is attached, so setting the starting
            // state never reaches that listener.
            box.setChecked(checked);
            // A listener that implements both interfaces is attached only as a check change
            // listener.
            if (listener instanceof CompoundButton.OnCheckedChangeListener) {
                box.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) listener);
            } else if (listener instanceof View.OnClickListener) {
                box.setOnClickListener((View.OnClickListener) listener);
            }
        }
        return box;
    }

    public static CheckBox initCheckItem(View root, int itemId, int keyRes, boolean checked) {
        return bindCheck(root, itemId, keyRes, checked, null);
    }

    public static CheckBox bindCheckItem(View root, int itemId, int keyRes, boolean checked) {
        return bindCheck(root, itemId, keyRes, checked, null);
    }

    public static CheckBox bindCheckItem(View root, int itemId, int keyRes, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        return bindCheck(root, itemId, keyRes, checked, listener);
    }

    public static CheckBox bindCheckBoxItem(View root, int itemId, int keyRes, boolean checked) {
        return bindCheck(root, itemId, keyRes, checked, null);
    }

    public static CheckBox setupCheckItem(View root, int itemId, int keyRes, boolean checked) {
        return bindCheck(root, itemId, keyRes, checked, null);
    }

    public static CheckBox setupCheckItem(View root, int itemId, int keyRes, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        return bindCheck(root, itemId, keyRes, checked, listener);
    }

    public static CheckBox addSwitchItem(View root, int itemId, int keyRes, boolean checked, Object listener) {
        // The listener may be either kind, as bindCheck sorts them.
        return bindCheck(root, itemId, keyRes, checked, listener);
    }

    public static CheckBox bindSwitchItem(View root, int itemId, int keyRes, boolean checked, Object listener) {
        return bindCheck(root, itemId, keyRes, checked, listener);
    }

    /** "1" when checked, else "0". */
    public static String getCheckedValue(Checkable checkable) {
        // A null Checkable counts as unchecked, giving "0".
        return checkable != null && checkable.isChecked() ? "1" : "0";
    }

    /** 1 when checked, else 0. */
    public static int getCheckedFlag(Checkable checkable) {
        // A null Checkable counts as unchecked, giving 0.
        return checkable != null && checkable.isChecked() ? 1 : 0;
    }

    // Setters on one item view.

    private static void setChildText(View item, int childId, int resId) {
        // A missing item or child is skipped; resId must be a string resource, as setText(int)
        // resolves it.
        TextView v = child(item, childId);
        if (v != null) {
            v.setText(resId);
        }
    }

    public static void setItemTitle(View item, int keyRes) {
        setChildText(item, R.id.key, keyRes);
    }

    public static void setItemTitle(View root, int itemId, int keyRes) {
        // The item is found by id under root first, or root is used when it is the item itself.
        setChildText(item(root, itemId), R.id.key, keyRes);
    }

    /** The key text of a row. */
    public static void setItemKey(View item, String key) {
        // Unlike bind, a null key here clears the key text instead of keeping it.
        TextView keyView = item == null ? null : (TextView) item.findViewById(R.id.key);
        if (keyView != null) {
            keyView.setText(key);
        }
    }

    public static void setItemKey(View item, int keyRes) {
        // This forwards to setItemTitle, as do the key and label setters after it.
        setItemTitle(item, keyRes);
    }

    public static void setItemKeyText(View item, int keyRes) {
        setItemTitle(item, keyRes);
    }

    public static void setKeyText(View item, int keyRes) {
        setItemTitle(item, keyRes);
    }

    public static void setLabel(View item, int keyRes) {
        setItemTitle(item, keyRes);
    }

    public static void setPrefKey(View item, int keyRes) {
        setItemTitle(item, keyRes);
    }

    public static void setItemLabel(View item, int keyRes) {
        setItemTitle(item, keyRes);
    }

    public static void setItemLabel(View root, int itemId, int keyRes) {
        setItemTitle(root, itemId, keyRes);
    }

    /** The key text of an item, or the text of a plain text view. */
    public static void setItemText(View view, int resId) {
        // Falls back to the view itself when it has no R.id.key child; e.g. passing a plain
        // TextView sets its own text.
        TextView key = child(view, R.id.key);
        if (key != null) {
            key.setText(resId);
        } else if (view instanceof TextView) {
            ((TextView) view).setText(resId);
        }
    }

    public static void setItemText(View root, int itemId, CharSequence text) {
        // Like setItemText(View, int), but the item is first found by id, and the text is given
        // directly.
        View item = item(root, itemId);
        TextView key = child(item, R.id.key);
        if (key != null) {
            key.setText(text);
        } else if (item instanceof TextView) {
            ((TextView) item).setText(text);
        }
    }

    private static void setValueHintRes(View item, int hintRes) {
        // This is the shared body of setItemHint and its four other names; the hint shows only
        // while the value is empty.
        TextView v = child(item, R.id.value);
        if (v != null) {
            v.setHint(hintRes);
        }
    }

    public static void setItemHint(View item, int hintRes) {
        setValueHintRes(item, hintRes);
    }

    public static void setItemValueHint(View item, int hintRes) {
        setValueHintRes(item, hintRes);
    }

    public static void setValueHint(View item, int hintRes) {
        setValueHintRes(item, hintRes);
    }

    public static void setHint(View item, int hintRes) {
        setValueHintRes(item, hintRes);
    }

    public static void setPrefHint(View item, int hintRes) {
        setValueHintRes(item, hintRes);
    }

    public static TextView setItemValue(View item, CharSequence value) {
        // The value view is returned for styling, or null when the item has none.
        TextView v = child(item, R.id.value);
        if (v != null) {
            v.setText(value);
        }
        return v;
    }

    public static TextView setItemValueText(View item, int valueRes) {
        // Same as setItemValue, with the value text given as a string resource.
        TextView v = child(item, R.id.value);
        if (v != null) {
            v.setText(valueRes);
        }
        return v;
    }

    public static void setValueText(View item, CharSequence value) {
        setItemValue(item, value);
    }

    public static TextView bindValueText(View item, CharSequence value) {
        return setItemValue(item, value);
    }

    public static void setSectionTitle(View section, int titleRes) {
        // Section headers keep their title in R.id.section_title rather than R.id.key.
        setChildText(section, R.id.section_title, titleRes);
    }

    public static void setSectionTitle(View root, int sectionId, int titleRes) {
        setChildText(item(root, sectionId), R.id.section_title, titleRes);
    }

    public static void setBackground(View view, int drawableRes) {
        // A null view is ignored; the three methods after this one forward here unchanged.
        if (view != null) {
            view.setBackgroundResource(drawableRes);
        }
    }

    public static void setBackgroundRes(View view, int drawableRes) {
        setBackground(view, drawableRes);
    }

    public static void setBackgroundResource(View view, int drawableRes) {
        setBackground(view, drawableRes);
    }

    public static void setItemBackground(View view, int drawableRes) {
        setBackground(view, drawableRes);
    }

    /** The item view holding the key; its key is set. */
    public static View getItemView(View root, int itemId, int keyRes) {
        // The item is returned even when it has no key child; null means no item has that id.
        View item = item(root, itemId);
        setChildText(item, R.id.key, keyRes);
        return item;
    }

    /** The value view of the item; its key is set. */
    public static TextView getItemTextView(View root, int itemId, int keyRes) {
        // This is null when either the item or its R.id.value child is missing.
        return child(getItemView(root, itemId, keyRes), R.id.value);
    }

    /** The nearest ancestor of the view (or the view itself) with the id. */
    public static View findParentById(View view, int id) {
        // The search starts at the view itself, then climbs through the parents.
        View v = view;
        while (v != null) {
            if (v.getId() == id) {
                return v;
            }
            ViewParent parent = v.getParent();
            // A parent that is not a View, as at the top of the hierarchy, ends the climb, and the
            // method returns null.
            v = parent instanceof View ? (View) parent : null;
        }
        return null;
    }

    public static View getChild(ViewGroup parent, int index) {
        // An index out of range gives null instead of an exception; e.g. index 3 in a group with 3
        // children gives null.
        return parent == null || index < 0 || index >= parent.getChildCount() ? null : parent.getChildAt(index);
    }

    public static String getText(TextView view) {
        // A null view gives "", and the text is trimmed: "  abc " gives "abc".
        return view == null ? "" : view.getText().toString().trim();
    }

    public static String getTextValue(TextView view) {
        return getText(view);
    }

    /** A text view added at the end of the given layout. */
    public static TextView addTextView(View parent, CharSequence text) {
        // The parent must be a ViewGroup; the new view fills its width, wraps its height and goes
        // after the existing children.
        TextView view = new TextView(parent.getContext());
        view.setText(text);
        ((ViewGroup) parent).addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    // ------------------------------------------------------------------ empty views and lists

    public static void setEmptyImage(View emptyView, int drawableRes) {
        // The image is looked up under R.id.empty_image; a missing empty view or image is skipped.
        ImageView image = emptyView == null ? null : (ImageView) emptyView.findViewById(R.id.empty_image);
        if (image != null) {
            image.setImageResource(drawableRes);
        }
    }

    public static void setEmptyText(View emptyView, int textRes) {
        // The empty text and the empty tip live in separate children, R.id.empty_text and
        // R.id.empty_tip.
        setChildText(emptyView, R.id.empty_text, textRes);
    }

    public static void setEmptyTip(View emptyView, int textRes) {
        setChildText(emptyView, R.id.empty_tip, textRes);
    }

    /** The list shows the empty view (R.id.empty_view) of the given container while empty. */
    public static void bindEmptyView(ListView listView, View container) {
        // The empty view is sought under container, and the list shows it on its own whenever its
        // adapter is empty.
        View empty = container == null ? null : container.findViewById(R.id.empty_view);
        if (empty != null) {
            listView.setEmptyView(empty);
        }
    }

    /** The app's list look: no divider, transparent selector and cache colour, the empty view. */
    public static void initListView(ListView listView, Context context, View emptyView) {
        if (listView == null) {
            return;
        }
        // The divider drawable and its height are both cleared, so rows touch.
        listView.setDivider(null);
        listView.setDividerHeight(0);
        // A transparent cache colour hint stops list backgrounds flashing a solid colour while
        // scrolling on older platforms.
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setSelector(android.R.color.transparent);
        // A null empty view keeps any empty view the list already had.
        if (emptyView != null) {
            listView.setEmptyView(emptyView);
        }
    }

    public static void setupListView(ListView listView, Context context, View emptyView) {
        initListView(listView, context, emptyView);
    }

    // ------------------------------------------------------------------ tips

    /** Shows the top tip of the page (R.id.top_tip) with the text; a click on it goes to the listener. */
    public static TextView showTopTip(View root, int textRes, View.OnClickListener listener) {
        // A missing root or tip view gives null; a null listener leaves the tip without a click
        // action.
        TextView tip = root == null ? null : (TextView) root.findViewById(R.id.top_tip);
        if (tip != null) {
            tip.setText(textRes);
            tip.setOnClickListener(listener);
            tip.setVisibility(View.VISIBLE);
        }
        return tip;
    }

    public static TextView showRemind(View root, int textRes, View.OnClickListener listener) {
        return showTopTip(root, textRes, listener);
    }

    // ------------------------------------------------------------------ window

    public static void setStatusBarTranslucent(Activity activity, boolean translucent) {
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so older platforms are left as they are.
        if (activity == null || Build.VERSION.SDK_INT < 19) {
            return;
        }
        Window window = activity.getWindow();
        if (translucent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Puts the status bar area on top of the view's title bar: its top padding grows by the height, and
     * the bar takes the colour. False when the colour can't be read or the view has no title bar (a
     * page under its activity's own bar, as the home's messages under Main's, keeps its ground).
     */
    public static boolean setStatusBarBackground(View view, int height, String color) {
        if (view == null) {
            return false;
        }
        int c;
        try {
            // A malformed colour such as "blue1" throws IllegalArgumentException, and the method
            // returns false before any view is changed.
            c = Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return false;
        }
        View target = view.findViewById(R.id.title_bar);
        if (target == null) {
            return false;
        }
        // The padding pushes the title content below the status bar; e.g. a top padding of 8 with
        // a height of 50 becomes 58.
        target.setPadding(target.getPaddingLeft(), target.getPaddingTop() + height, target.getPaddingRight(),
                target.getPaddingBottom());
        // Only a fixed height grows; e.g. 48 becomes 98. MATCH_PARENT and WRAP_CONTENT are
        // negative constants, so they are left alone.
        if (target.getLayoutParams() != null && target.getLayoutParams().height > 0) {
            target.getLayoutParams().height += height;
        }
        target.setBackgroundColor(c);
        return true;
    }

    /** Draws the status bar with the colour (0: transparent) where the platform allows it. */
    public static void initStatusBar(Window window, int color) {
        if (window == null || Build.VERSION.SDK_INT < 21) {
            return;
        }
        // setStatusBarColor needs API 21, takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, and is overridden by the translucent flag, so that
        // flag is cleared first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public static void enterFullScreen(Activity activity) {
        if (activity != null) {
            // The flag hides the status bar for this activity's window.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void setLandscape(Activity activity) {
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Gives the back key to the hosted fragment first: true when it consumed it.
     */
    public static boolean handleBackPressed(FragmentActivity activity) {
        // The fragment is looked up in R.id.fragment_host; no fragment, or one that is not a
        // ConditionChecker, gives false, and back is left to the activity.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_host);
        return fragment instanceof ConditionChecker && ((ConditionChecker) fragment).check();
    }

    // ------------------------------------------------------------------ responses

    /**
     * Shows why a request failed: the server's message when the reply carries one, else the
     * given string (when not 0), else the network error.
     */
    public static void handleResponseError(Fragment fragment, Context context, Response response, int defaultRes) {
        // No toast is shown for a fragment that has left its activity; a null fragment skips only
        // this check.
        if (context == null || (fragment != null && !fragment.isAdded())) {
            return;
        }
        String msg = null;
        Object data = response == null ? null : response.getData();
        if (data instanceof BaseResp) {
            msg = ((BaseResp) data).getMsg();
        }
        // E.g. a BaseResp with message "x" shows "x". With an empty message and defaultRes 0, no
        // data gives network_broken, while other data, or a BaseResp with an empty message, gives
        // request_failed.
        if (TextUtils.isEmpty(msg)) {
            msg = context.getString(defaultRes != 0 ? defaultRes
                    : (data == null ? R.string.network_broken : R.string.request_failed));
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showResponseError(Fragment fragment, Context context, Response response, int defaultRes) {
        // This forwards unchanged to handleResponseError, as do the six methods after it.
        handleResponseError(fragment, context, response, defaultRes);
    }

    public static void handleError(Fragment fragment, Context context, Response response, int defaultRes) {
        handleResponseError(fragment, context, response, defaultRes);
    }

    public static void handleErrorResponse(Fragment fragment, Context context, Response response, int defaultRes) {
        handleResponseError(fragment, context, response, defaultRes);
    }

    public static void handleFailedResponse(Fragment fragment, Context context, Response response, int defaultRes) {
        handleResponseError(fragment, context, response, defaultRes);
    }

    public static void handleFailure(Fragment fragment, Context context, Response response, int defaultRes) {
        handleResponseError(fragment, context, response, defaultRes);
    }

    public static void handleResponse(Fragment fragment, Context context, Response response, int defaultRes) {
        handleResponseError(fragment, context, response, defaultRes);
    }

    public static void showError(Fragment fragment, Context context, Response response, int defaultRes) {
        handleResponseError(fragment, context, response, defaultRes);
    }

    public static void showErrorResponse(Fragment fragment, Context context, Response response, int defaultRes) {
        handleResponseError(fragment, context, response, defaultRes);
    }

    // ------------------------------------------------------------------ receivers

    /**
     * Hands each broadcast of its action to the handler (what, the intent as obj) while the
     * fragment is added.
     */
    public static class CommonReceiver extends BroadcastReceiver {
        private final Fragment fragment;
        private final Handler handler;
        private final int what;
        private final String action;

        public CommonReceiver(Fragment fragment, Handler handler, int what, String action) {
            this.fragment = fragment;
            this.handler = handler;
            this.what = what;
            this.action = action;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null action accepts every intent the receiver is registered for, so filtering is
            // left to its IntentFilter.
            if (action != null && !action.equals(intent.getAction())) {
                return;
            }
            // A null fragment means the intent is always forwarded.
            if (fragment != null && !fragment.isAdded()) {
                return;
            }
            // The message runs on the handler's thread, with the intent as obj for the handler to
            // read.
            handler.obtainMessage(what, intent).sendToTarget();
        }
    }

    /**
     * Hands each payment result broadcast to the handler (what, the intent as obj) while the
     * fragment is added.
     */
    public static class PayResultReceiver extends CommonReceiver {
        public PayResultReceiver(Fragment fragment, Handler handler, int what) {
            // Passing a null action means the registration's IntentFilter alone picks which
            // broadcasts arrive.
            super(fragment, handler, what, null);
        }
    }

    // ------------------------------------------------------------------ dialogs

    /**
     * The app's dialog (a {@link CustomDialog}): the caller sets its message and buttons.
     */
    public static LoadingDialog createDialog(Context context) {
        // The dialog is built but not shown.
        return new CustomDialog(context);
    }

    /** The app's dialog for a message with the caller's buttons. */
    public static LoadingDialog createAlertDialog(Context context) {
        return createDialog(context);
    }

    /**
     * Asks whether to leave the screen and drop what was entered: OK closes the fragment's
     * activity, cancel keeps it.
     */
    public static LoadingDialog createLeaveConfirmDialog(Context context, final Fragment fragment) {
        LoadingDialog dialog = createDialog(context);
        dialog.setMessageRes(R.string.publish_message_discard_content_alert_msg);
        dialog.setButton(android.content.DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface d, int which) {
                        // The fragment's activity may be gone by the time OK is pressed, so it is
                        // checked before finishing.
                        if (fragment.getActivity() != null) {
                            fragment.getActivity().finish();
                        }
                    }
                });
        dialog.setButton(android.content.DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel),
                (android.content.DialogInterface.OnClickListener) null);
        return dialog;
    }

    /** A dialog that only its buttons close (neither back nor a touch outside). */
    public static void prepareDialog(android.app.Dialog dialog) {
        // Back and a touch outside are both turned off, so only the dialog's buttons can close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * The picture a group of groupType shows while it has no avatar of its own: class ("2", "22"),
     * group ("1"), course ("23"); the school cover for the others.
     */
    public static int getDefaultAvatar(String groupType) {
        // A null or unknown type such as "3" falls through to the school cover.
        if ("2".equals(groupType) || "22".equals(groupType)) {
            return R.drawable.ic_class_cover_small;
        } else if ("1".equals(groupType)) {
            return R.drawable.ic_group_cover_small;
        } else if ("23".equals(groupType)) {
            return R.drawable.ic_course_cover_small;
        }
        return R.drawable.ic_school_cover_small;
    }

    /**
     * Asks whether to give up what was typed on a publish page: OK calls listener with
     * BUTTON_POSITIVE, Cancel only closes the dialog. The caller shows it.
     */
    public static LoadingDialog createConfirmDialog(Context context, DialogInterface.OnClickListener listener) {
        LoadingDialog dialog = createDialog(context);
        dialog.setMessage(R.string.publish_message_discard_content_alert_msg);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), listener);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel),
                (DialogInterface.OnClickListener) null);
        return dialog;
    }

    /**
     * Tells that a permission is off: OK calls listener (the caller checks again), cancel only
     * closes the dialog. The caller shows it.
     */
    public static LoadingDialog createPermissionDialog(Context context, DialogInterface.OnClickListener listener) {
        LoadingDialog dialog = createDialog(context);
        dialog.setMessageRes(R.string.permission_denied_tip);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), listener);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel),
                (DialogInterface.OnClickListener) null);
        return dialog;
    }

    /** Image options for the avatar of a group of groupType: its default picture while loading or without one. */
    public static com.nostra13.universalimageloader.core.DisplayImageOptions getDisplayOptions(String groupType) {
        int res = getDefaultAvatar(groupType);
        // The options start from ImageLoader2.defaultOptions, and the group's default picture
        // covers loading, an empty url and failure alike.
        return ImageLoader2.DisplayOptions.builder()
                .cloneFrom(ImageLoader2.defaultOptions)
                .showImageOnLoading(res)
                .showImageForEmptyUri(res)
                .showImageOnFail(res)
                .build();
    }

    /** Shows the avatar url of a group of groupType in view, with the group's default picture. */
    public static void loadGroupAvatar(Context context, ImageView view, String url, String groupType) {
        // The default picture comes from getDefaultAvatar, as in getDisplayOptions.
        ImageLoader.loadGroupAvatar(context, url, view, getDefaultAvatar(groupType));
    }

    /**
     * Sets up the section index strip indexerId under root: its picture iconRes, the letters it
     * stands for (kept as its tag, read on touch) and the indexer and list it scrolls.
     */
    public static cn.soldalix.groups.ui.view.SectionIndexerView setupSectionIndexer(View root, int indexerId,
            int iconRes, char[] letters, android.widget.SectionIndexer indexer, ListView listView) {
        // root must not be null; an id that is not found gives null, and nothing is set up.
        cn.soldalix.groups.ui.view.SectionIndexerView view =
                (cn.soldalix.groups.ui.view.SectionIndexerView) root.findViewById(indexerId);
        if (view == null) {
            return null;
        }
        view.setImageResource(iconRes);
        // The letters are kept as the view's tag, so the same array must stay unchanged while the
        // strip is in use.
        view.setTag(letters);
        view.attach(indexer, listView);
        return view;
    }

    /**
     * Opens url in the app's web page screen (ViewWebPage) under title (none: the page's own); a
     * link message's url ("1003" ...) gets the user's id appended when withUserId is set.
     */
    public static void openUrl(Fragment fragment, Context context, String url, String title, boolean withUserId) {
        // An empty url or a null context does nothing; fragment must be non-null, as it starts the
        // activity.
        if (TextUtils.isEmpty(url) || context == null) {
            return;
        }
        if (withUserId) {
            url = cn.soldalix.groups.logic.MessageService.appendUserId(url,
                    cn.soldalix.groups.logic.UserInfo.getInstance().getUserId());
        }
        fragment.startActivity(cn.soldalix.groups.ui.ViewWebPage.createIntent(context, title, url));
    }

    /** A progress dialog of the app's look. */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        // An indeterminate spinner with no progress value; back can still cancel it, as only a
        // touch outside is turned off.
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
