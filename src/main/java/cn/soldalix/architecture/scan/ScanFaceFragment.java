/*
 * Runs a camera preview, finds faces in each preview frame and sends a cropped face image to a
 * server to look up who it belongs to. The camera view calls setupCamera to open the camera, then
 * onPreview for every frame; onPreview returns the face rectangles, which onAfterRender draws in
 * green over the GL view. onPreview starts an upload only while no other is in flight, gated by
 * the detecting flag, and detectAndUpload encodes and sends the face on an io scheduler thread.
 * dispatchResponse, onResponseError or an aborted task clears the flag again. A matched user opens
 * the first group's module screen and sets stopped, which halts detection until onResume.
 */
package cn.soldalix.architecture.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import cn.soldalix.architecture.brushface.model.FaceFrame;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.FaceManager;
import cn.soldalix.groups.logic.transport.data.FaceDetectRequest;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.Base64Helper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.arcsoft.facetracking.AFT_FSDKEngine;
import com.arcsoft.facetracking.AFT_FSDKFace;
import com.guo.android_extend.tools.CameraHelper;
import com.guo.android_extend.widget.CameraFrameData;
import com.guo.android_extend.widget.CameraGLSurfaceView;
import com.guo.android_extend.widget.CameraSurfaceView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@FragmentName("ScanFaceFragment")
public class ScanFaceFragment extends BaseFragment implements View.OnTouchListener, CameraSurfaceView.OnCameraListener, Camera.AutoFocusCallback, SurfaceHolder.Callback {
	/**
	 * Used both as the index passed to Camera.open and in the comparison with CAMERA_FACING_BACK
	 * in onViewCreated.
	 */
	private int cameraId = 0;
	/**
	 * True for any camera that is not back-facing; passed to the GL view so the preview is drawn
	 * mirrored.
	 */
	private boolean mirrored;
	private int displayOrientation;
	private Camera camera;
	/**
	 * Frame data plus face rectangle, read later on the io thread by detectAndUpload; onPreview
	 * replaces it only when exactly one face is found.
	 */
	private FaceFrame faceImage;
	private MGReceiver closeReceiver;
	private CameraGLSurfaceView glSurfaceView;
	private CameraSurfaceView cameraSurfaceView;
	private AFT_FSDKEngine faceEngine;
	/**
	 * Buffer the engine fills on each frame; onPreview clears it once the rectangles are copied.
	 */
	private List<AFT_FSDKFace> faceList;
	private int faceCount;
	private FaceManager faceUploader;
	/**
	 * Allows only one detection at a time. onPreview sets it, and a response, an error or a task
	 * that stops early clears it.
	 */
	private AtomicBoolean detecting = new AtomicBoolean(false);
	/**
	 * Read from the "school_id" argument and parsed as a long for the request; when it is null, an
	 * upload attempt ends without sending.
	 */
	private String schoolId;
	/**
	 * Shared empty array that onPreview returns when stopped or when no face is found, so the
	 * overlay gets no rectangles to draw.
	 */
	private Rect[] noFaceRects = new Rect[0];
	/**
	 * Set by onStop and after a successful match, cleared by onResume; while set, onPreview skips
	 * detection and a pending upload task aborts.
	 */
	private boolean stopped = false;

