package android.support.transition;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

class ViewGroupOverlayApi14 extends ViewOverlayApi14 implements ViewGroupOverlayImpl {

    ViewGroupOverlayApi14(Context context, ViewGroup parent, View view) {
        super(context, parent, view);
    }

    /**
     * The cast assumes that ViewOverlayApi14.createFrom returns a ViewGroupOverlayApi14 for this container.
     */
    static ViewGroupOverlayApi14 createFrom(ViewGroup container) {
        return (ViewGroupOverlayApi14) ViewOverlayApi14.createFrom(container);
    }

    // Delegates to the field inherited from ViewOverlayApi14.
    @Override
    public void add(@NonNull View view) {
        mOverlayViewGroup.add(view);
    }

    @Override
    public void remove(@NonNull View view) {
        mOverlayViewGroup.remove(view);
    }
}
