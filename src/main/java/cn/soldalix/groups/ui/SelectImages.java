package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;

/**
 * The activity that picks images (a full-window page: no notch wrapping of its fragments): it hosts
 * ui.fragment.SelectImagesFragment, which reads its options from the intent's extras and gives the
 * picked paths back under "selected_paths".
 */
public class SelectImages extends MGBaseFragmentActivity {

    private static final String SELECT_IMAGES_FRAGMENT = "cn.soldalix.groups.ui.fragment.SelectImagesFragment";

    public static Intent createIntent(Context context) {
        return new Intent(context, SelectImages.class);
    }

    /** The picker with the paths already picked (none: null). */
    public static Intent createIntent(Context context, String[] selectedPaths) {
        Intent intent = createIntent(context);
        if (selectedPaths != null) {
            intent.putExtra("selected_paths", selectedPaths);
        }
        return intent;
    }

    /** Without multiple, one image at most. */
    public static void setMultiple(Intent intent, boolean multiple) {
        if (!multiple) {
            intent.putExtra("max_count", 1);
        }
    }

    /** Whether the picker offers the camera. */
    public static void setShowCamera(Intent intent, boolean showCamera) {
        intent.putExtra("capture_enabled", showCamera);
    }

    /** The most images that may be picked. */
    public static void setMaxCount(Intent intent, int maxCount) {
        intent.putExtra("max_count", maxCount);
    }

    public static Intent newIntent(Context context) {
        return createIntent(context);
    }

    /** One image at most (setMultiple(false)). */
    public static void setSingleSelect(Intent intent, boolean single) {
        setMultiple(intent, !single);
    }

    /** Whether the picker offers the camera, as setShowCamera. */
    public static void setCameraEnabled(Intent intent, boolean enabled) {
        setShowCamera(intent, enabled);
    }

    /** Asks for the picked image to be cropped ("crop_enabled"; the picker does not crop yet). */
    public static void setCropEnabled(Intent intent, boolean enabled) {
        intent.putExtra("crop_enabled", enabled);
    }

    @Override
    protected Fragment createFragment() {
        try {
            return MGBaseFragmentActivity.newFragment(
                    Class.forName(SELECT_IMAGES_FRAGMENT).asSubclass(Fragment.class), getIntent());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No fragment " + SELECT_IMAGES_FRAGMENT, e);
        }
    }
}
