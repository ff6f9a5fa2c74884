/*
 * Lets the grid sit inside a scrolling parent: after setInScrollContainer(true), onMeasure
 * replaces the height spec with a very large AT_MOST bound, so the grid measures tall enough for
 * all its rows instead of being limited to the parent's height.
 */
package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 支持在{@link android.widget.ScrollView}中使用的{@link GridView}
 * 
 * @group UI
 * 
 */
public class ExtendGridView extends GridView 
{
	private boolean inScrollContainer;

	public ExtendGridView(Context context)
	{
		super(context);
	}

	public ExtendGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ExtendGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public ExtendGridView(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
	{
		super(context, attrs, defStyle, defStyleRes);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (inScrollContainer)
		{
			// Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec's 30-bit size
			// field, leaving the two mode bits free.
			super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
		}
		else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * <p>
	 * (是否在滚动容器中)
	 * <p>
	 * 
	 * @param inScrollContainer		是否在滚动容器中
	 */
	public void setInScrollContainer(boolean inScrollContainer)
	{
		// The flag is read only in onMeasure, so it takes effect from the next measure pass.
		this.inScrollContainer = inScrollContainer;
	}


	
}
