/*
 * A GridView that acts as a MemberGrid by passing every MemberGrid call to a DefaultMemberGrid
 * built on itself, with itself as owner. It registers as the delegate's flag listener and passes
 * each change on to its own listener with itself as the source. It also watches touches: a single
 * tap on an empty area while the hide bit (4) is set clears that bit, which shows the non-member
 * items again.
 */
package cn.soldalix.groups.ui.view.membergrid;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import cn.soldalix.ui.comm_view.ExtendGridView;

/**
 * 带有多个成员项的扩展网格
 */
public class MemberGridExtGridView extends ExtendGridView implements MemberGrid, MemberGrid.OnFlagChangeListener {
    private MemberGrid memberGrid;
    private OnFlagChangeListener flagListener;
    // 手势处理
    private GestureDetectorCompat gestureDetector;

    public MemberGridExtGridView(Context context) {
        super(context);
        initialize(context);
    }

    public MemberGridExtGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public MemberGridExtGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public MemberGridExtGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    @Override
    public void refresh() {
        getMemberGrid().refresh();
    }

    protected void initialize(Context context) {
        // The delegate takes this view as its GridView, so it installs its adapter and item-click
        // handler on this view right away.
        memberGrid = new DefaultMemberGrid(this, this);
        gestureDetector = new GestureDetectorCompat(context, new SingleTapListener());
    }


    @Override
    public void onFlagChanged(MemberGrid grid, int flags) {
        // Only events from its own delegate are passed on, and the source is replaced by this
        // view.
        if (flagListener != null && grid == getMemberGrid()) {
            flagListener.onFlagChanged(this, flags);
        }
    }

    public void clearFlag() {
        final int oldFlags = getFlags();
        // Clears only bit 4. Example: oldFlags 7 gives (7 & 4) ^ 7 = 4 ^ 7 = 3, and oldFlags 3
        // stays 3.
        int newFlags = (oldFlags & 0x04) ^ oldFlags;
        setFlags(newFlags);
    }

    @Override
    public int getFlags() {
        return getMemberGrid().getFlags();
    }

    protected MemberGrid getMemberGrid() {
        return memberGrid;
    }

    @Override
    public MemberProvider getMembers() {
        return getMemberGrid().getMembers();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result is ignored, and super still handles every event, so normal
        // scrolling and clicks keep working.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void setFlags(int flags) {
        getMemberGrid().setFlags(flags);
    }

    @Override
    public void setMembers(MemberProvider provider) {
        getMemberGrid().setMembers(provider);
    }

    @Override
    public void setOnFlagChangeListener(OnFlagChangeListener onFlagChangeListener) {
        this.flagListener = onFlagChangeListener;
        // The delegate's listener is always this view, and the caller's listener is called from
        // onFlagChanged.
        getMemberGrid().setOnFlagChangeListener(this);
    }

    @Override
    public void setOnGridItemClickListener(OnGridItemClickListener listener) {
        getMemberGrid().setOnGridItemClickListener(listener);
    }

    @Override
    public void setOtherItemViewFactory(OtherItemViewFactory factory) {
        getMemberGrid().setOtherItemViewFactory(factory);
    }

    private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int x = (int) e.getX();
            int y = (int) e.getY();
            int pos = pointToPosition(x, y);
            // pointToPosition returns a negative value when the tap lands on no item. Flags are
            // only rewritten when the hide bit is actually set.
            if (pos < 0 && (getFlags() & 0x04) != 0) {
                clearFlag();
            }
            return super.onSingleTapUp(e);
        }
    }
}
