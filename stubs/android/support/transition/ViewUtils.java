// Stand-in for a package-private piece of the support transition library that the served AAR
// (support-transition 25.3.1) does not hold: matrix helpers that map between a view's own
// coordinates and the coordinates of its window (used by android.support.transition.TransitionUtils).
package android.support.transition;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewParent;

class ViewUtils {

    /** Turns <code>matrix</code>, given in the coordinates of <code>view</code>, into window coordinates. */
    static void transformMatrixToGlobal(View view, Matrix matrix) {
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            View vp = (View) parent;
            transformMatrixToGlobal(vp, matrix);
            matrix.preTranslate(-vp.getScrollX(), -vp.getScrollY());
        }
        matrix.preTranslate(view.getLeft(), view.getTop());
        Matrix own = view.getMatrix();
        if (!own.isIdentity()) {
            matrix.preConcat(own);
        }
    }

    /** Turns <code>matrix</code>, given in window coordinates, into the coordinates of <code>view</code>. */
    static void transformMatrixToLocal(View view, Matrix matrix) {
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            View vp = (View) parent;
            transformMatrixToLocal(vp, matrix);
            matrix.postTranslate(vp.getScrollX(), vp.getScrollY());
        }
        matrix.postTranslate(-view.getLeft(), -view.getTop());
        Matrix own = view.getMatrix();
        if (!own.isIdentity()) {
            Matrix inverse = new Matrix();
            if (own.invert(inverse)) {
                matrix.postConcat(inverse);
            }
        }
    }
}
