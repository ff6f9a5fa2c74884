/*
 * A ViewPager that shows banner images, loops without end by reporting a huge page count and
 * mapping each page to its position modulo the list size, and advances automatically every 5
 * seconds. The outer view holds the list and the playback timer, the inner adapter builds pages
 * and reports clicks by list index, and the transformer shrinks pages as they leave the centre.
 * setDatas pushes the list into the adapter, which at once starts the timer loop; a touch pauses
 * it until the finger lifts.
 */
package cn.soldalix.oem.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

public class BannerView<T extends BannerView.BannerItem> extends ViewPager {

    private List<BannerItem> datas;
    private BannerAdapter adapter;
    /**
     * Largest child height seen so far; it only grows, so the pager keeps its height when shorter
     * pages appear.
     */
    private int maxChildHeight;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        adapter = new BannerAdapter(getContext());
        setAdapter(adapter);
        // Keeps three pages on each side attached, so neighbouring scaled pages stay laid out
        // while swiping.
        setOffscreenPageLimit(3);
        setPageTransformer(true, new ScaleTransformer());
    }

    /**
     * Each message moves one page ahead and posts the next, so one pending message keeps the loop
     * running and removing message 0 cancels it.
     */
    public Handler autoPlayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setCurrentItem(getCurrentItem() + 1); // 直接移动到下一个item
            autoPlayHandler.sendEmptyMessageDelayed(0, 5000); // 延迟5秒 循环继续
        }
    };

    /**
     * 轮播
     */
    public void startAutoPlay() {
        // Clearing first keeps at most one message pending, so repeated calls do not speed up the
        // loop.
        stopAutoPlay();
        if(null != datas && datas.size() > 1) {
            autoPlayHandler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    public void stopAutoPlay() {
        autoPlayHandler.removeMessages(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopAutoPlay();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startAutoPlay();
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = 0;
        //遍历所有子视图
        for (int i = 0; i<getChildCount(); i++) {
            View child = getChildAt(i);
            // An unspecified height lets each child report its natural height, and the tallest
            // becomes the pager's exact height; before any child is measured that height is 0.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = child.getMeasuredHeight();
            if (height > maxHeight) {
                maxHeight = height;
            }
        }
        maxChildHeight = Math.max(maxChildHeight, maxHeight);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setDatas(List<BannerItem> datas) {
        stopAutoPlay();
        this.datas = datas;
        adapter.setDatas(this.datas);
    }

    public void setItemClickListener(OnBannerItemClickListener listener) {
        this.itemClickListener = listener;
    }
    OnBannerItemClickListener itemClickListener;

    public interface OnBannerItemClickListener {
        void onBannerItemClick(BannerItem item);
    }

    public interface BannerItem {
        String getImageUrl();
    }

    class BannerAdapter extends PagerAdapter implements View.OnClickListener {

        private List<BannerItem> datas;
        private final LayoutInflater inflater;

        public BannerAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }
        public void setDatas(List<BannerItem> datas) {
            this.datas = datas;
            notifyDataSetChanged();

            if(Utility.isNotEmpty(this.datas)) {
                stopAutoPlay();
                autoPlayHandler.sendEmptyMessage(0);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Integer.MAX_VALUE pages make swiping look endless with two or more items; with one
            // item, none, or a null list there is a single page.
            return null != datas && datas.size() > 1  ? Integer.MAX_VALUE : 1;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so new data
            // replaces the old images.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.banner_item, container, false);
            view.setOnClickListener(this);
            ImageView imageView = view.findViewById(R.id.img);
            if (Utility.isNotEmpty(datas)) {
                // The tag stores the list index, e.g. page 7 with 3 items is index 1, which
                // onClick uses to look up the item.
                view.setTag(position % datas.size());
                ImageLoader.displayUrl(getContext(), imageView, datas.get(position % datas.size()).getImageUrl());
            } else {
                // No tag is set here, so clicking the placeholder page does nothing.
                ImageLoader.displayResource(getContext(), R.drawable.bg_ly_default_banner, imageView);
            }
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void onClick(View v) {
            Object pos = v.getTag();
            if (null == pos) return;
            int position = (int) pos;
            if (null != itemClickListener && Utility.isNotEmpty(datas)) {
                BannerItem banner = datas.get(position);
                itemClickListener.onBannerItemClick(banner);
            }
        }
    }

    public class ScaleTransformer implements PageTransformer{
        @Override
        public void transformPage(View view, float position) {
            if (position <= 1) { // [-Infinity,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = ((1 - .95f) * (1 - Math.abs(position))) + .95f;
                view.setScaleX(scaleFactor);
                if (position > 0) {
                    view.setTranslationX((float) (-scaleFactor * 1.3));
                } else if (position < 0) {
                    view.setTranslationX((float) (scaleFactor * 1.3));
                }
                view.setScaleY(scaleFactor);
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setScaleX(.95f);
                view.setScaleY(.95f);
            }
        }
    }

}
