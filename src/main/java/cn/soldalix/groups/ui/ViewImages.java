package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;

import java.util.ArrayList;

/**
 * The activity that shows images (a full-window page: no notch wrapping of its fragments). It hosts
 * ViewImagesFragment, whose arguments the helpers below set: the images and the one shown first, or
 * the photos of a stored message (type 1, msg_id).
 */
public class ViewImages extends MGBaseFragmentActivity {

    /** The given images, starting at index. */
    public static Intent createIntent(Context context, ArrayList<ViewImage> images, int index) {
        return new Intent(context, ViewImages.class)
                .putParcelableArrayListExtra("images", images)
                .putExtra("curr_index", index);
    }

    public static Intent newIntent(Context context, ArrayList<ViewImage> images, int index) {
        return createIntent(context, images, index);
    }

    /** The photos of the message msgId, starting at index; with setFromMessage(intent, true). */
    public static Intent newIntent(Context context, String msgId, int index) {
        return new Intent(context, ViewImages.class)
                .putExtra("msg_id", msgId)
                .putExtra("curr_index", index);
    }

    /** The images are the photos stored with the message msg_id. */
    public static void setFromMessage(Intent intent, boolean fromMessage) {
        intent.putExtra("type", fromMessage ? 1 : 0);
    }

    /** The long-press menu offers to save the image. */
    public static void setSaveEnabled(Intent intent, boolean enabled) {
        intent.putExtra("save_enabled", enabled);
    }

    /** The position indicator shows under the images. */
    public static void setShowIndicator(Intent intent, boolean show) {
        intent.putExtra("show_index_bar", show);
    }

    /** Images may be deleted from the viewer. */
    public static void setEditable(Intent intent, boolean editable) {
        intent.putExtra("deleted_enabled", editable);
    }

    /** Only viewing: no long-press menu. */
    public static void setReadOnly(Intent intent, boolean readOnly) {
        intent.putExtra("long_clickable", !readOnly);
    }

    public static void setPreviewOnly(Intent intent, boolean previewOnly) {
        setReadOnly(intent, previewOnly);
    }

    public static void setSingleMode(Intent intent, boolean single) {
        setReadOnly(intent, single);
    }

    public static void setSimpleMode(Intent intent, boolean simple) {
        setReadOnly(intent, simple);
    }

    public static void putFlag(Intent intent, boolean flag) {
        setReadOnly(intent, flag);
    }

    @Override
    protected Fragment createFragment() {
        return createNamedFragment("cn.soldalix.groups.ui.fragment.ViewImagesFragment");
    }

    /** The fragment named fragmentClassName (named, not linked: the screen does not build on it). */
    private Fragment createNamedFragment(String fragmentClassName) {
        try {
            return MGBaseFragmentActivity.instantiateFragment(
                    Class.forName(fragmentClassName).asSubclass(Fragment.class), getIntent());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("No fragment " + fragmentClassName, e);
        }
    }
}
