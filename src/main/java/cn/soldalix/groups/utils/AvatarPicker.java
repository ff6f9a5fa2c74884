package cn.soldalix.groups.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import cn.soldalix.groups.logic.DownloadListenerHolder;
import cn.soldalix.groups.logic.transport.data.MediaUploadInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Picks an image for an avatar or a cover: the system's image picker is opened from the host
 * fragment; the picked image is cut to the aspect set (setAspect ...), scaled to the output size
 * (640 on the longer side unless set), kept as a JPEG in the cache, and its path handed to the pick
 * listener. upload(path, ...) sends that file to the file server with a progress dialog, and hands
 * the uploaded url ("" on failure) with the reply to the upload listener.
 * <p>
 * The screens name the two callbacks in several ways; each of the names below is one of them, and
 * every one is called, so a screen gets the one it implements.
 */
public class AvatarPicker {

    /** The image was picked and cut: path is the file to upload. */
    public interface AvatarPickListener {
        default void onAvatarSelected(AvatarPicker picker, String path) {
        }

        default void onAvatarPicked(AvatarPicker picker, String path) {
        }

        default void onUploadStart(AvatarPicker picker, String path) {
        }

        default void onAvatarUploadStarted(AvatarPicker picker, String path) {
        }

        default void onAvatarUploadStart(AvatarPicker picker, String path) {
        }

        default void onCoverUploadStart(AvatarPicker picker, String path) {
        }
    }

    /** The upload ended: url is the uploaded file's url, "" when it failed. */
    public interface AvatarUploadListener {
        default void onAvatarUploaded(AvatarPicker picker, String url, Response response) {
        }

        default void onUploadFinished(AvatarPicker picker, String url, Response response) {
        }

        default void onCoverUploadFinished(AvatarPicker picker, String url, Response response) {
        }
    }

    /** The picker's request codes (7001 to 7003, as its hosts route them). */
    static final int REQUEST_PICK = 7001;
    static final int REQUEST_PERMISSION = 7002;

    private final Context context;
    private Fragment fragment;
    private AvatarPickListener pickListener;
    private AvatarUploadListener uploadListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private int aspectX;
    private int aspectY;
    private int outputWidth = 640;
    private int outputHeight = 640;
    private boolean pendingPick;
    private ProgressDialog progress;

    public AvatarPicker(Context context, Fragment fragment, AvatarPickListener pickListener,
            AvatarUploadListener uploadListener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.fragment = fragment;
        this.pickListener = pickListener;
        this.uploadListener = uploadListener;
    }

    // ---- the shape of the picture ----

    /** The width to height ratio the picture is cut to. */
    public void setAspect(int x, int y) {
        aspectX = x;
        aspectY = y;
    }

    public void setAspectRatio(int x, int y) {
        setAspect(x, y);
    }

    public void setCropRatio(int x, int y) {
        setAspect(x, y);
    }

    public void setCropSize(int x, int y) {
        setAspect(x, y);
    }

    public void setAvatarSize(int x, int y) {
        setAspect(x, y);
    }

    /** The largest size of the kept picture. */
    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    // ---- picking ----

    /** Opens the image picker; without the storage permission it is asked for first. */
    public void pick() {
        if (fragment == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            pendingPick = true;
            fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, REQUEST_PICK);
    }

    public void pickImage() {
        pick();
    }

    public void showPicker() {
        pick();
    }

    /** The permission asked by pick was granted: the picker opens. */
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_PERMISSION && pendingPick) {
            pendingPick = false;
            pick();
        }
    }

    /** The host's activity results: the picked image is cut, kept and handed to the pick listener. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String path = keep(data.getData());
        if (path != null && pickListener != null) {
            pickListener.onAvatarSelected(this, path);
            pickListener.onAvatarPicked(this, path);
            pickListener.onUploadStart(this, path);
            pickListener.onAvatarUploadStarted(this, path);
            pickListener.onAvatarUploadStart(this, path);
            pickListener.onCoverUploadStart(this, path);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    /** Cuts and scales the image at uri and keeps it as a JPEG in the cache; null when unreadable. */
    String keep(Uri uri) {
        Bitmap source;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            source = in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            return null;
        }
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int left = 0;
        int top = 0;
        if (aspectX > 0 && aspectY > 0) {
            // the largest centred part of the ratio aspectX:aspectY
            if ((long) width * aspectY > (long) height * aspectX) {
                int w = (int) ((long) height * aspectX / aspectY);
                left = (width - w) / 2;
                width = w;
            } else {
                int h = (int) ((long) width * aspectY / aspectX);
                top = (height - h) / 2;
                height = h;
            }
        }
        float scale = Math.min(1f, Math.min((float) outputWidth / width, (float) outputHeight / height));
        Bitmap cut = Bitmap.createBitmap(source, left, top, width, height);
        Bitmap out = scale < 1f
                ? Bitmap.createScaledBitmap(cut, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true)
                : cut;
        File file = new File(context.getCacheDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(file)) {
            out.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            return null;
        }
        return file.getPath();
    }

    // ---- uploading ----

    /**
     * Uploads the file at path, showing message (a string id) meanwhile, the dialog cancelable or
     * not; the upload listener gets the uploaded url.
     */
    public void upload(String path, int message, boolean cancelable) {
        Activity activity = fragment == null ? null : fragment.getActivity();
        if (activity != null && !activity.isFinishing()) {
            progress = new ProgressDialog(activity);
            progress.setMessage(activity.getString(message));
            progress.setCancelable(cancelable);
            progress.show();
        }
        DownloadListenerHolder.getInstance(context).uploadFile(path, null, null, null, new Response.ResponseListener() {
            @Override
            public void onResponse(final Response response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishUpload(response);
                    }
                });
            }
        });
    }

    private void finishUpload(Response response) {
        if (progress != null) {
            if (progress.isShowing()) {
                progress.dismiss();
            }
            progress = null;
        }
        String url = "";
        if (response.getData() instanceof MediaUploadInfo) {
            MediaUploadInfo info = (MediaUploadInfo) response.getData();
            if (info.getCode() == 1 && info.getResult() != null && info.getResult().getUrl() != null) {
                url = info.getResult().getUrl();
            }
        }
        if (uploadListener != null) {
            uploadListener.onAvatarUploaded(this, url, response);
            uploadListener.onUploadFinished(this, url, response);
            uploadListener.onCoverUploadFinished(this, url, response);
        }
    }

    /** Lets go of the host; nothing is called back after this. */
    public void release() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        progress = null;
        fragment = null;
        pickListener = null;
        uploadListener = null;
    }
}
