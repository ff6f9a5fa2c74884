/*
 * An image picker screen. After read-storage permission is granted, a background loader scans
 * MediaStore for existing images, newest first, and groups them by bucket. The user picks a bucket
 * from a sliding list and toggles images in a grid up to maxCount; an optional first tile opens
 * the camera, and a preview screen (request code 1) can edit or complete the selection.
 * selectedPaths is one shared list: the grid adapter reads it as its checked set, and every flow
 * returns it. On confirm the paths are returned as a result, or in edit-class mode each file is
 * uploaded one at a time and the returned URLs are sent inside one wrapper message.
 */
package cn.soldalix.groups.ui.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.message.AbstractLoader;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.MediaUploadInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.logic.DownloadListenerHolder;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.AdapterOptimizedImageView;
import cn.soldalix.groups.utils.AnimatorEndListener;
import cn.soldalix.groups.utils.BitmapLoader;
import cn.soldalix.groups.utils.ConditionChecker;
import cn.soldalix.groups.utils.FileUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.MediaResultUtils;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * 选择图片
 */
@FragmentName("SelectImagesFragment")
public class SelectImagesFragment extends BaseResponseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks, ConditionChecker {
    /**
     * 已选择的路径
     */
    private ArrayList<String> selectedPaths;
    /**
     * 是否启动拍照
     */
    private boolean captureEnabled;
    /**
     * 类别列表
     */
    private ListView categoryList;
    /**
     * 当前图片类别的名字
     */
    private TextView categoryNameView;
    /**
     * {@link #categoryList} 的遮罩
     */
    private View maskView;
    /**
     * 图片网格显示
     */
    private GridView gridView;
    /**
     * 是否第一次切换图片类别
     */
    private boolean categoryInitialized;
    /**
     * 当前选中的类别的id
     */
    private long selectedCategoryId = 0;
    /**
     * 图片适配器
     */
    private ImageGridAdapter imageAdapter;
    /**
     * 所有图片类别
     */
    private Category allCategory;
    /**
     * 最多选择图片数量
     */
    private int maxCount = 18;
    /**
     * 点击确定按钮
     */
    protected Button okButton;
    /**
     * 是否选择原图
     */
    private boolean selectOriginal = false;
    /**
     * 是否允许选择原图
     */
    private boolean originalEnable = false;
    /**
     * 是否选择额外限制
     */
    private boolean extraLimit = false;
    /**
     * 所有图片路径
     */
    private ArrayList<String> allImagePaths;
    /**
     * K 目录的id. V 图片列表
     */
    private HashMap<Long, ArrayList<String>> imageGroups;
    /**
     * 类别适配器
     */
    private CategoryAdapter categoryAdapter;
    /**
     * 拍照的意图
     */
    private Intent captureIntent;

    /**
     * 群编号
     */
    private String groupNumber;

    /**
     * 消息id
     */
    private String msgId;

    /**
     * 类别
     */
    private String groupType;

    /**
     * 消息类型
     */
    private String messageType;

    /**
     * Set only from the "is_edit_class" argument. When true, confirming uploads the images and
     * sends them as messages instead of returning paths, and onViewCreated closes the screen if
     * msgId is empty.
     */
    private boolean isEditClass;

    /**
     * 排序序号
     */
    private Integer position;

    /**
     * Local files still waiting for upload. uploadNext always sends index 0, and a successful
     * upload response removes that path, so the queue advances by one file per response;
     * submitSelection never adds a path twice.
     */
    private ArrayList<String> pendingUploadPaths;

    /**
     * Maps each uploaded local path to the URL from its upload response; submitMessages uses it to
     * swap a photo media's path for a file id.
     */
    private HashMap<String, String> uploadedPaths;

    /**
     * The wrapper message of type "1073" whose children are the per-image messages. It is built in
     * submitSelection and sent by submitMessages once the upload queue is empty.
     */
    private Message submitMessage;

    /**
     * The per-image child messages, one for each selected file that exists. The list is kept
     * across submissions and refilled each time.
     */
    private List<Message> messages;

    /**
     * From the "from_vc" argument. When set, notch support is turned off and onResume forces
     * landscape and full screen.
     */
    private boolean fromVc;

