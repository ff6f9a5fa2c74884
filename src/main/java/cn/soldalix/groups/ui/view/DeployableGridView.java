/*
 * Shows a tappable header row above a member grid, and on each tap of the header animates the grid
 * open or shut while turning an arrow between 0 and 90 degrees. onFinishInflate must run before
 * bindData, because it looks up the header, title and grid and adds the coloured bar, the arrow
 * and a white strip that bindData and the click path rely on. The header carries its grid as its
 * plain tag and its arrow under R.id.icon_arrow, and toggleSection reads both back from the
 * clicked view. A collapse ends by setting the grid GONE, and the next tap tests for that GONE
 * state to choose expanding.
 */
package cn.soldalix.groups.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.adapter.MemberGridAdapter;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid.OnGridItemClickListener;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

public class DeployableGridView extends LinearLayout implements View.OnClickListener {

    /**
     * Found in onFinishInflate, also stored as the header's plain tag, and animated by
     * toggleSection.
     */
    private MemberGridExtGridView gridView;
    private TextView titleView;
    private ImageView arrowView;

    /**
     * Header row; onFinishInflate registers this view as its click listener.
     */
    private ViewGroup sectionView;

    public DeployableGridView(Context context) {
        super(context);
    }

    public DeployableGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DeployableGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DeployableGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Shrinks the view's height from its current pixel height to 0 while fading alpha from 1 to 0,
     * both over 200 ms, and sets it GONE when the height animator ends. With
     * AccelerateInterpolator the fraction is t squared, so halfway through, a 300 px grid is 300 -
     * 300 × 0.25 = 225 px tall.
     */
    private void animateCollapse(final View view) {
        ValueAnimator va = ValueAnimator.ofFloat(view.getHeight(), 0);
        int mDuration = 200;
        va.setDuration(mDuration);
        va.setInterpolator(new AccelerateInterpolator());
        // The height listener leaves the layout height at 0 after the last frame, so the next
        // expand starts from zero.
        va.addUpdateListener(new HeightUpdateListener(view));
        va.addListener(new VisibilityAnimatorListener(view, false));
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(view,
                "alpha", 1.0f, 0.0f).setDuration(mDuration);
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorAlpha, va);
        set.start();
    }

    /**
     * Mirror of animateCollapse: height runs from 0 to the view's measured content height and
     * alpha from 0 to 1, with VISIBLE applied at the end. The grid is refreshed before the
     * animation starts.
     */
    private void animateExpand(View view) {
        // The refresh comes first so that the measurement below is taken on the grid as it stands
        // after it.
        gridView.refresh();
        // Width is fixed to this layout's inner width and height is left unspecified, which yields
        // the full content height to animate towards; e.g. a 1080 px layout with 24 px padding on
        // each side measures the grid at 1032 px wide.
        view.measure(View.MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(),
                View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ValueAnimator va = ValueAnimator.ofFloat(0, view.getMeasuredHeight());
        int mDuration = 200;
        va.setDuration(mDuration);
        va.setInterpolator(new AccelerateInterpolator());
        va.addUpdateListener(new HeightUpdateListener(view));
        va.addListener(new VisibilityAnimatorListener(view, true));

        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(view,
                "alpha", 0.0f, 1.0f).setDuration(mDuration);
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorAlpha, va);
        set.start();
    }

    /**
     * Called from onClick with the header view.
     */
    private void toggleSection(View view) {
        Integer pos = (Integer) view.getTag(R.id.custom_id);
        ViewGroup vg = (ViewGroup) getParent();
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            ViewGroup section = (ViewGroup) child;
            Integer itemCount = (Integer) ((ViewGroup) section.getChildAt(0)).getTag(R.id.custom_id);
        }
        // The header's plain tag is the grid and its icon_arrow tag is the arrow, both set in
        // onFinishInflate. A tap during a collapse finds the grid still VISIBLE and starts another
        // collapse.
        GridView gv = (MemberGridExtGridView) view.getTag();
        ImageView arrow = (ImageView) view.getTag(R.id.icon_arrow);
        gv.clearAnimation();

        if (gv.getVisibility() == View.GONE) {
            animateExpand(gv);
            rotateArrowForward(arrow);
        } else {
            animateCollapse(gv);
            rotateArrowBack(arrow);
        }
    }

    /**
     * Turns the arrow from 90 back to 0 degrees over 200 ms; paired with a collapse.
     */
    private void rotateArrowBack(View view) {
        int mDuration = 200;
        ObjectAnimator animator = ObjectAnimator.ofFloat(view,
                "rotation", 90, 0).setDuration(mDuration);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
    }

    /**
     * Turns the arrow from 0 to 90 degrees over 200 ms, the orientation used for an open grid.
     */
    private void rotateArrowForward(View view) {
        int mDuration = 200;
        ObjectAnimator animator = ObjectAnimator.ofFloat(view,
                "rotation", 0, 90).setDuration(mDuration);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
    }

    /**
     * Fills the header and grid for one section; each call builds a new adapter around datas and
     * also keeps it as the grid's tag.
     */
    public void bindData(OnGridItemClickListener listener, List<CategoryResp.Category> datas, String title, int position) {
        // An empty title hides the whole header, which leaves nothing to tap for toggling.
        sectionView.setVisibility(StringUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        // position is kept under R.id.custom_id on the header.
        sectionView.setTag(R.id.custom_id, position);
        titleView.setText(StringUtils.toDisplayText(title));
        gridView.setOnGridItemClickListener(listener);
        MemberGridAdapter adapter = new MemberGridAdapter(getContext(), null);
        adapter.setData(datas);
        gridView.setMembers(adapter);
        gridView.setTag(adapter);
        // The arrow is turned to 90 degrees on every bind, whatever the grid's current visibility.
        rotateArrowForward(arrowView);
    }

    /**
     * Applies each animated float as the view's layout height, truncated by intValue (224.7
     * becomes 224). The cast requires the view's LayoutParams to be LinearLayout params.
     */
    public static class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private View view;

        public HeightUpdateListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            Float value = (Float) animation.getAnimatedValue();
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            params.height = value.intValue();
            view.setLayoutParams(params);
            view.invalidate();
        }
    }

    /**
     * Applies VISIBLE or GONE only when the animator ends, so during either animation the view
     * keeps its earlier visibility.
     */
    public static class VisibilityAnimatorListener extends AnimatorListenerAdapter {
        private View view;
        private boolean show;

        public VisibilityAnimatorListener(View view, boolean show) {
            this.view = view;
            this.show = show;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            view.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public MemberGridExtGridView getGridView() {
        return gridView;
    }

    @Override
    public void onClick(View v) {
        // Only the header is registered with this listener, in onFinishInflate.
        if (v.getId() == R.id.section) {
            toggleSection(v);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Resources res = getResources();
        // Bottom gap placed under the header.
        int sectionMargin = res.getDimensionPixelSize(R.dimen.vc_paint_big_size);
        sectionView = (ViewGroup) findViewById(R.id.section);
        sectionView.setBackgroundResource(R.drawable.bg_pref_item_divider_none);
        LayoutParams llp = (LayoutParams) sectionView.getLayoutParams();
        llp.bottomMargin = sectionMargin;
        sectionView.setLayoutParams(llp);
        sectionView.setOnClickListener(this);

        int font = res.getDimensionPixelSize(R.dimen.map_view_rounded);
        // Coloured bar inserted first in the header; its width and right margin are both the
        // map_view_rounded dimension. It takes the current user's colour when a user exists with a
        // non-empty colour code, and link_text otherwise.
        View v = new View(getContext());
        int color = getContext().getResources().getColor(R.color.link_text);
        UserInfo ui = UserInfo.getCurrent();
        v.setBackgroundColor(ui != null && !StringUtils.isEmpty(ui.getColorCode()) ? ui.getColor(getContext()) : color);
        LayoutParams lp = new LayoutParams(font, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = font;
        v.setLayoutParams(lp);
        sectionView.addView(v, 0);

        titleView = (TextView) findViewById(R.id.section_title);
        LayoutParams titleParams = (LayoutParams) titleView.getLayoutParams();
        // Zero width with weight 1 lets the title take the leftover width, which pushes the arrow
        // added below to the header's right end.
        titleParams.width = 0;
        titleParams.weight = 1;
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.ts_32));
        titleView.setLayoutParams(titleParams);
        titleView.setTextColor(res.getColor(R.color.first_text_color));

        int margin = res.getDimensionPixelSize(R.dimen.vc_paint_size);
        arrowView = new ImageView(getContext());
        LayoutParams arrowParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        arrowParams.rightMargin = margin;
        arrowView.setLayoutParams(arrowParams);
        arrowView.setImageResource(R.drawable.ic_right_arrow);
        sectionView.addView(arrowView);
        // Stored so toggleSection can find the arrow from the clicked header.
        sectionView.setTag(R.id.icon_arrow, arrowView);

        // White strip inserted at index 1 of this layout, directly after its first child; its
        // height is the card_message_list_item_more_margin_top dimension.
        View space = new View(getContext());
        LayoutParams spaceParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                res.getDimensionPixelSize(R.dimen.card_message_list_item_more_margin_top));
        space.setLayoutParams(spaceParams);
        space.setBackgroundColor(res.getColor(R.color.white));
        addView(space, 1);
        gridView = (MemberGridExtGridView) findViewById(R.id.grid);
        // toggleSection reaches the grid through this tag; the adapter that bindData stores is on
        // the grid's own tag, not on this one.
        sectionView.setTag(gridView);
        gridView.setInScrollContainer(true);
    }
}
