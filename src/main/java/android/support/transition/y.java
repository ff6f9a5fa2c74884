package android.support.transition;

import android.os.Build;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

class y {

    // Implementation chosen by platform version.
    private static final b0 a;

    static {
        final int version = Build.VERSION.SDK_INT;
        // This is decided once when the class loads, so every call in the process uses the same
        // implementation.
        if (version >= 18) {
            a = new a0();
        } else {
            a = new z();
        }
    }

    static x a(@NonNull ViewGroup group) {
        return a.a(group);
    }

    static void a(@NonNull ViewGroup group, boolean suppress) {
        a.a(group, suppress);
    }
}
