package com.chinamobile.mcloud.sdk.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The path bar over a cloud file list: the root catalog followed by the catalogs opened below it
 * ("全部 > 照片 > 2020"). A tap on a step (not the last) goes to the listener, which loads that
 * catalog and then calls jumpSpecifiedLevel. Path ids are the catalog ids joined with "/".
 */
public abstract class CloudSdkBaseFilePathLayout<T> extends HorizontalScrollView {

    public interface OnItemClickListener<T> {
        void onItemClick(T catalogInfo);
    }

    public interface OnPathChangeListener {
        void onPathChange(CloudSdkBaseFilePathLayout layout);
    }

    /**
     * The first step of the path.
     */
    public T rootCatalogInfo;

    private final List<T> mLevels = new ArrayList<>();
    private final LinearLayout mContainer;
    private OnItemClickListener<T> mOnItemClickListener;
    private OnPathChangeListener mOnPathChangeListener;
    private boolean mLevelEnable = true;

    public CloudSdkBaseFilePathLayout(Context context) {
        this(context, null);
    }

    public CloudSdkBaseFilePathLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudSdkBaseFilePathLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        mContainer.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        mContainer.setPadding(pad, pad / 2, pad, pad / 2);
        addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        rootCatalogInfo = newCatalogInfo(defaultRootCatalogId(), "全部");
        refresh();
    }

    protected abstract T newCatalogInfo(String id, String name);

    protected abstract String getCatalogId(T info);

    protected abstract String getCatalogName(T info);

    protected abstract void setCatalogId(T info, String id);

    protected abstract void setCatalogName(T info, String name);

    protected abstract String defaultRootCatalogId();

    public void setRootCatalogId(String id) {
        setCatalogId(rootCatalogInfo, id);
    }

    public void setRootCatalogName(String name) {
        setCatalogName(rootCatalogInfo, name);
        refresh();
    }

    public String getRootCatalogId() {
        return getCatalogId(rootCatalogInfo);
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    public void setOnPathChangeListener(OnPathChangeListener listener) {
        mOnPathChangeListener = listener;
    }

    /**
     * Off: taps on the steps do nothing (e.g. in selection mode).
     */
    public void setLevelEnable(boolean enable) {
        mLevelEnable = enable;
    }

    public boolean isTopLevel() {
        return mLevels.isEmpty();
    }

    /**
     * The catalog shown now (the root when no catalog is open).
     */
    public T getCurrentLevel() {
        return mLevels.isEmpty() ? rootCatalogInfo : mLevels.get(mLevels.size() - 1);
    }

    public String getCurrentCategoryId() {
        String id = getCatalogId(getCurrentLevel());
        return id == null ? "" : id;
    }

    /**
     * The catalog above the one shown (the root when at most one catalog is open).
     */
    public String getPreviousCatalogId() {
        T previous = mLevels.size() < 2 ? rootCatalogInfo : mLevels.get(mLevels.size() - 2);
        String id = getCatalogId(previous);
        return id == null ? "" : id;
    }

    /**
     * The ids from the root to the catalog shown, joined with "/" (an empty root left out).
     */
    public String getPathIdParam() {
        StringBuilder builder = new StringBuilder();
        String root = getCatalogId(rootCatalogInfo);
        if (!TextUtils.isEmpty(root)) {
            builder.append(root);
        }
        for (T level : mLevels) {
            if (builder.length() > 0 && builder.charAt(builder.length() - 1) != '/') {
                builder.append('/');
            }
            builder.append(getCatalogId(level));
        }
        return builder.toString();
    }

    /**
     * The catalogs from the root to the one shown, root first.
     */
    public ArrayList<T> getPathList() {
        ArrayList<T> list = new ArrayList<>();
        list.add(rootCatalogInfo);
        list.addAll(mLevels);
        return list;
    }

    /**
     * Opens a catalog below the one shown.
     */
    public void addLevel(T info) {
        if (info == null) {
            return;
        }
        mLevels.add(info);
        refresh();
        notifyPathChange();
    }

    /**
     * Goes back to the given step of the path (the root, or an open catalog); later steps drop.
     */
    public void jumpSpecifiedLevel(T info) {
        String id = getCatalogId(info);
        if (info == rootCatalogInfo || TextUtils.equals(id, getCatalogId(rootCatalogInfo))) {
            mLevels.clear();
        } else {
            for (int i = 0; i < mLevels.size(); i++) {
                if (TextUtils.equals(getCatalogId(mLevels.get(i)), id)) {
                    while (mLevels.size() > i + 1) {
                        mLevels.remove(mLevels.size() - 1);
                    }
                    break;
                }
            }
        }
        refresh();
        notifyPathChange();
    }

    /**
     * Goes up one step; false when already at the root.
     */
    public boolean backLevel() {
        if (mLevels.isEmpty()) {
            return false;
        }
        mLevels.remove(mLevels.size() - 1);
        refresh();
        notifyPathChange();
        return true;
    }

    private void notifyPathChange() {
        if (mOnPathChangeListener != null) {
            mOnPathChangeListener.onPathChange(this);
        }
    }

    private void refresh() {
        mContainer.removeAllViews();
        List<T> path = getPathList();
        for (int i = 0; i < path.size(); i++) {
            final T info = path.get(i);
            final boolean last = i == path.size() - 1;
            TextView step = new TextView(getContext());
            step.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            step.setTextColor(last ? Color.BLACK : Color.parseColor("#0060E6"));
            step.setText(getCatalogName(info) == null ? "" : getCatalogName(info));
            step.setOnClickListener(v -> {
                if (!last && mLevelEnable && mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(info);
                }
            });
            mContainer.addView(step);
            if (!last) {
                TextView arrow = new TextView(getContext());
                arrow.setText(" > ");
                arrow.setTextColor(Color.GRAY);
                mContainer.addView(arrow);
            }
        }
        post(() -> fullScroll(FOCUS_RIGHT));
    }
}
