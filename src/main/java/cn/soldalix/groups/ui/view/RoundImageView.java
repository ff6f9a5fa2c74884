/*
 * Draws an ImageView's drawable as a circle, a rounded rectangle, or normally, chosen by an
 * integer type from styled attributes. onMeasure squares the view for circles and stores the
 * radius, and onSizeChanged records the drawing rectangle for rounded corners. onDraw rebuilds a
 * bitmap shader scaled to those sizes on every draw. The type and corner radius are saved to a
 * Bundle together with the parent's state and restored from it.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import cn.soldalix.groups.R;

/**
 * <p>圆形/圆角ImageView</p>
 *
 */
public class RoundImageView extends ImageView {
    private BitmapShader mShader;
    private Paint mPaint;
    private Matrix mMatrix;
    private RectF mRect;
    // 圆形的半径
    private int mRadius;
    // 圆角矩形半径
    private int mBorderRadius;
    // 图片类型 0:圆形 1:圆角矩形 -1:无
    private int mType;
    // 圆形时控件的边长
    private int mSize;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMatrix = new Matrix();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // Attributes are read by index, so the order of the RoundImageView styleable matters:
        // index 0 is the corner radius in pixels (default 0dp), index 1 is the type (default -1).
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        // 索引0:圆角半径 1:图片类型
        mBorderRadius = typedArray.getDimensionPixelSize(0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        0, getResources().getDisplayMetrics()));
        mType = typedArray.getInt(1, -1);
        typedArray.recycle();
    }

    /**
     * Bitmap drawables are used directly. Any other drawable is rasterized at its intrinsic size,
     * with non-positive dimensions replaced by 1 so createBitmap gets a valid size.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap;
        int width = drawable.getIntrinsicWidth() <= 0 ? 1 : drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight() <= 0 ? 1 : drawable.getIntrinsicHeight();
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Runs on every draw, so a changed drawable or view size is picked up without any other hook.
     */
    private void updateShader() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        Bitmap bmp = toBitmap(drawable);
        // 将bmp作为着色器，就是在指定区域内绘制bmp
        mShader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        float scale = 1.0f;
        if (mType == 0) { // 圆形
            // 拿到bmp宽或高的小值
            int bSize = Math.min(bmp.getWidth(), bmp.getHeight());
            scale = mSize * 1.0f / bSize;
        } else if (mType == 1) {
            // 如果图片的宽或者高与view的宽高不匹配，计算出需要缩放的比例；缩放后的图片的宽高，一定要大于我们view的宽高；所以我们这里取大值；
            if (!(bmp.getWidth() == getWidth() && bmp.getHeight() == getHeight())) {
                // Taking the larger of the two ratios makes the bitmap cover the view in both
                // directions and crops the excess. Example: view 100x50 with bitmap 50x50 gives
                // max(2, 1) = 2.
                scale = Math.max(getWidth() * 1.0f / bmp.getWidth(), getHeight() * 1.0f / bmp.getHeight());
            }
        }
        // shader的变换矩阵，我们这里主要用于放大或者缩小
        mMatrix.setScale(scale, scale);
        // 设置变换矩阵
        mShader.setLocalMatrix(mMatrix);
        // 设置shader
        mPaint.setShader(mShader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // Only type -1 uses ImageView's own drawing, so scale type and padding apply only there.
        if (mType == -1) { // 没有类型;按照默认效果绘制
            super.onDraw(canvas);
        } else { // 类型为圆形或者圆角
            updateShader();
            if (mType == 1) { // 圆角
                // 画圆角
                canvas.drawRoundRect(mRect, mBorderRadius, mBorderRadius, mPaint);
            } else if (mType == 0) { // 圆形
                // The circle is centered at (mRadius, mRadius), which fills the view only because
                // onMeasure made it square.
                canvas.drawCircle(mRadius, mRadius, mRadius, mPaint);
            }
        }
    }

    /**
     * 重写该方法，当我们设置其长宽时，我们完成一些其他的工作<br/>
     * 比如选择圆形，我们需要保证控件的宽高一致
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size is reduced to the smaller side. Example: 120x80 becomes 80x80 with
        // radius 40.
        if (mType == 0) { // 圆形
            // 拿到控件的宽和高
            mSize = Math.min(getMeasuredWidth(), getMeasuredHeight());
            mRadius = mSize / 2;
            // 重新设置控件的宽高，确保宽高和我们的圆形半径一致；
            setMeasuredDimension(mSize, mSize);
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle is unpacked, as written by onSaveInstanceState. Any other state goes to
        // the parent unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("state_instance"));
            mType = bundle.getInt("state_type");
            mBorderRadius = bundle.getInt("state_border_radius");
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("state_instance", super.onSaveInstanceState());
        bundle.putInt("state_type", mType);
        bundle.putInt("state_border_radius", mBorderRadius);
        return bundle;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // mRect is created only here, so the rounded-rectangle draw relies on a size change having
        // happened before onDraw.
        if (mType == 1) { // 圆角
            mRect = new RectF(0, 0, w, h);
        }
    }
}