	/**
	 * Creates the uploader lazily with the application context, shows a progress dialog, then does
	 * the encoding and the network call off the UI thread.
	 */
	private void detectAndUpload(){
		if(faceUploader == null){
			faceUploader = new FaceManager(getActivity().getApplicationContext());
		}
		showProgress(R.string.please_wait, true);
		addDisposable(io.reactivex.schedulers.Schedulers.io().scheduleDirect(new Runnable() {
			@Override
			public void run() {
				// Checked again inside the task because it runs later on another thread, and by
				// then the page may have stopped or the flag may have been cleared; endDetection
				// resets the flag so a later frame can retry.
				if(faceImage == null || !detecting.get() || stopped){
					endDetection();
					return;
				}
				if(schoolId == null){
					LogUtils.d("ScanFaceFragment", "mSchooId == null");
					endDetection();
					return;
				}
				// Compresses the face bitmap as a JPEG at quality 100 and Base64-encodes it; an
				// empty string ends the attempt instead of sending an empty image.
				Bitmap bitmap = faceImage.toBitmap(200);
				ByteArrayOutputStream bais = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bais);
				String base64Str = Base64Helper.encode(bais.toByteArray());
				if(StringUtils.isEmpty(base64Str)){
					endDetection();
					return;
				}
				// The request carries a list holding exactly one Detect entry with the encoded
				// face and the numeric school id.
				FaceDetectRequest complexRequestContext = new FaceDetectRequest();
				FaceDetectRequest.Detect faceInfo = new FaceDetectRequest.Detect();
				List<FaceDetectRequest.Detect> faces = new ArrayList<>(1);
				faces.add(faceInfo);
				complexRequestContext.detects = faces;
				faceInfo.face = base64Str;
				faceInfo.schoolId = Long.parseLong(schoolId);
				faceUploader.detectFace(complexRequestContext, new WeakRefResponseListener(ScanFaceFragment.this));
			}
		}));
	}

	/**
	 * Can be called from the io thread, so hiding the progress dialog is posted to the UI thread;
	 * if the fragment is detached, only the flag is reset.
	 */
	private void endDetection(){
		detecting.set(false);
		Activity activity = getActivity();
		if(activity != null){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideProgress();
				}
			});
		}
	}

	/**
	 * Clears the flag so the next preview frame can start a fresh detection after a failed
	 * request.
	 */
	@Override
	protected void onResponseError(Response response) {
		super.onResponseError(response);
		hideProgress();
		detecting.set(false);
	}

	@Override
	protected void dispatchResponse(Response response) {
		// Only the response with this request id is handled here.
		if (response.getRequestInfo().getRequestId() == 15363) {
			hideProgress();
			UserBaseInfoResp userInfoResp = (UserBaseInfoResp) response.getData();
			boolean handled = false;
			UserBaseInfoResp.UserBaseData baseData = userInfoResp.getUserData();
			if (baseData != null) {
				List<GroupRelationInfo> groups = baseData.getGroupRelations();
				// With at least one group relation, opens the module screen for the first group
				// and sets stopped so no further uploads start behind the new screen; with none,
				// or with no user data, a toast is shown instead. The flag is cleared in both
				// cases.
				if (!Utility.isEmpty(groups)) {
					// use the first group
					ArrayList<GroupRelationInfo> allInfo = new ArrayList<GroupRelationInfo>();
					GroupRelationInfo groupInfo = groups.get(0);
					allInfo.add(groupInfo);
					Intent smartScoreIntent = NormalActivity.createModuleIntent(getActivity(), groupInfo.getGroupId(), groupInfo.getGroupName(),
							groupInfo.getGroupId(), "1005", allInfo, null);
					smartScoreIntent.putExtra("from_where", "3");
					startActivity(smartScoreIntent);
					handled = true;
					stopped = true;
				}
			}
			if(!handled){
				showToast(R.string.user_empty);
			}
			detecting.set(false);
		}
	}

	@Override
	protected boolean isResponseCheckEnabled() {
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The engine and the reusable face list must exist before the first onPreview call, which
		// uses both without null checks.
		faceEngine = new AFT_FSDKEngine();
		faceList=new ArrayList<AFT_FSDKFace>();
		//人脸引擎的初始化
		faceEngine.AFT_FSDK_InitialFaceEngine("YOUR_ARCSOFT_APP_ID", "YOUR_ARCSOFT_FT_SDK_KEY",
				5,16,1);
		ensureHandler();
		Bundle arguments = getArguments();
		if(arguments != null){
			schoolId = arguments.getString("school_id");
		}
		// Closes this page when the close-fragment broadcast arrives, ignoring it once the
		// fragment is no longer added.
		closeReceiver = new MGReceiver(this, new MGReceiver.ReceiverCallback() {
			@Override
			public void onReceive(Intent intent, int resultCode) {
				if(!isAdded()){
					return;
				}
				closePage();
			}
		}, "com.cmcc.smartschool.action.CLOSE_FRAGMENT");
	}

	/**
	 * frameData's params are the Rect array that onPreview returned for the same frame, drawn as
	 * green outlines 2 wide.
	 */
	@Override
	public void onAfterRender(CameraFrameData frameData) {
		if(glSurfaceView != null){
			Rect[] rects = (Rect[]) frameData.getParams();
			glSurfaceView.getGLES2Render().draw_rect((android.graphics.Rect[]) frameData.getParams(), Color.GREEN, 2);
		}
	}

	@Override
	public void onAutoFocus(boolean paramBoolean, Camera paramCamera) {
		LogUtils.i("ScanFaceFragment", "onAutoFocus() " + paramBoolean);
	}

	@Override
	public void onBeforeRender(CameraFrameData frameData) {

	}

	/**
	 * Releases the face engine and unregisters the close receiver that onActivityCreated set up.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(faceEngine != null){
			faceEngine.AFT_FSDK_UninitialFaceEngine();
		}
		if(closeReceiver != null){
			closeReceiver.unregister();
		}
	}

	/**
	 * Called for every preview frame. For example, with two faces found it returns two rectangles
	 * to draw and may start an upload, but faceImage keeps its previous value because only a
	 * single-face frame replaces it.
	 */
	@Override
	public Object onPreview(byte[] data, int width, int height, int format, long timestamp) {
		if(stopped){
			return noFaceRects;
		}
		faceEngine.AFT_FSDK_FaceFeatureDetect(data, width, height, 
				2050, faceList);
			faceCount = faceList.size();
			if(faceCount == 0){
				return noFaceRects;
			}
			Rect[] rects = new Rect[faceCount];
			for(int i = 0; i < faceCount; ++i){
				AFT_FSDKFace face = faceList.get(i);
				android.graphics.Rect srcRect = face.getRect();
				rects[i] = new Rect(srcRect);
			}
			// The flag is set before the task is scheduled, so the frames that follow skip this
			// block until the attempt ends.
			if(!detecting.get() && rects.length >= 1) {
				detecting.set(true);
				if(rects.length == 1){
					faceImage = new FaceFrame(data, width, height, rects[0]);
				}
				detectAndUpload();
			}
		// The faces have already been copied into rects, so the buffer can be cleared for the next
		// frame.
		faceList.clear();
		return rects;
	}

	@Override
	public void onResume() {
		super.onResume();
		stopped = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		stopped = true;
	}

	public boolean isCameraReady() {
		return this.camera != null;
	}

	/**
	 * Focuses at the touched point once the camera is open; returning false leaves the event
	 * unconsumed.
	 */
	@Override
	public boolean onTouch(View paramView, MotionEvent event) {
		if(isCameraReady()) {
			try{
				CameraHelper.touchFocus(camera, event, paramView, this);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * With cameraId 0, back equals true and mirrored ends up false. The display orientation is
	 * computed here and used both for the GL view setup and later in setupCamera.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitleText(R.string.smart_terminal_v_pos_face_detect_switch);
		glSurfaceView = (CameraGLSurfaceView)findViewInRoot(R.id.glsurfaceView);
		cameraSurfaceView = (CameraSurfaceView)findViewInRoot(R.id.surfaceView);
		glSurfaceView.setOnTouchListener(this);
		cameraSurfaceView.setOnCameraListener(this);
		boolean back = cameraId == Camera.CameraInfo.CAMERA_FACING_BACK;
		displayOrientation = Utility.getDisplayOrientation(getActivity(), cameraId, false);
		this.mirrored = false == back;
		cameraSurfaceView.setupGLSurafceView(glSurfaceView, true, mirrored, displayOrientation);
		cameraSurfaceView.debug_print_fps(true, false);
		SurfaceHolder holder = cameraSurfaceView.getHolder();
		if(holder != null) {
			holder.addCallback(this);
		}
	}

	@Override
	protected int popBackStackSelf() {
		return R.layout.fragment_scan_face;
	}

	/**
	 * Opens the camera, sets NV21 preview format and picks the largest supported preview size by
	 * area; for example, 1920x1080 (2,073,600 pixels) sorts before 1280x720 (921,600). Any
	 * exception releases the camera and returns null.
	 */
	@Override
	public Camera setupCamera() {
		try {
			this.camera = Camera.open(cameraId);
			if(!isCameraReady()){
				return null;
			}
			Camera.Parameters caParams =this.camera.getParameters();
			caParams.setPreviewFormat(ImageFormat.NV21);//设置Camera的预览格式
			List<Camera.Size> list = caParams.getSupportedPreviewSizes();
			//把相机支持的分辨率从大到小排序
			Collections.sort(list, new Comparator<Camera.Size>(){
				@Override
				public int compare(Camera.Size lhs, Camera.Size rhs) {
					return rhs.width * rhs.height - lhs.width * lhs.height;
				}
			});
			if(!list.isEmpty()) {
				Camera.Size previewSize = list.get(0);
				caParams.setPreviewSize(previewSize.width,previewSize.height);//设置Camera的预览的分辨率
			}
			this.camera.setParameters(caParams);
			this.camera.setDisplayOrientation(displayOrientation);
		} catch (Exception e) {
			if(isCameraReady()){
				this.camera.release();
				this.camera = null;
			}
		}
		return this.camera;
	}

	@Override
	public void setupChanged(int format, int width, int height) {

	}

	@Override
	public boolean startPreviewImmediately() {
		return true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	/**
	 * Matches the GL view's aspect ratio to the surface frame, then requests an initial autofocus.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		glSurfaceView.setAspectRatio(holder.getSurfaceFrame().width(),holder.getSurfaceFrame().height());
		autoFocus();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}

	/**
	 * Sets an empty bundle; SmartScanTabFragment replaces it with one holding "school_id".
	 */
	public static ScanFaceFragment newInstance() {
		Bundle args = new Bundle();
		ScanFaceFragment fragment = new ScanFaceFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Exceptions are caught because Camera.autoFocus throws a RuntimeException when focusing fails
	 * or the preview is not running.
	 */
	private void autoFocus(){
		if(isCameraReady()){
			try {
				camera.autoFocus(ScanFaceFragment.this);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

}
