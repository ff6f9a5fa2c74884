/*
 * Shows a user's registered face image and lets them capture a new one. The reset button opens the
 * camera screen with request code 1. When that screen returns RESULT_OK, this screen closes with a
 * result of its own, so whoever opened it can reload.
 */
package cn.soldalix.architecture.brushface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.CustomSelectorBtn;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;

import com.soldalix.SimpleAutowire;

/**
 * 人脸图片预览界面
 */
@FragmentName("UserFacePreviewFragment")
public class UserFacePreviewFragment extends BaseFragment {

    /**
     * Image reference passed directly to ImageLoader to display the face.
     */
    @SimpleAutowire("detect_face_img_id")
    private String mFaceId;

    @SimpleAutowire("userId")
    private String mUserId;

    private CustomSelectorBtn resetButton;

    /**
     * Both extras are read back into the autowired fields under the same keys.
     */
    public static void startPreview(@NonNull Fragment fragment, String userId, String faceId, int requestCode) {
        Intent intent = BaseFragment.newIntent(fragment.getContext(), UserFacePreviewFragment.class);
        intent.putExtra("userId", userId);
        intent.putExtra("detect_face_img_id", faceId);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.fragment_user_face_preview;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than OK are passed on and end here without closing this screen.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // 1 is the request code that the reset button uses when it opens the camera screen.
        if (requestCode == 1) {
            returnResult(new Intent());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.reset_btn:
                // Passes the same user id on, so the new capture replaces this user's face.
                DetectFaceCameraPreviewFragment.startForResult(this, mUserId, 1);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.settings_act_face_register);
        resetButton = (CustomSelectorBtn) findViewInRoot(R.id.reset_btn);
        resetButton.setOnClickListener(this);
        ImageView faceImageView = (ImageView) findViewInRoot(R.id.face_image_view);
        ImageLoader.loadImage(getContext(), faceImageView, mFaceId, -1);
    }
}
