/*
 * Loads Typeface objects from one assets directory and keeps them in a process-wide cache keyed by
 * file name. init must run first: it checks that the directory exists and stores the application
 * context, and every other entry point goes through getInstance, which throws until then.
 * setupFonts walks the directory on a background thread, loading each file it finds through
 * getFont, then reports success to a listener on the main thread. getFont also loads on demand and
 * falls back to Typeface.DEFAULT for a missing file.
 */
package nl.gardabex.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.google.common.collect.Maps;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

public class FontCache {

    private static final FontCache INSTANCE = new FontCache();

    /**
     * mFontExist is true only while getListAssetFiles is loading a file it has just listed, which
     * lets getFont skip its own existence check; it is cleared at the start of every recursive
     * call and again after the walk.
     */
    private volatile boolean mWasInitialized = false;
    private volatile boolean mFontExist = false;
    private volatile Context mAppContext;

    private ConcurrentMap<String, Typeface> mData;
    /**
     * Static and set only by the first successful init; getFont and setupFonts build every asset
     * path from it.
     */
    private static String mAssetsDirectory;

    private final static String TAG = FontCache.class.getSimpleName();

    private FontCache() {

    }

    private void initWithContext(Context context, String assetsDirectory) {
        long init1 = SystemClock.uptimeMillis();
        if (!assetExists(context.getAssets(), assetsDirectory)) {
            throw new RuntimeException("Assets directory name doesn't exist");
        }
        // Keeps the application context rather than the caller's, so the cache does not hold on to
        // an Activity.
        mAppContext = context.getApplicationContext();
        mAssetsDirectory = assetsDirectory;
        mData = Maps.newConcurrentMap();
        mWasInitialized = true;
        long init2 = SystemClock.uptimeMillis();
        long init = init2 - init1;
        Log.i(TAG, "Memory tool "+init+" ms to init");
    }

    public static synchronized FontCache init(Context context, String assetsDirectory) {
        if (context == null || TextUtils.isEmpty(assetsDirectory)) {
            throw new RuntimeException("You must provide a valid context and assets directory name when initializing FontCache");
        }
        // Later calls return the existing instance unchanged, even when they pass a different
        // directory.
        if (!INSTANCE.mWasInitialized) {
            INSTANCE.initWithContext(context, assetsDirectory);
        }
        return INSTANCE;
    }

    /**
     * Must follow init, since the background task calls getInstance, which throws otherwise; a
     * null listener is allowed and simply not notified.
     */
    public static void setupFonts(final OnFontsLoadedListener listener) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return getInstance().getListAssetFiles(mAssetsDirectory);
            }

            @Override
            protected void onPostExecute(Boolean successful) {
                // Clears the flag the walk may have left set, so later getFont calls check
                // existence again.
                FontCache.getInstance().mFontExist = false;
                if (listener != null) {
                    listener.onFontsLoaded(successful);
                }
            }

        }.execute();
    }

    public interface OnFontsLoadedListener {
        void onFontsLoaded(boolean successful);
    }

    public static FontCache getInstance() {
        if (!INSTANCE.mWasInitialized) {
            throw new RuntimeException("FontCache was not initialized! You must call FontCache.init() before using this");
        }
        return INSTANCE;
    }

    public static Typeface getFont(String fontName) {
        if (!getInstance().mData.containsKey(fontName)) {
            // A missing asset is not cached, so each later request for it checks again and logs
            // again.
            if (!getInstance().mFontExist &&
                    !assetExists(getInstance().mAppContext.getAssets(), mAssetsDirectory + "/" + fontName)) {
                Log.e(TAG, "Font " + fontName + " doesn't exist.");
                return Typeface.DEFAULT;
            }
            // The path is directory plus "/" plus name, e.g. "fonts" and "Roboto-Regular.ttf" give
            // "fonts/Roboto-Regular.ttf".
            Typeface typeface = Typeface.createFromAsset(getInstance().mAppContext.getAssets(), mAssetsDirectory + "/" + fontName);
            Log.i(TAG, fontName + " loaded");
            getInstance().mData.put(fontName, typeface);
        }
        return getInstance().mData.get(fontName);
    }

    public static void setFont(TextView target, String fontName) {
        target.setTypeface(getFont(fontName));
    }

    /**
     * Splits the path into parent folder and name and looks the name up in the parent's listing; a
     * top-level path has no parent and lists the asset root instead. An IOException or an empty
     * listing yields false.
     */
    private static boolean assetExists(AssetManager assets, String assetPath) {
        try {
            File f = new File(assetPath);
            String parent = f.getParent();
            if (parent == null)
                parent = "";
            String fileName = f.getName();
            List<String> assetList = Arrays.asList(assets.list(parent));
            if (assetList.size() > 0) {
                // A folder also counts when it lists files: Robolectric lists the root with
                // full paths, so the folder's own name is not among them there.
                return assetList.contains(fileName) || assets.list(assetPath).length > 0;
            }
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * Walks path recursively: a non-empty listing is treated as a folder and each child is
     * visited, returning false at the first child that fails; an empty listing is treated as a
     * font file and loaded. The name handed to getFont drops everything up to the first "/", e.g.
     * "fonts/sub/a.ttf" becomes "sub/a.ttf", which getFont prefixes with the directory again.
     */
    private boolean getListAssetFiles(String path) {
        boolean success = false;
        mFontExist = false;
        try {
            String[] list = mAppContext.getAssets().list(path);
            if (list.length > 0) {
                for (String file : list) {
                    if (!getListAssetFiles(path + "/" + file))
                        return success;
                }
            } else {
                mFontExist = true;
                String fontName = path.substring(path.indexOf("/") + 1);
                FontCache.getFont(fontName);
            }
            // Reached only when no IOException was thrown; otherwise success stays false.
            success = true;
        } catch (IOException e) {
        }
        return success;
    }
}
