/*
 * Shadows TabHost so that getTabWidget searches the real host's own view tree instead of going
 * through the activity; the empty nested shadow for TabSpec adds no overrides.
 */
package nl.gardabex;

import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code under Robolectric. The host's built-in shadow looks the tab
 * widget up through the activity, so it finds none while a fragment is still building its view.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    @RealObject
    private TabHost realTabHost;

    @Implementation
    protected TabWidget getTabWidget() {
        // Finds the child with the platform's tabs id, or null if the layout has none.
        return (TabWidget) realTabHost.findViewById(android.R.id.tabs);
    }

    /** Lets the tab specs run their own code too. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
