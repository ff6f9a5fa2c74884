package android.support.transition;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

class v extends c0 implements x {

    v(Context context, ViewGroup parent, View view) {
        super(context, parent, view);
    }

    /**
     * The cast assumes that c0.c returns a v for this container.
     */
    static v a(ViewGroup container) {
        return (v) c0.c(container);
    }

    // Delegates to the field inherited from c0.
    @Override
    public void a(@NonNull View view) {
        a.a(view);
    }

    @Override
    public void b(@NonNull View view) {
        a.b(view);
    }
}
