/*
 * Shows one handwritten practice character, replays its strokes and rates it against a model from
 * a recognition service. `start` keeps the dots in static `sDots` and passes the grid origin and
 * grid rectangle as extras. `onViewCreated` sets up the views and a drawing helper whose offset
 * and scale map that grid onto the on-screen grid size. `onActivityCreated` then feeds every dot
 * to the helper, collecting drawn coordinates into the decoder's stroke string and grid-cell
 * coordinates into `mPoints`, and starts a background upload. The response with request id 17926
 * delivers the model image, shown with Glide, and a lattice that `calculateScore` compares with
 * `mPoints` to set the rating bar.
 */
package cn.soldalix.hardware.pen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.ai.handwriting.recognition.ResultDecoder;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.HandwritingApi;
import cn.soldalix.groups.logic.transport.data.RecognitionResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.DrawView;
import cn.soldalix.groups.ui.view.LoadingDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.ResourceUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;
import com.midera.tqlpencomm.Dot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

@FragmentName("PracticeWordDetailFragment")
public class PracticeWordDetailFragment extends BaseFragment {

    /**
     * The dots are copied into a static list rather than an extra. That list is read in
     * `buildStrokeData` and cleared in `onDestroyView`.
     */
    public static void start(Context context, List<Dot> penData, PointF gridData, RectF grid) {
        sDots = new ArrayList<>(penData);
        Intent intent = BaseFragment.newIntent(context, PracticeWordDetailFragment.class);
        intent.putExtra("data", gridData);
        intent.putExtra("datas", grid);
        context.startActivity(intent);
    }

    /**
     * Grid origin: its negation becomes the helper's offset, so dots are drawn relative to the
     * grid.
     */
    @SimpleAutowire("data")
    PointF mGirdPointF;
    /**
     * Grid rectangle: its width and height set the horizontal and vertical scale factors.
     */
    @SimpleAutowire("datas")
    RectF mGirdRectF;

    private ImageView mModelImageView;
    private DrawView mDrawView;
    private RatingBar mRatingBar;
    private ImageView mPlayImageView;

    /**
     * Single-thread executor for replay. It is recreated on the next play tap if it has been shut
     * down.
     */
    private ExecutorService mExecutor;
    private Future mFuture;

    private LoadingDialog mDrawHelper;

    private static List<Dot> sDots;
    private HandwritingApi mUploader;

    private ResultDecoder mResultDecoder;
    private int mLeft, mTop, mScreenWidth, mScreenHeight;
    /**
     * Page id of the first dot. It is passed to replay.
     */
    private int mPageId;


