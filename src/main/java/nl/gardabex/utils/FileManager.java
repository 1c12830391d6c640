/*
 * Builds relative asset paths and absolute internal-storage paths for a building's CSV and photo
 * data, and tests whether a photo asset exists. Asset paths join a model or building name, a
 * folder name and a file name with File.separator, so the same helpers serve both the CSV and the
 * photo folders.
 */
package nl.gardabex.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public final class FileManager {

    public static final String TAG = "FileManager";
    public static final String csvFolderName = "CSVs";
    public static final String photoFolderName = "content";
    public static final String photoFilePrefix = "photo_";

    public static String getZipFileName(String buildingName) {
        // A relative path, e.g. building "Hall" gives "CSVs/Hall".
        return csvFolderName + File.separator + buildingName;
    }

    public static String getAssetsDir(String xActiveModel, String xDataFolder) {
        // Ends with a separator so a file name can be appended directly, e.g. "Hall" and "CSVs"
        // give "Hall/CSVs/".
        return xActiveModel + File.separator + xDataFolder + File.separator;
    }

    public static String getAssetsCSV(String xActiveModel, String fileName) {
        return getAssetsDir(xActiveModel, csvFolderName) + fileName;
    }

    public static String getLocalDir(Context context, String buildingName, String dirName) {
        // Rooted at the app's private files directory; e.g. building "Hall" with dir "maps" gives
        // <files>/Hall/maps/, while a null or empty dir gives <files>/Hall/.
        String dir = context.getFilesDir() + File.separator + buildingName + File.separator;

        if (dirName != null && !dirName.isEmpty()) {
            dir += dirName + File.separator;
        }

        return dir;
    }

    public static String getAssetPhotoFileName(String buildingName, String photoId) {
        // e.g. "Hall" and "12" give "Hall/content/photo_12".
        return getAssetsDir(buildingName, photoFolderName) + photoFilePrefix + photoId;
    }

    public static boolean isPhotoInAssets(Context context, String buildingName, String photoId) {
        String fileName = getAssetPhotoFileName(buildingName, photoId);
        boolean exists;

        try {
            // Opening and then closing a stream is the existence test; a missing asset throws
            // IOException, which is turned into false.
            context.getResources().getAssets().open(fileName).close();
            exists = true;
        } catch (IOException e) {
            exists = false;
            Log.wtf(TAG, "asset not found " + fileName);
        }

        return exists;
    }
}
