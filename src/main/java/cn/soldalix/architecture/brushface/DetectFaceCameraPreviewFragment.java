/*
 * Captures a face with the camera and registers it for the given user. After the camera permission
 * is granted, the preview view starts and reports captures to onFaceCaptured. That method saves
 * the bitmap to Faces/temp.jpg and uploads it. The 768 response gives a media id, and submitFace
 * sends that id with the user id as a one-item register request. The 15362 response, on success,
 * deletes the temp file, shows a toast and returns a result to the caller. Failed responses fall
 * through to a shared error message.
 */
package cn.soldalix.architecture.brushface;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DownloadListenerHolder;
import cn.soldalix.groups.logic.FaceRequest;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.DetectFacesData;
import cn.soldalix.groups.logic.transport.data.MediaUploadInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.camera.DetectFaceCameraPreviewView;
import cn.soldalix.groups.utils.FileUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 刷脸相机预览界面
 */
@FragmentName("DetectFaceCameraPreviewFragment")
public class DetectFaceCameraPreviewFragment extends BaseFragment implements DetectFaceCameraPreviewView.OnDetectFaceCallBack {
    /**
     * Filled from the "userId" extra set by startForResult; submitFace parses it as a long.
     */
    @SimpleAutowire("userId")
    private String mUserId;

    /**
     * Opens full screen; the caller receives the outcome in onActivityResult under requestCode.
     */
    public static void startForResult(@NonNull Fragment fragment, String userId, int requestCode) {
        Intent intent = BaseFragment.newIntent(fragment.getContext(), DetectFaceCameraPreviewFragment.class);
        NormalActivity.setFullScreen(intent);
        intent.putExtra("userId", userId);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Supplies the layout resource for this screen.
     */
    @Override
    protected int popBackStackSelf() {
        return R.layout.fragment_detect_face_camera_preview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PermissionHelper permissionHelper = PermissionHelper.getInstance();
        permissionHelper.setRequired(false);
        permissionHelper.request(this, "android.permission.CAMERA");
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Looks only at the first granted permission; the camera starts just when that one is
        // CAMERA.
        if ("android.permission.CAMERA".equals(perms.get(0))) {
            DetectFaceCameraPreviewView detectFaceCameraPreviewView = (DetectFaceCameraPreviewView) findViewInRoot(R.id.detectFaceCameraPreviewView);
            detectFaceCameraPreviewView.startCamera();
            detectFaceCameraPreviewView.setOnDetectFaceCallBack(this);
        }
    }

    @Override
    protected void dispatchResponse(Response r) {
        // Superclass handling runs first; responses that arrive after the fragment is detached are
        // then dropped.
        super.dispatchResponse(r);
        if (!isAdded()) {
            return;
        }
        int requestId = r.getRequestInfo().getRequestId();
        switch (requestId) {
            // Upload result: with code 1, a non-empty media id and a user id, registration starts
            // and the loading dialog stays open; any other case closes the dialog and shows the
            // error.
            case 768: {
                MediaUploadInfo data = (MediaUploadInfo) r.getData();
                if (data != null && data.getCode() == 1) {
                    MediaUploadInfo.MediaUploadResult info = data.getResult();
                    String face = info != null ? info.getId() : null;
                    if (info != null && !StringUtils.isEmpty(face)) {
                        if (StringUtils.isNotEmpty(mUserId)) {
                            submitFace(face, mUserId);
                            return;
                        }
                    }
                }
                dismissLoadingDialog();
            }
            break;
            // Registration result: on code 1 the temp image is removed and the screen closes with
            // a result; otherwise the error is shown.
            case 15362: {
                dismissLoadingDialog();
                BaseResp data = (BaseResp) r.getData();
                if (data != null && data.getCode() == 1) {
                    File file = new File(MGApp.getImageDir(), "Faces/temp.jpg");
                    if (file.exists()) {
                        file.delete();
                    }
                    showShortToastResAlt(R.string.action_successful);
                    returnResult(new Intent());
                    return;
                }
            }
            break;
            // Other responses are left to the superclass alone, with no error shown.
            default:
                return;
        }
        // Reached only by the failure paths of the two cases above.
        UIAction.showResponseError(this, getActivity(), r, 0);
    }

    private void submitFace(String id, String userId) {
        DetectFacesData detectFacesData = new DetectFacesData();
        DetectFacesData.DetectItem detectItem = new DetectFacesData.DetectItem();
        // Long.parseLong throws NumberFormatException for a non-numeric id; the caller checks only
        // that it is non-empty.
        detectItem.userId = Long.parseLong(userId);
        detectItem.face = id;
        List<DetectFacesData.DetectItem> items = new ArrayList<>(1);
        items.add(detectItem);
        detectFacesData.detects = items;
        FaceRequest request = new FaceRequest(getAppContext());
        request.registerFaces(detectFacesData, new WeakRefResponseListener(this));

    }

    @Override
    public void onFaceCaptured(Bitmap bitmap) {
        showLoadingById(R.string.submitting_data, false);
        // Writes the capture at quality 78 to the relative path that the 15362 handler deletes
        // under the image dir.
        File file = FileUtils.saveBitmap(bitmap, 78, "Faces/temp.jpg");
        // A failed save stops here with a failure toast, and no upload is made.
        if (file == null) {
            dismissLoadingDialog();
            showShortToastRes(R.string.action_failed);
            return;
        }

        ensureHandler();
        showLoadingById(R.string.please_wait, false);

        // Uploads the saved file; the MediaUploadInfo handled as 768 in dispatchResponse supplies
        // the media id.
        DownloadListenerHolder.getInstance(getActivity().getApplicationContext()).uploadFile(
                file.getPath(), "Faces/temp.jpg", "Faces/temp.jpg", null, new WeakRefResponseListener(DetectFaceCameraPreviewFragment.this));
    }
}
