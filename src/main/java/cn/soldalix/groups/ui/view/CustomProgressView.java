/*
 * Draws a circular progress ring around a white centre disc, with a main number, a trailing sub
 * text such as a percent sign, and a caption below. setValue clamps the value to maxValue and
 * animates the fraction value / maxValue from the current progress over 500 ms. Each animation
 * frame stores the fraction in progress and triggers a redraw. onSizeChanged computes the centre
 * point, the arc bounds and the text baselines that onDraw reads. The ring always starts at 270
 * degrees and spans 360.
 */
package cn.soldalix.groups.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import cn.soldalix.groups.R;

/**
 * 自定义圆形进度条
 */
public class CustomProgressView extends View {

  /**
   * 中心坐标
   */
  private Point center;

  /**
   * 自定义动画值
   */
  private float animatedValue;

  /**
   * 默认最大值
   */
  private int maxValue;

  /**
   * 中心圆半径
   */
  private float centerRadius;

  /**
   * The filled fraction of the ring, from 0 to 1 while values stay within maxValue; the background
   * arc covers the rest.
   */
  private float progress;

  /**
   * 主文本大小
   */
  private float centerTextSize;

  /**
   * 副文本大小
   */
  private float corrTextSize;

  private float subTextSize;

  /**
   * 圆弧线宽
   */
  private int lineWidth;
  /**
   * Baselines are computed in onSizeChanged from the centre point and each paint's font metrics.
   */
  private float centerTextY;

  private float corrTextY;

  /**
   * 圆弧外扩距离
   */
  private int padX;

  /**
   * The larger of padX and padY widens the arc rectangle by half that amount on each side beyond
   * centerRadius.
   */
  private int padY;

  /**
   * 圆环进度画笔颜色
   */
  private int arcColor;

  /**
   * 主文本画笔
   */
  private TextPaint centerTextPaint;

  private TextPaint subTextPaint;

  private TextPaint corrTextPaint;

  /**
   * 圆环中心圆
   */
  private Paint centerPaint;

  /**
   * 分隔线
   */
  private Paint dividerPaint;

  /**
   * 进度弧线
   */
  private Paint progressArcPaint;

  /**
   * 背景弧线
   */
  private Paint backArcPaint;

  private RectF arcRect;

  private String centerText;

  private String corrText;

  /**
   * Drawn to the right of the main text; a null value leaves it out.
   */
  private CharSequence subText = "%";

  /**
   * 动画
   */
  private ValueAnimator animator;

  /**
   * The canvas is rotated by this angle in degrees, so the ring starts at the top instead of at
   * the right.
   */
  private float startAngle = 270;

  private float sweepAngle = 360;

  private float subTextY;

  /**
   * 百分号与主文本的间距
   */
  private int tagMargin;

  public CustomProgressView(Context context) {
    this(context, null);
  }

