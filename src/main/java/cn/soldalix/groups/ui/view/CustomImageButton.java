/*
 * Draws an ImageButton as a filled circle behind a bitmap icon, and the circle's colour depends on
 * whether the button is being touched. onFinishInflate loads the two colours, the paint and the
 * icon. It also installs a touch listener that flips the pressed flag and redraws. onDraw relies
 * on the paint and icon created there. The icon bitmap is recycled when the view detaches and
 * decoded again when it is reattached.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.utils.StringUtils;

@SuppressLint("AppCompatCustomView")
public class CustomImageButton extends ImageButton {
    private Paint paint;
    private int pressColor;
    private int normalColor;
    /**
     * Set only by the touch listener; onDraw uses it to choose pressColor or normalColor.
     */
    private boolean pressed = false;
    /**
     * Owned by this view: it is recycled in onDetachedFromWindow and decoded again in
     * onAttachedToWindow if that happened.
     */
    private Bitmap icon;


    public CustomImageButton(Context context) {
        super(context);
    }


    public CustomImageButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public CustomImageButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setNormalColor(String normalColor) {
        StringUtils.isEmpty(normalColor);
    }

    public void setPressColor(String pressColor) {
        StringUtils.isEmpty(pressColor);
    }


    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A recycled bitmap can't be drawn, so a view that is reattached after detaching reloads
        // its icon before the next draw.
        if (icon != null && icon.isRecycled()) {
            icon = BitmapFactory.decodeResource(this.getResources(),R.drawable.ic_publish_new_normal);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (icon != null && !icon.isRecycled()) {
            icon.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the height and half the width give the centre, and the circle's radius is half the
        // width. Example: a 100x80 view draws a circle of radius 50 at (50,40).
        int height = getHeight()/2;
        int width = getWidth()/2;
        paint.setColor(pressed ? pressColor : normalColor);
        canvas.drawCircle(width, height,width, paint);
        canvas.save();
        // The icon's left and top are both a quarter of the full width plus the padding dimension,
        // so height plays no part. With width 100 and padding 8, the icon starts at (33,33).
        canvas.drawBitmap(icon, width/2 + getResources().getDimensionPixelOffset(R.dimen.custom_image_btn_padding), width/2+getResources().getDimensionPixelOffset(R.dimen.custom_image_btn_padding) , paint);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pressColor = this.getResources().getColor(R.color.bg_new_pressed);
        normalColor = this.getResources().getColor(R.color.bg_new_normal);
        paint = new Paint();
        paint.setAntiAlias(true);
        icon = BitmapFactory.decodeResource(this.getResources(),R.drawable.ic_publish_new_normal);
        UserInfo.getCurrent();
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking strips the pointer index so that multi-touch action codes still match
                // the plain constants.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        CustomImageButton.this.invalidate();
                        pressed = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        pressed = false;
                        CustomImageButton.this.invalidate();
                        break;
                }
                // Returning false passes the event on to the ImageButton's own handling, so clicks
                // and the drawable pressed state still work.
                return false;
            }
        });

    }
}
