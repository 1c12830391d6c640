/*
 * Measures the activity's display on every call, so the values follow rotation and window changes.
 * The dialog must be attached to an activity.
 */
package nl.gardabex.fragment;

import android.graphics.Point;
import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialogs, with the same screen-size helpers as BaseFragment: width is the
 * shorter side and height the longer, and the aspects divide by BaseFragment's reference size.
 */
public class BaseDialog extends DialogFragment {

    private Point displaySize() {
        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    protected int getScreenWidth() {
        Point size = displaySize();
        // Does not depend on orientation: 1080x1920 and 1920x1080 both give 1080.
        return Math.min(size.x, size.y);
    }

    protected int getScreenHeight() {
        Point size = displaySize();
        return Math.max(size.x, size.y);
    }

    protected float getWidthAspect() {
        // Screen width over the reference width. A screen of the reference size gives 1.
        return getScreenWidth() / BaseFragment.REGULAR_WIDTH;
    }

    protected float getHeightAspect() {
        return getScreenHeight() / BaseFragment.REGULAR_HEIGHT;
    }
}
