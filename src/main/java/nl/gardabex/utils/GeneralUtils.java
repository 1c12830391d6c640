/*
 * Stateless Android helpers for checking connectivity, reading the action bar height from the
 * theme, widening a list's element type, comparing longs and dismissing the soft keyboard. The
 * keyboard helpers differ in which view's window token they use and whether they clear focus
 * first; the three-argument hideSoftKeyboard does the work for the two shorter overloads.
 */
package nl.gardabex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

public final class GeneralUtils {

    private GeneralUtils() {
    }

    private static final int[] ATTR_ACTION_BAR_SIZE = { android.R.attr.actionBarSize };

    public static boolean hasNoInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // True when there is no active network or it is not connected; a null NetworkInfo counts
        // as offline.
        return (!(netInfo != null && netInfo.isConnected()));
    }

    public static int getActionBarSize(Context context) {
        Resources.Theme theme = context.getTheme();
        if (theme != null) {
            // The one-entry array makes index 0 the action bar size; an unset attribute gives the
            // default 0, and recycle in finally releases the array even if reading throws.
            TypedArray attr =  theme.obtainStyledAttributes(ATTR_ACTION_BAR_SIZE);
            if (attr != null) {
                try {
                    return attr.getDimensionPixelSize(0, 0);
                } finally {
                    attr.recycle();
                }
            }
        }
        return 0;
    }

    /**
     * Copies into a new list typed by the supertype, e.g. List<Integer> to List<Number>; the
     * elements are shared but the list is not, and null yields null.
     */
    public static <T, E extends T> List<T> convertListType(List<E> from) {
        if (from == null) {
            return null;
        }
        List<T> list = new ArrayList<T>(from.size());
        list.addAll(from);
        return list;
    }

    public static int compareLong(long lhs, long rhs) {
        // Long.compare only exists from API 19, so older devices use the manual branch, which
        // gives -1, 0 or 1 with the same sign.
        return (Build.VERSION.SDK_INT >= 19) ? Long.compare(lhs, rhs) : (lhs < rhs) ? -1 : ((lhs == rhs) ? 0 : 1);
    }

    public static void hideKeyboard(Activity activity) {
        // Uses the focused view's window; with nothing focused the keyboard is left as it is.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity != null) {
            // Passes the decor view and leaves focus where it is.
            hideSoftKeyboard(activity, false, activity.getWindow().getDecorView());
        }
    }

    public static void hideSoftKeyboard(Context context, View... views) {
        hideSoftKeyboard(context, true, views);
    }

    public static void hideSoftKeyboard(Context context, boolean clearFocusFromView, View... views) {
        if (views == null || context == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (View view : views) {
            if (view == null) {
                continue;
            }
            if (clearFocusFromView) {
                view.clearFocus();
            }

            // Hides through both the view's own window token and its application window token;
            // null views are skipped.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }
}
