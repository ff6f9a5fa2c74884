package cn.soldalix.groups.ui.base;

import android.content.Intent;

/**
 * A screen that starts others for a result. Its callback is the base one under the name
 * onActivityResult.
 */
public abstract class BaseResultFragment extends BaseResponseFragment {

    public interface ActivityResultCallback extends BaseResponseFragment.ActivityResultCallback {

        void onActivityResult(int requestCode, int resultCode, Intent data);

        @Override
        default void onResult(int requestCode, int resultCode, Intent data) {
            onActivityResult(requestCode, resultCode, data);
        }
    }
}
