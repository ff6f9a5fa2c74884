/*
 * TextView that renders HTML, loads embedded images asynchronously with Glide and opens tapped
 * images in the ViewImages screen. setHtmlText parses with an ImageGetter that returns an empty
 * DelegatingBitmapDrawable at once, fills it when Glide delivers the bitmap, then re-sets the text
 * so layout picks up the new size. ImgTagHandler attaches an ImageClickSpan to img content, and
 * the touch listener from initView runs the clickable span under a finger lift or reports a tap
 * outside any span to the OutsideClickListener.
 */
package cn.soldalix.groups.ui.view.vclib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.utils.KeyboardUtils;

import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.Locale;

import org.xml.sax.XMLReader;

public class VcHtmlTextView extends TextView {

    public interface OutsideClickListener {
        void onOutsideClick();
    }

    /**
     * Pixel caps for each loaded image's height and width (120 dp and 180 dp); read when an image
     * arrives, so changing them affects later loads only.
     */
    public int maxHeight = KeyboardUtils.dpToPx(getContext(), 120.0F);

    public int maxWidth = KeyboardUtils.dpToPx(getContext(), 180.0F);

    OutsideClickListener outsideClickListener;

    public VcHtmlTextView(Context context) {
        this(context, null);
    }

    public VcHtmlTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VcHtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setTextColor(getContext().getResources().getColor(R.color.vc_lib_praxis_text_color));
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger lift is handled, and only when the text is a SpannableString;
                // everything else returns false so normal TextView handling continues.
                int action = event.getAction();
                TextView widget = (TextView) v;
                CharSequence text = widget.getText();
                if (text instanceof SpannableString) {
                    if (action == MotionEvent.ACTION_UP) {
                        // The touch point is moved into text-layout coordinates by removing
                        // padding and adding scroll: a tap at x 50 with 16 px left padding and no
                        // scroll hits layout x 34. The line under y and the character offset on it
                        // then select the spans.
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        x -= widget.getTotalPaddingLeft();
                        y -= widget.getTotalPaddingTop();
                        x += widget.getScrollX();
                        y += widget.getScrollY();
                        Layout layout = widget.getLayout();
                        int line = layout.getLineForVertical(y);
                        int off = layout.getOffsetForHorizontal(line, x);
                        ClickableSpan[] link = ((SpannableString) text).getSpans(off, off,
                                ClickableSpan.class);
                        if (link.length != 0) {
                            // Only the first span at the offset runs and true consumes the event;
                            // a miss notifies the outside listener but still returns false.
                            link[0].onClick(widget);
                            return true;
                        }else {
                            if (null != outsideClickListener) {
                                outsideClickListener.onOutsideClick();
                            }
                        }
                    }
                }
                return false;
            }
        });
    }

    public void setClickOtherAreaListener(OutsideClickListener outsideClickListener) {
        this.outsideClickListener = outsideClickListener;
    }

    public void setHtmlText(String htmlText){
        setText(Html.fromHtml(htmlText, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String s) {
                // Returned immediately with empty bounds, so the image takes no space until its
                // load completes.
                DelegatingBitmapDrawable placeholder = new DelegatingBitmapDrawable();
                com.bumptech.glide.Glide.with(getContext()).load(s).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable drawable) {
                        super.onLoadFailed(drawable);
                    }

                    @Override
                    public void onResourceReady(Drawable drawable, com.bumptech.glide.request.transition.Transition<? super Drawable> b) {
                        // Only bitmap results are used; other drawable types leave the placeholder
                        // empty. Each side is clamped on its own: with 540x360 px caps an 800x500
                        // bitmap gets 540x360 bounds, and a 300x100 one keeps its size.
                        if (drawable instanceof BitmapDrawable) {
                            BitmapDrawable d = (BitmapDrawable) drawable;
                            drawable.setBounds(0, 0, Math.min(d.getBitmap().getWidth(), maxWidth), Math.min(d.getBitmap().getHeight(), maxHeight));
                            placeholder.setDelegate(drawable);
                            placeholder.setBounds(0, 0, Math.min(d.getBitmap().getWidth(), maxWidth), Math.min(d.getBitmap().getHeight(), maxHeight));
                            invalidate();
                            // Setting the same text again forces a new layout so the image's line
                            // grows to the new placeholder bounds; invalidate alone would only
                            // redraw.
                            setText(getText());
                        }
                    }
                });
                return placeholder;
            }
        }, new ImgTagHandler(getContext())));
    }


    /**
     * Placeholder given to Html: it draws nothing until setDelegate supplies the loaded drawable,
     * then draw passes straight to it.
     */
    public class DelegatingBitmapDrawable extends BitmapDrawable {

        Drawable delegate;

        public void setDelegate(Drawable delegate) {
            this.delegate = delegate;
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            if (delegate != null) {
                delegate.draw(canvas);
            }
        }
    }

    public class ImgTagHandler implements Html.TagHandler {

        private Context appContext;

        public ImgTagHandler(Context context) {
            appContext = context.getApplicationContext();
        }

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            String TAG = "img";
            // Matches img case-insensitively and expects the ImageSpan on the final character of
            // output; its source URL becomes the target of a clickable span over that same
            // character.
            if (tag.toLowerCase(Locale.getDefault()).equals(TAG)) {
                int len = output.length();
                ImageSpan[] images = output.getSpans(len - 1, len, ImageSpan.class);

                ImageSpan image = images[0];
                String imgURL = image.getSource();
                output.setSpan(new ImageClickSpan(appContext, imgURL), len - 1, len,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // A movement method is installed only when none is set, so one set by the caller
                // is kept.
                if (getMovementMethod() == null) {
                    setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        }

        private class ImageClickSpan extends ClickableSpan {

            private String imageUrl;

            public ImageClickSpan(Context context, String imageUrl) {
                this.imageUrl = imageUrl;
            }

            @Override
            public void onClick(View widget) {
                // A one-element list starting at index 0 goes to the viewer with the from_vc
                // extra; the outer view's context starts it, not the stored application context.
                ArrayList<ViewImage> images = new ArrayList<>(1);
                ViewImage image = new ViewImage();
                image.setUrl(imageUrl);
                images.add(image);
                Intent intent = ViewImages.newIntent(getContext(), images, 0);
                intent.putExtra("from_vc", true);
                getContext().startActivity(intent);
            }
        }
    }
}
