/*
 * Gives a TabHost a fresh, empty View as every tab's content, whatever the tag, built from the
 * context passed in.
 */
package nl.gardabex.utils;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

public class EmptyTabFactory implements TabHost.TabContentFactory {

    private Context mContext;

    public EmptyTabFactory(Context ctx) {
        mContext = ctx;
    }

    @Override
    public View createTabContent(String tag) {
        return new View(mContext);
    }
}
