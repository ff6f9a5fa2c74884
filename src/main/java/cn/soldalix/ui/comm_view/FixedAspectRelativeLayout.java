/*
 * Forces a height-to-width ratio, where aspect means height divided by width, while measuring. By
 * default the height is derived from the available width. With checkBothWidthAndHeight, the width
 * is shrunk instead when the available height is too small. With checkExactly, a dimension the
 * parent gave as EXACTLY is kept and the ratio gives way. A zero width or a non-positive aspect
 * falls back to plain RelativeLayout measuring.
 */
package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 按照固定的长宽比进行测量的{@link RelativeLayout}。默认情况下按照宽度的比例确定高度。
 * 
 * @group UI
 * 
 */
public class FixedAspectRelativeLayout extends RelativeLayout
{
	private float aspect;
	private boolean checkBothWidthAndHeight;
	private boolean checkExactly = true;

	public FixedAspectRelativeLayout(Context context)
	{
		super(context);
	}

	public FixedAspectRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FixedAspectRelativeLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public FixedAspectRelativeLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
	{
		super(context, attrs, defStyle, defStyleRes);
	}

	public float getAspect()
	{
		return aspect;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int selfWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		// aspect starts at 0, so no ratio is applied until setAspect is given a positive value.
		if (selfWidth <= 0 || (aspect <= 0))
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		if (checkBothWidthAndHeight)
		{
			// 如果要同时匹配宽度和高度计算出可用的宽度和高度
			int selfHeight = View.MeasureSpec.getSize(heightMeasureSpec);
			// Example: width 400, height 300, aspect 1.0 gives 300/400 = 0.75 < 1, so the width
			// becomes 300/1.0 = 300 and the height spec is left as it was.
			if (selfHeight > 0 && (selfHeight / (float) selfWidth) < aspect)
			{
				// 高度/宽度比小于要求的比例，说明高度不够用
				// 按照高度+最大可用宽度重新计算具体的宽度
				int selfNewWidth = (int) (selfHeight / aspect);

				// An EXACTLY width is kept at the parent's size and the height is pinned to the
				// available height, so the ratio is not met in this case.
				if (checkExactly && View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY)
				{
					// 如果是要求宽度一样的情况则不做处理
					// 如果宽度测量模式是要求一样的情况，则返回要求的宽度尺寸
					int tmpNewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
					if (tmpNewWidth > 0)
					{
						// This sets the size and measures the children.
						super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(selfHeight, View.MeasureSpec.EXACTLY));
						return;
					}
				}
				widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(selfNewWidth, View.MeasureSpec.EXACTLY);
				// 修正宽度后重新测量
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				return;
			}
		}

		// 计算出可用的高度
		int selfNewHeight = (int) (selfWidth * aspect);

		// Example: width 400 and aspect 0.75 give a height of 300, unless the height is EXACTLY
		// with checkExactly set, in which case the parent's height is used.
		if (checkExactly && View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY)
		{
			// 如果是要求高度一样的情况则不做处理
			// 如果高度测量模式是要求一样的情况，则返回要求的高度尺寸
			int tmpNewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
			if (tmpNewHeight > 0)
			{
				// This sets the size and measures the children.
				super.onMeasure(View.MeasureSpec.makeMeasureSpec(selfWidth, View.MeasureSpec.EXACTLY), heightMeasureSpec);
				return;
			}
		}
		// The derived height is imposed as EXACTLY, whatever the parent's height spec was.
		heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(selfNewHeight, View.MeasureSpec.EXACTLY);
		// 修正高度后重新测量
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setAspect(float aspect)
	{
		this.aspect = aspect;
	}

	/**
	 * <p>
	 * (检查宽度和高度，以原来的大小还是按比例确定大小)
	 * <p>
	 * 功能简述: 检查宽度和高度，如果不进行检查，则只按照宽度计算高度。如果进行验证，则需要选择以宽度还是以高度确定大小。
	 * 
	 * @param checkBothWidthAndHeight
	 *            是否同时检查宽度和高度
	 */
	public void setCheckBothWidthAndHeight(boolean checkBothWidthAndHeight)
	{
		this.checkBothWidthAndHeight = checkBothWidthAndHeight;
	}

	/**
	 * <p>
	 * (如果是要求宽度或高度一样的情况则不做处理，默认是进行处理的。默认为{@code true})
	 * <p>
	 * 
	 * @param checkExactly
	 */
	public void setCheckExactly(boolean checkExactly)
	{
		this.checkExactly = checkExactly;
	}
}
