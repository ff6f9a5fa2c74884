/*
 * Estimates how far a list has scrolled, in pixels, and converts between dp and px. The scroll
 * helpers read the first visible child's top and height. The two caching overloads record that
 * height under its position in a per-list table held in a weak map, then sum the recorded heights
 * of the positions above. Positions that were never the first visible one add nothing. The action
 * bar height is resolved from the theme once and then cached in a static field.
 */
package com.chinamobile.mcloud.sdk.backup.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Map;
import java.util.WeakHashMap;

public class QuickReturnUtils {

	private static TypedValue sTypedValue = new TypedValue();
	/**
	 * Zero means not yet resolved, so a theme that yields zero is resolved again on every call.
	 */
	private static int sActionBarHeight;
	/**
	 * Each table is switched to the measured list's own table on each call, so lists do not share
	 * heights.
	 */
	private static Dictionary<Integer, Integer> sListViewItemHeights = new Hashtable<Integer, Integer>();
	/**
	 * Weak keys let a list's height table go away once nothing else references the list.
	 */
	private static Map<AbsListView, Dictionary<Integer, Integer>> sListViewItemHeightsByList =
			new WeakHashMap<AbsListView, Dictionary<Integer, Integer>>();
	private static Dictionary<Integer, Integer> sRecyclerViewItemHeights = new Hashtable<Integer, Integer>();
	private static Map<AbsListView, Dictionary<Integer, Integer>> sRecyclerViewItemHeightsByList =
			new WeakHashMap<AbsListView, Dictionary<Integer, Integer>>();

	public static int dp2px(Context context, int dp) {
		WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// Adding 0.5 before the int cast rounds to nearest for positive values: 10 dp at density
		// 2.75 gives 27.5 + 0.5 = 28 px.
		return (int) (dp * dm.density + 0.5f);
	}

	public static int getActionBarHeight(Context context) {
		if (sActionBarHeight != 0) {
			return sActionBarHeight;
		}
		context.getTheme().resolveAttribute(android.R.attr.actionBarSize,
				sTypedValue, true);
		sActionBarHeight = TypedValue.complexToDimensionPixelSize(sTypedValue.data,
				context.getResources().getDisplayMetrics());
		return sActionBarHeight;
	}

	/**
	 * Assumes every row is as tall as the first visible child: first position 3, height 100 and
	 * top -40 give 40 + 300 = 340. A ListView argument picks this overload over the more general
	 * AbsListView one.
	 */
	public static int getScrollY(ListView listView) {
		View c = listView.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int top = c.getTop();
		return -top + firstVisiblePosition * c.getHeight();
	}

	public static int px2dp(Context context, int pxValue) {
		WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		return (int) (pxValue / dm.density + 0.5f);
	}

	public static int getScrollY(AbsListView lv) {
		View c = lv.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = lv.getFirstVisiblePosition();
		int top = c.getTop();
		sListViewItemHeights = sListViewItemHeightsByList.get(lv);
		if (sListViewItemHeights == null) {
			sListViewItemHeights = new Hashtable<Integer, Integer>();
			sListViewItemHeightsByList.put(lv, sListViewItemHeights);
		}
		sListViewItemHeights.put(lv.getFirstVisiblePosition(), c.getHeight());
		int itemHeight = 0;
		// Clamping at zero keeps a child that sits below the list top from adding a negative part.
		// Example: heights {0:100, 1:120}, first position 2 and top -30 give 30 + 220 = 250.
		if (-top < 0) {
			itemHeight = 0;
		} else {
			itemHeight = -top;
		}
		// add up the cached heights of the items scrolled past
		for (int i = 0; i < firstVisiblePosition; ++i) {
			if (sListViewItemHeights.get(i) != null)
				itemHeight += sListViewItemHeights.get(i);
		}
		return itemHeight;
	}

	public static int getScrollY(ListView lv, int spanCount) {
		View c = lv.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = lv.getFirstVisiblePosition();
		int top = c.getTop();
		int itemHeight = 0;
		sRecyclerViewItemHeights = sRecyclerViewItemHeightsByList.get(lv);
		if (sRecyclerViewItemHeights == null) {
			sRecyclerViewItemHeights = new Hashtable<Integer, Integer>();
			sRecyclerViewItemHeightsByList.put(lv, sRecyclerViewItemHeights);
		}
		if (spanCount > 1) {
			// Division binds first, so each row gets a share of the 8 dp gap. Height 200, 8 dp =
			// 22 px and spanCount 3 give 200 + 7 = 207, using integer division.
			itemHeight = c.getHeight() + QuickReturnUtils.dp2px(lv.getContext(), 8) / spanCount;
			sRecyclerViewItemHeights.put(firstVisiblePosition, itemHeight);
		} else {
			itemHeight = c.getHeight();
			sRecyclerViewItemHeights.put(firstVisiblePosition, itemHeight);
		}
		// The stored value stays in the table, and itemHeight now becomes the running total,
		// starting with the scrolled-off part of the first child.
		if (-top < 0) {
			itemHeight = 0;
		} else {
			itemHeight = -top;
		}
		for (int i = 0; i < firstVisiblePosition; ++i) {
			if (sRecyclerViewItemHeights.get(i) != null)
				itemHeight += sRecyclerViewItemHeights.get(i);
		}
		return itemHeight;
	}
}
