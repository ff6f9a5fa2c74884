/*
 * Runs a catalog chooser screen: subclasses supply the root and fetch sub-catalogs, while this
 * class keeps the path bar, the list and the load state in step. Every navigation (list tap, path
 * bar tap, back, retry) goes through load. It shows the loading state, asks requestCatalogs for
 * the children and, only once they arrive, applies the path change and fills the list. A counter
 * drops answers to older loads, so only the newest request decides what is shown. Confirming
 * returns the current catalog, its id path and the path list as result extras and as an event,
 * then closes.
 */
package com.chinamobile.mcloud.sdk.common.activity.file;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.common.R;
import com.chinamobile.mcloud.sdk.common.event.ChooseFilePathEvent;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkCommonMultiStatusLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkFilePathLayout;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Chooses a cloud catalog as the target of an upload or a save: the catalogs below the one shown
 * are listed, a tap opens one, and "确定" picks the one shown. It starts at the catalog path it is
 * given (INTENT_CATALOG_PATH_LIST). The choice goes back as the activity's result (RESULT_CATALOG_ID,
 * RESULT_CATALOG_NAME, RESULT_FULL_ID_PATH, RESULT_CATALOG_PATH_LIST) and as a ChooseFilePathEvent.
 */
public abstract class CloudSdkChoosePathBaseActivity extends CloudSdkBaseActivity {

    public interface OnCatalogListener {
        /**
         * The sub-catalogs, or null when the load failed; called on the main thread.
         */
        void onCatalogs(List<McsCatalogInfo> catalogs);
    }

