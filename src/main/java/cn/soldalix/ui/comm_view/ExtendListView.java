/*
 * Lets the list sit inside a scrolling parent: after setInScrollContainer(true), onMeasure swaps
 * the height spec for a huge AT_MOST bound, so the list measures the full height of its items
 * instead of being cut to the parent's height.
 */
package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 支持在{@link android.widget.ScrollView}中使用的{@link ListView}
 * 
 * @group UI
 * 
 */
public class ExtendListView extends ListView 
{
	private boolean inScrollContainer;

	public ExtendListView(Context context)
	{
		super(context);
	}

	public ExtendListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ExtendListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public ExtendListView(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
	{
		super(context, attrs, defStyle, defStyleRes);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (inScrollContainer)
		{
			// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec's 30-bit size field can
			// hold without touching the mode bits.
			super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
		}
		else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	/**
	 * <p>(是否在滚动容器中)<p>
	 * @param inScrollContainer
	 */
	public void setInScrollContainer(boolean inScrollContainer)
	{
		// Read only during onMeasure, so a change applies from the next measure pass.
		this.inScrollContainer = inScrollContainer;
	}
	
}
