/*
 * Fills a right-aligned horizontal row with avatar images for rows that a Relation
 * content-provider query returns with isManager or isAdmin set. load cancels any earlier query,
 * runs the new one on RxJava's io scheduler and builds the views on the main thread. An error
 * empties the row instead of leaving old images. release disposes the subscription, so a pending
 * result is dropped.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.utils.ImageLoader;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 一排群管理员的头像（至多 MAX_AVATARS 个），从本地库里该群的成员中取管理员（isManager 或 isAdmin 为 1）。
 * load / loadManagers / refresh 都是在后台重新查一次；release() 取消未完成的查询。
 */
public class ManagerAvatarsBar extends LinearLayout {

    /**
     * The query loop stops after this many rows, however many match.
     */
    private static final int MAX_AVATARS = 5;

    /**
     * The subscription of the latest load; null when none is pending or after release.
     */
    private Disposable disposable;

    public ManagerAvatarsBar(Context context) {
        super(context);
        init();
    }

    public ManagerAvatarsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ManagerAvatarsBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
    }

    public void load(String groupNumber, String userId) {
        // Cancelling first means only the latest load can update the row, even if an earlier query
        // finishes later.
        release();
        // The provider query runs with the application context on the background thread.
        final Context context = getContext().getApplicationContext();
        final String gNo = groupNumber;
        final String loginId = userId;
        disposable = Observable.fromCallable(new java.util.concurrent.Callable<List<String>>() {
            @Override
            public List<String> call() {
                return queryManagerAvatars(context, gNo, loginId);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> avatars) {
                        show(avatars);
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // An error shows an empty row rather than stale avatars.
                        show(new ArrayList<String>());
                    }
                });
    }

    /**
     * Same as load; it adds no caching or diffing.
     */
    public void loadManagers(String groupNumber, String userId) {
        load(groupNumber, userId);
    }

    public void refresh(String groupNumber, String userId) {
        load(groupNumber, userId);
    }

    public void release() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    private static List<String> queryManagerAvatars(Context context, String groupNumber, String loginId) {
        List<String> avatars = new ArrayList<String>();
        // Null arguments give an empty list without touching the provider.
        if (groupNumber == null || loginId == null) {
            return avatars;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContentUris2.Relation.CONTENT_URI,
                    new String[]{"avatar"}, "gNo=? AND userId=? AND (isManager=1 OR isAdmin=1)",
                    new String[]{groupNumber, loginId}, null);
            // The size check bounds the list at MAX_AVATARS, and the null check covers a provider
            // that returns no cursor. A NULL avatar column adds a null entry.
            while (cursor != null && cursor.moveToNext() && avatars.size() < MAX_AVATARS) {
                avatars.add(cursor.getString(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return avatars;
    }

    private void show(List<String> avatars) {
        // Cleared first, so a repeated load replaces the images instead of adding to them.
        removeAllViews();
        // 30 dp: at density 2 that is 60 px, with a left margin of 60 / 6 = 10 px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        int margin = size / 6;
        for (String avatar : avatars) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams lp = new LayoutParams(size, size);
            lp.leftMargin = margin;
            addView(image, lp);
            ImageLoader.loadAvatar(getContext(), avatar, image);
        }
    }
}
