/*
 * A seven-column grid of face images taken from FaceHelper's name list, followed by one delete
 * cell. init must run before the grid shows anything: it loads the names, sets the spacing and
 * click listener, and installs an adapter with two view types. Clicks are routed by position.
 * Positions inside the name list go to the select listener with that name, and the one after them
 * goes to the delete listener.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import cn.soldalix.groups.R;

/**
 * 表情面板：一格一个表情，最后一格是“删除”。点表情回调 OnFaceSelectListener，点删除回调 OnFaceDeleteListener。
 */
public class FacePanel extends GridView implements AdapterView.OnItemClickListener {

    public interface OnFaceSelectListener {
        void onFaceSelected(FacePanel facePanel, String faceName);
    }

    public interface OnFaceDeleteListener {
        void onFaceDelete(FacePanel facePanel);
    }

    /**
     * Set by init; the adapter and onItemClick both index into it.
     */
    private List<String> faces;
    private OnFaceSelectListener selectListener;
    private OnFaceDeleteListener deleteListener;

    public FacePanel(Context context) {
        super(context);
    }

    public FacePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FacePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    /** 装入表情 */
    public void init() {
        faces = FaceHelper.getInstance(getContext()).getFaceNames();
        setNumColumns(7);
        setVerticalSpacing(dp(8));
        setOnItemClickListener(this);
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // One extra cell for delete; example: 20 names give 21 cells, with delete at
                // position 20.
                return faces.size() + 1;
            }

            @Override
            public Object getItem(int position) {
                // The delete cell has no item.
                return position < faces.size() ? faces.get(position) : null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (position < faces.size()) {
                    // A recycled view is reused only if it is an ImageView, and the view types
                    // below keep the delete cell's TextView out of this branch.
                    ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
                    // Each cell is the face size plus 8 dp; at density 2 that is 40 + 16 = 56 px
                    // square, and CENTER_INSIDE keeps the smaller image centred in it.
                    int size = FaceHelper.Metrics.getFaceSize(getContext()) + dp(8);
                    image.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    image.setImageDrawable(FaceHelper.getInstance(getContext()).getDrawable(faces.get(position),
                            FaceHelper.Metrics.getFaceSize(getContext())));
                    // The face name serves as the cell's accessibility label.
                    image.setContentDescription(faces.get(position));
                    return image;
                }
                TextView delete = new TextView(getContext());
                delete.setText(R.string.face_delete);
                delete.setGravity(android.view.Gravity.CENTER);
                return delete;
            }

            @Override
            public int getViewTypeCount() {
                // With two view types, recycling hands face cells and the delete cell only views
                // of their own kind.
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                return position < faces.size() ? 0 : 1;
            }
        });
    }

    public void setOnFaceSelectListener(OnFaceSelectListener listener) {
        this.selectListener = listener;
    }

    public void setOnDeleteListener(OnFaceDeleteListener listener) {
        this.deleteListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The only position not in the list is faces.size(), the delete cell.
        if (position < faces.size()) {
            if (selectListener != null) {
                selectListener.onFaceSelected(this, faces.get(position));
            }
        } else if (deleteListener != null) {
            deleteListener.onFaceDelete(this);
        }
    }
}
