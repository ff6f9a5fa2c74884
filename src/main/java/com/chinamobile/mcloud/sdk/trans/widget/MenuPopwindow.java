/*
 * Builds a dropdown popup whose content is a vertical list of rows, each inflated from one item
 * layout into root_ll. The constructors inflate the content and add two default rows, and
 * resetMenItemIconAndText can later replace every row with labelled rows that carry icons. Each
 * rebuild re-measures the content and stores its height in popHeight. Click listeners go only on
 * the rows that exist when setOnClickEvent runs, so it has to be called again after each rebuild.
 * setCount only reaches the row that the three-argument rebuild marked with a count badge.
 */
package com.chinamobile.mcloud.sdk.trans.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.trans.R;
import com.chinamobile.mcloud.sdk.trans.util.ResourcesUtil;

public class MenuPopwindow extends PopupWindow {
    private Context mContext;
    private int popWidth = 114;
    private int popHeight = 0;
    private TextView mMenuItemTv1;
    private TextView mMenuItemTv2;
    private View mRootView;
    private LinearLayout mRootLl;
    private TextView tvCount;

    public MenuPopwindow(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public MenuPopwindow(Context context, int popWidth,boolean isSDCard) {
        super(context);
        this.mContext = context;
        this.popWidth = popWidth;
        initView();
    }

    public MenuPopwindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }


    private void initItemView() {
        mRootLl.removeAllViews();
        // With a null root, the item layout's own layout params are dropped, and addView then
        // gives the row the container's defaults.
        LinearLayout parent  = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_item_menu_popwindow, null);
        mMenuItemTv1 =   parent.findViewById(R.id.tv_item_name);
        TextView  tv   =   parent.findViewById(R.id.tv_widget_count);
        tv.setVisibility(View.GONE);
        mMenuItemTv1.setText(ResourcesUtil.getString(R.string.txt_trans_menu_item1));
        mMenuItemTv1.setEnabled(true);
        parent.setEnabled(true);
        mRootLl.addView(parent);

        parent  = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_item_menu_popwindow, null);
        parent.findViewById(R.id.tv_widget_count).setVisibility(View.GONE);
        mMenuItemTv2 =   parent.findViewById(R.id.tv_item_name);
        mMenuItemTv2.setText(ResourcesUtil.getString(R.string.txt_trans_menu_item2));
        mMenuItemTv2.setEnabled(true);
        parent.setEnabled(true);
        mRootLl.addView(parent);
        // measure(0, 0) passes UNSPECIFIED in both directions, so popHeight is the content's
        // natural height and is known before the popup is shown.
        mRootView.measure(0, 0);
        popHeight = mRootView.getMeasuredHeight();
    }

    public int getPopHeight() {
        return this.popHeight;
    }

    public View getRootView() {
        return mRootView;
    }

    private void initView() {
        // Inflating against a throwaway LinearLayout with attachToRoot false keeps the root
        // layout's own layout params without attaching the view anywhere.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.layout_menu_popwindow, new LinearLayout(mContext), false);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(mRootView);
        // Outside touch together with focus lets a tap outside the window dismiss it. A background
        // drawable is needed for that on older platform versions.
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_menu_pop_window));
        mRootLl = mRootView.findViewById(R.id.root_ll);
        initItemView();
    }

    public void setOnClickEvent(OnItemClickEvent event) {
        int childCount = mRootLl.getChildCount();
        if (childCount <= 0)
            return;
        for (int i = 0; i < childCount; i++) {
            View childView = mRootLl.getChildAt(i);
            // index is the row's position in root_ll, so the first default row reports 0 and the
            // second reports 1. The copy is needed because the lambda can only capture effectively
            // final locals.
            int index = i;
            childView.setOnClickListener((View v) -> {
                event.onItemClick(childView, index);
            });
        }
    }

    public interface OnItemClickEvent {

        public void onItemClick(View itemView, int index);
    }




    /**
     * Colours the text of the first row created by initItemView: blue when selected, the no-data
     * colour otherwise.
     */
    public void resetMenuItemFirstTextColor(boolean isSelected) {
        if (isSelected) {
            mMenuItemTv1.setTextColor(ResourcesUtil.getColor(R.color.trans_color_blue));
        } else {
            mMenuItemTv1.setTextColor(ResourcesUtil.getColor(R.color.trans_menu_txt_nodata_color));
        }

    }

    public void resetMenuItemSecondTextColor(boolean isSelected) {
        if (isSelected) {
            mMenuItemTv2.setTextColor(ResourcesUtil.getColor(R.color.trans_color_blue));
        } else {
            mMenuItemTv2.setTextColor(ResourcesUtil.getColor(R.color.trans_menu_txt_nodata_color));
        }
    }

    /**
     * icon must hold at least res.length ids, or icon[i] throws. An empty res array leaves the
     * list empty and sets popHeight to the measured height of the empty content.
     */
    public void resetMenItemIconAndText(String[] res, int[] icon) {
        mRootLl.removeAllViews();
        for (int i = 0; i < res.length; i++) {
            LinearLayout parent = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_item_menu_popwindow, null);
            TextView item = parent.findViewById(R.id.tv_item_name);
            item.setCompoundDrawablesWithIntrinsicBounds(ResourcesUtil.getDrawable(icon[i]), null, null, null);
            // Sets a 5dp gap between icon and label, converted to pixels for the screen density.
            item.setCompoundDrawablePadding(SystemUtil.dip2px(mContext, 5));
            TextView  tv   =   parent.findViewById(R.id.tv_widget_count);
            tv.setVisibility(View.GONE);
            item.setText(res[i]);
            item.setEnabled(true);
            parent.setEnabled(true);
            mRootLl.addView(parent);
        }
        mRootView.measure(0, 0);
        popHeight = mRootView.getMeasuredHeight();
    }

    public void resetMenItemIconAndText(String[] res, int[] icon,int currPos) {
        mRootLl.removeAllViews();
        for (int i = 0; i < res.length; i++) {
            LinearLayout parent = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_item_menu_popwindow, null);
            TextView item = parent.findViewById(R.id.tv_item_name);
            TextView  count   =   parent.findViewById(R.id.tv_widget_count);
            // Only the third row (index 2) gets a visible count badge, and its TextView is kept in
            // tvCount for setCount. With fewer than three rows, tvCount keeps whatever it held
            // before.
            if(i==2){
                item.setCompoundDrawablesWithIntrinsicBounds(ResourcesUtil.getDrawable(icon[i]), null, null, null);
                tvCount = count;
                tvCount.setVisibility(View.VISIBLE);
            }else{
                item.setCompoundDrawablesWithIntrinsicBounds(ResourcesUtil.getDrawable(icon[i]), null, null, null);
                count.setVisibility(View.GONE);
            }
            item.setCompoundDrawablePadding(SystemUtil.dip2px(mContext, 5));

            item.setText(res[i]);
            item.setEnabled(true);
            parent.setEnabled(true);
            mRootLl.addView(parent);
        }
        mRootView.measure(0, 0);
        popHeight = mRootView.getMeasuredHeight();
    }

    public void setCount(int size){
        if(tvCount!=null){
            // 0 hides the badge, 1 to 98 show the number, and 99 or more show "99+", so 99 itself
            // prints "99+". A negative size such as -3 falls into the middle branch and prints
            // "-3".
            if(size==0){
                tvCount.setVisibility(View.GONE);
            }else if(size<99){
                tvCount.setText(size+"");
            }else{
                tvCount.setText("99+");
            }
        }

    }

}