  public CustomProgressView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CustomProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    new Rect();
    padX = 20;
    padY = 20;
    maxValue = 100;
    // readAttributes must run before initPaints, because the paints take their text sizes, arc
    // colour and stroke width from the values read here.
    readAttributes(context, attrs);
    initPaints();
  }

  public CustomProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    new Rect();
    padX = 20;
    padY = 20;
    maxValue = 100;
    readAttributes(context, attrs);
    initPaints();
  }

  private void readAttributes(Context context, AttributeSet attrs) {
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomProgressView);
    // Each index refers to the CustomProgressView styleable, and the second argument is the
    // fallback when the attribute is absent. For example, centerRadius falls back to 10 px.
    typedArray.getDimension(4, 20);
    centerRadius = typedArray.getDimension(3, 10);
    centerText = typedArray.getString(6);
    corrText = typedArray.getString(1);
    centerTextSize = typedArray.getDimension(7, 20);
    corrTextSize = typedArray.getDimension(2, 20);
    subTextSize = typedArray.getDimension(5, 10);
    arcColor = typedArray.getColor(0, 0);
    // The tag margin and the ring's stroke width come from fixed dimensions, not from attributes.
    tagMargin = context.getResources().getDimensionPixelOffset(R.dimen.model_essay_tag_margin);
    lineWidth = context.getResources().getDimensionPixelOffset(R.dimen.begin_line_width);
    typedArray.recycle();
  }

  private void initPaints() {

    Color.parseColor("#FF0069FF");
    int arcTextColor = getResources().getColor(R.color.second_text_color);
    int centerColor = getResources().getColor(R.color.first_text_color);
    center = new Point();

    arcRect = new RectF();
    centerPaint = new Paint();
    centerPaint.setAntiAlias(true);
    centerPaint.setColor(centerColor);
    centerPaint.setStrokeCap(Paint.Cap.ROUND);
    centerPaint.setStrokeWidth(2);

    // 圆中文字
    centerTextPaint = new TextPaint();
    centerTextPaint.setAntiAlias(true);
    centerTextPaint.setTextSize(centerTextSize);
    centerTextPaint.setColor(centerColor);
    // 居中
    centerTextPaint.setTextAlign(Paint.Align.CENTER);

    subTextPaint = new TextPaint();
    subTextPaint.setAntiAlias(true);
    subTextPaint.setTextSize(subTextSize);
    subTextPaint.setColor(centerColor);
    // 居中
    subTextPaint.setTextAlign(Paint.Align.CENTER);

    dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    dividerPaint.setStrokeWidth(1);
    dividerPaint.setColor(Color.GRAY);

    corrTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    corrTextPaint.setAntiAlias(true);
    corrTextPaint.setTextSize(corrTextSize);
    corrTextPaint.setColor(arcTextColor);
    corrTextPaint.setTextAlign(Paint.Align.CENTER);

    //外圈
    progressArcPaint = new Paint();
    progressArcPaint.setAntiAlias(true);
    progressArcPaint.setStyle(Paint.Style.STROKE);
    progressArcPaint.setStrokeWidth(lineWidth);
    progressArcPaint.setColor(arcColor);
    progressArcPaint.setStrokeCap(Paint.Cap.ROUND);

    backArcPaint = new Paint();
    backArcPaint.setAntiAlias(true);
    backArcPaint.setColor(Color.parseColor("#f2f4f9"));
    backArcPaint.setStyle(Paint.Style.STROKE);
    backArcPaint.setStrokeWidth(lineWidth);
    backArcPaint.setStrokeCap(Paint.Cap.ROUND);
  }

  /**
   * Gives the offset from a vertical centre line down to a baseline that centres the glyphs: half
   * of the ascent's size minus the descent. Example: ascent -20 and descent 5 give (20-5)/2 = 7.5,
   * so the baseline sits 7.5 px below the centre.
   */
  private float measureTextBaseline(Paint paint) {
    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
    return (Math.abs(fontMetrics.ascent) - fontMetrics.descent) / 2;
  }

  /**
   * Cancels any running animation first so that two animators never write progress at once. Each
   * frame stores the fraction, scales it into animatedValue and invalidates.
   */
  private void animateProgress(float lastProcess, float newProcess, long animationTime) {
    if (animator != null) {
      animator.cancel();
    }
    animator = ValueAnimator.ofFloat(lastProcess, newProcess);
    animator.setDuration(animationTime);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        progress = (float) valueAnimator.getAnimatedValue();
        animatedValue = progress * maxValue;
        invalidate();
      }
    });
    animator.start();
  }

  /**
   * Draws the background remainder first and the coloured progress on top, both inside the rotated
   * frame. Example: progress 0.25 gives a sweep of 90. The background arc then starts at 90 and
   * sweeps 272, and the progress arc starts at 2 and sweeps 90.
   */
  private void drawProgressArc(Canvas canvas) {
    canvas.save();
    float sweepProgress = sweepAngle * progress;
    canvas.rotate(startAngle, center.x, center.y);
    canvas.drawArc(arcRect, sweepProgress, sweepAngle - sweepProgress + 2, false, backArcPaint);
    canvas.drawArc(arcRect, 2, sweepProgress, false, progressArcPaint);
    // Restoring here undoes the rotation so the centre content is drawn upright.
    canvas.restore();
  }

  private void drawCenterContent(Canvas canvas) {
    int y = getHeight() / 2;
    int x = getWidth() / 2;
    centerPaint.setAntiAlias(true);
    centerPaint.setColor(Color.WHITE);
    canvas.drawCircle(x, y, centerRadius, centerPaint);

    /**
     * 绘制文本
     */
    float centerTextWidth = centerTextPaint.measureText(centerText);
    canvas.drawText(centerText, center.x, centerTextY, centerTextPaint);

    Paint.FontMetrics metrics = centerTextPaint.getFontMetrics();
    if (subText != null) {
      // The sub text's x is the main text's right edge plus tagMargin plus 5 px. Its y is subTextY
      // moved by the main text's descent minus tagMargin.
      canvas.drawText(subText.toString(), center.x + centerTextWidth / 2 + tagMargin + 5, subTextY + metrics.descent - tagMargin, subTextPaint);
    }

    // A null caption becomes an empty string so that drawText always receives text.
    if (corrText == null) {
      corrText = "";
    }
    canvas.drawText(corrText, center.x, corrTextY, corrTextPaint);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    drawProgressArc(canvas);
    drawCenterContent(canvas);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    float maxPadding = Math.max(padX, padY);
    center.x = w / 2;
    center.y = h / 2;
    //计算顶点坐标
    arcRect.left = center.x - centerRadius - maxPadding / 2;
    arcRect.top = center.y - centerRadius - maxPadding / 2;
    arcRect.right = center.x + centerRadius + maxPadding / 2;
    arcRect.bottom = center.y + centerRadius + maxPadding / 2;
    center.x = w / 2;
    center.y = h / 2;
    //设置文字的垂直坐标位置
    centerTextY = center.y + measureTextBaseline(centerTextPaint);
    subTextY = center.y + measureTextBaseline(subTextPaint);
    Paint.FontMetrics metrics = centerTextPaint.getFontMetrics();
    Paint.FontMetrics metrics1 = corrTextPaint.getFontMetrics();
    // The caption's baseline sits below the centre by the main text's descent, plus the caption's
    // full ascent and descent, plus 20 px of spacing.
    corrTextY = center.y + metrics.descent + Math.abs(metrics1.ascent) + metrics1.descent + 20;
  }

  /**
   * A value above maxValue is clamped and also becomes the main text, so 150 with maxValue 100
   * shows "100.0". Values within range leave centerText unchanged.
   */
  public void setValue(float value) {
    if (value > this.maxValue) {
      value = this.maxValue;
      centerText = String.valueOf(value);
    }
    animateProgress(progress, value / maxValue, 500);
  }

  /**
   * Takes effect on the next redraw, because this setter doesn't invalidate the view.
   */
  public void setCorrText(String corrText) {
    this.corrText = corrText;
  }
}
