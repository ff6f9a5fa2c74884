/*
 * Fragment whose activity-created step reports a RuntimeException through LogUtils; Errors still
 * propagate.
 */
package android.support.v4.app;

import android.os.Bundle;

import cn.soldalix.groups.utils.LogUtils;

public class SafetyFragment extends Fragment {

    /**
     * This can be overridden only from inside android.support.v4.app, because the method is
     * package-private.
     */
    @Override
    void performActivityCreated(Bundle savedInstanceState) {
        try {
            super.performActivityCreated(savedInstanceState);
        } catch (RuntimeException ex) {
            // Reported instead of being rethrown.
            LogUtils.reportException(Thread.currentThread(), ex);
        }
    }
}
