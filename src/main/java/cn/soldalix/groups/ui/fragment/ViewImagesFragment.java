/*
 * Shows a full-screen, swipeable viewer for a list of images. The list comes either from a
 * parcelable argument list or from content-provider queries over message attachments.
 * ImagePagerAdapter gives each page to an ImageItemHolder. The holder first shows a bundled
 * drawable, a complete local file or a cached thumbnail, and fetches the remote image only once
 * its page becomes the primary item. The fragment listens for page changes to update the "n/total"
 * title and index bar, and for long clicks to open a save/report menu whose save path ends in
 * ImageSaveTask. onActivityCreated depends on the views that onViewCreated looks up, which the
 * fragment lifecycle supplies first.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.ui.view.PinchImageView;
import cn.soldalix.groups.utils.BitmapLoader;
import cn.soldalix.groups.utils.FileUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.ImageSaveTask;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.ui.comm_view.IndexBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;

@FragmentName("ViewImagesFragment")
public class ViewImagesFragment extends BaseResponseFragment implements View.OnClickListener,
        ViewPager.OnPageChangeListener, com.nostra13.universalimageloader.core.listener.ImageLoadingListener, View.OnLongClickListener,
        OptionPicker.OnOptionSelectedListener {

    /**
     * parseCursor reads these columns by position (0 to 6), so reordering or inserting entries
     * here changes which value lands in which ViewImage field.
     */
    protected static final String[] PROJECTION = new String[] {
            "Attachment.rUri",
            "Attachment.lUri",
            "Attachment._id",
            "Attachment.name",
            "Attachment.size",
            "Attachment.hasO",
            "Attachment.msgId",
    };

    /**
     * Read from the "save_enabled" argument; when true it also forces longClickable on and gives
     * the right title button to saving instead of deleting.
     */
    private boolean saveEnabled;
    private boolean deletedEnabled;
    private boolean longClickable;
    /**
     * Defaults to true; tapping an image only triggers a back press while this is set.
     */
    private boolean exitOnClick;
    /**
     * Kept true only when the argument asks for it and the list holds exactly one image, so
     * auto-closing after a load never happens in a multi-image gallery.
     */
    private boolean finishOnDownloadOk;
    private boolean showIndexBar;
    /**
     * When set, onResume locks the activity to landscape and reapplies full-screen mode.
     */
    private boolean fromVc;
    /**
     * Selects the data source in onActivityCreated: 1 queries one message's attachments, 2 queries
     * a conversation's photos, and any other value uses the parcelable list. Type 1 also adds the
     * report option to the long-press menu.
     */
    private int type = 0;

    private OptionPicker actionMenu;
    private View titleBar;
    private ViewPager viewPager;
    private IndexBar indexBar;
    private ImagePagerAdapter pagerAdapter;
    private Button saveButton;

    /**
     * The same list instance is handed to the pager adapter, so clearing it in onDestroyView also
     * empties the adapter's view of the data.
     */
    private ArrayList<ViewImage> images;

    /**
     * Snapshot taken when the long-press menu opens, so a later option selection acts on the image
     * that was long-pressed even if the pager has moved since.
     */
    private ViewImage currentImage;
    private String currentPath;

    /**
     * Compares the id as a decimal string with each image's getId. A miss returns images.size(),
     * one past the end, which the range check in onActivityCreated turns into 0. For example, ids
     * "7","9" with id 9 give 1, and id 5 gives 2, then 0. A null or empty list gives 0.
     */
    private static int findImageIndex(ArrayList<ViewImage> images, long id) {
        int index = 0;
        if (images != null && !images.isEmpty()) {
            for (ViewImage image : images) {
                if (String.valueOf(id).equals(image.getId())) {
                    break;
                }
                index++;
            }
        }
        return index;
    }

    /**
     * Returns null for a null or empty cursor, so callers must fall back to their own index.
     * Otherwise it builds images in cursor order. The index is the first row whose msgId column
     * equals imsgId, or -1. For example, msgIds a, b, b with imsgId "b" give index 1.
     */
    private QueryResult parseCursor(Cursor cursor, String imsgId) {
        if (cursor == null || cursor.getCount() <= 0) {
            return null;
        }
        QueryResult result = new QueryResult();
        ArrayList<ViewImage> images = new ArrayList<ViewImage>();
        String currImsgId = imsgId;
        int index = -1;
        // With a null imsgId the search is skipped entirely and the result index stays -1.
        boolean findIndex = currImsgId != null;
        int cursorIndex = 0;
        while (cursor.moveToNext()) {
            String remoteUri = cursor.getString(0);
            String localUri = cursor.getString(1);
            long id= cursor.getLong(2);
            String name = cursor.getString(3);
            long size = cursor.getLong(4);
            String hasOriginal = cursor.getString(5);
            ViewImage image = new ViewImage(localUri, remoteUri, id);
            image.setName(name);
            image.setSize(size);
            image.setHasOriginal(hasOriginal);
            images.add(image);
            // The index == -1 test keeps the first match, so later rows of the same message do not
            // move the selection.
            if (findIndex && index == -1 && StringUtils.equals(currImsgId, cursor.getString(6))) {
                index = cursorIndex;
            }
            cursorIndex++;
        }
        result.setImages(images);
        result.setIndex(index);
        return result;
    }
    
    /**
     * Picks the extension from the image's display name, then from the source file's name, then
     * falls back to "png". For example, name "photo.JPG" gives "JPG", while no name plus an
     * extensionless cache file gives "png". The extension only serves to derive the MIME type
     * passed to the save task.
     */
    private void saveImage(final File sourceFile, final ViewImage viewImage) {
        String localPath = sourceFile.getPath();
        String ext = getFileExtension(viewImage.getName());
        if (StringUtils.isEmpty(ext)) {
            ext = getFileExtension(sourceFile.getName());
        }
        if (StringUtils.isEmpty(ext)) {
            ext = "png";
        }
        // 1000 * 1024 = 1,024,000 bytes; files above that get a progress dialog with a message,
        // and smaller ones save silently.
        boolean isVeryBig = sourceFile.length() > 1000 * 1024;
        ImageSaveTask task = new ImageSaveTask(getActivity());
        if (isVeryBig) {
            task.setShowProgress(true);
            task.setProgressMessage(getString(R.string.saving_image));
        }
        String mimeType = BitmapLoader.getMimeType(ext);
        task.save(localPath, mimeType, getString(R.string.saved_image_path, mimeType));
    }

    private void setTitleBarVisible(boolean visible) {
        titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Trims the name and requires a dot after the first character. So ".png" gives null, "a.b.jpg"
     * gives "jpg", and "a." gives an empty string, which callers treat as missing through isEmpty.
     */
    private static String getFileExtension(String name) {
        int lastDotPos;
        String ext;
        if (name != null && name.length() > 0) {
            name = name.trim();
            lastDotPos = name.lastIndexOf('.');
            if (lastDotPos > 0) {
                ext = name.substring(lastDotPos + 1);
                return ext;
            }
        }
        return null;
    }

    private void onDeleteClicked() {
        if (!deletedEnabled) {
            return;
        }
        ArrayList<ViewImage> images = this.images;
        if (images == null || images.isEmpty()) {
            return;
        }
        ViewImage image = images.get(viewPager.getCurrentItem());
    }

    /**
     * Tries the image's local file first, then the loader's disk cache entry keyed by the full URL
     * from WebUrls.toUrl. If neither file exists, it returns without any message. The SD card
     * check comes first, so a missing card shows a toast even when a file exists.
     */
    private void onSaveClicked() {
        if (!saveEnabled) {
            return;
        }
        ArrayList<ViewImage> images = this.images;
        if (images == null || images.isEmpty()) {
            return;
        }
        ViewImage image = images.get(viewPager.getCurrentItem());
        if (image != null) {
            if (!FileUtils.isSdCardAvailable()) {
                showShortToastRes(R.string.sdcard_not_found);
                return;
            }
            String localUri = image.getLocalUri();
            if (!StringUtils.isEmpty(localUri)) {
                File file = new File(localUri);
                if (file.exists()) {
                    saveImage(file, image);
                    return;
                }
            }
            String remoteUri = image.getRemoteUri();
            if (StringUtils.isEmpty(remoteUri)) {
                return;
            }
            com.nostra13.universalimageloader.core.ImageLoader loader = ImageLoader2.getLoader();
            com.nostra13.universalimageloader.cache.disc.DiskCache diskCache = loader.getDiskCache();
            String url = WebUrls.toUrl(remoteUri);
            File file = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(url, diskCache);
            if (file != null && file.exists()) {
                saveImage(file, image);
            }
        }
    }

    /**
     * position is zero-based while the title is one-based, so position 2 in a list of 5 shows
     * "3/5". The index bar is only moved while visible, because onActivityCreated hides it when
     * show_index_bar is off.
     */
    private void updatePageIndicator(int position) {
        if (images != null) {
            UIAction.setTitle(this, String.format("%d/%d", position + 1, images.size()));
        }
        if (indexBar.getVisibility() == View.VISIBLE) {
            indexBar.setCurrent(position);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_images, container, false);
    }

    /**
     * Option id 1 is the save item built in onLongClick. The stored path is checked again for
     * existence, since the file may be gone by the time the option is picked.
     */
    @Override
    public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem item) {
        int id = item.getId();
        if (id == 1) {
            if (!FileUtils.isSdCardAvailable()) {
                showShortToastRes(R.string.sdcard_not_found);
                return;
            }
            String currentPath = this.currentPath;
            if (currentPath != null) {
                if (currentImage != null) {
                    File file = new File(currentPath);
                    if (file.exists()) {
                        saveImage(file, currentImage);
                    }
                }
            }
        }
    }

    /**
     * Holds one pager page; it is stored as the tag of the page's root view and reused whenever
     * the pooled view is rebound. The remoteUri field records the URI of the load this holder is
     * waiting on. Only callbacks for that URI hide the progress bar or report failure, so
     * callbacks for other URIs on the same view are ignored for that purpose. Every callback is
     * still forwarded to the optional listener, which the adapter sets to the fragment.
     */
    private static class ImageItemHolder implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
        private PinchImageView imageView;
        private Context context;
        private BaseResponseFragment fragment;
        private com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener;
        private ZoomImageAware awareTag;
        private ProgressBar progressBar;

        private static com.nostra13.universalimageloader.core.DisplayImageOptions thumbOptions;
        private static com.nostra13.universalimageloader.core.DisplayImageOptions remoteOptions;
        private static com.nostra13.universalimageloader.core.DisplayImageOptions originalOptions;
        private static com.nostra13.universalimageloader.core.DisplayImageOptions thumbLoadOptions;

        /**
         * True while bind has shown at most a thumbnail and the full image still has to be
         * fetched; reloadOriginal acts only when this is set.
         */
        private boolean loadingOriginal;

        private String remoteUri;

        static {
            com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = ImageLoader2.DisplayOptions.builder();
            builder.resetViewBeforeLoading(true);
            builder.bitmapConfig(Bitmap.Config.RGB_565);
            builder.showImageOnLoading(R.drawable.transparent);
            originalOptions = builder.build();
        }

        static {
            com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = ImageLoader2.DisplayOptions.builder();
            builder.cloneFrom(originalOptions);
            builder.cacheInMemory(true);
            builder.imageScaleType(ImageScaleType.NONE_SAFE);
            thumbOptions = builder.build();
        }

        static {
            com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = ImageLoader2.DisplayOptions.builder();
            builder.cacheInMemory(true);
            builder.resetViewBeforeLoading(true);
            builder.bitmapConfig(Bitmap.Config.RGB_565);
            builder.imageScaleType(ImageScaleType.NONE_SAFE);
            remoteOptions = builder.build();
        }

        static {
            com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = ImageLoader2.DisplayOptions.builder();
            builder.resetViewBeforeLoading(true);
            builder.bitmapConfig(Bitmap.Config.RGB_565);
            thumbLoadOptions =builder.build();
        }

        protected static String toFileUri(String path) {
            if (path.startsWith("/")) {
                return String.format("file://%s", path);
            }
            return path;
        }

        // Returns 2 when the original image is available, 0 when a thumbnail is being shown, 1 otherwise.
        public int loadThumbnail(ViewImage viewImage, boolean checkOriginal, boolean existThumbCancel) {
            // With checkOriginal, a bundled drawable or an existing local file counts as available
            // before any cache is consulted.
            if (checkOriginal) {
                int drawableResId = viewImage.getDrawableResId();
                String localUri = viewImage.getLocalUri();
                if (drawableResId != 0 || (!StringUtils.isEmpty(localUri) && FileUtils.exists(localUri))) {
                    return 2;
                }
            }
            String remoteUri = viewImage.getRemoteUri();
            com.nostra13.universalimageloader.core.ImageLoader loader = ImageLoader2.getLoader();
            com.nostra13.universalimageloader.cache.disc.DiskCache diskCache = loader.getDiskCache();
            File remoteFile = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(WebUrls.toUrl(remoteUri), diskCache);
            boolean remoteCached = remoteFile != null && remoteFile.exists();
            if (remoteCached) {
                long size = viewImage.getSize();
                // A cached file shorter than the known size is treated as a broken download and
                // deleted. For example, size 500000 with a 200000-byte cache entry falls through
                // to the thumbnail path. A size of zero or less means unknown and skips the check.
                if (size > 0 && size > remoteFile.length()) {
                    remoteFile.delete();
                    remoteCached = false;
                }
            }
            if (!remoteCached) {
                String uri = viewImage.getOriginalUri();
                if (StringUtils.isEmpty(uri) || !FileUtils.exists(uri)) {
                    uri = null;
                    // Thumbnails are looked up under the key from
                    // ImageLoader2.thumbUriOf(remoteUri), not under the full-image URL.
                    File thumbFile = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(ImageLoader2.thumbUriOf(remoteUri), diskCache);
                    boolean thumbCached = thumbFile != null && thumbFile.exists();
                    if (thumbCached) {
                        uri = thumbFile.getPath();
                    }
                }
                if (!StringUtils.isEmpty(uri)) {
                    // Cancels any display already queued on this view, so an older request cannot
                    // overwrite the thumbnail.
                    if (existThumbCancel) {
                        loader.cancelDisplayTask(awareTag);
                    }
                    LogUtils.d("LoadImageCtrl", "loadThumbImage [view: " + imageView
                            + ", thumbUri: " + uri + "]");
                    loader.displayImage(toFileUri(uri), awareTag, thumbLoadOptions);
                    return 0;
                }
                return 1;
            } else {
                return 2;
            }
        }

        /**
         * Called from setPrimaryItem, so the network fetch starts only for the page being viewed
         * and not for off-screen neighbours the pager pre-creates. onLoadingComplete clears
         * loadingOriginal when the reported URI matches remoteUri, which stops a later return to
         * this page from fetching again.
         */
        public void reloadOriginal() {
            if (!loadingOriginal) {
                return;
            }
            LogUtils.d("LoadImageCtrl", "loadOriginByRemoteUri [view:" + imageView + ", remoteUri: " + remoteUri + "]");
            progressBar.setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(context, awareTag, remoteUri, remoteOptions, ImageItemHolder.this, R.drawable.transparent);
        }

        /**
         * Tries sources in order: bundled drawable, then a local file judged complete, then the
         * remote image. It first cancels whatever was queued on the shared aware tag, because the
         * view may be showing a different position from an earlier bind.
         */
        public void bind(ViewImage item) {
            loadingOriginal = false;
            int drawableId = item.getDrawableResId();
            String localUri = item.getLocalUri();
            String remoteUri = item.getRemoteUri();
            LogUtils.d("LoadImageCtrl", "load image [view: " + imageView + ", remoteUri: " + remoteUri
                    + ", localUri: " + localUri + ", drawableResId: " + drawableId + "]");
            ImageLoader2.cancelDisplayTask(awareTag);
            progressBar.setVisibility(View.GONE);
            // Cleared before choosing a source, so callbacks still arriving from a previous
            // binding no longer match this holder.
            this.remoteUri = null;

            if (drawableId != 0) {
                Drawable drawable = context.getResources().getDrawable(drawableId);
                imageView.setImageDrawable(drawable);
                return;
            } else if (!StringUtils.isEmpty(localUri)) {
                File localFile = new File(localUri);
                if (localFile.exists()) {
                    long size = item.getSize();
                    // A size below 1 is unknown and the file is accepted. Otherwise the file must
                    // be at least that long. For example, size 300000 with a 120000-byte file is
                    // incomplete and falls through to the remote branch.
                    if (size < 1 || size <= localFile.length()) {
                        this.remoteUri = toFileUri(localUri);
                        ImageLoader2.getLoader().displayImage(this.remoteUri, awareTag, originalOptions);
                        return;
                    }
                }
            }
            if (!StringUtils.isEmpty(remoteUri)) {
                // Blanks the recycled view so the previous position's bitmap does not show under
                // the new page.
                imageView.setImageResource(R.drawable.transparent);
                this.remoteUri = WebUrls.toUrl(remoteUri);
                int result = loadThumbnail(item, false, false);
                progressBar.setVisibility(View.VISIBLE);
                // Result 2 means the full image is already on disk and is displayed at once.
                // Results 0 and 1 leave a thumbnail or nothing and defer the network load to
                // reloadOriginal. The progress bar shows in both cases and is hidden by the
                // matching completion or failure callback.
                if (result == 2) {
                    ImageLoader2.loadImage(context, awareTag, this.remoteUri, thumbOptions, this, R.drawable.transparent);
                } else {
                    loadingOriginal = true;
                }
                return;
            }
            // Reached when the item has no drawable, no usable local file and no remote URI.
            BaseResponseFragment f = fragment;
            if (f != null) {
                f.showShortToastResAlt(R.string.load_image_failed);
            }
        }

        public void setListener(com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
            this.listener = listener;
        }

        /**
         * Requires that obtainItemView has already tagged the image view with a ZoomImageAware;
         * the cast depends on that tag.
         */
        public ImageItemHolder(View itemView, Context context, final Fragment fragment) {
            imageView = (PinchImageView) itemView.findViewById(R.id.image);
            awareTag = (ZoomImageAware) imageView.getTag();
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
            this.context = context;
            this.fragment = (BaseResponseFragment) fragment;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (listener != null) {
                listener.onLoadingStarted(imageUri, view);
            }
        }

        /**
         * Only a failure of the load this holder is tracking hides the progress bar and shows the
         * toast.
         */
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (StringUtils.equals(remoteUri, imageUri)) {
                progressBar.setVisibility(View.GONE);
                BaseResponseFragment f = fragment;
                if (f != null) {
                    f.showShortToastResAlt(R.string.load_image_failed);
                }
            }
            if (listener != null) {
                listener.onLoadingFailed(imageUri, view, failReason);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (StringUtils.equals(remoteUri, imageUri)) {
                progressBar.setVisibility(View.GONE);
                loadingOriginal = false;
            }
            if (listener != null) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            if (listener != null) {
                listener.onLoadingCancelled(imageUri, view);
            }
        }

        public PinchImageView getImageView() {
            return imageView;
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    /**
     * Fires for any completion a holder forwards. With finishOnDownloadOk, which implies a single
     * image, the screen returns a null result as soon as that load finishes.
     */
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (finishOnDownloadOk) {
            returnResult((Intent) null);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    /**
     * Shares the fragment's images list and reuses a fixed pool of page views instead of inflating
     * one per position. Each pooled view keeps its ImageItemHolder as a tag, so rebinding costs
     * only a bind call.
     */
    private static class ImagePagerAdapter extends PagerAdapter {
        private ArrayList<ViewImage> images;
        private Context context;
        private LayoutInflater inflater;
        private BaseResponseFragment fragment;
        private com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener;
        private View.OnClickListener clickListener;
        private View.OnLongClickListener longClickListener;
        private ArrayList<View> itemViews;

        private int currentPosition = -1;
        private View currentView;

        private ArrayList<PinchImageView> pinchImageViews;

        public ImagePagerAdapter(Context context, Fragment fragment,
                                 ArrayList<ViewImage> images,
                                 View.OnClickListener clickListener,
                                 View.OnLongClickListener longClickListener) {
            this.images = images;
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.fragment = (BaseResponseFragment) fragment;
            this.clickListener = clickListener;
            this.longClickListener = longClickListener;
        }

        // Item views are recycled in a pool of five.
        private View obtainItemView(ViewGroup container, int position) {

            // Positions map to a slot by modulo, so positions 2 and 7 share a view. With the
            // offscreen limit of 1 set in onViewCreated, at most three consecutive positions are
            // alive, and three consecutive positions always fall in different slots.
            int itemPos = position % 5;
            if (itemViews == null) {
                itemViews = new ArrayList<View>();
            }
            if (pinchImageViews == null) {
                pinchImageViews = new ArrayList<PinchImageView>();
            }
            // Fills every missing slot up to the requested one. For example, a pool of size 1
            // asked for position 3 inflates slots 1, 2 and 3, keeping the list index equal to the
            // slot number.
            if (itemViews.size() <= itemPos) {
                int size = itemViews.size();
                for (int i = size;i <= itemPos; i++) {
                    View view = inflater.inflate(R.layout.view_images_pinch_item, container, false);
                    PinchImageView pinchImageView = (PinchImageView) view.findViewById(R.id.image);
                    // The aware wrapper is stored as the image view's tag, where ImageItemHolder
                    // and releaseViews later read it.
                    ZoomImageAware awareTag = new ZoomImageAware(pinchImageView);
                    pinchImageView.setTag(awareTag);
                    if (clickListener != null) {
                        pinchImageView.setOnClickListener(clickListener);
                    }
                    if (longClickListener != null) {
                        pinchImageView.setOnLongClickListener(longClickListener);
                    }
                    pinchImageViews.add(pinchImageView);
                    itemViews.add(view);
                }
            }
            return itemViews.get(itemPos);
        }

        /**
         * Cancels pending loads and drops the bitmaps of every pooled view before emptying both
         * pools, so no load callback lands on a view after teardown.
         */
        public void releaseViews() {
            if (pinchImageViews != null) {
                for (PinchImageView imageView : pinchImageViews) {
                    ZoomImageAware tag = (ZoomImageAware) imageView.getTag();
                    if (tag != null) {
                        ImageLoader2.cancelDisplayTask(tag);
                    }
                    imageView.setImageBitmap(null);
                }
                pinchImageViews.clear();
            }
            if (itemViews != null) {
                itemViews.clear();
            }
        }

        /**
         * Only logs; the page view stays attached to the container, and instantiateItem skips
         * addView when a pooled view already has a parent.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            LogUtils.d("GalleryPagerAdapter", "destroyItem(" + container + "," + position + "," + object + ")");
        }

        @Override
        public int getCount() {
            return null == images ? 0 : images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LogUtils.d("GalleryPagerAdapter", "instantiateItem(" + container + "," + position + ")");
            // The holder tag lives on the page's root view, while the aware tag lives on its inner
            // image view; these are two separate tags.
            View itemView = obtainItemView(container, position);
            if (itemView.getParent() == null) {
                container.addView(itemView);
            }
            ImageItemHolder holder = (ImageItemHolder) itemView.getTag();
            if (holder == null) {
                holder = new ImageItemHolder(itemView, context, fragment);
                holder.setListener(listener);
                itemView.setTag(holder);
            }
            holder.bind(images.get(position));
            return itemView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls this repeatedly for the same page, so an unchanged position returns
            // before any reset or reload.
            if (position == currentPosition) {
                return;
            }
            if (currentView != null) {
                // Resets the zoom of the page being left, so returning to it starts unzoomed.
                if (currentView != object) {
                    ImageItemHolder holder = (ImageItemHolder) currentView.getTag();
                    if (holder != null) {
                        PinchImageView imageView = holder.getImageView();
                        if (imageView != null) {
                            imageView.reset();
                        }
                    }
                }
            }
            currentPosition = position;
            currentView = (View) object;
            super.setPrimaryItem(container, position, object);
            LogUtils.d("GalleryPagerAdapter", "setPrimaryItem(" + container + "," + position + "," + object + ")");
            ImageItemHolder holder = (ImageItemHolder) currentView.getTag();
            // Starts the deferred full-image fetch for the newly visible page, if bind left one
            // pending.
            holder.reloadOriginal();
        }

        public void setListener(com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Passing false makes the wrapper skip reading the image view's actual measured size.
     */
    private static class ZoomImageAware extends com.nostra13.universalimageloader.core.imageaware.ImageViewAware {

        public ZoomImageAware(ImageView imageView) {
            super(imageView, false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();

        int curr = 0;
        if (arguments != null) {
            fromVc = arguments.getBoolean("from_vc", false);
            type = arguments.getInt("type", 0);
            // Loads every photo attachment of one message for the current user, ordered by aId.
            // parseCursor gets null here, so the start index comes from "curr_id" or "curr_index"
            // instead.
            if (1 == type) {
                String msgId = arguments.getString("msg_id");
                Cursor cursor = null;
                QueryResult result = null;
                try {
                    cursor = getActivity().getContentResolver().query(ContentUris2.MediaUris.CONTENT_URI, PROJECTION,
                            "msgId=? AND type=? AND userId=?",
                            new String[]{msgId, "photo", getCurrentUserId()},
                            "aId ASC");
                    result = parseCursor(cursor, null);
                } finally {
                    ContentHelper.closeCursor(cursor);
                }

                if (result != null) {
                    images = result.getImages();
                }
                if (images != null && !images.isEmpty()) {
                    if (arguments.containsKey("curr_id")) {
                        long id = arguments.getLong("curr_id", 0);
                        // An id not in the list yields images.size(), which the range check
                        // further down resets to 0.
                        curr = findImageIndex(images, id);
                    } else {
                        curr = arguments.getInt("curr_index", 0);
                    }
                } else {
                    curr = 0;
                }
            } else if (2 == type) {
                String msgSessionType = arguments.getString("im_session_type");
                String sessionUserId = arguments.getString("with_user_id");
                String msgSessionId = arguments.getString("im_session_id");
                String currMsgId = arguments.getString("im_curr_msg_id");

                String userId = getCurrentUserId();
                ArrayList<String> selectionArgs = new ArrayList<String>();
                Uri uri;
                // Session type "1008" queries a per-user session URI with the peer's id appended;
                // every other type uses the general message URI.
                if ("1008".equals(msgSessionType)) {
                    uri = Uri.withAppendedPath(ContentUris2.IMMsgUris.SESSION_URI, sessionUserId);
                } else {
                    uri = ContentUris2.IMMsgUris.URI;
                }
                // Placeholders and selectionArgs are appended in the same order. With a session id
                // the selection reads "(IMMsg.cId=? OR IMMsg.sId=?) AND IMMsg.type IN (?,?) AND
                // Attachment.msgId IS NOT NULL AND IMMsg.userId=?" with args [peer, sessionId,
                // "photo", "embeddedPhoto", user]. Without a session id, the sId is resolved by a
                // subselect on IMSession.
                StringBuilder selectionBuilder = new StringBuilder();
                selectionBuilder.append("(");
                selectionBuilder.append("IMMsg.cId=? OR ");
                selectionArgs.add(sessionUserId);
                if (!StringUtils.isEmpty(msgSessionId)) {
                    selectionBuilder.append("IMMsg.sId=?)");
                    selectionArgs.add(msgSessionId);
                } else {
                    selectionBuilder.append("IMMsg.sId")
                            .append("=(SELECT rsId FROM IMSession WHERE wuId=? AND userId=?))");
                    selectionArgs.add(sessionUserId);
                    selectionArgs.add(userId);
                }

                selectionBuilder.append(" AND IMMsg.type IN (?,?)");
                selectionArgs.add("photo");
                selectionArgs.add("embeddedPhoto");

                selectionBuilder.append(" AND Attachment.msgId IS NOT NULL");
                selectionBuilder.append(" AND IMMsg.userId=?");
                selectionArgs.add(userId);

                Cursor cursor = null;
                QueryResult result = null;
                try {
                    cursor = getActivity().getContentResolver().query(uri, PROJECTION,
                            selectionBuilder.toString(),
                            selectionArgs.toArray(new String[selectionArgs.size()]),
                            "IMMsg.rTime ASC,IMMsg._id ASC");
                    // currMsgId selects the starting image; if no row matches, the index is -1 and
                    // is later reset to 0.
                    result = parseCursor(cursor, currMsgId);
                } finally {
                    ContentHelper.closeCursor(cursor);
                }
                if (result != null) {
                    images = result.getImages();
                    curr = result.getIndex();
                } else {
                    curr = 0;
                }
            } else {
                images = arguments.getParcelableArrayList("images");
                curr = arguments.getInt("curr_index", 0);
            }
            arguments.getInt("title_bar_strategy", 2);
            saveEnabled = arguments.getBoolean("save_enabled", false);
            exitOnClick = arguments.getBoolean("exit_on_click", true);
            deletedEnabled = arguments.getBoolean("deleted_enabled", false);
            // The single-image condition is evaluated after the list is resolved, so it reflects
            // the queried or passed list.
            finishOnDownloadOk = arguments.getBoolean("finish_on_download_ok", false)
                    && images != null && images.size() == 1;
            showIndexBar = arguments.getBoolean("show_index_bar", false);
            longClickable = arguments.getBoolean("long_clickable", true);

            // Long-press must stay enabled when saving is allowed, because the save option is
            // offered from the long-press menu.
            if (saveEnabled) {
                longClickable = true;
            }
        }

        // Also reached when arguments are null, since images is never filled in that case.
        if (images == null || images.isEmpty()) {
            getActivity().finish();
            return;
        }
        boolean needWriteFile = false;
        // Only images with a local or remote URI need storage; a list of bundled drawables skips
        // the SD card check.
        for (ViewImage image : images) {
            if (image.getLocalUri() != null || image.getRemoteUri() != null) {
                needWriteFile = true;
                break;
            }
        }
        if (needWriteFile && !FileUtils.isSdCardAvailable()) {
            showShortToastRes(R.string.sdcard_not_found);
            closeSelf();
            return;
        }

        // The right title button is relabelled as delete only when saving is off; onClick gives
        // saving priority when both flags are set.
        if (!saveEnabled && deletedEnabled) {
            saveButton.setText(R.string.delete);
            saveButton.setVisibility(View.VISIBLE);
        }

        setTitleBarVisible(false);

        // Clamps both failure results used above, -1 from a missed message id and size() from a
        // missed attachment id, to the first page.
        if (curr < 0 || curr >= images.size()) {
            curr = 0;
        }

        // The fragment serves as click listener, loading listener and, only when longClickable is
        // true, long-click listener for every pooled image view.
        pagerAdapter = new ImagePagerAdapter(getActivity(),
                this, images, this, longClickable ? this : null);
        pagerAdapter.setListener(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(curr);
        if (showIndexBar && images != null && !images.isEmpty()) {
            indexBar.setVisibility(View.VISIBLE);
            indexBar.setCount(images.size());
        } else {
            indexBar.setVisibility(View.GONE);
        }

        // Called explicitly because setCurrentItem on a freshly set adapter need not trigger
        // onPageSelected, so the title would otherwise stay blank.
        updatePageIndicator(curr);
        KeyboardUtils.setFullScreen(getActivity().getWindow());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            closeSelf();
        } else if (id == R.id.title_right_btn) {
            if (saveEnabled) {
                onSaveClicked();
            } else if (deletedEnabled) {
                onDeleteClicked();
            }
        } else if (id == R.id.image) {
            // A tap can arrive after the fragment is detached, when getActivity would be null.
            if (!isAdded()) {
                return;
            }
            popBackStackSelf();

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pagerAdapter != null) {
            pagerAdapter.releaseViews();
        }
        if (images != null) {
            images.clear();
            images = null;
        }

        if (actionMenu != null) {
            actionMenu.release();
            actionMenu = null;
        }
    }

    @Override
    public synchronized boolean onLongClick(View v) {
        if (actionMenu != null && actionMenu.isShowing()) {
            return false;
        }
        if (images == null || images.isEmpty()) {
            return false;
        }
        ViewImage image = images.get(viewPager.getCurrentItem());
        if (image == null) {
            return false;
        }
        String localUri = image.getLocalUri();
        String path = null;
        if (!StringUtils.isEmpty(localUri)) {
            File file = new File(localUri);
            if (file.exists()) {
                path = file.getPath();
            }
        }

        if (path == null) {
            String remoteUri = image.getRemoteUri();
            // The cache lookup is skipped without an SD card, so only an existing local file can
            // enable saving then.
            if (!StringUtils.isEmpty(remoteUri) && FileUtils.isSdCardAvailable()) {
                com.nostra13.universalimageloader.core.ImageLoader loader = ImageLoader2.getLoader();
                com.nostra13.universalimageloader.cache.disc.DiskCache diskCache = loader.getDiskCache();
                String url = WebUrls.toUrl(remoteUri);
                File file = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(url, diskCache);
                if (file != null && file.exists()) {
                    path = file.getPath();
                }
            }
        }

        // Dismisses any previous menu before its options are replaced.
        if (actionMenu != null) {
            actionMenu.dismiss();
        }
        ArrayList<OptionPicker.OptionItem> options = new ArrayList<OptionPicker.OptionItem>();
        if (path != null) {
            if (saveEnabled) {
                options.add(OptionPicker.createItem(actionMenu, 1, getString(R.string.save)));
            }
        }

        if (type == 1) {
            options.add(OptionPicker.createItem(actionMenu, 2, getString(R.string.report)));
        }
        if (options.isEmpty()) {
            return false;
        }
        // Stored only once at least one option exists, so a long press with no options leaves the
        // previous snapshot in place.
        currentImage = image;
        currentPath = path;
        if (actionMenu == null) {
            actionMenu = new OptionPicker(getActivity());
            actionMenu.setOnOptionSelectedListener(this);
        }
        actionMenu.setOptions(options);
        actionMenu.show();
        return true;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updatePageIndicator(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fromVc) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            KeyboardUtils.setFullScreen(getActivity().getWindow());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleBar = view.findViewById(R.id.title_bar_wrapper);
        UIAction.setLeftImage(view, R.drawable.ic_back, this);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(this);
        // Keeps one page on each side alive, which the five-slot view pool in ImagePagerAdapter
        // relies on to avoid two live positions sharing a view.
        viewPager.setOffscreenPageLimit(1);

        saveButton = UIAction.addRightTextButton(view, R.string.save, this);
        indexBar = (IndexBar) view.findViewById(R.id.index_bar);
    }

    @Override
    protected boolean applyStatusBarColor(View rootView, int statusBarHeight) {
        if (statusBarHeight > 0) {
            View v = rootView.findViewById(R.id.title_bar_wrapper);
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop() + statusBarHeight, v.getPaddingRight(), v.getPaddingBottom());
            v.setBackgroundResource(R.drawable.bg_title_bar);
            return true;
        }
        return super.applyStatusBarColor(rootView, statusBarHeight);
    }

    /**
     * Does nothing unless exitOnClick is set, so a tap on the image can be made harmless through
     * the "exit_on_click" argument.
     */
    protected void popBackStackSelf() {
        if (exitOnClick) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Carries a parsed image list with the index of the requested message; the index stays -1 when
     * no match was searched for or found.
     */
    private class QueryResult {
        private ArrayList<ViewImage> images;
        private int index = -1;

        public ArrayList<ViewImage> getImages() {
            return images;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setImages(ArrayList<ViewImage> images) {
            this.images = images;
        }

        public int getIndex() {
            return index;
        }
    }
}
