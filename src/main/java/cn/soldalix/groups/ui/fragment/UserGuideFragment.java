/*
 * Shows a swipeable set of guide images and closes the hosting activity when the user leaves the
 * guide. Pages exist only when the app role is AppRoleSpecial; otherwise the page array is empty
 * and the pager gets no pages. onViewCreated wires the pager and the index bar, then
 * onActivityCreated builds one view per page and gives the last page its own tappable layout. The
 * adapter loads each page's bitmap on demand and keeps weak references to it in bitmapCache, which
 * onDestroyView recycles. A drag past the pager's exceed distance, or a tap on the last page,
 * finishes the activity with a custom exit animation.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.AppRoleHolder;
import cn.soldalix.groups.logic.AppRoleSpecial;
import cn.soldalix.groups.logic.GroupSettings;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.BitmapLoader;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.ui.comm_view.GuideViewPager;
import cn.soldalix.ui.comm_view.IndexBar;

import java.lang.ref.WeakReference;

@FragmentName("UserGuideFragment")
public class UserGuideFragment extends BaseResponseFragment implements
		GuideViewPager.OnMoveExceedListener, View.OnClickListener {

	/**
	 * Chosen once per instance, when it is constructed, from the role held at that moment.
	 */
	private int[] pageResIds = AppRoleHolder.role instanceof AppRoleSpecial
			? new int[]{R.drawable.guide_01, R.drawable.guide_02, R.drawable.guide_03}
			: new int[0];

	private BitmapFactory.Options decodeOptions;

	private GuideViewPager pager;

	private IndexBar indexBar;

	/**
	 * Copy of the page count, so the page listener can tell when the last page is showing.
	 */
	private int pageCount;

	public UserGuideFragment() {
	}

	public static UserGuideFragment newInstance() {
		return new UserGuideFragment();
	}

	@Override
	protected boolean isNotNormalActivity() {
		return false;
	}

	@Override
	protected boolean supportsNotch() {
		return false;
	}

	@Nullable
	@Override
	protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.user_guide, container, false);
	}

	@Override
	public boolean onMoveExceed(GuideViewPager pager, MotionEvent event) {
		popBackStackSelf();
		return true;
	}

	private void popBackStackSelf() {
		// Finishes the activity instead of popping a fragment, then sets no enter animation and
		// activity_open_exit as the exit animation.
		getActivity().finish();
		getActivity().overridePendingTransition(0, R.anim.activity_open_exit);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		decodeOptions = new BitmapFactory.Options();
		// Use RGB_565 config
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

		// With no pages the loop and the pager stay empty, and count - 1 is -1, so no last-page
		// layout is built.
		final int count = pageResIds.length;
		pageCount = count;
		View[] views = new View[count];
		for (int index = 0; index < count; index++) {
			// The last page uses its own layout
			if (index == count - 1) {
				// The pager is passed only for layout params, with attach set to false; it was
				// found in onViewCreated, which runs before this method.
				View layout = getLayoutInflater(savedInstanceState).inflate(R.layout.user_guide_last_page, pager, false);
				layout.findViewById(R.id.last_view).setOnClickListener(this);
				layout.findViewById(R.id.go).setVisibility(View.VISIBLE);
				views[index] = layout;
				// onClick acts only on R.id.last_view, so this listener on the whole layout has an
				// effect only if the root carries that id.
				layout.setOnClickListener(this);
			} else {
				final ImageView view = new ImageView(getActivity());
				view.setScaleType(ImageView.ScaleType.FIT_END);
				view.setBackgroundColor(getResources().getColor(R.color.guide_color));
				views[index] = view;
			}
		}

		GuidePagerAdapter adapter = new GuidePagerAdapter(getResources(), views);
		pager.setCount(count);
		pager.setAdapter(adapter);

		// If the stored role type is already 11, the activity closes at once. Otherwise 11 is
		// stored, so a later run of this fragment closes immediately.
		if (GroupSettings.getAppRoleType(getActivity()) == 11) {
			getActivity().finish();
		} else {
			GroupSettings.setAppRoleType(getActivity(), 11);
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.last_view) {
			popBackStackSelf();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Bitmaps still reachable through their weak references are recycled; references already
		// cleared return null and are skipped.
		final int N = bitmapCache.size();
		for (int i = 0; i < N; i++) {
			WeakReference<Bitmap> ref = bitmapCache.valueAt(i);
			if (ref == null) {
				continue;
			}

			final Bitmap bitmap = ref.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}

		bitmapCache.clear();
		// The cache is nulled here, so the adapter must not instantiate pages after the view is
		// destroyed.
		bitmapCache = null;
	}

	@Override
	public void onViewCreated(View contentView, Bundle savedInstanceState) {
		super.onViewCreated(contentView, savedInstanceState);
		pager = (GuideViewPager) contentView.findViewById(R.id.pager);
		pager.addOnPageChangeListener(new GuidePageChangeListener());
		pager.setMoveExceedDistance(getResources().getDimensionPixelSize(
				R.dimen.user_guide_exceed_distance));
		pager.setOnMoveExceedListener(this);

		indexBar = (IndexBar) contentView.findViewById(R.id.index_bar);
		indexBar.setCount(pageResIds.length);
	}

	private class GuidePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			super.onPageScrolled(position, positionOffset, positionOffsetPixels);
			// position is the page at the left of the scroll, so the bar hides once the last page
			// is reached, e.g. with 3 pages it disappears at position 2.
			indexBar.setVisibility(position == pageCount - 1 ? View.GONE : View.VISIBLE);
		}

		@Override
		public void onPageSelected(int position) {
			indexBar.setCurrent(position);
		}
	}

	private class GuidePagerAdapter extends PagerAdapter {
		private Resources resources;
		private View[] views;

		public GuidePagerAdapter(Resources resources, View[] views) {
			this.resources = resources;
			this.views = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the bitmap is released and the view stays in the container, which is why
			// instantiateItem adds a view only when it has no parent.
			if (object instanceof ImageView) {
				((ImageView) object).setImageBitmap(null);
			} else {
				((ImageView) ((View) object).findViewById(R.id.image)).setImageBitmap(null);
			}
		}

		@Override
		public int getCount() {
			return views.length;
		}

		@Override
		public Object instantiateItem(ViewGroup parent, int position) {
			View v = views[position];
			if (v.getParent() == null) {
				parent.addView(v);
			}

			Bitmap bitmap = null;
			// A page reuses its bitmap while the weak reference still holds it; otherwise the
			// bitmap is decoded again from the page's resource.
			WeakReference<Bitmap> ref = bitmapCache.get(position);
			if (ref != null) {
				bitmap = ref.get();
			}

			if (bitmap == null) {
				bitmap = BitmapLoader.loadResource(resources, pageResIds[position]);
			}

			ImageView iv;
			if (v instanceof ImageView) {
				iv = (ImageView) v;
			} else {
				// The last page's layout holds its image in R.id.image.
				iv = (ImageView) v.findViewById(R.id.image);
			}

			iv.setImageBitmap(bitmap);

			if (bitmap != null) {
				bitmapCache.put(position, new WeakReference<>(bitmap));
			}
			return v;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * Declared after pageResIds so this initializer can use its length, since field initializers
	 * run in source order.
	 */
	SparseArray<WeakReference<Bitmap>> bitmapCache = new SparseArray<>(pageResIds.length);
}
