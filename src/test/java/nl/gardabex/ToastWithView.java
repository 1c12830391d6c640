/*
 * A Robolectric shadow replacing Toast.makeText: it builds the toast as ShadowToast does, then
 * sets as its view a LinearLayout holding a TextView with the text, so tests can find the message
 * through getView().
 */
package nl.gardabex;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Gives text toasts the view Android gives them for apps that target SDK 29: a LinearLayout with
 * the message TextView as its first child. The host's own toast has no view at all.
 */
@Implements(Toast.class)
public class ToastWithView extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        LinearLayout layout = new LinearLayout(context);
        TextView message = new TextView(context);
        message.setText(text);
        layout.addView(message);
        toast.setView(layout);
        return toast;
    }
}
