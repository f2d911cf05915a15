// Small replacement for MaterialShowcaseView's ViewTarget (the library is not served here): the
// view a showcase points at, and where it is in the window.
package uk.co.deanwild.materialshowcaseview.target;

import android.graphics.Rect;
import android.view.View;

/**
 * Wraps a view, and getBounds reads its window position afresh on every call.
 */
public class ViewTarget {
    private final View view;

    public ViewTarget(View view) {
        this.view = view;
    }

    /** The target view's bounds in window coordinates. */
    public Rect getBounds() {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Rect(location[0], location[1],
                location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