    protected CloudSdkTitleBar mTitleBar;
    protected CloudSdkFilePathLayout mFilePathLayout;
    private CloudSdkCommonMultiStatusLayout mMultiStatusLayout;
    private final CatalogAdapter mAdapter = new CatalogAdapter();
    /**
     * Number of the latest load; each load takes the next value and ignores its answer if another
     * load started since.
     */
    private int mLoadSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_sdk_choose_path);
        mTitleBar = findViewById(R.id.titleBar);
        mTitleBar.setBackClickListener(v -> onBackPressed());
        mFilePathLayout = findViewById(R.id.top_path_layout);
        mMultiStatusLayout = findViewById(R.id.multi_status_layout);
        mMultiStatusLayout.setEmptyText("没有子文件夹");
        mMultiStatusLayout.setRefreshBtnClickListener(v -> load(mFilePathLayout.getCurrentLevel(), null));
        RecyclerView recyclerView = findViewById(R.id.recyclerview_file_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);
        // The path bar gains the tapped catalog only after its children have loaded, so a failed
        // load leaves the path on the catalog still listed.
        mAdapter.setOnItemClickListener((view, position) -> {
            final McsCatalogInfo info = mAdapter.getItem(position);
            if (info != null) {
                load(info, () -> mFilePathLayout.addLevel(info));
            }
        });
        mFilePathLayout.setOnItemClickListener(info -> load(info, () -> mFilePathLayout.jumpSpecifiedLevel(info)));
        findViewById(R.id.tv_confirm).setOnClickListener(v -> choose());

        // initRoot must run first, because the restored path is compared with the root id it sets.
        // Entries equal to that id are skipped so the root does not appear twice.
        initRoot(getIntent());
        ArrayList<McsCatalogInfo> path = getSerializableList(getIntent(), "INTENT_CATALOG_PATH_LIST");
        if (path != null) {
            for (McsCatalogInfo info : path) {
                if (info != null && !TextUtils.equals(info.catalogID, mFilePathLayout.getRootCatalogId())) {
                    mFilePathLayout.addLevel(info);
                }
            }
        }
        load(mFilePathLayout.getCurrentLevel(), null);
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<McsCatalogInfo> getSerializableList(Intent intent, String key) {
        // Anything but an ArrayList, or a missing intent, gives null, and the chooser then starts
        // at the root.
        Object extra = intent == null ? null : intent.getSerializableExtra(key);
        return extra instanceof ArrayList ? (ArrayList<McsCatalogInfo>) extra : null;
    }

    /**
     * Sets the path bar's root (id and name) and the title from the intent.
     */
    protected abstract void initRoot(Intent intent);

    /**
     * Loads the sub-catalogs of the catalog at the full id path.
     */
    protected abstract void requestCatalogs(McsCatalogInfo catalog, String fullIdPath, OnCatalogListener listener);

    private void load(McsCatalogInfo catalog, Runnable onLoaded) {
        mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.LOADING);
        String fullPath = pathTo(catalog);
        // Example: a tap on A takes seq 5, then back takes 6. When A's answer arrives, 5 != 6, so
        // it is dropped and A is never added to the path.
        final int seq = ++mLoadSeq;
        requestCatalogs(catalog, fullPath, catalogs -> {
            if (seq != mLoadSeq) {
                return;
            }
            // On failure only the refresh state is shown, and the path bar is not changed; the
            // refresh button reloads the current level.
            if (catalogs == null) {
                mMultiStatusLayout.setStatus(CloudSdkCommonMultiStatusLayout.Status.REFRESH);
                return;
            }
            if (onLoaded != null) {
                onLoaded.run();
            }
            // The path change runs before the list is filled so both show the same catalog, and
            // the adapter gets its own copy of the answer.
            mAdapter.setData(new ArrayList<>(catalogs));
            mMultiStatusLayout.setStatus(catalogs.isEmpty()
                    ? CloudSdkCommonMultiStatusLayout.Status.EMPTY : CloudSdkCommonMultiStatusLayout.Status.NONE);
        });
    }

    /**
     * Full id path of a catalog: the ids on the path bar up to it, or one step below the current
     * catalog for a catalog of the list.
     */
    private String pathTo(McsCatalogInfo catalog) {
        // Matching is by object identity, not by id. With a root R followed by A and B, pathTo(A)
        // gives "R/A", while a list catalog C gives "R/A/B/C". An empty root id is skipped by
        // append.
        StringBuilder builder = new StringBuilder();
        boolean found = false;
        for (McsCatalogInfo level : mFilePathLayout.getPathList()) {
            append(builder, level.catalogID);
            if (level == catalog) {
                found = true;
                break;
            }
        }
        if (!found) {
            append(builder, catalog.catalogID);
        }
        return builder.toString();
    }

    private static void append(StringBuilder builder, String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // A separator goes only between ids: never first, and never doubled after an id that
        // already ends in '/'.
        if (builder.length() > 0 && builder.charAt(builder.length() - 1) != '/') {
            builder.append('/');
        }
        builder.append(id);
    }

    private void choose() {
        McsCatalogInfo current = mFilePathLayout.getCurrentLevel();
        ArrayList<McsCatalogInfo> path = mFilePathLayout.getPathList();
        // The result extras and the event carry the same values, and both are set before finish so
        // the caller and any subscriber see the choice.
        String fullPath = pathTo(current);
        Intent data = new Intent();
        data.putExtra("RESULT_CATALOG_ID", current.catalogID);
        data.putExtra("RESULT_CATALOG_NAME", current.catalogName);
        data.putExtra("RESULT_FULL_ID_PATH", fullPath);
        data.putExtra("RESULT_CATALOG_PATH_LIST", path);
        setResult(RESULT_OK, data);

        ChooseFilePathEvent event = new ChooseFilePathEvent();
        event.categoryId = current.catalogID;
        event.catalogName = current.catalogName;
        event.catalogPathIdParam = fullPath;
        event.catalogPathList = path;
        EventBus.getDefault().post(event);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back steps the path bar up at once, before the load, and leaves the screen only at the
        // root. The null check covers a back press while the path view is not yet set.
        if (mFilePathLayout != null && mFilePathLayout.backLevel()) {
            load(mFilePathLayout.getCurrentLevel(), null);
            return;
        }
        super.onBackPressed();
    }

    private static class CatalogHolder extends RecyclerView.ViewHolder {
        final TextView name;

        CatalogHolder(TextView view) {
            super(view);
            name = view;
        }
    }

    private static class CatalogAdapter extends RecyclerBaseAdapter<McsCatalogInfo, CatalogHolder> {
        @NonNull
        @Override
        public CatalogHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            // Rows are plain text views with 16dp padding and a folder icon on the left.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, parent.getResources().getDisplayMetrics());
            view.setPadding(pad, pad, pad, pad);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setTextColor(Color.BLACK);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cloud_sdk_ic_folder, 0, 0, 0);
            view.setCompoundDrawablePadding(pad);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new CatalogHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CatalogHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            McsCatalogInfo info = getItem(position);
            // A missing item or missing name shows empty row text.
            holder.name.setText(info == null || info.catalogName == null ? "" : info.catalogName);
        }
    }
}
