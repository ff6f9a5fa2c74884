/*
 * Shows backup progress as a ring with a number and a unit, a state line under it, or one centered
 * message, and plays a completion animation. Every setter rewrites the same shared child views, so
 * whichever setter ran last decides what is visible. Most setters also reset the state line's
 * translation, scale and color, which the animation leaves changed. The ring is drawn by
 * NewBackProgressView2, which the setters feed a start angle of 270 and a sweep. startAnimate
 * slides a mask, then lifts and enlarges the state line onto the ring's center, and reports the
 * end through AnimatorFinishCallback.
 */
package com.chinamobile.mcloud.sdk.backup.widget.sms;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;

public class BackupProgressBaseView extends FrameLayout {
    private AnimatorSet mAnimatorSet;
    private TextView mTvProgress;
    private TextView mTvState;
    private NewBackProgressView2 mProgressView;
    private ImageView mIvComplete;
    private TextView mTvProgressSuffix;
    /**
     * Vertical distance from the progress group's center to the state line's center. The finish
     * animation lifts both the state line and the check icon by exactly this amount. It is set by
     * the first global layout, or in startAnimate if it is still 0.
     */
    private float mHOffset;
    /**
     * Distance the mask slides to the right. It is taken from the check icon's width on the first
     * animation run.
     */
    private float mVOffset;
    /**
     * True from the first mask frame until the move animation reaches its end value.
     */
    private boolean mIsAnimating;
    private View mMaskView;
    private float mTranslationY;
    private TextView mTvCenterTips;
    private AnimatorFinishCallback mAnimatorFinishCallback;
    private ViewGroup mProgressParent;
    /**
     * Last percentage accepted by setProgressAndState(int, String). It starts at 0 and is used to
     * drop backward steps while the state text stays the same.
     */
    int prePregress;

    private static final String TAG = "BackupProgressBaseView";

    public AnimatorFinishCallback getmAnimatorFinishCallback() {
        return mAnimatorFinishCallback;
    }
    //动画是否在进行中
    public boolean isIsAnimating() {
        return mIsAnimating;
    }

