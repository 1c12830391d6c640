/*
 * Stores the application context in a static field when the process starts.
 */
package nl.gardabex;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that has no activity at hand, such as
 * Buildings.Building's distance qualifier.
 */
public class GardabexApplication extends Application {
    /**
     * Null until onCreate runs, and getContext returns null before then.
     */
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