    /**
     * Walks every cell of a `dimen` by `dimen` grid. A cell the user wrote in counts as correct if
     * the lattice has a 1 anywhere in its 3 by 3 neighbourhood. An empty cell counts as correct if
     * its own lattice entry is 0. Returns at once when the lattice is empty or `dimen` is not
     * positive.
     */
    private void calculateScore(final List<Integer> lattice, final Integer dimen) {
        if (Utility.isEmpty((Collection) lattice) || dimen <= 0)
            return;
        addDisposable(io.reactivex.schedulers.Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                if (!isAdded())
                    return;
                long start = SystemClock.elapsedRealtime();
                int correctCount = 0;
                int errorCount = 0;
                for (int row = 0; row < dimen; ++row) {
                    for (int column = 0; column < dimen; ++column) {
                        boolean hadDrawInGrid = false;
                        // A linear scan of all recorded points for every cell. The cell's row is
                        // matched against the point's x and its column against the point's y.
                        for (Point p : mPoints) {
                            if (p.x == row && p.y == column) {
                                hadDrawInGrid = true;
                                break;
                            }
                        }
                        final int size = lattice.size();
                        if (hadDrawInGrid) {
                            boolean isMatched = false;
                            /*判断附近的9个格子*/
                            next:
                            for (int gapRow = row - 1; gapRow <= row + 1; ++gapRow) {
                                for (int gapColumn = column - 1; gapColumn <= column + 1; ++gapColumn) {
                                    // Lattice entries are stored row by row. The column check
                                    // stops a neighbour from wrapping into the adjacent row, and
                                    // the index range check drops rows above or below the grid.
                                    // For example, with `dimen` 4, row 1 and column 3, column 4 is
                                    // skipped rather than read as index 8.
                                    final int index = gapRow * dimen + gapColumn;
                                    if (gapColumn < 0 || gapColumn >= dimen || index < 0 || index >= size)
                                        continue;
                                    if (lattice.get(index) == 1) {
                                        isMatched = true;
                                        break next;
                                    }
                                }
                            }
                            if (isMatched)
                                ++correctCount;
                            else
                                ++errorCount;
                        } else {
                            final int index = row * dimen + column;
                            // Cells beyond the lattice length count neither as correct nor as
                            // errors.
                            if (index < 0 || index >= size)
                                continue;
                            if (lattice.get(index) == 0)
                                ++correctCount;
                            else
                                ++errorCount;
                        }
                    }
                }
                // Errors weigh one fifth of a correct cell, the result is scaled to 5 and then
                // reduced by 1. For example, `dimen` 10 with 90 correct and 10 errors gives (90 −
                // 2) / 100 × 5 − 1 = 3.4.
                final float score = (float) ((correctCount * 1.0 - errorCount * 0.2) / (dimen * dimen) * 5) - 1.0F;
                LogUtils.debug("PracticeWordDetailFragm", "calculateScore: " + score + " const: " + (SystemClock.elapsedRealtime() - start));
                // The rating is posted to the view because this runs on an IO thread.
                mRatingBar.post(new Runnable() {
                    @Override
                    public void run() {
                        mRatingBar.setRating(score);
                    }
                });
            }
        }));
    }

    /**
     * Polls the decoder on an IO thread. While the result is empty it waits 3 seconds and
     * schedules another attempt. This continues with no limit until a result arrives or the
     * fragment is detached. Only a response with code "0" and a non-empty result is decoded and
     * sent, with `size` used for both dimensions. A JSON error is printed and ends the polling.
     */
    private void uploadRecognition(final String size) {
        addDisposable(io.reactivex.schedulers.Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                if (!isAdded())
                    return;
                if (mResultDecoder != null) {
                    try {
                        String data = mResultDecoder.fetchResult();
                        if (StringUtils.isEmpty(data)) {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Schedules a new task rather than looping, so each retry first checks
                            // `isAdded` again.
                            uploadRecognition(size);
                            return;
                        }
                        JSONObject json = new JSONObject(data);
                        if ("0".equals(json.getString("code"))) {
                            String res = json.getString("result");
                            if (StringUtils.isNotEmpty(res)) {
                                String d = mResultDecoder.decode(res);
                                if (StringUtils.isNotEmpty(d)) {
                                    mUploader.recognize(d, size, size, new WeakRefResponseListener(PracticeWordDetailFragment.this));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }));
    }

    /**
     * Grid-cell coordinates of every dot, in drawing order. Repeated cells are kept.
     */
    private List<Point> mPoints = new LinkedList<>();

    /**
     * `addDot` updates the helper's drawn and cell coordinates, which are read right after each
     * call. Each dot adds "x,y,", a pen-up dot is followed by "-1,0,", and the string ends with
     * "-1,-1". For example, (10,20) then a pen-up at (12,22) gives "10,20,12,22,-1,0,-1,-1".
     */
    private void buildStrokeData() {
        if (Utility.isNotEmpty((Collection) sDots)) {
            mPageId = sDots.get(0).PageID;
            // The bounds start at 0, so the box always includes cell (0,0). For non-negative
            // cells, its width and height are simply the largest x and y.
            int minX = 0, minY = 0, maxX = 0, maxY = 0;
            Rect flutter = new Rect();
            for (Dot dot : sDots) {
                mDrawHelper.addDot(dot);
                final int drewX = (int) mDrawHelper.drawnX;
                final int drewY = (int) mDrawHelper.drawnY;
                String x = String.valueOf(drewX);
                String y = String.valueOf(drewY);
                mResultDecoder.strokes.append(x).append(",").append(y).append(",");
                if (dot.type == Dot.DotType.PEN_UP) {
                    mResultDecoder.strokes.append("-1").append(",").append(("0")).append(",");
                }
                final int d_x = (int) mDrawHelper.cellX;
                final int d_y = (int) mDrawHelper.cellY;
                mPoints.add(new Point(d_x, d_y));
                if (d_x < minX) {
                    minX = d_x;
                }
                if (d_y < minY) {
                    minY = d_y;
                }
                if (d_x > maxX) {
                    maxX = d_x;
                }
                if (d_y > maxY) {
                    maxY = d_y;
                }
            }
            flutter.left = minX;
            flutter.top = minY;
            flutter.right = maxX;
            flutter.bottom = maxY;
            mResultDecoder.strokes.append("-1").append(",").append(("-1"));
            // The larger side of the box becomes the size string. For example, maxX 30 and maxY 40
            // give "40". `dispatchResponse` later parses the request's data as this integer.
            final String imageSize = String.valueOf(Math.max(flutter.width(), flutter.height()));
            uploadRecognition(imageSize);
        }
    }

    /**
     * Must run before the helper is created, since the helper takes these values. Here the left
     * padding is 2 raw pixels, not dp.
     */
    private void computeDrawOffsets() {
        mLeft = getActivity().getWindow()
                .findViewById(android.R.id.content).getLeft();
        /*最左侧padding*/
        mLeft += (2);
        mTop = getActivity().getWindow()
                .findViewById(android.R.id.content).getTop();
        mTop = (int) (ResourceUtils.getResources().getDimension(R.dimen.title_bar_height)
                + KeyboardUtils.getStatusBarHeight(getActivity()));
        mScreenWidth = KeyboardUtils.getScreenWidth(getActivity());
        mScreenHeight = KeyboardUtils.getScreenHeight(getActivity());
    }

    /**
     * Responses arriving after detach are dropped. For request id 17926, the request's data string
     * sets both the Glide override size and the lattice side length. The base64 image is wrapped
     * in a PNG data URI so Glide can load it.
     */
    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded())
            return;
        Request r = response.getRequestInfo();
        int rId = r.getRequestId();
        if (rId != 17926) {
            super.dispatchResponse(response);
        } else {
            dismissLoadingDialog();
            RecognitionResp data = (RecognitionResp) response.getData();
            // Without font data only the loading dialog is dismissed. No image or rating is shown.
            if (data.font != null) {
                String size = (String) r.getData();
                String image = data.font.image;
                if (StringUtils.isNotEmpty(image)) {
                    image = "data:image/png;base64," + image;
                    Integer dimen = Integer.valueOf(size);
                    com.bumptech.glide.request.RequestOptions options = com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).override(dimen, dimen);
                    com.bumptech.glide.Glide.with(this)
                            .load(image).apply(options)
                            .into(mModelImageView);


                    calculateScore(data.font.lattice, dimen);
                }
            }
        }
    }

    @Override
    protected boolean isResponseCheckEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The decoder and uploader must exist before `buildStrokeData`, which appends to the
        // decoder's strokes and starts the upload.
        mResultDecoder = new ResultDecoder(getAppContext());
        ensureHandler();
        mUploader = new HandwritingApi(getAppContext());

        buildStrokeData();
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancels any running replay with interruption, then starts a new one on the executor. The
        // new replay's future is kept so the next tap can cancel it.
        if (R.id.playImageView == id) {
            mDrawHelper.setStopped(false);
            if (mExecutor == null || mExecutor.isShutdown())
                mExecutor = Executors.newSingleThreadExecutor();
            if (mFuture != null) {
                mFuture.cancel(true);
            }
            mFuture = mDrawHelper.replay(mDrawView, mExecutor, mPageId, 15);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the helper's replay and drops the static dot list, so the dots do not outlive this
        // screen.
        mDrawHelper.setStopped(true);
        sDots = null;
        if (mExecutor != null && !mExecutor.isShutdown())
            mExecutor.shutdown();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.view_message_title);

        computeDrawOffsets();
        mModelImageView = (ImageView) findViewInRoot(R.id.modelWordImageView);
        mDrawView = (DrawView) findViewInRoot(R.id.draw_view);
        mRatingBar = (RatingBar) findViewInRoot(R.id.rating_bar);
        mPlayImageView = (ImageView) findViewInRoot(R.id.playImageView);
        mPlayImageView.setOnClickListener(this);
        mDrawHelper = new LoadingDialog(mDrawView, mScreenWidth,
                mScreenHeight, mLeft, mTop);
        float gridSize = ResourceUtils.getDimension(R.dimen.ai_practice_single_grid_size);
        // The scale maps the paper grid to the on-screen grid size. For example, a grid size of
        // 300 px and a grid width of 60 give a factor of 5, so `growth` is 10 and the x offset is
        // −x − 10.
        final float multipleX = gridSize / mGirdRectF.width();
        final float multipleY = gridSize / mGirdRectF.height();
        int growth = (int) (multipleX * 2);
        mDrawHelper.setOffsetX(-mGirdPointF.x - growth);
        mDrawHelper.setOffsetY(-mGirdPointF.y);
        mDrawHelper.setScaleX(multipleX);
        mDrawHelper.setScaleY(multipleY);
        // The stroke width is twice the mean scale, truncated. For example, scales 5 and 4 give a
        // width of 9.
        mDrawHelper.setStrokeWidth((int) (((multipleX + multipleY) / 2) * 2));
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.fragment_practice_word_detail;
    }
}