    public BackupProgressBaseView(Context context){
        this(context,null);
    }
    public BackupProgressBaseView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mIsAnimating = false;
        //add view
        View mContentView = LayoutInflater.from(context).inflate(R.layout.backup_common_header, null);
        mTvProgress = (TextView) mContentView.findViewById(R.id.opration_progress);
        mTvState = (TextView) mContentView.findViewById(R.id.tvState);
        mProgressView = (NewBackProgressView2) mContentView.findViewById(R.id.opration_progress_view);
        mTvProgressSuffix = (TextView)mContentView.findViewById(R.id.tv_mini_text);
        mProgressParent = (ViewGroup) mContentView.findViewById(R.id.progressParent);
        mIvComplete = (ImageView)mContentView.findViewById(R.id.iv_complete);
        mMaskView = mContentView.findViewById(R.id.maskView);
        mTvCenterTips = (TextView)mContentView.findViewById(R.id.tvCenterState);
        // Default track stroke of 5dp. It is applied only when XML attributes are present;
        // otherwise the progress view keeps its own 5dp default.
        int defaultRind = SystemUtil.dip2px(context,5);
        if (attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.BackupProgressBaseView);
            float ringRadiu = typedArray.getDimension(R.styleable.BackupProgressBaseView_ring_radiu, defaultRind);
            typedArray.recycle();
            mProgressView.setRingRadius((int) ringRadiu);
        }
        // The centers can only be measured after layout. The listener waits for the first layout
        // pass, removes itself so it runs once, and stores the center-to-center distance.
        ViewTreeObserver vto = mTvState.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                mProgressParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                float parentCenterY = mProgressParent.getY() + mProgressParent.getHeight() / 2;
                float tvStateY = mTvState.getY() + mTvState.getHeight() / 2;
                mHOffset = tvStateY - parentCenterY;

            }
        });

        addView(mContentView);
    }

    public void setOnlyState(String msg) {
       setOnlyState(msg, 22, R.color.main_black_text_color);
    }
    /**
     * Shows a single centered message in place of progress. It clears the number, unit and state
     * texts, then applies the size in sp and the color resource. The visibility of the progress
     * group and the ring is left unchanged.
     */
    public void setOnlyState(String msg,float size, @ColorRes int colorId) {
        mTvProgress.setText("");
        mTvProgressSuffix.setText("");

        mTvState.setText("");
        mTvCenterTips.setVisibility(View.VISIBLE);
        mTvCenterTips.setText(msg);
        mTvCenterTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        mTvCenterTips.setTextColor(ContextCompat.getColor(getContext(), colorId));
    }

    public void setProgressAndState(String progress, String state) {
        setProgressAndState(progress,state,"张");
    }
    /**
     * The ring is drawn empty (sweep 0) whatever the progress string says; only the text shows the
     * value. The other overload passes its fixed unit string here.
     */
    public void setProgressAndState(String progress, String state, String unit) {
        mProgressParent.setVisibility(View.VISIBLE);
        mTvState.setVisibility(View.VISIBLE);
        mTvCenterTips.setVisibility(View.GONE);
        mTvState.setText(state);
        mTvState.setTranslationY(0);
        mTvState.setScaleX(1);
        mTvState.setScaleY(1);
        mTvState.setTextColor(ContextCompat.getColor(getContext(), R.color.main_black_text_color_70));
        mTvProgress.setText(progress);
        mTvProgressSuffix.setText(unit);
        mProgressView.setParams(270, 0);
        mProgressView.invalidate();
    }
    /**
     * Shows a full ring with the progress group hidden and the given text in the state line. It
     * then starts the completion animation, which moves that text toward the ring's center.
     */
    public void setFinishWithAnimate(String progress){
        mProgressParent.setVisibility(View.INVISIBLE);
        mTvState.setVisibility(View.VISIBLE);
        mTvState.setTranslationY(0);
        mTvState.setScaleX(1);
        mTvState.setScaleY(1);
        mTvState.setTextColor(ContextCompat.getColor(getContext(), R.color.main_black_text_color_70));
        mTvState.setText(progress);
        mProgressView.setParams(270, 360f);
        mProgressView.invalidate();
        startAnimate();
    }
    public void setFinishWithStatus(String progress, String state,String unit){
        mProgressParent.setVisibility(View.VISIBLE);
        mTvState.setVisibility(View.VISIBLE);
        mTvCenterTips.setVisibility(View.GONE);
        mTvState.setText(state);
        mTvState.setTranslationY(0);
        mTvState.setScaleX(1);
        mTvState.setScaleY(1);
        mTvState.setTextColor(ContextCompat.getColor(getContext(), R.color.main_black_text_color_70));
        mTvProgress.setText(progress);
        mTvProgressSuffix.setText(unit);

        mProgressView.setParams(270, 360f);
        mProgressView.invalidate();
    }
    /**
     * Resets to an empty ring showing 0 and a percent sign, with the given state under it.
     */
    public void setZeroAndState(String state){
        mProgressParent.setVisibility(View.VISIBLE);
        mTvState.setVisibility(View.VISIBLE);
        mTvCenterTips.setVisibility(View.GONE);
        mTvState.setText(state);
        mTvState.setTranslationY(0);
        mTvState.setScaleX(1);
        mTvState.setScaleY(1);
        mTvState.setTextColor(ContextCompat.getColor(getContext(), R.color.main_black_text_color_70));
        mTvProgress.setText("0");
        mTvProgressSuffix.setText("%");
        mProgressView.setParams(270, 0f);
        mProgressView.invalidate();
    }
    /**
     * Hides both the progress group and the state line, and shows the text as a 22sp centered
     * message in full black over a full ring. No animation runs.
     */
    public void setProgressFinish(String state){
        mProgressParent.setVisibility(View.INVISIBLE);
        mTvState.setVisibility(View.INVISIBLE);
        mTvState.setTranslationY(0);
        mTvState.setScaleX(1);
        mTvState.setScaleY(1);

        mTvCenterTips.setVisibility(View.VISIBLE);
        mTvCenterTips.setText(state);
        mTvCenterTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        mTvCenterTips.setTextColor(ContextCompat.getColor(getContext(), R.color.main_black_text_color));

        mProgressView.setParams(270, 360f);
        mProgressView.invalidate();
    }
    /**
     * 不显示 当前进度，只显示 状态
     */
    public void setState(String stateText){
        mTvCenterTips.setVisibility(View.GONE);

        mTvState.setTranslationY(0);
        mTvState.setScaleX(1);
        mTvState.setScaleY(1);
        mTvState.setTextColor(ContextCompat.getColor(getContext(), R.color.main_black_text_color_70));
        mTvState.setText(stateText);
        mTvState.setVisibility(View.VISIBLE);
        mProgressView.invalidate();
    }

    /**
     * Example: with state "X" showing and prePregress at 40, a call of (35, "X") returns early. A
     * call of (35, "Y") is accepted and resets prePregress to 35. Other setters also change the
     * state text, so they affect this comparison.
     */
    public void setProgressAndState(int progress,String stateText){
        if (TextUtils.equals(mTvState.getText().toString(),stateText)){
            //如果状态不变，且进度在同一状态下递减则忽略不处理
            if (progress < prePregress){
                return;
            }
        }
        prePregress = progress;
        mProgressParent.setVisibility(View.VISIBLE);
        mTvState.setVisibility(View.VISIBLE);
        mTvCenterTips.setVisibility(View.GONE);
        mTvState.setText(stateText);
        mTvState.setTranslationY(0);
        mTvState.setScaleX(1);
        mTvState.setScaleY(1);
        mTvState.setTextColor(ContextCompat.getColor(getContext(), R.color.main_black_text_color_70));
        // Integer math truncates: 33% gives 11880 / 100 = 118 degrees. 150% gives 540, which is
        // capped to 360 below, but the text still shows 150.
        int angle = 360 * progress / 100;
        mTvProgress.setText(progress + "");
        mTvProgressSuffix.setText("%");
        angle = Math.min(360, angle);
        mProgressView.setParams(270, angle);
        mProgressView.invalidate();
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ending jumps each animation to value 1, so the reset branches and the finish callback
        // run.
        if (mAnimatorSet != null){
            mAnimatorSet.end();
        }
    }

    public void setmAnimatorFinishCallback(AnimatorFinishCallback animatorFinishCallback) {
        this.mAnimatorFinishCallback = animatorFinishCallback;
    }

    public void startAnimate() {
        mProgressParent.setVisibility(View.INVISIBLE);
        mIvComplete.setVisibility(VISIBLE);
        mMaskView.setVisibility(VISIBLE);
        mTvCenterTips.setVisibility(GONE);
        // Fallback for when the layout listener has not yet set the offsets. It reads the current
        // positions, which are only meaningful after layout.
        if (mHOffset == 0){
            float parentCenterY = mProgressParent.getY() + mProgressParent.getHeight() / 2;
            float tvStateY = mTvState.getY() + mTvState.getHeight() / 2;
            mHOffset = tvStateY - parentCenterY;
        }
        if (mVOffset == 0){
            mVOffset = mIvComplete.getWidth();
        }
        mAnimatorSet = new AnimatorSet();
        ValueAnimator maskAnimator = ValueAnimator.ofFloat(0, 1);
        maskAnimator.setDuration(500);
        maskAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (Float) animation.getAnimatedValue();
                mMaskView.setTranslationX(mVOffset * currentValue);
                mIsAnimating = true;
                // The value equals 1 exactly on the last frame, and also when end() jumps to the
                // end value. At that point the mask is hidden and its position is restored.
                if (currentValue == 1){
                    mMaskView.setTranslationX(0);
                    mMaskView.setVisibility(INVISIBLE);
                }
            }
        });
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (Float) animation.getAnimatedValue();
                mTranslationY = mHOffset * currentValue;
                // While rising, the state line grows from 1x to 1.5x. The check icon rises with it
                // and fades from alpha 1 to 0.
                mTvState.setScaleX((float) (1 + 0.5 * currentValue));
                mTvState.setScaleY((float) (1 + 0.5 * currentValue));
                mTvState.setTranslationY(-mTranslationY);
                mIvComplete.setTranslationY(-mTranslationY);
                float alpha = 1.0f - currentValue;
                Log.i(TAG,"onAnimationUpdate currentValue: "+currentValue+" alpha:"+alpha);
                mIvComplete.setAlpha(alpha);
                // The end frame restores the icon's alpha and position, so a later run starts from
                // rest. It then clears the animating flag and notifies the callback, if one is
                // set.
                if (currentValue == 1){
                    mIsAnimating = false;
                    mIvComplete.setAlpha(1.0f);
                    mIvComplete.setTranslationY(0);
                    mIvComplete.setVisibility(INVISIBLE);
                    if (mAnimatorFinishCallback != null){
                        mAnimatorFinishCallback.onFinish();
                    }
                }
            }
        });
        Integer startColor = ContextCompat.getColor(getContext(),R.color.main_black_text_color_70);
        Integer endColor = ContextCompat.getColor(getContext(),R.color.main_black_text_color);
        // Fades the state text from the 70% black color used by the setters to the full black
        // color. This matches the color that setProgressFinish uses.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {

                mTvState.setTextColor((Integer) animator.getAnimatedValue());
            }

        });
        colorAnimation.setDuration(500);

        // animator and colorAnimation start together, after maskAnimator ends.
        mAnimatorSet.play(animator).with(colorAnimation).after(maskAnimator);
        mAnimatorSet.start();

    }

    public interface AnimatorFinishCallback{
        void onFinish();
    }

}