    /**
     * Turns notch handling off whenever fromVc is set; otherwise it defers to the base class.
     */
    @Override
    protected boolean supportsNotch() {
        return !fromVc && super.supportsNotch();
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_images, container, false);
    }

    /**
     * Only the first granted permission is inspected. Read-storage starts the gallery scan, and
     * any other grant, which here is the camera request made by the grid's capture tile, starts
     * the camera. With capture enabled, an adapter with no paths is bound first, so the grid shows
     * just the capture tile (count 1) until the loader delivers. initLoader with id 0 returns the
     * existing loader if there is one.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(perms.get(0))) {
            if (captureEnabled) {
                imageAdapter = new ImageGridAdapter(getActivity());
                imageAdapter.setShowCapture(captureEnabled);
                gridView.setAdapter(imageAdapter);
            }
            getLoaderManager().initLoader(0, null, this);
            updateOkButton();
        } else {
            captureImage();
        }
    }

    /**
     * In edit-class mode each selected file becomes a type "1100" child message carrying one photo
     * media, and its path is queued for upload; the upload chain then runs through
     * dispatchResponse, uploadNext and submitMessages. In the other mode the paths are returned as
     * a result together with the group and message types passed in the arguments.
     */
    protected void submitSelection(ArrayList<String> selectedPathList) {
        if (isEditClass) {
            if (selectedPathList != null && !selectedPathList.isEmpty()) {
                // The messages list is created once and emptied on each later call, with the sort
                // position wound back by the number of entries it held.
                if (messages == null) {
                    messages = new ArrayList<>();
                } else {
                    if (position != null) {
                        position -= messages.size();
                    }
                    messages.clear();
                }
                for (String imagePath : selectedPathList) {
                    File imageFile = new File(imagePath);
                    // Missing files get no message and no upload. If none of the files exist,
                    // messages stays empty and nothing is submitted, and no loading dialog is
                    // shown.
                    if (!imageFile.exists()) {
                        continue;
                    }
                    Message message = new Message();
                    message.setType("1100");
                    message.setMsgType("2");
                    message.setSourceType("1");
                    // Each kept file takes the current position and then advances it. With
                    // position 5 and three existing files, the children get 5, 6 and 7 and
                    // position ends at 8; on the next call the rewind above brings it back to 5.
                    // If no "position" argument was given, the field stays null and no sort index
                    // is set.
                    if (position != null) {
                        message.setSortIndex(position);
                        position++;
                    }
                    List<Media> medias = new ArrayList<>();
                    Media media = new Media();
                    media.setType("photo");
                    String fileName = imageFile.getName();
                    media.setFileName(fileName);
                    // The extension field temporarily holds the full local path. submitMessages
                    // later finds the upload result by this path and clears it.
                    media.setExtension(imagePath);
                    medias.add(media);
                    message.setMedias(medias);
                    messages.add(message);

                    if (pendingUploadPaths == null) {
                        pendingUploadPaths = new ArrayList<>();
                    }
                    if (!pendingUploadPaths.contains(imagePath)) {
                        pendingUploadPaths.add(imagePath);
                    }
                }
                if (messages != null && !messages.isEmpty()) {
                    submitMessage = new Message();
                    submitMessage.setType("1073");
                    submitMessage.setGroupId(groupNumber);
                    if (!StringUtils.isEmpty(msgId)) {
                        submitMessage.setId(Long.valueOf(msgId));
                    }
                    submitMessage.setChildren(messages);
                    // The dialog stays up until a failed upload response or the response with id
                    // 1026 dismisses it.
                    showLoadingById(R.string.submitting_data, true);

                    if (pendingUploadPaths != null && !pendingUploadPaths.isEmpty()) {
                        uploadNext();
                    }
                }
            }
        } else {
            // Reads the field rather than the parameter. onClick only calls this when the field
            // holds a non-empty list.
            Intent data = new Intent();
            data.putExtra("selected_paths", selectedPaths.toArray(new String[selectedPaths.size()]));
            data.putExtra("group_type", groupType);
            data.putExtra("message_type", messageType);
            returnResult(data);
        }
    }

    /**
     * Returns early once the fragment is detached, because every branch touches the activity or
     * views. Responses with id 768 carry UploadRequestData. A code-1 response with a URL dequeues
     * its path and starts the next upload. A code-1 response without a URL shows a failure toast
     * and stops the chain. Other failures fall through to the shared error handler. Responses with
     * id 1026 end the flow. Any other id goes to the base class and skips the error handler.
     */
    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        Request requestInfo = response.getRequestInfo();
        switch (requestInfo.getRequestId()) {
            case 768: {
                MediaUploadInfo data = (MediaUploadInfo) response.getData();
                if (data != null && data.getCode() == 1) {
                    MediaUploadInfo.MediaUploadResult result = data.getResult();
                    if (result != null && !StringUtils.isEmpty(result.getUrl())) {
                        String url = result.getUrl();
                        DownloadListenerHolder.UploadRequestData requestData = (DownloadListenerHolder.UploadRequestData) requestInfo.getData();
                        String path = requestData.getFilePath();
                        // Only one upload is in flight at a time and it is always the head of the
                        // queue, so this removes the path uploadNext just sent.
                        if (pendingUploadPaths.contains(path)) {
                            pendingUploadPaths.remove(path);
                        }
                        if (uploadedPaths == null) {
                            uploadedPaths = new HashMap<>();
                        }
                        uploadedPaths.put(path, url);
                        uploadNext();
                        return;
                    }
                    showShortToastResAlt(R.string.action_failed);
                    dismissLoadingDialog();
                    return;
                }
                dismissLoadingDialog();
            }
            break;
            case 1026: {
                dismissLoadingDialog();
                BaseResp data = (MessageListResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    // The same intent is broadcast locally and returned as the fragment's result,
                    // so both listeners and the caller learn of the success.
                    Intent intent = new Intent("com.cmcc.smartschool.action.PRAXIS_SUBMIT_SUCCESS");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    returnResult(intent);
                    return;
                }
            }
            break;
            default:
                super.dispatchResponse(response);
                return;
        }
        // Reached only through a break, after a failed upload or a failed final send.
        UIAction.handleResponseError(this, getActivity(), response, 0);
    }

    /**
     * Uploads the head of the queue and leaves the path in place until the success response
     * removes it. Once the queue is empty, control moves to submitMessages.
     */
    private void uploadNext() {
        if (pendingUploadPaths != null && !pendingUploadPaths.isEmpty()) {
            String path = pendingUploadPaths.get(0);
            ensureHandler();
            DownloadListenerHolder.getInstance(getActivity()).upload(path, null, null, null, new WeakRefResponseListener(this));
        } else {
            submitMessages();
        }
    }

    /**
     * For each photo media whose local file still exists and has a recorded URL, the path in
     * extension is replaced by that URL as the file id. When no uploads remain, the wrapper
     * message is sent through MessageService for the current user, and its response arrives in
     * dispatchResponse.
     */
    private void submitMessages() {
        if (uploadedPaths != null && !uploadedPaths.isEmpty() && messages != null && !messages.isEmpty()) {
            for (Message message : messages) {
                List<Media> medias = message.getMedias();
                if (medias == null || medias.isEmpty()) {
                    continue;
                }
                for (Media media : medias) {
                    if (media != null && "photo".equals(media.getType())) {
                        String path = media.getExtension();
                        File imageFile = new File(path);
                        // A file deleted after its upload keeps its local path in extension,
                        // because this skip happens before the lookup.
                        if (!imageFile.exists()) {
                            continue;
                        }
                        if (uploadedPaths.containsKey(path)) {
                            media.setExtension((String) null);
                            media.setFileId(uploadedPaths.get(path));
                        }
                    }
                }
            }
        }
        if (pendingUploadPaths != null && !pendingUploadPaths.isEmpty()) {
            uploadNext();
        } else {
            ensureHandler();
            MessageService mc = MessageService.getInstance(getActivity().getApplicationContext());
            mc.sendMessage(submitMessage, getCurrentUserId(), false, new WeakRefResponseListener(this));
        }
    }

    /**
     * Returns true only when the category list is visible, after starting its hide animation;
     * otherwise it returns false and the event is not handled here.
     */
    @Override
    public boolean check() {
        if (categoryList != null && categoryList.getVisibility() == View.VISIBLE) {
            hideCategoryList();
            return true;
        }
        return false;
    }

    /**
     * 图片适配器
     */
    private class ImageGridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private boolean showCapture;
        /**
         * Not copied: this is the same list object the loader result holds, either the all-images
         * list or one bucket's list.
         */
        private ArrayList<String> paths;
        /**
         * The same list object as the fragment's selectedPaths, so adds and removes there show up
         * at the next bind without calling this setter again.
         */
        private ArrayList<String> checkedPaths;

        public ImageGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setPaths(ArrayList<String> paths) {
            this.paths = paths;
        }

        public void setShowCapture(boolean showCapture) {
            this.showCapture = showCapture;
        }

        public boolean isShowCapture() {
            return showCapture;
        }

        public void setCheckedPaths(ArrayList<String> checkedPaths) {
            this.checkedPaths = checkedPaths;
        }

        /**
         * The capture tile takes one extra leading position. For example, 10 paths with capture
         * shown give 11 cells, and grid positions 1 to 10 map to path indexes 0 to 9.
         */
        @Override
        public int getCount() {
            int size = paths != null ? paths.size() : 0;
            return showCapture ? size + 1 : size;
        }

        /**
         * Takes a path index, not a grid position. getView and onItemClick subtract the capture
         * offset before calling this.
         */
        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Type 1 is the capture tile, and it exists only at position 0 while showCapture is set;
         * every other cell is type 0.
         */
        @Override
        public int getItemViewType(int position) {
            return position == 0 && showCapture ? 1 : 0;
        }

        /**
         * Capture tiles carry no view holder and are recycled only among themselves, because
         * getViewTypeCount reports both types. Image cells bind the path and set the checkbox from
         * whether checkedPaths contains that path.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 1) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.select_images_grid_capture_item, parent, false);
                }
                return convertView;
            }
            GridViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.select_images_grid_item, parent, false);
                viewHolder = new GridViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.image = (AdapterOptimizedImageView) convertView.findViewById(R.id.image);
                viewHolder.image.setHeightScale(1.0f);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                // The checkbox does not take taps itself, so a tap reaches the grid's item click,
                // which toggles it.
                viewHolder.checkBox.setClickable(false);
            } else {
                viewHolder = (GridViewHolder) convertView.getTag();
            }
            String path = (String) getItem(position - (showCapture ? 1 : 0));
            viewHolder.image.setImageUri(path);
            if (checkedPaths != null && checkedPaths.contains(path)) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
            return convertView;
        }

        /**
         * Must match the two values getItemViewType returns, so that recycled views of one layout
         * are never handed to the other.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        class GridViewHolder {
            public AdapterOptimizedImageView image;
            public CheckBox checkBox;
        }
    }

    /**
     * One MediaStore bucket, holding the bucket id and display name. The id 0 is used by the
     * synthetic "all images" entry that onLoadFinished puts first, and onItemClick treats id 0 as
     * that entry.
     */
    private static class Category {
        private long id;
        private String name;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * selectedPaths is created only when a non-empty path array is passed, and stays null
     * otherwise. maxCount falls back to 18 whenever arguments exist. The edit-mode fields are set
     * only if their keys are present, so position stays null when it is not given.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupType = args.getString("group_type");
            messageType = args.getString("message_type");
            if (args.containsKey("selected_paths")) {
                String[] paths = args.getStringArray("selected_paths");
                if (paths != null && paths.length > 0) {
                    selectedPaths = new ArrayList<String>();
                    selectedPaths.addAll(Arrays.asList(paths));
                }
            }
            captureEnabled = args.getBoolean("capture_enabled", false);
            maxCount = args.getInt("max_count", 18);
            originalEnable = args.getBoolean("original_enable", false);
            extraLimit = args.getBoolean("extra_limit", false);
            fromVc = args.getBoolean("from_vc", false);
            if (args.containsKey("is_edit_class")) {
                isEditClass = args.getBoolean("is_edit_class");
            }
            if (args.containsKey("group_number")) {
                groupNumber = args.getString("group_number");
            }
            if (args.containsKey("msg_id")) {
                msgId = args.getString("msg_id");
            }
            if (args.containsKey("position")) {
                position = args.getInt("position");
            }
        }
    }

    /**
     * Loading begins with this permission request. The loader and grid setup happen only in
     * onPermissionsGranted, so nothing is shown until read access is granted. A rationale is shown
     * here, while the camera request from the grid turns it off.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        PermissionHelper helper = PermissionHelper.getInstance();
        helper.setShowRationale(true);
        helper.requestPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * 不要引用loader
     */
    private static class CategoryListLoader extends AbstractLoader<CategoryListLoader.LoadResult> {
        /**
         * The column order matters: loadInBackground reads index 0 as the file path, 1 as the
         * bucket id and 2 as the bucket name.
         */
        private static final String[] PROJECTION = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
        };

        public CategoryListLoader(Context context) {
            super(context);
        }

        /**
         * Clears the result's lists in place. These are the same list objects that onLoadFinished
         * stores in the fragment and the grid adapter, so the fragment's copies empty too.
         */
        @Override
        protected void onReleaseResources(LoadResult data) {
            data.clear();
        }

        /**
         * Rows arrive newest first. Rows whose file no longer exists are skipped, and each bucket
         * becomes a category the first time it appears. Example: rows A (bucket 7), B (bucket 3),
         * C (bucket 7) give categories [7, 3], groups 7 → [A, C] and 3 → [B], and all paths [A, B,
         * C]. If the query returns null or no rows, all three result fields stay null.
         */
        @Override
        public LoadResult loadInBackground() {
            long l = SystemClock.uptimeMillis();
            LoadResult result = new LoadResult();
            Cursor c = null;
            try {
                ContentResolver cr = getContext().getContentResolver();

                String orderBy = MediaStore.Images.Media.DATE_ADDED + " DESC";
                c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null, orderBy);
                if (c != null && c.getCount() > 0) {
                    ArrayList<Category> dataList = new ArrayList<Category>();
                    HashMap<Long, ArrayList<String>> imageGroups = new HashMap<Long, ArrayList<String>>();
                    ArrayList<String> allImages = new ArrayList<String>();
                    long id;
                    while (c.moveToNext()) {
                        String path = c.getString(0);
                        File file = new File(path);
                        if (!file.exists()) {
                            continue;
                        }
                        id = c.getLong(1);
                        ArrayList<String> n = imageGroups.get(id);
                        if (n == null) {
                            n = new ArrayList<String>();
                            imageGroups.put(id, n);
                            Category category = new Category();
                            category.setId(id);
                            category.setName(c.getString(2));
                            dataList.add(category);
                        }
                        n.add(path);
                        allImages.add(path);
                    }
                    result.setCategories(dataList);
                    result.setGroups(imageGroups);
                    result.setPaths(allImages);
                }
            } finally {
                // The cursor is closed even if the query or the iteration throws.
                ContentHelper.closeCursor(c);
            }

            LogUtils.info("CategoryListLoader", "loadInBackground cost " + (SystemClock.uptimeMillis() - l) + "ms");

            return result;
        }

        /**
         * A fresh load runs when a content change was flagged or when no result is held yet;
         * otherwise starting the loader triggers no new scan.
         */
        @Override
        protected void onStartLoading() {
            if (takeContentChanged() || result == null) {
                forceLoad();
            }
        }

        /**
         * The output of one scan: categories in first-seen order, a map from bucket id to paths,
         * and all paths newest first. All three are null when the query found nothing.
         */
        public static class LoadResult {
            private ArrayList<Category> categories;
            private HashMap<Long, ArrayList<String>> groups;
            private ArrayList<String> paths;

            public ArrayList<String> getPaths() {
                return paths;
            }

            public void setPaths(ArrayList<String> paths) {
                this.paths = paths;
            }

            public void setGroups(HashMap<Long, ArrayList<String>> groups) {
                this.groups = groups;
            }

            public ArrayList<Category> getCategories() {
                return categories;
            }

            public void setCategories(ArrayList<Category> categories) {
                this.categories = categories;
            }

            public HashMap<Long, ArrayList<String>> getGroups() {
                return groups;
            }

            /**
             * Empties each bucket's list before clearing the map, so anyone still holding one of
             * those lists sees it empty.
             */
            public void clear() {
                if (categories != null) {
                    categories.clear();
                }
                if (groups != null && !groups.isEmpty()) {
                    Collection<ArrayList<String>> groupPaths = groups.values();
                    for (ArrayList<String> paths : groupPaths) {
                        paths.clear();
                    }
                    groups.clear();
                }
                if (paths != null) {
                    paths.clear();
                }
            }
        }
    }

    /**
     * Request 0 is the camera and request 1 is the preview screen. Cancelled results go to the
     * base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 0: {
                // captureIntent is the intent stored by captureImage, and it is needed here to
                // recover the photo's path.
                String path = MediaResultUtils.getPathFromResult(getActivity(), captureIntent, data);
                if (!StringUtils.isEmpty(path) && new File(path).exists()) {
                    BitmapLoader.addImageToGallery(getActivity(), path);
                    if (selectedPaths == null) {
                        selectedPaths = new ArrayList<String>();
                    }
                    // The new photo goes to the front of the selection, and the preview opens at
                    // once with it. The maxCount limit is not checked on this path.
                    selectedPaths.add(0, path);
                    startActivityForResult(NormalActivity.createIntent(getActivity(),
                            this.selectedPaths, selectOriginal, originalEnable, maxCount), 1);
                } else {
                    showShortToastResAlt(R.string.action_failed);
                }
            }
            break;
            case 1: {
                // The preview's list replaces the selection object, which is why the adapter is
                // handed the new list below.
                this.selectedPaths = data.getStringArrayListExtra("selected_paths");
                this.selectOriginal = data.getBooleanExtra("select_original", false);
                // A completed preview with a non-empty list returns the paths and the
                // original-image flag directly, without going through submitSelection. A completed
                // preview with an empty list does nothing.
                if (data.getBooleanExtra("completed", false)) {
                    if (this.selectedPaths != null && !this.selectedPaths.isEmpty()) {
                        Intent intent = new Intent();
                        intent.putExtra("selected_paths", this.selectedPaths.toArray(new String[this.selectedPaths.size()]));
                        intent.putExtra("select_original", selectOriginal);
                        returnResult(intent);
                    }
                } else {
                    if (imageAdapter != null) {
                        imageAdapter.setCheckedPaths(this.selectedPaths);
                        imageAdapter.notifyDataSetChanged();
                        updateOkButton();
                    }
                }
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The confirm button needs at least one selection. With extraLimit set, it also needs the
        // full maxCount; for example, 7 of 9 selected does nothing.
        if (id == R.id.title_left_img_btn) {
            closeSelf();
        } else if (id == R.id.title_right_btn) {
            if (selectedPaths != null && !selectedPaths.isEmpty()) {
                if (!extraLimit || selectedPaths.size() >= maxCount) {
                    submitSelection(selectedPaths);
                }
            }
        } else if (id == R.id.switch_category) {
            if (categoryList.getVisibility() != View.VISIBLE) {
                // 隐藏视图，测量有效，然后以动画显示
                categoryList.setVisibility(View.INVISIBLE);
                // Posting waits for the layout pass, so getMeasuredHeight in showCategoryList
                // returns the real height used as the slide's start offset.
                categoryList.post(new Runnable() {
                    @Override
                    public void run() {
                        showCategoryList();
                    }
                });

                // Only the first opening scrolls the list to its first row; later openings keep
                // the scroll position.
                if (!categoryInitialized) {
                    categoryInitialized = true;
                    categoryList.setSelection(0); // set default location
                }
            } else {
                hideCategoryList();
            }
        } else if (id == R.id.mask) {
            hideCategoryList();
        } else if (id == R.id.preview) {
            if (selectedPaths != null && !selectedPaths.isEmpty()) {
                // 预览
                startActivityForResult(NormalActivity.createIntent(getActivity(),
                        this.selectedPaths, selectOriginal, originalEnable, maxCount), 1);
            }
        }
    }

    /**
     * 当类别列表显示完成后，点击列表外的窗口，将影藏列表
     */
    private class CategoryTouchListener implements View.OnTouchListener {
        /**
         * The row under the finger at ACTION_DOWN, or a negative value when the touch started
         * outside any row.
         */
        private int pressedPosition;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                pressedPosition = categoryList.pointToPosition((int) event.getX(), (int) event.getY());
            } else if (action == MotionEvent.ACTION_UP) {
                int pos = categoryList.pointToPosition((int) event.getX(), (int) event.getY());
                // 不能选择一列
                if (pos < 0 && pressedPosition < 0) {
                    hideCategoryList();
                }
            }
            // Returning false lets the ListView still scroll and deliver item clicks.
            return false;
        }
    }

    /**
     * Shows each Category's name in the key text view of a pref_item row, with null names shown as
     * empty text. Its items are set in onLoadFinished.
     */
    private class CategoryAdapter extends BaseListAdapter<Category> {
        public CategoryAdapter(Context context) {
            super(context);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            CategoryViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pref_item, parent, false);
                viewHolder = new CategoryViewHolder();
                convertView.setTag(viewHolder);

                viewHolder.nameView = (TextView) convertView.findViewById(R.id.key);
            } else {
                viewHolder = (CategoryViewHolder) convertView.getTag();
            }
            Category category = getItem(position);
            viewHolder.nameView.setText(StringUtils.nullToEmpty(category.getName()));
            return convertView;
        }

        class CategoryViewHolder {
            TextView nameView;
        }
    }

    /**
     * Fades the mask out and slides the list down by its measured height over 200 ms. Only at the
     * end are both set to GONE, which is the state check and the switch button test. During the
     * animation the list still reports VISIBLE.
     */
    private void hideCategoryList() {
        ObjectAnimator maskHide = ObjectAnimator.ofFloat(maskView, "alpha", 1.0f, 0.0f);
        ObjectAnimator listHide = ObjectAnimator.ofFloat(categoryList, "translationY", 0, categoryList.getMeasuredHeight());
        AnimatorSet set = new AnimatorSet();
        set.playTogether(maskHide, listHide);
        set.setDuration(200).addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                maskView.clearAnimation();
                maskView.setVisibility(View.GONE);
                categoryList.clearAnimation();
                categoryList.setVisibility(View.GONE);
            }
        });
        set.start();
    }

    private void showCategoryList() {
        // Both views are made visible first so the animation can be seen. The list then slides up
        // from one full height below its place.
        maskView.setVisibility(View.VISIBLE);
        categoryList.setVisibility(View.VISIBLE);
        ObjectAnimator maskShow = ObjectAnimator.ofFloat(maskView, "alpha", 0.0f, 1.0f);
        ObjectAnimator listShow = ObjectAnimator.ofFloat(categoryList, "translationY", categoryList.getMeasuredHeight(), 0);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(maskShow, listShow);
        set.setDuration(200);
        set.start();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.select_images_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        okButton = UIAction.setRightTextButton(view, R.string.ok, this);
        view.findViewById(R.id.switch_category).setOnClickListener(this);
        categoryNameView = (TextView) view.findViewById(R.id.category_name);

        categoryList = (ListView) view.findViewById(R.id.category_list);
        categoryList.setOnItemClickListener(this);
        categoryList.setOnTouchListener(new CategoryTouchListener());

        view.findViewById(R.id.preview).setOnClickListener(this);
        // A clickable footer consumes its touches instead of passing them to views behind it.
        view.findViewById(R.id.footer).setClickable(true);

        maskView = view.findViewById(R.id.mask);
        maskView.setOnClickListener(this);

        gridView = (GridView) view.findViewById(R.id.grid);
        gridView.setOnItemClickListener(this);

        // Edit-class mode needs a message id, so without one the screen closes as soon as its view
        // is built.
        if (isEditClass) {
            if (StringUtils.isEmpty(msgId)) {
                closeSelf();
                return;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == categoryList) {
            Category category = (Category) parent.getItemAtPosition(position);
            if (category == null) {
                return;
            }
            categoryNameView.setText(StringUtils.nullToEmpty(category.getName()));
            hideCategoryList();

            ArrayList<String> paths = null;
            long cid = category.getId();
            // Id 0 is the "all images" entry: it shows every path and, if capture is enabled, the
            // capture tile. A bucket shows only its own list and never the capture tile.
            if (cid == 0) {
                paths = allImagePaths;
            } else {
                if (imageGroups != null) {
                    paths = imageGroups.get(category.getId());
                }
            }
            selectedCategoryId = cid;
            updateGrid(cid == 0 && captureEnabled, paths);
        } else if (parent == gridView) {
            // These conditions match how updateGrid sets showCapture, so this is the capture tile.
            // The camera opens only after onPermissionsGranted receives the camera grant.
            if (position == 0 && selectedCategoryId == 0 && captureEnabled) {
                PermissionHelper helper = PermissionHelper.getInstance();
                helper.setShowRationale(false);
                helper.requestPermissions(this, Manifest.permission.CAMERA);
            } else {
                // The tap position is shifted past the capture tile, if any, to get the path
                // index.
                String currentPath = (String) parent.getItemAtPosition(position - (imageAdapter.isShowCapture() ? 1 : 0));
                if (selectedPaths != null && selectedPaths.contains(currentPath)) {
                    selectedPaths.remove(currentPath);
                } else {
                    if (selectedPaths != null) {
                        // At the limit a new tap is ignored silently; for example, with maxCount
                        // 18 and 18 selected, tapping an unchecked image changes nothing.
                        // Unchecking is always allowed.
                        if (selectedPaths.size() >= maxCount) {
                            return;
                        }
                    }

                    if (selectedPaths == null) {
                        selectedPaths = new ArrayList<String>();
                    }
                    selectedPaths.add(currentPath);
                }

                if (imageAdapter != null) {
                    imageAdapter.setCheckedPaths(selectedPaths);
                }

                // The tapped cell's checkbox is flipped directly instead of redrawing the whole
                // grid. The selection list above is already updated, so later binds agree with it.
                ImageGridAdapter.GridViewHolder holder = (ImageGridAdapter.GridViewHolder) view.getTag();
                if (holder != null && holder.checkBox != null) {
                    holder.checkBox.toggle();
                }

                updateOkButton();
            }
        }
    }

    /**
     * Only loader id 0 exists; any other id yields null.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 0:
                return new CategoryListLoader(getActivity());
        }

        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The image lists belong to the loader's result, which may be delivered again, so only the
        // references are dropped. The selection is also the list returned by popBackStackSelf, so
        // clearing it empties that too.
        allImagePaths = null;
        if (selectedPaths != null) {
            selectedPaths.clear();
        }
        imageGroups = null;
        // The adapters are dropped so that a recreated view gets new adapters bound to its new
        // grid and list in updateGrid and onLoadFinished.
        imageAdapter = null;
        categoryAdapter = null;
    }

    /**
     * "All images" is created once and always placed first, ahead of the scanned buckets. The
     * bucket the user picked stays selected across reloads; if it is gone, the grid shows no
     * images.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case 0: {
                if (allCategory == null) {
                    allCategory = new Category();
                    allCategory.setId(0);
                    allCategory.setName(getString(R.string.select_images_all_images));
                }

                CategoryListLoader.LoadResult result = (CategoryListLoader.LoadResult) data;
                ArrayList<Category> categories = result.getCategories();
                ArrayList<Category> dataList = new ArrayList<Category>();
                dataList.add(allCategory);
                if (categories != null) {
                    dataList.addAll(categories);
                }
                if (categoryAdapter == null) {
                    categoryAdapter = new CategoryAdapter(getActivity());
                    categoryAdapter.setItems(dataList);
                    categoryList.setAdapter(categoryAdapter);
                } else {
                    categoryAdapter.setItems(dataList);
                    categoryAdapter.notifyDataSetChanged();
                }

                allImagePaths = result.getPaths();
                imageGroups = result.getGroups();

                if (this.selectedCategoryId == 0) {
                    updateGrid(captureEnabled, allImagePaths);
                } else {
                    ArrayList<String> paths = null;
                    if (imageGroups != null) {
                        paths = imageGroups.get(selectedCategoryId);
                    }
                    updateGrid(false, paths);
                }
            }
            break;
        }
    }

    /**
     * Does nothing; the lists the fragment holds are the loader result's own lists.
     */
    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Creates and binds the adapter on first use; otherwise it swaps the data and refreshes. The
     * checked list is passed again each time because selectedPaths may have been replaced by a
     * preview result.
     */
    private void updateGrid(boolean showCapture, ArrayList<String> paths) {
        if (imageAdapter == null) {
            imageAdapter = new ImageGridAdapter(getActivity());
            imageAdapter.setPaths(paths);
            imageAdapter.setCheckedPaths(selectedPaths);
            imageAdapter.setShowCapture(showCapture);
            gridView.setAdapter(imageAdapter);
        } else {
            imageAdapter.setPaths(paths);
            imageAdapter.setShowCapture(showCapture);
            imageAdapter.setCheckedPaths(selectedPaths);
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns with no action when no path can be created, and with a toast when there is no SD
     * card. The intent is kept in a field because onActivityResult needs it to find the photo's
     * path; a failure to start the camera is logged and shown as a toast.
     */
    private void captureImage() {
        if (!FileUtils.isSdcardMounted()) {
            showShortToastRes(R.string.sdcard_not_found);
            return;
        }

        String path = BitmapLoader.createCapturePath(null);
        if (path == null) {
            return;
        }

        captureIntent = BitmapLoader.createCaptureIntent(path);
        try {
            startActivityForResult(captureIntent, 0);
        } catch (Exception e) {
            LogUtils.error("SelectImagesFragment", "captureImage error", e);
            showShortToastResAlt(R.string.action_failed);
        }
    }

    /**
     * Returns the live selection list rather than a copy.
     */
    protected ArrayList<String> popBackStackSelf() {
        return selectedPaths;
    }

    /**
     * With no selection the button shows plain "ok"; otherwise it shows the count against the
     * limit, for example 3 and 9 for three picks with maxCount 9.
     */
    protected void updateOkButton() {
        okButton.setText(selectedPaths == null || selectedPaths.isEmpty() ? getString(R.string.ok) :
                getString(R.string.ok_with_limited_count, selectedPaths.size(), maxCount));
    }

    /**
     * onCreate overwrites maxCount from the arguments whenever arguments exist, so a value set
     * before onCreate does not last.
     */
    protected void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * When fromVc is set, landscape and full screen are applied again on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (fromVc){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            KeyboardUtils.setFullScreen(getActivity().getWindow());
        }
    }
}
