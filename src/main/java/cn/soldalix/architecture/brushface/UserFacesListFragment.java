/*
 * Lists users in a two-column grid with their registered face image, under a header row that shows
 * a hint. loadFaces requests the face list, and the 15361 response replaces the adapter data.
 * Tapping an item's capture area opens the camera screen if the user has no face yet, or the
 * preview screen for their first face otherwise. Both are opened with request code 1, and an OK
 * result clears the list and loads it again.
 */
package cn.soldalix.architecture.brushface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CardTypeUtil;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.FaceRequest;
import cn.soldalix.groups.logic.transport.data.DetectFacesData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.BaseRecyclerViewFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.ResourceUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * 人脸列表
 */
@FragmentName("UserFacesListFragment")
public class UserFacesListFragment extends BaseRecyclerViewFragment implements BaseQuickAdapter.OnItemChildClickListener {

    public static void start(Context context) {
        Intent intent = BaseFragment.newIntent(context, UserFacesListFragment.class);
        context.startActivity(intent);
    }

    /**
     * Created in initAdapter, which onViewCreated calls before anything uses the adapter;
     * setNewData replaces its contents as a whole.
     */
    private SimpleAdapter<DetectFacesData.DetectItem> adapter;

    /**
     * Shows a loading dialog that the 15361 handler closes.
     */
    private void loadFaces() {
        showLoadingById(R.string.loading_data, true);
        ensureHandler();
        FaceRequest request = new FaceRequest(getActivity().getApplicationContext());
        request.getFaces(new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 15361: {
                dismissLoadingDialog();
                DetectFacesData detectFacesData = (DetectFacesData) response.getData();
                // Code 1 counts as success; a null detects list leaves the current rows as they
                // are, and any failure shows the response error.
                if (detectFacesData != null && detectFacesData.getCode() == 1) {
                    List<DetectFacesData.DetectItem> detects = detectFacesData.detects;
                    if (detects != null) {
                        adapter.setNewData(detects);
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;
            default:
                super.dispatchResponse(response);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Both the camera and preview screens are opened with code 1, so either one returning OK
        // triggers a reload.
        if (requestCode == 1) {
            // Clears the old rows first, so stale faces are not shown while the reload runs.
            adapter.setNewData(null);
            loadFaces();
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // position indexes the adapter's data list, the same list the 15361 response filled.
        DetectFacesData.DetectItem item = this.adapter.getData().get(position);
        if (item != null) {
            Long id = item.userId;
            if (id != null) {
                String userId = String.valueOf(id);
                List<DetectFacesData.FaceImage> images = item.faces;
                // A user with no face goes straight to capture; otherwise the first face is
                // previewed, and nothing happens if that face's id is empty.
                if (images == null || images.isEmpty()) {
                    DetectFaceCameraPreviewFragment.startForResult(this, userId, 1);
                } else {
                    DetectFacesData.FaceImage faceImage = item.faces.get(0);
                    if (StringUtils.isNotEmpty(faceImage.face)) {
                        UserFacePreviewFragment.startPreview(this, userId, faceImage.face, 1);
                    }
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.settings_act_face_register);
        // Two columns; the header row is added to the adapter before the adapter is attached.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        initAdapter();
        int margin = getResources().getDimensionPixelSize(R.dimen.chat_bubble_left_margin_left);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Position 0 is the header and gets no spacing. For example, positions 1 and 3 get
                // left and top margins, while even positions 2 and 4 also get a right margin.
                int childAdapterPosition = parent.getChildAdapterPosition(view);
                if (childAdapterPosition == 0) {
                    return;
                }
                outRect.left = margin;
                outRect.top = margin;
                if (childAdapterPosition % 2 == 0) {
                    outRect.right = margin;
                }
            }
        });
        recyclerView.setLayoutManager(manager);

        // Header built from a preference row layout, with the arrow hidden and the hint text
        // centered on the content background.
        View headLayout = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item_a, recyclerView, false);
        headLayout.findViewById(R.id.arrow).setVisibility(View.GONE);
        TextView text = (TextView) headLayout.findViewById(R.id.value);
        text.setGravity(Gravity.CENTER);
        UIAction.setBackground(headLayout, R.drawable.bg_content);
        text.setText(R.string.update_header_hint);
        adapter.addHeaderView(headLayout);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(this);
        // First load once the grid, header and click listener are in place.
        loadFaces();
    }

    public void initAdapter() {
        // Starts with no data; rows arrive through setNewData.
        adapter = new SimpleAdapter<DetectFacesData.DetectItem>(R.layout.item_user_face_info, null) {

            @Override
            protected void convert(final BaseRVHolderWrapper holder, DetectFacesData.DetectItem item) {
                super.convert(holder, item);
                // Registers the capture area as a child click target, which is what makes
                // onItemChildClick fire.
                holder.addOnClickListener(R.id.capture_layout);
                String schoolName = item.schoolName;
                boolean hasSchoolName = StringUtils.isNotEmpty(schoolName);
                // Example: name "A" and school "S" for a school user type give the joined string
                // of A and S; a non-school type or an empty school gives "A"; an empty name gives
                // "".
                String s = StringUtils.isNotEmpty(item.name) ? hasSchoolName && CardTypeUtil.isSchoolUserType(item.userType) ? ResourceUtils.getString(R.string.text_join_string,
                        item.name, item.schoolName) : item.name : "";
                holder.setText(R.id.user_name_text_view, s);

                ImageView view = (ImageView) holder.getView(R.id.face_image_view);
                // Clears the recycled view's image first, so a user without a face shows no
                // leftover picture.
                view.setImageDrawable(null);
                List<DetectFacesData.FaceImage> facesList = item.faces;
                if (facesList != null && !facesList.isEmpty()) {
                    String face = item.faces.get(0).face;
                    if (StringUtils.isNotEmpty(face)) {
                        ImageLoader.loadImage(UserFacesListFragment.this.getContext(), view, face, -1);
                    }
                }
            }
        };
    }

}
