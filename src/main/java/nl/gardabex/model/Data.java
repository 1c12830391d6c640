/*
 * Downloads a building's navigation data, parses it into a graph of nodes, directed connections
 * and photos, and then answers listing, search and routing queries over that graph. Selecting a
 * building loads its languages and UI texts, then asks the server for a timestamp and either
 * reuses the saved zip or downloads a new one. Every zip then goes through the same steps:
 * generateDataStructure parses the CSV files, initDataStructure links the graph, and
 * obtainPhotosNotInResources and obtainIcons fetch missing images before the activity is told the
 * data is ready. A handler timeout runs alongside and offers to skip a slow download. Nested
 * classes read static state such as chosenLanguage, selectedBuilding, metersPerPixel and
 * searchTagMatch, so that state must be set before names, distances or search matches are
 * requested.
 */
package nl.gardabex.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.gardabex.MainActivity;
import nl.gardabex.R;
import nl.gardabex.fragment.BaseFragment;
import nl.gardabex.fragment.CategoryPickerFragment;
import nl.gardabex.fragment.MenuFragment;
import nl.gardabex.utils.FileManager;
import nl.gardabex.utils.GeneralUtils;
import nl.gardabex.utils.Memory;
import nl.gardabex.utils.UiText;

/**
 * Acts as both the download controller and the parsed model. Its nested static classes read this
 * class's static fields, not fields of an instance, so whatever building and language were chosen
 * last apply to every caller.
 */
public class Data extends BaseFragment {
    public static final String TAG = "Data";
    /**
     * resourceId of a Photo built from the CSV; obtainPhotosNotInResources changes it to
     * ASSETS_RESOURCE when the file ships in the app's assets, and photos still holding this value
     * are the ones considered for download.
     */
    public static final int RESOURCE_DOES_NOT_EXIST = -1;
    /**
     * resourceId given to a photo whose connection does not exist, or to the older of two photos
     * for the same slot; such photos are skipped when counting and are never downloaded.
     */
    public static final int IGNORE_THIS_PHOTO = -2;
    /**
     * resourceId for a photo found in the bundled assets; the per-connection scan counts it in
     * foundInResourcesCount because it differs from every other marker value.
     */
    public static final int ASSETS_RESOURCE = 0;
    /**
     * Passed as catId to getDestinationsForCategory so that every destination passes the category
     * filter, whatever its category id.
     */
    public static final int ALL_CATEGORIES = Integer.MIN_VALUE;

    /**********************************************************************************************/
    /*                          5. Persisted data                                                 */
    /**********************************************************************************************/

    public String message;
    /**
     * Read from default shared preferences in onActivityCreated, flipped and saved by
     * toggleWheelChairMode, and handed to DijkstrasAlg so routes use the wheelchair lengths.
     */
    public boolean wheelChairMode;
    public boolean showScanTutorial;
    public boolean showOnboardingTutorial;

    //buildings
    private Buildings buildings;
    /**
     * Static so that getDist and the distance strings in NodeListItem and PathStep can reach the
     * building's unit system; it is null until onBuildingSelected, and getDist dereferences it
     * without a check.
     */
    public static Buildings.Building selectedBuilding = null;

    /**
     * Both must be set before getPathSteps returns a route; setStartNode also recomputes every
     * path from the new start.
     */
    public NodeListItem chosenStart, chosenDestination;
    public Category chosenCategory;

    /**
     * Starts as CategoryPickerFragment.Mode.COMING_FROM in the constructor.
     */
    public int chosenMode;
    /**
     * Pixels added per level of height difference when connection lengths are computed, so a
     * change of two levels adds a vertical component of 240.
     */
    public static final double kElevatorConst = 120;
    /**
     * Divides metres to give seconds; at 1.0, 75 metres reads as 75 seconds.
     */
    public static final double walkingSpeedInMetersPerSecond = 1.0;
    /**
     * Copied from the selected building in retrieveLanguages; every pixel-to-metre conversion and
     * every time estimate here depends on it.
     */
    public static double metersPerPixel;
    /**
     * Set by setSearchString and read by NodeListItem.searchMatch, which lowercases it, so it must
     * be set before any item is matched.
     */
    public static String searchStringTypedByUser;

    /**
     * Indexed by search tag id, parallel to searchTags; allocated at the end of initDataStructure
     * and filled by setSearchString, then read by NodeListItem tag matching.
     */
    private static boolean[] searchTagMatch;
    /**
     * Dense array of tag names for the current language, indexed by tag id, with null where the
     * language has no tag for an id.
     */
    public String[] searchTags;

    public boolean goingToOrderedAlphabetically;
    public boolean searchingInCategory_COMING_FROM = false;
    public boolean searchingInCategory_GOING_TO = false;
    public int pathFrag_index;

    public PathStep[] pathFrag_pathSteps;
    /**
     * Set in initDataStructure when a connection needs a placeholder photo;
     * obtainPhotosNotInResources only uses it to choose a log message.
     */
    public boolean gapsInPhotoSeriesExists;

    public String currentContent;
    public ArrayList<NodeListItem> lastShownItemList;

    /**
     * Static key into every per-language dictionary below; set by retrieveLanguages and
     * setLanguage and read by all name and text lookups.
     */
    public static String chosenLanguage;
    /**
     * Parallel arrays built in retrieveLanguages: the building's language names and the ids UiText
     * gives for them.
     */
    public String[] languages;
    public int[] languageIds;

    public ArrayList<NodeListItem> searchInAllCatsResultItemList;
    public int catPickMode;

    /**********************************************************************************************/
    /*                          4. Functional data                                                */
    /**********************************************************************************************/

    public Node[] nodes;
    /**
     * The non-null entries of nodes in id order, with no holes; its list view is what
     * DijkstrasAlg.findAllPaths receives.
     */
    public Node[] nonNullNodes;
    public List<Node> nonNullNodesList;
    /**
     * Parallel to connectionsCSV; a slot stays null when either end node is missing, and later
     * loops skip those slots.
     */
    public Connection[] connections;
    /**
     * Parallel to photoCSV; a slot stays null when the photo's start node is missing.
     */
    public Photo[] photos;

    /**********************************************************************************************/
    /*                          3. CSV files                                                      */
    /**********************************************************************************************/

    //CSV files with data extracted from downloaded CSVs
    public BuildingSearchTagsEntry[] buildingSearchTagsCSV;
    public NodesCsvEntry[] nodesCSV;
    public FloorPlansCsvEntry[] mFloorPlansCsvEntries;
    public ConnectionsCsvEntry[] connectionsCSV;
    public PhotoCsvEntry[] photoCSV;
    public CategoriesOrderCsvEntry[] catOrderCSV;
    /**
     * One icon file name per row of the icons file; obtainIcons turns each into an Icon to
     * download.
     */
    public String[] iconURLs;

    /**********************************************************************************************/
    /*                          2. Master data:                                                   */
    /*                                   Maps of file name to file content                        */
    /**********************************************************************************************/

    public Map<String, String> downloadedZip;

    /**********************************************************************************************/
    /*                          1. UI data                                                        */
    /**********************************************************************************************/

    private ArrayList<Photo> toBeDownloaded;
    private ArrayList<Icon> iconsToBeDownloaded;

    /**
     * A null field means no task of that kind is running or it was cancelled; each onPostExecute
     * checks its own field and drops the result when it is null, so an interrupted task cannot
     * continue the chain.
     */
    private FetchTimeStamp mFetchTimeStampAsyncTask;
    private FetchZip mFetchZipAsyncTask;
    private FetchPhotos mFetchPhotosAsyncTask;
    private FetchIcons mFetchIconsAsyncTask;

    /**
     * Becomes true only when generateDataStructure reaches its last step, and any later
     * zipParseFail sets it back to false; afterZipDownloaded and initDataStructure stop when it is
     * false.
     */
    public boolean zipParseSuccess;

    /**
     * Posts TIMEOUT_WHAT after the download timeout to raise the slow-internet dialog; created in
     * onCreate.
     */
    private Handler mHandler;
    /**
     * Wall-clock milliseconds when the download started; 0 means no timeout should be armed, which
     * onResume checks before re-posting the message.
     */
    private long mStartTimestamp;
    private static int TIMEOUT_WHAT = 101;

    public MainActivity main;

    /**
     * Regular expression with its brackets and dashes escaped so they match literally; used as the
     * column separator for the files that carry translated text, while the numeric files use a
     * comma.
     */
    private static final String csvSeparator = "\\[\\-\\-\\-\\]";

    /**
     * One Category per row of the categories order file, in file order; categoriesOrderedByRank
     * holds the same objects indexed by rank.
     */
    public ArrayList<Category> allCategories;
    public Category[] categoriesOrderedByRank;

    public ArrayList<FloorPlans> mFloorPlans;

    /**
     * Server's last-updated value for the selected building, or null when it could not be fetched;
     * FetchZip stores it as the local timestamp after a successful download.
     */
    public Integer ServerTimeStamp = null;
    /**
     * Prefix of the preference key; the building name is appended so each building keeps its own
     * last-downloaded timestamp.
     */
    public static final String LOCAL_TS = "localTimeStamp";

    public TextView textView;
    /**
     * The slow-internet dialog while it is shown, otherwise null; afterPhotosDownloaded dismisses
     * it once loading ends.
     */
    private AlertDialog mSlowInternetAlert;

    /**
     * Returns an empty string until UiTextData has been built; afterwards it returns the text
     * stored for id in the current language, or null when no row has that id.
     */
    public static String getUiText(int id) {
        String result = "";
        if (UiTextData.sUiTextData != null) {
            result = UiTextData.sUiTextData.getDictionaryForLanguage(Data.chosenLanguage).get(id);
        }
        return result;
    }

    /**
     * Sets which search tags currently match input string provided by user
     *
     * @param s input string typed by user in search screen
     */
    public void setSearchString(String s) {
        searchStringTypedByUser = s;
        for (int i = 0; i < searchTags.length; i++) {
            String x = searchTags[i];
            // Tag ids without a name in this language are null in searchTags and never match.
            if (TextUtils.isEmpty(x)) {
                searchTagMatch[i] = false;
            } else {
                searchTagMatch[i] = x.toLowerCase().contains(s.toLowerCase());
            }
        }
    }

    /**
     * Sets the state the splash screen expects before any data exists: no start, destination,
     * category or path, and alphabetical ordering for destinations.
     */
    public Data() {
        currentContent = "SplashFragment";

        chosenMode = CategoryPickerFragment.Mode.COMING_FROM;
        goingToOrderedAlphabetically = true;

        chosenStart = null;
        chosenDestination = null;
        chosenCategory = null;

        pathFrag_pathSteps = null;
        pathFrag_index = 0;

        lastShownItemList = null;
        searchInAllCatsResultItemList = null;
        message = "downloading";

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gapsInPhotoSeriesExists = false;
        zipParseSuccess = false;
        Log.i(TAG, "create");

        // Keeps this instance, its parsed graph and its running AsyncTasks across activity
        // recreation, so a rotation does not restart the download.
        setRetainInstance(true);

        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == TIMEOUT_WHAT) {
                    // Clearing the start time stops onResume from re-arming the timeout once the
                    // dialog has been shown.
                    mStartTimestamp = 0;
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setMessage(UiText.slowInternet());
                    // Continue only closes the dialog and lets the current download go on.
                    alert.setPositiveButton(UiText.continueText(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mSlowInternetAlert = null;
                        }
                    });
                    // Skip cancels whichever task is active and jumps to its fallback, saved data
                    // or the final step, then hides the progress dialog.
                    alert.setNegativeButton(UiText.skip(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            interruptAsyncTasks();
                            dialog.dismiss();
                            mSlowInternetAlert = null;
                            hideProgressDialog();
                        }
                    });
                    mSlowInternetAlert = alert.show();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Order matters: Server must know the building before any URL is used, and languages must be
     * set before generateUITexts, because the UI text dictionaries are built per language and the
     * offline dialog reads them. When the device is offline a dialog offers to continue;
     * continuing rechecks the connection and uses the saved zip only if the device is still
     * offline, while cancelling the dialog starts the download anyway.
     */
    public void onBuildingSelected(Buildings.Building building) {
        selectedBuilding = building;
        // FetchZip later reads Server.sInstance.zipUrl, so the building name has to reach Server
        // before startUpdatingData.
        Server.sInstance.setBuilding(getSelectedBuildingName());

        retrieveLanguages();
        generateUITexts();

        if (GeneralUtils.hasNoInternet(getActivity())) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(UiText.updatingDataTitle());
            alert.setMessage(UiText.noInternet());
            alert.setPositiveButton(UiText.continueText(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The connection may have returned while the dialog was open, so the test is
                    // repeated before choosing saved data.
                    if (GeneralUtils.hasNoInternet(getActivity())) {
                        useLocalCSVs();
                        dialog.dismiss();
                    } else {
                        startUpdatingData();
                    }
                }
            });
            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    startUpdatingData();
                }
            });
            alert.show();
        } else {
            startUpdatingData();
        }
    }

    /**
     * Starts the chain with FetchTimeStamp, shows progress and arms the timeout. The timeout is
     * the download_waiting_timeout integer resource, used as milliseconds by
     * sendEmptyMessageDelayed, and the start time is recorded so onResume can post only the
     * remainder.
     */
    private void startUpdatingData() {
        mFetchTimeStampAsyncTask = new FetchTimeStamp();
        mFetchTimeStampAsyncTask.execute();
        showProgressDialog(UiText.updatingDataProgress());

        mStartTimestamp = Calendar.getInstance().getTimeInMillis();
        mHandler.sendEmptyMessageDelayed(TIMEOUT_WHAT, getResources().getInteger(R.integer.download_waiting_timeout));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Uses main as the preferences context, so main must be assigned before the activity is
        // created. The wheelchair flag comes from the same key that toggleWheelChairMode writes.
        super.onActivityCreated(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        wheelChairMode = prefs.getBoolean("wheelChairMode", false);
        // The tutorial settings are the ones the drawer's switches keep and the tutorials read.
        showScanTutorial = Memory.remindBoolean(MenuFragment.KEY_SCAN, true);
        showOnboardingTutorial = Memory.remindBoolean(MenuFragment.KEY_ONBOARD, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "on create view");

        // The status text is hidden by default and made visible only by download or parse errors.
        View v = inflater.inflate(R.layout.downloader, container, false);
        textView = (TextView) v.findViewById(R.id.downloaderTextView);
        textView.setVisibility(View.GONE);

        textView.setText(message);
        return v;
    }

    @Override
    public void onResume() {
        // Re-arms the timeout that onPause removed, counting time already spent. With a 30000 ms
        // timeout and 12000 ms elapsed the message is posted after 18000 ms; with 35000 ms elapsed
        // it is sent at once.
        super.onResume();
        if (mStartTimestamp > 0) {
            if (!mHandler.hasMessages(TIMEOUT_WHAT)) {
                long timeout_const = getResources().getInteger(R.integer.download_waiting_timeout);
                long currentTimestamp = Calendar.getInstance().getTimeInMillis();
                long diff = currentTimestamp - mStartTimestamp;
                if (timeout_const > diff) {
                    mHandler.sendEmptyMessageDelayed(TIMEOUT_WHAT, timeout_const - diff);
                } else {
                    mHandler.sendEmptyMessage(TIMEOUT_WHAT);
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Removing the pending message keeps the dialog from being built while the activity is
        // paused; onResume posts it again.
        super.onPause();
        if (mHandler != null) {
            mHandler.removeMessages(TIMEOUT_WHAT);
        }
    }

    /**
     * Checks the tasks in chain order and acts on the first one found pending or running. A
     * cancelled timestamp or zip fetch falls back to saved data, a cancelled photo fetch goes
     * straight to the final step, and a cancelled icon fetch needs nothing more. Each field is
     * nulled so that the task's onPostExecute ignores any late result.
     */
    private void interruptAsyncTasks() {
        if (mFetchTimeStampAsyncTask != null && (mFetchTimeStampAsyncTask.getStatus() == AsyncTask.Status.PENDING || mFetchTimeStampAsyncTask.getStatus() == AsyncTask.Status.RUNNING)) {
            Log.v(TAG, "FetchTimeStamp AsyncTask is interrupted");
            mFetchTimeStampAsyncTask.cancel(true);
            mFetchTimeStampAsyncTask = null;
            useLocalCSVs();
        } else if (mFetchZipAsyncTask != null && (mFetchZipAsyncTask.getStatus() == AsyncTask.Status.PENDING || mFetchZipAsyncTask.getStatus() == AsyncTask.Status.RUNNING)) {
            Log.v(TAG, "FetchZip AsyncTask is interrupted");
            mFetchZipAsyncTask.cancel(true);
            mFetchZipAsyncTask = null;
            useLocalCSVs();
        } else if (mFetchPhotosAsyncTask != null && (mFetchPhotosAsyncTask.getStatus() == AsyncTask.Status.PENDING || mFetchPhotosAsyncTask.getStatus() == AsyncTask.Status.RUNNING)) {
            Log.v(TAG, "FetchPhotos AsyncTask is interrupted");
            mFetchPhotosAsyncTask.cancel(true);
            mFetchPhotosAsyncTask = null;
            afterPhotosDownloaded();
        } else if (mFetchIconsAsyncTask != null && (mFetchIconsAsyncTask.getStatus() == AsyncTask.Status.PENDING || mFetchIconsAsyncTask.getStatus() == AsyncTask.Status.RUNNING)) {
            Log.v(TAG, "FetchIcons AsyncTask is interrupted");
            mFetchIconsAsyncTask.cancel(true);
            mFetchIconsAsyncTask = null;
        }
    }

    /**********************************************************************************************/
    /*                          Building                                                          */
    /**********************************************************************************************/

    public Buildings getBuildings() {
        return buildings;
    }

    public void setBuildings(Buildings buildings) {
        this.buildings = buildings;
    }

    /**
     * Null when no building has been chosen.
     */
    public String getSelectedBuildingName() {
        return (selectedBuilding == null) ? null : selectedBuilding.getName();
    }

    /**********************************************************************************************/
    /*                               Utils                    		                              */
    /**********************************************************************************************/

    public static long getDist(double distInPixels) {
        double distanceInMeters = distInPixels * metersPerPixel;
        double distanceAccordingToUnitSystem = distanceInMeters * selectedBuilding.getMeasurementSystem().ratio;
        return Math.round(distanceAccordingToUnitSystem);
    }

    /**********************************************************************************************/
    /*                              Using local CSVs                    		                  */
    /**********************************************************************************************/
    private void useLocalCSVs() {
        Map<String, String> downloadedZipSaved = Zip.retrieveLocal(getActivity(), getSelectedBuildingName(), "latestDownload");
        afterZipDownloaded(downloadedZipSaved);
    }

    /**********************************************************************************************/
    /*                     				Downloading                            	                  */
    /**********************************************************************************************/

    private class FetchTimeStamp extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            Log.i(TAG, "getting time stamp");
            Context ctx = getActivity().getApplicationContext();
            Integer serverTimeStamp = Download.LastUpdated.getServerLastUpdated(ctx, Data.this.getSelectedBuildingName(), "lastUpdated.txt");
            return serverTimeStamp;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (mFetchTimeStampAsyncTask == null) {
                return;
            }
            mFetchTimeStampAsyncTask = null;

            ServerTimeStamp = result;

            if (result == null) {
                Log.wtf(TAG, "could not retrieve time stamp");
            } else {
                setMessageText("got time stamp");
                Log.i(TAG, "server time stamp " + result);
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
            int localTimeStamp = prefs.getInt(LOCAL_TS + selectedBuilding.getName(), -1);
            Log.i(TAG, "local time stamp " + localTimeStamp);

            if (ServerTimeStamp == null) {
                Log.wtf(TAG, "server time stamp could not be retrieved , using local CSV files");
                useLocalCSVs();
            } else {
                // The Integer is unboxed, so this compares values, not references.
                if (ServerTimeStamp == localTimeStamp) {
                    Log.i(TAG, "not downloading csv files, local version is current");
                    useLocalCSVs();
                } else {
                    mFetchZipAsyncTask = new FetchZip();
                    mFetchZipAsyncTask.execute();
                }
            }
        }
    }

    private class FetchZip extends AsyncTask<Void, Void, Map<String, String>> {
        /**
         * Saves the zip under the building's "latestDownload" directory, the same place
         * useLocalCSVs reads, so a later offline start parses this copy.
         */
        @Override
        protected Map<String, String> doInBackground(Void... params) {
            Log.i(TAG, "downloading zip file");
            String getZipFrom = Server.sInstance.zipUrl;
            Context ctx = getActivity().getApplicationContext();
            String pathToSaveZip = FileManager.getLocalDir(ctx, getSelectedBuildingName(), "latestDownload");
            Map<String, String> zip = Zip.download(getZipFrom, pathToSaveZip);
            return zip;
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            if (mFetchZipAsyncTask == null) {
                return;
            }
            mFetchZipAsyncTask = null;
            if (result == null) {
                setMessageText("error downloading");
                textView.setVisibility(View.VISIBLE);
                return;
            }

            setMessageText("done downloading");
            Log.i(TAG, "done downloading");

            afterZipDownloaded(result);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt(LOCAL_TS + selectedBuilding.getName(), ServerTimeStamp);
            ed.commit();
        }
    }

    /**
     * Logs the URLs that Server holds for the current building; nothing depends on it.
     */
    private void showURLs() {
        Log.i(TAG, "building        " + Server.sInstance.building);
        Log.i(TAG, "last updated    " + Server.sInstance.lastUpdatedUrl);
        Log.i(TAG, "nodes           " + Server.sInstance.nodesUrl);
        Log.i(TAG, "connections     " + Server.sInstance.connectionsUrl);
        Log.i(TAG, "categories order" + Server.sInstance.categoriesOrderUrl);
        Log.i(TAG, "photos          " + Server.sInstance.photosUrl);
        Log.i(TAG, "icons           " + Server.sInstance.iconsUrl);
        Log.i(TAG, "destinations    " + Server.sInstance.destinationsUrl);
        Log.i(TAG, "edgeText        " + Server.sInstance.edgeTextUrl);
        Log.i(TAG, "nodeText        " + Server.sInstance.nodeTextUrl);
        Log.i(TAG, "nonDestinations " + Server.sInstance.nonDestinationsUrl);
        Log.i(TAG, "categories      " + Server.sInstance.categoriesUrl);
        Log.i(TAG, "ui text         " + Server.sInstance.uiTextUrl);
        Log.i(TAG, "default delays  " + Server.sInstance.defaultDelaysUrl);
        Log.i(TAG, "search tags     " + Server.sInstance.searchTagsUrl);
        Log.i(TAG, "building search tags " + Server.sInstance.buildingSearchtagsUrl);
        Log.i(TAG, "zip " + Server.sInstance.zipUrl);
    }

    /**
     * Updates the status text, so onCreateView must have run and created textView.
     */
    private void setMessageText(String txt) {
        message = txt;
        textView.setText(message);
    }

    /**
     * Marks the parse as failed and shows the reason; generateDataStructure returns right after
     * calling it, so later files are not parsed.
     */
    private void zipParseFail(String msg) {
        zipParseSuccess = false;
        String alert = "failure parsing zip file contents: " + msg;
        setMessageText(alert);
        textView.setVisibility(View.VISIBLE);
        Log.e(TAG, alert);
    }

    /**
     * Same as the overload above, with the exception added to the error log.
     */
    private void zipParseFail(String msg, Exception e) {
        zipParseSuccess = false;
        String alert = "failure parsing zip file contents: " + msg;
        setMessageText(alert);
        textView.setVisibility(View.VISIBLE);
        Log.e(TAG, alert, e);
    }

    public static final String KEY_LANG = "KEY_LANG";

    /**
     * Builds the building's language list, restores the remembered language or falls back to the
     * building default, and uses the first language when the choice is not offered. With languages
     * [English, Dutch] and "German" remembered, English is chosen. metersPerPixel is refreshed
     * here as well.
     */
    private void retrieveLanguages() {
        int numLangs = selectedBuilding.getLanguages().size();
        languages = new String[numLangs];
        languageIds = new int[numLangs];


        for (int i = 0; i < numLangs; i++) {
            languages[i] = selectedBuilding.getLanguages().get(i);
            languageIds[i] = UiText.langId(languages[i]);
        }

        Data.chosenLanguage = Memory.remindString(KEY_LANG, selectedBuilding.getDefaultLanguage());

        if (Arrays.asList(languages).indexOf(chosenLanguage) == -1) {
            chosenLanguage = languages[0];
        }

        metersPerPixel = selectedBuilding.getMetersPerPixel();
        Log.i(TAG, metersPerPixel + "  meters per pixel");
    }

    /**
     * Persists the choice and reloads the tag names for that language; GlobalSearchTagsData must
     * already exist, so this is valid only after a zip has been parsed.
     */
    public void setLanguage(String lang) {
        chosenLanguage = lang;
        Memory.rememberString(KEY_LANG, chosenLanguage);

        searchTags = GlobalSearchTagsData.sInstance.getSearchTagsForLanguage(lang);
    }

    /**
     * Loads UI texts from the app's bundled assets rather than the zip, so dialog texts exist
     * before any download. A missing asset leaves UiTextData unchanged, and a malformed one goes
     * through zipParseFail.
     */
    private void generateUITexts() {
        Context ctx = getActivity().getApplicationContext();

        String assetsPath = FileManager.getAssetsCSV(getSelectedBuildingName(), Zip.uiTextFileNameInZip);
        String uiTextFileContent = Zip.assetFileContents(ctx, assetsPath);
        CSV _uiTextCSV;

        if (uiTextFileContent != null) {
            try {
                _uiTextCSV = CSV.preparse(uiTextFileContent, csvSeparator);
                UiTextData.create(_uiTextCSV, languages);
            } catch (Exception e) {
                zipParseFail("uiText             ill formatted 1", e);
                return;
            }
        }
    }

    /**
     * Works in three stages, each stopping at the first failure with a message naming the file:
     * every expected file must be in the zip, each file is split into rows and columns, and the
     * rows are turned into typed entries and static dictionaries. Text files are split on
     * csvSeparator and numeric ones on commas.
     */
    private void generateDataStructure() {
        String picturesFileContent = downloadedZip.get(Zip.picturesFileNameInZip);
        if (picturesFileContent == null) {
            zipParseFail("pictures           not found");
            return;
        }

        String categoriesFileContent = downloadedZip.get(Zip.categoriesFileNameInZip);
        if (categoriesFileContent == null) {
            zipParseFail("categories         not found");
            return;
        }

        String edgeTextsFileContent = downloadedZip.get(Zip.edgeTextsFileNameInZip);
        if (edgeTextsFileContent == null) {
            zipParseFail("edgeTexts          not found");
            return;
        }

        String destinationsFileContent = downloadedZip.get(Zip.destinationsFileNameInZip);
        if (destinationsFileContent == null) {
            zipParseFail("destinations       not found");
            return;
        }

        String uiTextFileContent = downloadedZip.get(Zip.uiTextFileNameInZip);
        if (uiTextFileContent == null) {
            zipParseFail("uiText             not found");
            return;
        }

        String categoriesOrderFileContent = downloadedZip.get(Zip.categoriesOrderFileNameInZip);
        if (categoriesOrderFileContent == null) {
            zipParseFail("categoriesOrder    not found");
            return;
        }

        String nodeTextsFileContent = downloadedZip.get(Zip.nodeTextsFileNameInZip);
        if (nodeTextsFileContent == null) {
            zipParseFail("nodeTexts          not found");
            return;
        }

        String iconsFileContent = downloadedZip.get(Zip.iconsFileNameInZip);
        if (iconsFileContent == null) {
            zipParseFail("icons              not found");
            return;
        }

        String nonDestinationsFileContent = downloadedZip.get(Zip.nonDestinationsFileNameInZip);
        if (nonDestinationsFileContent == null) {
            zipParseFail("nonDestinations    not found");
            return;
        }

        String connectionsFileContent = downloadedZip.get(Zip.connectionsFileNameInZip);
        if (connectionsFileContent == null) {
            zipParseFail("connections        not found");
            return;
        }

        String buildingSearchTagsFileContent = downloadedZip.get(Zip.buildingSearchTagsFileNameInZip);
        if (buildingSearchTagsFileContent == null) {
            zipParseFail("buildingSearchTags not found");
            return;
        }

        String searchTagsFileContent = downloadedZip.get(Zip.searchTagsFileNameInZip);
        if (searchTagsFileContent == null) {
            zipParseFail("searchTags         not found");
            return;
        }

        String defaultDelaysFileContent = downloadedZip.get(Zip.defaultDelaysFileNameInZip);
        if (defaultDelaysFileContent == null) {
            zipParseFail("defaultDelays      not found");
            return;
        }

        String nodesFileContent = downloadedZip.get(Zip.nodesFileNameInZip);
        if (nodesFileContent == null) {
            zipParseFail("nodes              not found");
            return;
        }

        String floorPlanFileContent = downloadedZip.get(Zip.floorPlansFileNameInZip);
        if (floorPlanFileContent == null) {
            zipParseFail("floorPlan              not found");
            return;
        }

        CSV _picturesCSV, _categoriesCSV, _edgeTextsCSV, _destinationsCSV, _uiTextCSV, _categoriesOrderCSV, _nodeTextsCSV, _iconsCSV, _nonDestinationsCSV;
        CSV _connectionsCSV, _buildingSearchTagsCSV, _searchTagsCSV, _defaultDelaysCSV;
        try {
            _picturesCSV = CSV.preparse(picturesFileContent, ",");
        } catch (Exception e) {
            zipParseFail("pictures           ill formatted 1", e);
            return;
        }
        try {
            _categoriesCSV = CSV.preparse(categoriesFileContent, csvSeparator);
        } catch (Exception e) {
            zipParseFail("categories         ill formatted 1", e);
            return;
        }
        try {
            _edgeTextsCSV = CSV.preparse(edgeTextsFileContent, csvSeparator);
        } catch (Exception e) {
            zipParseFail("edgeTexts          ill formatted 1", e);
            return;
        }
        try {
            _destinationsCSV = CSV.preparse(destinationsFileContent, csvSeparator);
        } catch (Exception e) {
            zipParseFail("destinations       ill formatted 1", e);
            return;
        }

        try {
            _uiTextCSV = CSV.preparse(uiTextFileContent, csvSeparator);
        } catch (Exception e) {
            zipParseFail("uiText             ill formatted 1", e);
            return;
        }
        try {
            _categoriesOrderCSV = CSV.preparse(categoriesOrderFileContent, ",");
        } catch (Exception e) {
            zipParseFail("categoriesOrder    ill formatted 1", e);
            return;
        }
        try {
            _nodeTextsCSV = CSV.preparse(nodeTextsFileContent, csvSeparator);
        } catch (Exception e) {
            zipParseFail("nodeTexts          ill formatted 1", e);
            return;
        }
        try {
            _iconsCSV = CSV.preparse(iconsFileContent, ",");
        } catch (Exception e) {
            zipParseFail("icons              ill formatted 1", e);
            return;
        }

        try {
            _nonDestinationsCSV = CSV.preparse(nonDestinationsFileContent, csvSeparator);
        } catch (Exception e) {
            zipParseFail("nonDestinations    ill formatted 1", e);
            return;
        }

        try {
            _connectionsCSV = CSV.preparse(connectionsFileContent, ",");
        } catch (Exception e) {
            zipParseFail("connections        ill formatted 1", e);
            return;
        }
        try {
            _buildingSearchTagsCSV = CSV.preparse(buildingSearchTagsFileContent, ",");
        } catch (Exception e) {
            zipParseFail("buildingSearchTags ill formatted 1", e);
            return;
        }
        try {
            _searchTagsCSV = CSV.preparse(searchTagsFileContent, csvSeparator);
        } catch (Exception e) {
            zipParseFail("searchTags         ill formatted 1", e);
            return;
        }

        try {
            _defaultDelaysCSV = CSV.preparse(defaultDelaysFileContent, ",");
        } catch (Exception e) {
            zipParseFail("defaultDelays      ill formatted 1", e);
            return;
        }
        CSV _nodesCSV;
        try {
            _nodesCSV = CSV.preparse(nodesFileContent, ",");
        } catch (Exception e) {
            zipParseFail("nodes              ill formatted 1", e);
            return;
        }

        // Nodes are turned into typed entries straight after their split; the other typed parses
        // follow below.
        try {
            nodesCSV = NodesCsvEntry.parse(_nodesCSV);
        } catch (Exception e) {
            zipParseFail("nodes              ill formatted 2", e);
            return;
        }

        CSV _floorplanCSV;
        try {
            _floorplanCSV = CSV.preparse(floorPlanFileContent, ",");
        } catch (Exception e) {
            zipParseFail("nodes              ill formatted 1", e);
            return;
        }

        try {
            mFloorPlansCsvEntries = FloorPlansCsvEntry.parse(_floorplanCSV);

        } catch (Exception e) {
            zipParseFail("floor plans         ill formatted 2", e);
            return;
        }
        try {
            connectionsCSV = ConnectionsCsvEntry.parse(_connectionsCSV);
        } catch (Exception e) {
            zipParseFail("connections        ill formatted 2", e);
            return;
        }
        try {
            catOrderCSV = CategoriesOrderCsvEntry.parse(_categoriesOrderCSV);
        } catch (Exception e) {
            zipParseFail("categoriesOrder    ill formatted 2", e);
            return;
        }
        try {
            photoCSV = PhotoCsvEntry.parse(_picturesCSV);
        } catch (Exception e) {
            zipParseFail("pictures           ill formatted 2", e);
            return;
        }
        try {
            iconURLs = IconsURLCsvEntry.parse(_iconsCSV);
        } catch (Exception e) {
            zipParseFail("icons              ill formatted 2", e);
            return;
        }
        try {
            buildingSearchTagsCSV = BuildingSearchTagsEntry.parse(_buildingSearchTagsCSV);
        } catch (Exception e) {
            zipParseFail("buildingSearchTags ill formatted 2", e);
            return;
        }

        // The dictionaries are created per language; each create call replaces that class's static
        // instance, so the previous building's texts are dropped.
        try {
            CategoryData.create(_categoriesCSV, languages);
        } catch (Exception e) {
            zipParseFail("categories         ill formatted 2", e);
            return;
        }
        try {
            DestinationsData.create(_destinationsCSV, languages);
        } catch (Exception e) {
            zipParseFail("destinations       ill formatted 2", e);
            return;
        }
        try {
            NonDestinationsData.create(_nonDestinationsCSV, languages);
        } catch (Exception e) {
            zipParseFail("non-destinations   ill formatted 2", e);
            return;
        }
        try {
            EdgeTextData.create(_edgeTextsCSV, languages);
        } catch (Exception e) {
            zipParseFail("edge text          ill formatted 2", e);
            return;
        }
        try {
            NodeTextData.create(_nodeTextsCSV, languages);
        } catch (Exception e) {
            zipParseFail("node text          ill formatted 2", e);
            return;
        }
        // The zip's UI text replaces the version loaded from assets in generateUITexts.
        try {
            UiTextData.create(_uiTextCSV, languages);
        } catch (Exception e) {
            zipParseFail("  ui text          ill formatted 2", e);
            return;
        }
        try {
            GlobalSearchTagsData.create(_searchTagsCSV, languages);
        } catch (Exception e) {
            zipParseFail("search tags        ill formatted 2", e);
            return;
        }
        try {
            DefaultDelays.init(_defaultDelaysCSV);
        } catch (Exception e) {
            zipParseFail("default delays     ill formatted 2", e);
            return;
        }

        // Builds the categories and a lookup by rank. CategoryData must already exist, because the
        // Category constructor reads its icon lookup. With ranks 0, 2 and -1 the array has length
        // 3, slot 1 stays null and the rank -1 category appears only in allCategories; when two
        // categories share a rank, the later one wins.
        allCategories = new ArrayList<Category>();
        int maxRank = -1;
        for (int i = 0; i < catOrderCSV.length; i++) {
            CategoriesOrderCsvEntry entry = catOrderCSV[i];
            Category cat = new Category(entry.catId, entry.rank);
            allCategories.add(cat);
            maxRank = Math.max(maxRank, cat.rank);
        }
        categoriesOrderedByRank = new Category[maxRank + 1];
        for (int i = 0; i < allCategories.size(); i++) {
            Category cat = allCategories.get(i);
            if (cat.rank == -1) continue;
            categoriesOrderedByRank[cat.rank] = cat;
        }

        // One FloorPlans per row, in file order; getFloorNameByLevel searches this list.
        mFloorPlans = new ArrayList<>(mFloorPlansCsvEntries.length);
        for (int i = 0; i < mFloorPlansCsvEntries.length; ++i) {
            FloorPlansCsvEntry csvEntry = mFloorPlansCsvEntries[i];
            mFloorPlans.add(new FloorPlans(csvEntry));
        }

        // Reached only when every file above parsed, so initDataStructure can rely on all CSV
        // fields being set.
        zipParseSuccess = true;
    }

    /**
     * Links the parsed rows into the graph: nodes by id, then each connection registered on its
     * From node, then arrays sized and filled in the same order so that neighbour indices match,
     * then lengths, photos, gap placeholders and per-name search tags. It does nothing after a
     * failed parse.
     */
    private void initDataStructure() {
        if (!zipParseSuccess) {
            Log.e(TAG, "fatal error: bad zip file");
            return;
        }

        // Both arrays are sized to the row counts; nodes is indexed by id, so ids are expected to
        // run below the row count.
        nodes = new Node[nodesCSV.length];
        connections = new Connection[connectionsCSV.length];

        // first add all nodes
        for (int i = 0; i < nodesCSV.length; i++) {
            NodesCsvEntry preNode = nodesCSV[i];
            // Spare rows were turned into recycled rows during parsing, so their slots stay null
            // and they never join the graph.
            if (!preNode.toBeRecycled) nodes[preNode.id] = new Node(preNode);
            else nodes[preNode.id] = null;
        }

        // The holes are counted from the CSV flags, not from the array, so the copy below matches
        // only when every row has a distinct id. Five rows with one recycled give a packed array
        // of 4.
        int nullCount = 0;
        for (NodesCsvEntry preNode : nodesCSV) if (preNode.toBeRecycled) nullCount++;
        nonNullNodes = new Node[nodes.length - nullCount];
        int j = 0;
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] != null) {
                nonNullNodes[j] = nodes[i];
                j++;
            }
        }
        // If the copy did not fill nonNullNodes exactly (two rows share an id), the method stops
        // here as on a malformed file. No connections, photos or search tags are built then.
        if (j != nonNullNodes.length) {
            Log.e(TAG, "VERY BAAAAD! non consecutive node ids, or incompetent programmer.");
            zipParseFail("nodes              non consecutive ids");
            return;
        }

        // needed by dijkstra's algorithm
        nonNullNodesList = Arrays.asList(nonNullNodes);

        // then add all connections
        for (int c = 0; c < connectionsCSV.length; c++) {
            // Connections are directed: only From learns about To. Each accepted connection takes
            // the next neighbour index on its From node, in the order of the connections file, and
            // a connection with a missing end keeps a null slot.
            ConnectionsCsvEntry conn = connectionsCSV[c];
            int from = conn.from;
            int to = conn.to;
            Node From = nodes[from];
            Node To = nodes[to];
            if (From == null || To == null) {
                Log.w(TAG, "warning: connections csv contains connection between nodes at least one of which does not exist or is invalid, from " + from + " to " + to);
                Log.w(TAG, "the connection will be ignored.");
                continue;
            }
            From.addNeighbourId(to);
            connections[c] = new Connection(conn);
            connections[c].From = From;
            connections[c].To = To;
        }

        // init node connections arrays and reset indices
        for (int i = 0; i < nodes.length; i++) {
            // neighbourCount now holds each node's out-degree, which sizes its arrays; it is then
            // reset so the loop below can reuse it as a fill cursor. Both loops walk connections
            // in the same order, so slot k receives the connection that addNeighbourId gave index
            // k.
            Node node = nodes[i];
            if (node == null) continue;
            node.connections = new Connection[node.neighbourCount];
            node.neighbourIds = new int[node.neighbourCount];
            node.neighbourCount = 0;
        }

        // populate
        for (int c = 0; c < connectionsCSV.length; c++) {
            Connection conn = connections[c];
            if (conn == null) continue;

            Node From = conn.From;
            From.connections[From.neighbourCount] = conn;
            From.neighbourCount++;
            // Defaults must replace the SET_TO_DEFAULT marker before the factors below read the
            // delays.
            DefaultDelays.setDelaysToDefaultIfSoRequired(conn);
            Node To = conn.To;
            // Level differences count as kElevatorConst pixels each. With dx = 30, dy = 40 on one
            // level, rawLength and length2d are both 50, and a delay of 20 makes length 60. One
            // level apart, rawLength becomes sqrt(2500 + 14400) = 130 while length2d stays 50.
            int dx = From.x - To.x;
            int dy = From.y - To.y;
            double dLevel = kElevatorConst * (From.level - To.level);
            double sumSquares2d = dx * dx + dy * dy;
            double rawLength = Math.sqrt(sumSquares2d + dLevel * dLevel);
            double length2d = Math.sqrt(sumSquares2d);
            // The delays are percentages added to the length; they are doubles, so the division is
            // not truncated.
            double factor = 1 + conn.delay / 100;
            double wcFactor = 1 + conn.wheelchairDelay / 100;
            conn.rawLength = rawLength;
            conn.length2d = length2d;
            conn.length = factor * rawLength;
            conn.wheelchairLength = wcFactor * rawLength;
        }

        // Each photo is linked to its connection through the start node's neighbour map, so the
        // connection loops above must have finished.
        photos = new Photo[photoCSV.length];
        for (int p = 0; p < photoCSV.length; p++) {
            // Photo names a start node that is null or recycled in nodes; its slot in photos stays
            // null and it is counted later as invalid.
            if (nodes[photoCSV[p].from] == null) {
                // the [photoCSV[p].from] is defined in server CSV but not in actual structure
                Log.e(TAG, "WARNING PHOTO FOR WITH NON-EXISTING OR INVALID START NODE");
                Log.e(TAG, "from " + photoCSV[p].from);
                Log.e(TAG, "to " + photoCSV[p].to);
                Log.e(TAG, "index " + photoCSV[p].index);
                Log.e(TAG, "fileName " + photoCSV[p].fileName);
                continue;
            }
            Photo photo = new Photo(photoCSV[p]);
            photos[p] = photo;
            // No connection from this node to the target, so the photo is kept but flagged to be
            // ignored.
            Connection conn = nodes[photo.from].getConnectionToNodeWithId(photo.to);
            if (conn == null) {
                Log.e(TAG, "WARNING PHOTO FOR NON-EXISTING CONNECTION");
                Log.e(TAG, "from " + photo.from);
                Log.e(TAG, "to " + photo.to);
                Log.e(TAG, "index " + photo.index);
                Log.e(TAG, "fileName " + photo.fileName);
                photo.resourceId = IGNORE_THIS_PHOTO;
                continue;
            }
            // photoCount becomes the largest 1-based index seen, and the index is then made
            // 0-based. Indices 1, 2 and 4 give a count of 4 with slot 2 left as a gap.
            conn.photoCount = Math.max(conn.photoCount, photo.index);
            photo.connection = conn;
            photo.index--;
        }

        // create all photos, filling in any gaps as required
        for (int c = 0; c < connections.length; c++) {
            Connection conn = connections[c];
            if (conn == null) continue;
            conn.photos = new Photo[conn.photoCount];
        }
        // Places each linked photo in its slot. When two photos claim a slot, the one with the
        // larger timeStamp stays and the other is flagged to be ignored; with equal timeStamps the
        // one placed first stays.
        for (int p = 0; p < photos.length; p++) {
            Photo photo = photos[p];
            if (photo == null || photo.connection == null) continue;
            Photo alreadyAttached = photo.connection.photos[photo.index];
            if (alreadyAttached == null) {
                photo.connection.photos[photo.index] = photo;
            } else {
                Log.e(TAG, "WARNING: server has 2 or more version of same photo " + photo.fileName + " and " + alreadyAttached.fileName);
                if (photo.timeStamp > alreadyAttached.timeStamp) {
                    photo.connection.photos[photo.index] = photo;
                    alreadyAttached.resourceId = IGNORE_THIS_PHOTO;
                } else {
                    photo.resourceId = IGNORE_THIS_PHOTO;
                }
            }
        }
        // fill out any gaps in photo series
        for (int c = 0; c < connections.length; c++) {
            // Every empty slot gets a placeholder, so afterwards each connection's photos array
            // has no null entries, which the per-connection scan in obtainPhotosNotInResources
            // relies on. The log shows the 1-based index.
            Connection conn = connections[c];
            if (conn == null) continue;
            for (int p = 0; p < conn.photos.length; p++) {
                if (conn.photos[p] == null) {
                    conn.photos[p] = Photo.missingPhoto(conn, p);
                    Log.e(TAG, " ===== WARNING: GAP IN PHOTO SERIES ======");
                    Log.e(TAG, "from " + conn.from + " to " + conn.to + " index " + (p + 1));
                    gapsInPhotoSeriesExists = true;
                }
            }
        }

        // counters for search tags
        for (int i = 0; i < buildingSearchTagsCSV.length; i++) {
            BuildingSearchTagsEntry bstEntry = buildingSearchTagsCSV[i];
            Node node = nodes[bstEntry.nodeId];
            if (node == null) {
                Log.e(TAG, "non existant node in building search tags CSV, id = " + bstEntry.nodeId);
                continue;
            }
            Integer subIndexValue = node.inverseNames.get(bstEntry.destId);
            if (subIndexValue == null) {
                Log.e(TAG, "building search tags CSV associates a name and a node that aren't in fact associated node id " + bstEntry.nodeId + " destination name id " + bstEntry.destId);
                continue;
            }
            int subIndex = subIndexValue;
            if (bstEntry.paid) {
                node.numPaidSearchTags[subIndex]++;
            } else {
                node.numNonPaidSearchTags[subIndex]++;
            }
        }
        // allocate tag ids data structures
        for (int i = 0; i < nodes.length; i++) {
            Node node = nodes[i];
            if (node == null) continue;
            for (j = 0; j < node.names.length; j++) {
                int numPaid = node.numPaidSearchTags[j];
                if (numPaid > 0) node.paidSearchTags[j] = new int[numPaid];
                int numNonPaid = node.numNonPaidSearchTags[j];
                if (numNonPaid > 0) node.nonPaidSearchTags[j] = new int[numNonPaid];
                node.numPaidSearchTags[j] = 0;
                node.numNonPaidSearchTags[j] = 0;
            }
        }
        // populate data structures
        for (int i = 0; i < buildingSearchTagsCSV.length; i++) {
            BuildingSearchTagsEntry bstEntry = buildingSearchTagsCSV[i];
            Node node = nodes[bstEntry.nodeId];
            if (node == null) continue;
            Integer subIndexValue = node.inverseNames.get(bstEntry.destId);
            if (subIndexValue == null) continue;
            int subIndex = subIndexValue;
            if (bstEntry.paid) {
                int idx = node.numPaidSearchTags[subIndex];
                node.paidSearchTags[subIndex][idx] = bstEntry.tagId;
                node.numPaidSearchTags[subIndex]++;
            } else {
                int idx = node.numNonPaidSearchTags[subIndex];
                node.nonPaidSearchTags[subIndex][idx] = bstEntry.tagId;
                node.numNonPaidSearchTags[subIndex]++;
            }
        }

        // searchTagMatch is sized to the same array, whose length is the largest tag id plus one,
        // so every tag id stored on a node can index it.
        searchTags = GlobalSearchTagsData.sInstance.getSearchTagsForLanguage(chosenLanguage);
        searchTagMatch = new boolean[searchTags.length];

    }

    /**
     * Decides which photos must come from the server. The first pass marks photos found in assets
     * and counts those still missing; the second walks every connection's photo slots and
     * recounts, and the two counts are compared only for logging. Photos already saved on disk are
     * then dropped, and either FetchPhotos starts or loading finishes at once.
     */
    private void obtainPhotosNotInResources() {
        ArrayList<Photo> notFoundInResources = new ArrayList<Photo>();
        int counter = 0, needCounter = 0, ignoreCounter1 = 0, ignoreCounter2 = 0;
        for (int p = 0; p < photos.length; p++) {
            Photo photo = photos[p];
            if (photo == null) {
                ignoreCounter1++;
                continue;
            }
            if (photo.resourceId == IGNORE_THIS_PHOTO) {
                Log.i(TAG, "ignored photo: " + photo.fileName);
                ignoreCounter2++;
                continue;
            }
            if (photo.resourceId != RESOURCE_DOES_NOT_EXIST) {
                continue;
            }
            // Marking the photo as an asset stops it from being considered for download below.
            if (FileManager.isPhotoInAssets(getActivity(), getSelectedBuildingName(), photo.fileName)) {
                photo.resourceId = ASSETS_RESOURCE;
                counter++;
            } else {
                needCounter++;
                Log.v(TAG, needCounter + " need from server: " + photo.fileName);
            }
        }
        // ignoreCounter1 counts photos whose start node was missing, ignoreCounter2 counts photos
        // flagged to be ignored; gaps alone do not make the file count as invalid.
        int ignoreCount = ignoreCounter1 + ignoreCounter2;
        if (ignoreCount > 0) {
            Log.e(TAG, ignoreCounter1 + "+" + ignoreCounter2 + " = " + ignoreCount + " seriously invalid entries in photo CSV from server (e.g., for non-existing connection)");
        } else if (gapsInPhotoSeriesExists) {
            Log.e(TAG, "some photo series have gaps; other than that, photo CSV valid");
        } else {
            Log.i(TAG, "photo CSV is valid");
        }
        Log.i(TAG, counter + " valid photos found in resources");
        Log.i(TAG, needCounter + " photos to be gotten from server");
        int gapCount = 0;
        int foundInResourcesCount = 0;
        int notFoundInResourcesCount = 0;
        // Walks photos through the graph, so placeholders are included and only photos attached to
        // a connection are seen.
        for (int nodeIndex = 0; nodeIndex < nodes.length; nodeIndex++) {
            Node node = nodes[nodeIndex];
            if (node == null) continue;

            for (int c = 0; c < node.connections.length; c++) {
                Connection conn = node.connections[c];
                if (conn == null) {
                    Log.wtf(TAG, "THIS CANNOT HAPPEN");
                    int x = 1 / 0;
                    if (x == 42) ;
                    continue;
                }
                Photo[] photos = conn.photos;
                for (int p = 0; p < photos.length; p++) {
                    Photo photo = photos[p];
                    int rid = photo.resourceId;
                    // Placeholders carry the missing_photo drawable id and are counted as gaps;
                    // any other resourceId means the file was found in assets.
                    if (rid == RESOURCE_DOES_NOT_EXIST) {
                        notFoundInResourcesCount++;
                        notFoundInResources.add(photo);
                    } else if (rid == IGNORE_THIS_PHOTO) {
                        Log.wtf(TAG, "ABSOLUTELY IMPOSSIBLE " + photo.fileName);
                        continue;
                    } else if (rid == R.drawable.missing_photo) {
                        gapCount++;
                    } else {
                        foundInResourcesCount++;
                    }
                }
            }
        }
        Log.w(TAG, gapCount + " total gaps in photo series");
        // Both counts describe the same photos reached two ways, so a mismatch is only logged and
        // does not stop loading.
        if (needCounter == notFoundInResourcesCount) {
            Log.i(TAG, "photo sanity check 1 pass");
        } else {
            Log.wtf(TAG, "photo sanity check 1 fail");
        }
        if (counter == foundInResourcesCount) {
            Log.i(TAG, "photo sanity check 2 pass");
        } else {
            Log.wtf(TAG, "photo sanity check 2 fail");
        }

        // Checked against files already saved for this building, so a photo fetched on an earlier
        // run is not requested again.
        toBeDownloaded = new ArrayList<Photo>();
        Context ctx = getActivity().getApplicationContext();
        for (int photoIndex = 0; photoIndex < notFoundInResources.size(); photoIndex++) {
            Photo photo = notFoundInResources.get(photoIndex);
            if (!Download.Photo.alreadyDownloaded(ctx, getSelectedBuildingName(), photo.fileName)) {
                toBeDownloaded.add(photo);
            }
        }

        // With nothing to fetch, initialization completes synchronously on this call.
        if (toBeDownloaded.isEmpty()) {
            afterPhotosDownloaded();
        } else {
            mFetchPhotosAsyncTask = new FetchPhotos();
            mFetchPhotosAsyncTask.execute();
        }

    }

    /**
     * Queues every icon listed in the zip on each load, without checking what is already saved;
     * nothing waits for this task, and its onPostExecute only logs the results.
     */
    private void obtainIcons() {
        iconsToBeDownloaded = new ArrayList<Icon>();
        for (int i = 0; i < iconURLs.length; i++) {
            iconsToBeDownloaded.add(new Icon(iconURLs[i]));
        }
        mFetchIconsAsyncTask = new FetchIcons();
        mFetchIconsAsyncTask.execute();
    }

    /**********************************************************************************************/
    /*                          Post download handling			                                  */
    /**********************************************************************************************/

    private void afterZipDownloaded(Map<String, String> result) {
        // Shared end of both the download path and the saved-data path. initDataStructure returns
        // at once after a failed parse, and the return below keeps photo and icon fetching from
        // running on an unbuilt graph.
        textView.setVisibility(View.GONE);
        downloadedZip = result;

        generateDataStructure();
        initDataStructure();
        // Without a graph there are no photos to look up; the failure text stays on screen.
        if (!zipParseSuccess) return;

        obtainPhotosNotInResources();
        obtainIcons();
    }

    /**
     * Final step of loading, reached after the photo download, when no photos are needed, or when
     * the photo task is skipped. It stops the timeout, closes progress and any slow-internet
     * dialog, then hands control to the activity.
     */
    private void afterPhotosDownloaded() {
        mStartTimestamp = 0;
        hideProgressDialog();
        mHandler.removeMessages(TIMEOUT_WHAT);
        if (mSlowInternetAlert != null && mSlowInternetAlert.isShowing()) {
            mSlowInternetAlert.dismiss();
            mSlowInternetAlert = null;
        }
        main.afterDataInitialized();
    }

    /**********************************************************************************************/
    /* 							Downloading Photos and Icons                     		          */
    /**********************************************************************************************/

    private class FetchPhotos extends AsyncTask<Void, Void, ArrayList<Boolean>> {
        @Override
        protected ArrayList<Boolean> doInBackground(Void... params) {
            Context ctx = getActivity().getApplicationContext();
            ArrayList<Boolean> result = new ArrayList<Boolean>();
            int numberOfPhotosToBeDownloaded = toBeDownloaded.size();
            for (int p = 0; p < numberOfPhotosToBeDownloaded; p++) {
                Photo photo = toBeDownloaded.get(p);
                String photoFileName = photo.fileName;
                boolean downloadSuccessful = Download.Photo.download(ctx, getSelectedBuildingName(), photoFileName);
                result.add(p, downloadSuccessful);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<Boolean> result) {
            if (mFetchPhotosAsyncTask == null) {
                return;
            }
            mFetchPhotosAsyncTask = null;

            if (result != null) {
                for (int p = 0; p < toBeDownloaded.size(); p++) {
                    String photoFileName = toBeDownloaded.get(p).fileName;
                    if (result.get(p)) {
                        Log.v(TAG, photoFileName + " succesfully downloaded and saved");
                    } else {
                        Log.e(TAG, "problem downloading / saving " + photoFileName);
                    }
                }
            }

            afterPhotosDownloaded();
        }

    }

    private class FetchIcons extends AsyncTask<Void, Void, ArrayList<Boolean>> {
        @Override
        protected ArrayList<Boolean> doInBackground(Void... params) {
            if (getActivity() == null) {
                return null;
            }
            Context ctx = getActivity().getApplicationContext();
            ArrayList<Boolean> result = new ArrayList<Boolean>();
            int numberOfIconsToBeDownloaded = iconsToBeDownloaded.size();
            for (int p = 0; p < numberOfIconsToBeDownloaded; p++) {
                Icon icon = iconsToBeDownloaded.get(p);
                String url = icon.url;
                boolean downloadSuccessful = Download.Icon.download(ctx, getSelectedBuildingName(), url);
                result.add(p, downloadSuccessful);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<Boolean> result) {
            if (mFetchIconsAsyncTask == null) {
                return;
            }
            mFetchIconsAsyncTask = null;

            if (result == null) {
                return;
            }

            for (int p = 0; p < iconsToBeDownloaded.size(); p++) {
                String url = iconsToBeDownloaded.get(p).url;
                if (result.get(p)) {
                    Log.v(TAG, url + " succesfully downloaded and saved");
                } else {
                    Log.e(TAG, "problem downloading / saving " + url);
                }
            }

        }

    }

    /**********************************************************************************************/
    /*                          External functionality                                            */
    /**********************************************************************************************/

    public boolean nodeExists(int id) {
        boolean exists = true;
        try {
            exists = nodes[id] != null;
        } catch (ArrayIndexOutOfBoundsException exception) {
            exists = false;
        }
        return exists;
    }

    /**
     * Gives one item per name of each popular destination, so a node with names [12, 15] appears
     * twice with subIndex 0 and 1, then sorts by the current language's names.
     */
    public ArrayList<NodeListItem> getPopularStartingPoints() {
        ArrayList<NodeListItem> result = new ArrayList<NodeListItem>();
        for (int i = 0; i < nodes.length; i++) {
            Node node = nodes[i];
            if (node == null || !node.isDestination || !node.popular) continue;
            for (int j = 0; j < node.names.length; j++) {
                result.add(new NodeListItem(node, j));
            }
        }
        Collections.sort(result, new NodeListItemAlphabeticalComparator());
        return result;
    }

    /**
     * Returns one item per name whose destination category equals catId, or every name when catId
     * is ALL_CATEGORIES, in node-id order without sorting. Popular nodes are dropped when
     * omitPopular is set, and nodeToExcludeFromResult is compared by reference. A name missing
     * from the destinations file is logged and left out.
     */
    public ArrayList<NodeListItem> getDestinationsForCategory(int catId, boolean omitPopular, Node nodeToExcludeFromResult) {
        ArrayList<NodeListItem> result = new ArrayList<NodeListItem>();
        for (int i = 0; i < nodes.length; i++) {
            Node node = nodes[i];
            if (node == null || !node.isDestination) continue;
            boolean popular = node.popular;
            if (popular && omitPopular) continue;
            if (node == nodeToExcludeFromResult) continue;
            for (int subIdx = 0; subIdx < node.names.length; subIdx++) {
                int desId = node.names[subIdx];
                Integer catIdValue = DestinationsData.sInstance.catIdLookup.get(desId);
                if (catIdValue == null) {
                    Log.wtf(TAG, "destination id not found: dest id = " + desId + " node " + node.id);
                } else {
                    int catIdOfDestination = catIdValue;
                    if (catIdOfDestination == catId || catId == Data.ALL_CATEGORIES) {
                        result.add(new NodeListItem(node, subIdx));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns null when start or destination is missing; otherwise it asks DijkstrasAlg for the
     * route between the two nodes, in the current wheelchair mode and with the floor plans, and
     * expands it into steps.
     */
    public PathStep[] getPathSteps() {
        PathStep[] steps = null;
        if (chosenStart == null) {
            Log.e(TAG, "no start chosen");
        } else if (chosenDestination == null) {
            Log.e(TAG, "no destination chosen");
        } else {
            steps = DijkstrasAlg.getPath(nodes, chosenStart.node.id, chosenDestination.node.id, wheelChairMode, mFloorPlans).expand();
        }
        return steps;
    }

    /**
     * Stores the start and runs DijkstrasAlg.findAllPaths from it at once; start must not be null.
     * NodeListItems created afterwards read distances through their node.
     */
    public void setStartNode(NodeListItem start) {
        this.chosenStart = start;
        DijkstrasAlg.findAllPaths(nodes, nonNullNodesList, chosenStart.node.id, wheelChairMode);
    }

    /**
     * Reruns the search from the current start so node distances match the current wheelchair
     * setting; with no start it does nothing.
     */
    public void recalcPaths() {
        if (chosenStart != null) {
            DijkstrasAlg.findAllPaths(nodes, nonNullNodesList, chosenStart.node.id, wheelChairMode);
        }
    }

    /**
     * Wheelchair routes use wheelchairLength, so paths are recomputed before the new setting is
     * saved under the key onActivityCreated reads.
     */
    public void toggleWheelChairMode() {
        wheelChairMode = !wheelChairMode;
        recalcPaths();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("wheelChairMode", wheelChairMode);
        ed.commit();
    }

    /**
     * Flips the stored setting rather than the field, so the result matches storage even if the
     * field was out of date.
     */
    public void toggleScanTutorial() {
        showScanTutorial = !Memory.remindBoolean(MenuFragment.KEY_SCAN, true);
        Memory.rememberBoolean(MenuFragment.KEY_SCAN, showScanTutorial);
    }

    /**
     * Same scheme as toggleScanTutorial, under the onboarding key.
     */
    public void toggleOnboardingTutorial() {
        showOnboardingTutorial = !Memory.remindBoolean(MenuFragment.KEY_ONBOARD, true);
        Memory.rememberBoolean(MenuFragment.KEY_ONBOARD, showOnboardingTutorial);
    }

    /**********************************************************************************************/
    /**********************************************************************************************/
    /*                          Model classes                                                     */
    /**********************************************************************************************/
    /**********************************************************************************************/

    public static class UiTextData {
        public static UiTextData sUiTextData;
        private Map<String, Map<Integer, String>> dictionaries;
        private static final String idHead = "text_ID";

        /**
         * Column positions are looked up once per language; each row then fills all language
         * dictionaries under the same id.
         */
        private UiTextData(CSV csv, String[] languages) throws Exception {
            Integer idIndex = csv.headerMap.get(idHead);
            if (idIndex == null) {
                throw new Exception("ID header not found in ui text csv");
            }
            int idPosition = idIndex;

            Map<String, Integer> languagePosition = new TreeMap<String, Integer>();
            dictionaries = new TreeMap<String, Map<Integer, String>>();
            for (int i = 0; i < languages.length; i++) {
                String language = languages[i];
                Integer langIndex = csv.headerMap.get(language);
                if (langIndex == null) {
                    throw new Exception("language " + language + " not found in ui text header");
                }
                languagePosition.put(language, langIndex);
                dictionaries.put(language, new TreeMap<Integer, String>());
            }

            for (int row = 0; row < csv.numRows; row++) {
                String idString = csv.content[row][idPosition];
                Integer parsedId = Integer.parseInt(idString);
                if (parsedId == null) {
                    throw new Exception("non numerical ui text id " + idString);
                }
                for (int i = 0; i < languages.length; i++) {
                    String language = languages[i];
                    int pos = languagePosition.get(language);
                    Map<Integer, String> dict = dictionaries.get(language);
                    dict.put(parsedId, csv.content[row][pos]);
                }
            }
        }

        public static void create(CSV csv, String[] languages) throws Exception {
            sUiTextData = new UiTextData(csv, languages);
        }

        public Map<Integer, String> getDictionaryForLanguage(String language) {
            return dictionaries.get(language);
        }
    }

    /**
     * Same layout as UiTextData with an "ID" column; Node.getText reads it through getText.
     */
    public static class NodeTextData {
        public static NodeTextData sInstance;
        private Map<String, Map<Integer, String>> dictionaries;
        private static final String idHead = "ID";

        private NodeTextData(CSV csv, String[] languages) throws Exception {
            Integer idIndex = csv.headerMap.get(idHead);
            if (idIndex == null) {
                throw new Exception("ID header not found in node text csv");
            }
            int idPosition = idIndex;

            Map<String, Integer> languagePosition = new TreeMap<String, Integer>();
            dictionaries = new TreeMap<String, Map<Integer, String>>();
            for (int i = 0; i < languages.length; i++) {
                String language = languages[i];
                Integer langIndex = csv.headerMap.get(language);
                if (langIndex == null) {
                    throw new Exception("language " + language + " not found in node text header");
                }
                languagePosition.put(language, langIndex);
                dictionaries.put(language, new TreeMap<Integer, String>());
            }

            for (int row = 0; row < csv.numRows; row++) {
                String idString = csv.content[row][idPosition];
                Integer parsedId = Integer.parseInt(idString);
                if (parsedId == null) {
                    throw new Exception("non numerical node text id " + idString);
                }
                for (int i = 0; i < languages.length; i++) {
                    String language = languages[i];
                    int pos = languagePosition.get(language);
                    Map<Integer, String> dict = dictionaries.get(language);
                    dict.put(parsedId, csv.content[row][pos]);
                }
            }
        }

        public static void create(CSV csv, String[] languages) throws Exception {
            sInstance = new NodeTextData(csv, languages);
        }

        public Map<Integer, String> getDictionaryForLanguage(String language) {
            return dictionaries.get(language);
        }

        /**
         * Looks up the current language's dictionary; an unknown id gives null.
         */
        public String getText(int id) {
            Map<Integer, String> dict = getDictionaryForLanguage(chosenLanguage);
            return dict.get(id);
        }

    }

    /**
     * Same layout as NodeTextData; Connection.getText reads it.
     */
    public static class EdgeTextData {
        public static EdgeTextData sInstance;
        private Map<String, Map<Integer, String>> dictionaries;
        private static final String idHead = "ID";

        private EdgeTextData(CSV csv, String[] languages) throws Exception {
            Integer idIndex = csv.headerMap.get(idHead);
            if (idIndex == null) {
                throw new Exception("ID header not found in edge text csv");
            }
            int idPosition = idIndex;

            Map<String, Integer> languagePosition = new TreeMap<String, Integer>();
            dictionaries = new TreeMap<String, Map<Integer, String>>();
            for (int i = 0; i < languages.length; i++) {
                String language = languages[i];
                Integer langIndex = csv.headerMap.get(language);
                if (langIndex == null) {
                    throw new Exception("language " + language + " not found in edge text header");
                }
                languagePosition.put(language, langIndex);
                dictionaries.put(language, new TreeMap<Integer, String>());
            }

            for (int row = 0; row < csv.numRows; row++) {
                String idString = csv.content[row][idPosition];
                Integer parsedId = Integer.parseInt(idString);
                if (parsedId == null) {
                    throw new Exception("non numerical edge text id " + idString);
                }
                for (int i = 0; i < languages.length; i++) {
                    String language = languages[i];
                    int pos = languagePosition.get(language);
                    Map<Integer, String> dict = dictionaries.get(language);
                    dict.put(parsedId, csv.content[row][pos]);
                }
            }
        }

        public static void create(CSV csv, String[] languages) throws Exception {
            sInstance = new EdgeTextData(csv, languages);
        }

        public Map<Integer, String> getDictionaryForLanguage(String language) {
            return dictionaries.get(language);
        }

        public String getText(int id) {
            Map<Integer, String> dict = getDictionaryForLanguage(chosenLanguage);
            return dict.get(id);
        }

    }

    /**
     * Destination names per language keyed by des_ID, plus catIdLookup from destination id to
     * category id; NodeListItem and getDestinationsForCategory rely on catIdLookup for categories.
     */
    public static class DestinationsData {
        public static DestinationsData sInstance;
        private Map<String, Map<Integer, String>> dictionaries;
        public Map<Integer, Integer> catIdLookup;
        private static final String desIdHead = "des_ID";
        private static final String catIdHead = "catID";

        private DestinationsData(CSV csv, String[] languages) throws Exception {
            Integer desIdIndex = csv.headerMap.get(desIdHead);
            if (desIdIndex == null) {
                throw new Exception("des_ID header not found in destinations csv");
            }
            int desIdPosition = desIdIndex;

            Integer catIdIndex = csv.headerMap.get(catIdHead);
            if (catIdIndex == null) {
                throw new Exception("catId  header not found in destinations csv");
            }
            int catIdPosition = catIdIndex;

            Map<String, Integer> languagePosition = new TreeMap<String, Integer>();
            dictionaries = new TreeMap<String, Map<Integer, String>>();
            catIdLookup = new TreeMap<Integer, Integer>();
            for (int i = 0; i < languages.length; i++) {
                String language = languages[i];
                Integer langIndex = csv.headerMap.get(language);
                if (langIndex == null) {
                    throw new Exception("language " + language + " not found in destinations header");
                }
                languagePosition.put(language, langIndex);
                dictionaries.put(language, new TreeMap<Integer, String>());
            }

            // Each row supplies the name in every language and the destination's single category;
            // a repeated des_ID keeps the last row.
            for (int row = 0; row < csv.numRows; row++) {
                String desIdString = csv.content[row][desIdPosition];
                Integer parsedDesId = Integer.parseInt(desIdString);
                if (parsedDesId == null) {
                    throw new Exception("non numerical destination id " + desIdString);
                }
                for (int i = 0; i < languages.length; i++) {
                    String language = languages[i];
                    int pos = languagePosition.get(language);
                    Map<Integer, String> dict = dictionaries.get(language);
                    dict.put(parsedDesId, csv.content[row][pos]);
                }
                String catIdString = csv.content[row][catIdPosition];
                Integer parsedCatId = Integer.parseInt(catIdString);
                if (parsedCatId == null) {
                    throw new Exception("non numerical category id in destinations csv" + catIdString);
                }
                catIdLookup.put(parsedDesId, parsedCatId);
            }
        }

        public static void create(CSV csv, String[] languages) throws Exception {
            sInstance = new DestinationsData(csv, languages);
        }

        public Map<Integer, String> getDictionaryForLanguage(String language) {
            return dictionaries.get(language);
        }

    }

    /**
     * Tag names per language keyed by tag id; maxTagId is static and reset per build, and it sizes
     * the dense arrays handed out below.
     */
    public static class GlobalSearchTagsData {
        public static GlobalSearchTagsData sInstance;
        private Map<String, Map<Integer, String>> dictionaries;
        public static int maxTagId;
        private static final String idHead = "id";

        private GlobalSearchTagsData(CSV csv, String[] languages) throws Exception {
            maxTagId = 0;
            Integer idIndex = csv.headerMap.get(idHead);
            if (idIndex == null) {
                throw new Exception("ID header not found in global search tags csv");
            }
            int idPosition = idIndex;

            Map<String, Integer> languagePosition = new TreeMap<String, Integer>();
            dictionaries = new TreeMap<String, Map<Integer, String>>();
            for (int i = 0; i < languages.length; i++) {
                String language = languages[i];
                Integer langIndex = csv.headerMap.get(language);
                if (langIndex == null) {
                    throw new Exception("language " + language + " not found in global search tags header");
                }
                languagePosition.put(language, langIndex);
                dictionaries.put(language, new TreeMap<Integer, String>());
            }

            for (int row = 0; row < csv.numRows; row++) {
                String idString = csv.content[row][idPosition];
                Integer parsedId = Integer.parseInt(idString);
                if (parsedId == null) {
                    throw new Exception("non numerical global search tags id " + idString);
                }
                for (int i = 0; i < languages.length; i++) {
                    String language = languages[i];
                    int pos = languagePosition.get(language);
                    Map<Integer, String> dict = dictionaries.get(language);
                    dict.put(parsedId, csv.content[row][pos]);
                    // The maximum is updated once per language for the same id, which does not
                    // change the result.
                    maxTagId = Math.max(maxTagId, parsedId);
                }
            }
        }

        public static void create(CSV csv, String[] languages) throws Exception {
            sInstance = new GlobalSearchTagsData(csv, languages);
        }

        /**
         * Turns the sparse dictionary into an array indexed by tag id. With ids 0 and 3 present
         * the array has length 4 and slots 1 and 2 stay null.
         */
        public String[] getSearchTagsForLanguage(String language) {
            Map<Integer, String> dictionary = dictionaries.get(language);
            String[] result = new String[maxTagId + 1];
            for (Map.Entry<Integer, String> Entry : dictionary.entrySet()) {
                int tagId = Entry.getKey();
                String tagName = Entry.getValue();
                result[tagId] = tagName;
            }
            return result;
        }

    }

    /**
     * Translations keyed by the English text instead of an id; NodeListItem looks up a node's type
     * string here, so the types used in the nodes file must match the English column.
     */
    public static class NonDestinationsData {
        public static NonDestinationsData sInstance;
        private Map<String, Map<String, String>> dictionaries;
        private static final String englishHead = "English";

        private NonDestinationsData(CSV csv, String[] languages) throws Exception {
            Integer englishIndex = csv.headerMap.get(englishHead);
            if (englishIndex == null) {
                throw new Exception("English header not found in non destinations csv");
            }
            int englishPosition = englishIndex;

            Map<String, Integer> languagePosition = new TreeMap<String, Integer>();
            dictionaries = new TreeMap<String, Map<String, String>>();
            for (int i = 0; i < languages.length; i++) {
                String language = languages[i];
                Integer langIndex = csv.headerMap.get(language);
                if (langIndex == null) {
                    throw new Exception("language " + language + " not found in non destinations header");
                }
                languagePosition.put(language, langIndex);
                dictionaries.put(language, new TreeMap<String, String>());
            }

            for (int row = 0; row < csv.numRows; row++) {
                String englishString = csv.content[row][englishPosition];
                for (int i = 0; i < languages.length; i++) {
                    String language = languages[i];
                    int pos = languagePosition.get(language);
                    Map<String, String> dict = dictionaries.get(language);
                    dict.put(englishString, csv.content[row][pos]);
                }
            }
        }

        public static void create(CSV csv, String[] languages) throws Exception {
            sInstance = new NonDestinationsData(csv, languages);
        }

    }

    /**
     * Category names per language keyed by id, plus iconIdLookup from category id to icon id,
     * which Category and NodeListItem read.
     */
    public static class CategoryData {
        public static CategoryData sInstance;
        private Map<String, Map<Integer, String>> dictionaries;
        public Map<Integer, Integer> iconIdLookup;
        private static final String idHead = "ID";
        private static final String iconIdHead = "IconID";

        private CategoryData(CSV csv, String[] languages) throws Exception {
            Integer idIndex = csv.headerMap.get(idHead);
            if (idIndex == null) {
                throw new Exception("ID      header not found in categories csv");
            }
            int idPosition = idIndex;

            Integer iconIdIndex = csv.headerMap.get(iconIdHead);
            if (iconIdIndex == null) {
                throw new Exception("IconId  header not found in categories csv");
            }
            int iconIdPosition = iconIdIndex;

            Map<String, Integer> languagePosition = new TreeMap<String, Integer>();
            dictionaries = new TreeMap<String, Map<Integer, String>>();
            iconIdLookup = new TreeMap<Integer, Integer>();
            for (int i = 0; i < languages.length; i++) {
                String language = languages[i];
                Integer langIndex = csv.headerMap.get(language);
                if (langIndex == null) {
                    throw new Exception("language " + language + " not found in categories header");
                }
                languagePosition.put(language, langIndex);
                dictionaries.put(language, new TreeMap<Integer, String>());
            }

            for (int row = 0; row < csv.numRows; row++) {
                String idString = csv.content[row][idPosition];
                Integer parsedId = Integer.parseInt(idString);
                if (parsedId == null) {
                    throw new Exception("non numerical category id " + idString);
                }
                for (int i = 0; i < languages.length; i++) {
                    String language = languages[i];
                    int pos = languagePosition.get(language);
                    Map<Integer, String> dict = dictionaries.get(language);
                    dict.put(parsedId, csv.content[row][pos]);
                }
                String iconIdString = csv.content[row][iconIdPosition];
                Integer parsedIconId = Integer.parseInt(iconIdString);
                if (parsedIconId == null) {
                    throw new Exception("non numerical icon id in categories casv" + iconIdString);
                }
                iconIdLookup.put(parsedId, parsedIconId);
            }
        }

        public static void create(CSV csv, String[] languages) throws Exception {
            sInstance = new CategoryData(csv, languages);
        }

        public Map<Integer, String> getDictionaryForLanguage(String language) {
            return dictionaries.get(language);
        }

    }

    /**
     * Category id and rank from the order file; the constructor needs CategoryData, and the id
     * must have a row in the categories file because the icon lookup result is unboxed to int.
     */
    public static class Category {
        public int id, rank, iconId;

        public Category(int _id, int _rank) {
            id = _id;
            rank = _rank;
            iconId = CategoryData.sInstance.iconIdLookup.get(id);
        }

        /**
         * Name in the current language, or null when the category has no text for it.
         */
        public String getName() {
            return CategoryData.sInstance.dictionaries.get(chosenLanguage).get(id);
        }
    }

    /**
     * One selectable entry: a node plus which of its names is meant. Category, icon, tag arrays
     * and distances are copied when it is created, so the distances are those of the last path
     * search.
     */
    public static class NodeListItem {
        public Node node;
        public int subIndex;
        public double dist, distWithDelay; // physical distance only or max distance which includes (optionally) the delays
        public int catId, iconId;
        public int[] paidSearchTags, nonPaidSearchTags;

        /**
         * catId and iconId stay -1 for nodes that are not destinations and for names without a
         * category; the tag arrays may be null.
         */
        public NodeListItem(Node _node, int _subIndex) {
            node = _node;
            subIndex = _subIndex;
            catId = -1;
            iconId = -1;
            if (node.isDestination) {
                int idOfName = node.names[subIndex];
                Integer catIdValue = DestinationsData.sInstance.catIdLookup.get(idOfName);
                if (catIdValue != null) {
                    catId = catIdValue;
                    iconId = CategoryData.sInstance.iconIdLookup.get(catId);
                }
                paidSearchTags = node.paidSearchTags[subIndex];
                nonPaidSearchTags = node.nonPaidSearchTags[subIndex];
            }
            dist = _node.dist_2d;
            distWithDelay = _node.dist;
        }

        public static NodeListItem fromQRCode(Node node) {
            return new NodeListItem(node, 0);
        }

        @Override
        public String toString() {
            return toString(true, false);
        }

        public String getName() {
            return toString(false, false);
        }

        /**
         * Destinations show their name in the current language, optionally followed by the node
         * id; other nodes show their translated type and id. Time uses the delayed distance: 1500
         * px at 0.05 m/px is 75 m, or 1.25 minutes, shown as "1 min", while 500 px gives 25
         * seconds, shown as "< 1 min".
         */
        public String toString(boolean showNodeId, boolean showDistance) {
            String result;
            if (node.isDestination) {
                final int idOfName = node.names[subIndex];
                Integer catIdValue = DestinationsData.sInstance.catIdLookup.get(idOfName);

                if (catIdValue != null) {
                    int catId = catIdValue;
                    String catName = CategoryData.sInstance.getDictionaryForLanguage(chosenLanguage).get(catId);
                }

                result = DestinationsData.sInstance.getDictionaryForLanguage(chosenLanguage).get(idOfName);
                if (showNodeId) {
                    result += " " + node.id;
                }
            } else {
                result = NonDestinationsData.sInstance.dictionaries.get(chosenLanguage).get(node.type) + " " + node.id;
            }
            if (showDistance) {
                result += " " + getDistanceString();
                double minutes = distWithDelay * metersPerPixel / walkingSpeedInMetersPerSecond / 60;
                String timeString;
                final boolean oneMinOrMore = minutes >= 1;
                if (oneMinOrMore) {
                    int roundedMinutes = (int) Math.round(minutes);
                    timeString = roundedMinutes + " min";
                } else {
                    timeString = "< 1 min";
                }

                result += " " + timeString;
            }
            return result;
        }

        /**
         * Rounded distance through getDist followed by the building's short unit qualifier.
         */
        public String getDistanceString() {
            return "" + getDist(dist) + selectedBuilding.getShortDistQualifier();
        }

        /**
         * True when any of this name's non-paid tag ids was flagged by the last setSearchString.
         */
        public boolean nonPaidTagMatch() {
            if (nonPaidSearchTags == null) return false;
            for (int i = 0; i < nonPaidSearchTags.length; i++) {
                if (searchTagMatch[nonPaidSearchTags[i]]) return true;
            }
            return false;
        }

        /**
         * Same test over the paid tags.
         */
        public boolean paidTagMatch() {
            if (paidSearchTags == null) return false;
            for (int i = 0; i < paidSearchTags.length; i++) {
                if (searchTagMatch[paidSearchTags[i]]) return true;
            }
            return false;
        }

        /**
         * Matches on a case-insensitive substring of the name or on a non-paid tag; paid tags are
         * not used here.
         */
        public boolean searchMatch() {
            String name = getName();
            return name.toLowerCase().contains(searchStringTypedByUser.toLowerCase()) || nonPaidTagMatch();
        }
    }

    /**
     * One photo stop along a route. The constructor leaves text empty and angle, target level and
     * level change unset; callers fill them, and distRemain, distRemain_2d and rawDistRemain feed
     * the distance and time strings.
     */
    public static class PathStep {
        public Path path;
        public int index, subIndex;
        public Photo photo;
        public int numPhotosForConnection;
        public String text;
        public Double angle;
        public Connection conn;
        public Connection nextConn;
        public boolean lastStepForConnection;
        public boolean messageRead;
        public boolean mapShown;
        public Integer targetLevel;
        public Integer deltaLevel;
        public double distRemain, distRemain_2d, rawDistRemain;

        public PathStep(Path _path, int _index, int _subIndex, Photo _photo, int _numPhotosForConnection, Connection _conn, Connection _nextConn, boolean _lastStepForConnection) {
            path = _path;
            index = _index;
            subIndex = _subIndex;
            photo = _photo;
            numPhotosForConnection = _numPhotosForConnection;
            text = "";
            angle = null;
            conn = _conn;
            nextConn = _nextConn;
            lastStepForConnection = _lastStepForConnection;
            messageRead = false;
            mapShown = false;
            targetLevel = null;
            deltaLevel = null;
        }

        /**
         * Converts radians to degrees and picks a turn text from the thresholds. -1.2 rad is about
         * -68.8 degrees, which gives turnLeft, and 0.1 rad is about 5.7 degrees, which gives
         * straight. Bounds are strict, so exactly -125 degrees is turnLeft and exactly 10 degrees
         * is straight.
         */
        private static String textFromAngle(Double angle) {
            String s;
            if (angle == null) {
                s = "NULL";
            } else if (angle.isNaN()) {
                s = "NaN";
            } else {
                double degrees = angle * 180 / Math.PI;
                if (degrees < -125) {
                    s = UiText.sharpLeft();
                } else if (degrees < -55) {
                    s = UiText.turnLeft();
                } else if (degrees < -10) {
                    s = UiText.keepLeft();
                } else if (degrees > 125) {
                    s = UiText.sharpRight();
                } else if (degrees > 55) {
                    s = UiText.turnRight();
                } else if (degrees > 10) {
                    s = UiText.keepRight();
                } else {
                    s = UiText.straight();
                }
            }
            return s;
        }

        public void setTextFromAngle(Double angle) {
            text = textFromAngle(angle);
            this.angle = angle;
        }

        /**
         * Time comes from distRemain, which includes delays, and distance from distRemain_2d. 3000
         * px at 0.05 m/px is 150 m, which takes 2.5 minutes and rounds to 3, giving "3 minutes"
         * when verbose; a near-zero distance gives "0 min". Element 0 is the distance with its
         * unit, element 1 the time.
         */
        public String[] _distAndTime(boolean verbose) {
            double distanceWithDelayInPixels = distRemain;
            double seconds = distanceWithDelayInPixels * metersPerPixel / walkingSpeedInMetersPerSecond;
            double minutes = seconds / 60;

            String timeString;
            if (minutes < 1) {
                if (seconds <= 1e-6) {
                    timeString = "0 min";
                } else {
                    timeString = "< 1 min";
                }
            } else {
                int roundedMinutes = (int) Math.round(minutes);
                if (verbose) {
                    timeString = "" + roundedMinutes + " minute" + (roundedMinutes >= 2 ? "s" : "");
                } else {
                    timeString = roundedMinutes + " min";
                }
            }
            String distanceString = String.valueOf(getDist(distRemain_2d)) + " ";
            distanceString += verbose ? selectedBuilding.getFullDistQualifier() : selectedBuilding.getShortDistQualifier();
            return new String[]{distanceString, timeString};
        }

        public String[] _distAndTime() {
            return _distAndTime(false);
        }

        /**
         * Verbose form with the time first, for example "3 minutes - 150" followed by the full
         * unit name.
         */
        public String distAndTime() {
            String[] distAndTime = _distAndTime(true);
            String timeString = distAndTime[1];
            String distanceString = distAndTime[0];
            return timeString + " - " + distanceString;
        }
    }

    /**
     * Items whose node has no names sort after named ones, and two nameless ones sort by node id.
     * Named items compare by their names in the current language ignoring case, a missing name in
     * the first item sorts it first, and equal names fall back to node id and then subIndex, with
     * a warning unless the English name starts with TOILET.
     */
    public static class NodeListItemAlphabeticalComparator implements Comparator<NodeListItem> {
        @Override
        public int compare(NodeListItem item1, NodeListItem item2) {
            if (item1.node.names.length == 0 && item2.node.names.length > 0) {
                return +1;
            } else if (item2.node.names.length == 0 && item1.node.names.length > 0) {
                return -1;
            } else if (item1.node.names.length == 0 && item2.node.names.length == 0) {
                return item1.node.id - item2.node.id;
            }

            Map<Integer, String> dic = DestinationsData.sInstance.getDictionaryForLanguage(chosenLanguage);
            String name1 = dic.get(item1.node.names[item1.subIndex]);
            String name2 = dic.get(item2.node.names[item2.subIndex]);
            if (name1 == null) return -1;
            else if (name2 == null) return +1;
            int result = name1.compareToIgnoreCase(name2);
            if (result == 0) {
                Map<Integer, String> englishDic = DestinationsData.sInstance.getDictionaryForLanguage("English");
                if (englishDic != null) {
                    String englishName = englishDic.get(item1.node.names[item1.subIndex]);
                    if (!englishName.toUpperCase().startsWith("TOILET")) {
                        Log.w(TAG, "WARNING: node list items with identical names, but not a toilet - error seems quite possible");
                        Log.w(TAG, "names: " + name1 + ", " + name2);
                    }
                }
                result = item1.node.id - item2.node.id;
                if (result == 0) {
                    result = item1.subIndex - item2.subIndex;
                }
            }
            return result;
        }
    }

    /**
     * Ascending by straight-line distance, with ties broken by node id and then subIndex, so
     * distinct items never compare equal.
     */
    public static class NodeListItemDistanceComparator implements Comparator<NodeListItem> {
        @Override
        public int compare(NodeListItem item1, NodeListItem item2) {
            double dist1 = item1.dist, dist2 = item2.dist;
            int idDiff;
            if (dist1 < dist2) {
                idDiff = -1;
            } else if (dist1 > dist2) {
                idDiff = +1;
            } else {
                idDiff = item1.node.id - item2.node.id;
                if (idDiff == 0) idDiff = item1.subIndex - item2.subIndex;
            }
            return idDiff;
        }
    }

    /**
     * Display name for one floor level from the floor plans file.
     */
    public static class FloorPlans {
        public int level;
        public String appDisplayName;

        public FloorPlans(FloorPlansCsvEntry floorPlansCsvEntry) {
            level = floorPlansCsvEntry.level;
            appDisplayName = floorPlansCsvEntry.appDisplayName;
        }

        /**
         * Returns the first non-empty display name for the level, else the level number as text,
         * so level -1 with no entry becomes "-1".
         */
        public static String getFloorNameByLevel(ArrayList<Data.FloorPlans> floorPlans, int level) {
            String appDisplayName;
            for (Data.FloorPlans floorPlan : floorPlans) {
                if (floorPlan.level == level && !TextUtils.isEmpty(floorPlan.appDisplayName)) {
                    appDisplayName = floorPlan.appDisplayName;
                    return appDisplayName;
                }
            }
            appDisplayName = Integer.toString(level);

            return appDisplayName;
        }
    }

    /**********************************************************************************************/
    /**********************************************************************************************/
    /*                          Parsed CSV classes                                                */
    /**********************************************************************************************/
    /**********************************************************************************************/

    public static class NodesCsvEntry {
        public int id;
        public int level;
        public int x, y;
        public String type;
        public int[] names;
        public int zone;
        public int pushFactor;
        public boolean showTopView;
        public int textId;
        public boolean popular;
        public boolean toBeRecycled;
        public boolean isDestination, isJunction, isSpare, isElevator, isEscalator, isStairs, isRamp, isLevelChanging;

        private static final String idHead = "id";
        private static final String levelHead = "level";
        private static final String xHead = "x";
        private static final String yHead = "y";
        private static final String nameHead = "name";
        private static final String typeHead = "type";
        private static final String zoneHead = "zone";
        private static final String pushFactorHead = "pushFactor";
        private static final String showTopViewHead = "showTopView";
        private static final String textIdHead = "textId";
        private static final String popularHead = "popular";
        private static final String toBeRecycledHead = "toBeRecycled";

        /**
         * Names are semicolon-separated destination ids, so "12;15" gives [12, 15] and an empty
         * field gives none. Empty optional fields default to zone 0, pushFactor -1 and textId -1,
         * and the flags are true only for "true" in any case. A non-integer number field throws
         * from Integer.parseInt.
         */
        private NodesCsvEntry(String _id, String _level, String _x, String _y, String _type, String _name, String _zone, String _pushFactor, String _showTopView, String _textId, String _popular, String _toBeRecycled) throws Exception {
            Integer parsedId = Integer.parseInt(_id);
            if (parsedId == null) {
                throw new Exception("non numerical node id " + _id);
            }
            id = parsedId;

            Integer parsedLevel = Integer.parseInt(_level);
            if (parsedLevel == null) {
                throw new Exception("non numerical level   " + _level);
            }
            level = parsedLevel;

            Integer parsedX = Integer.parseInt(_x);
            if (parsedX == null) {
                throw new Exception("non numerical x coord " + _x);
            }
            x = parsedX;

            Integer parsedY = Integer.parseInt(_y);
            if (parsedY == null) {
                throw new Exception("non numerical y coord " + _y);
            }
            y = parsedY;

            type = _type;

            if (_name.length() == 0) {
                names = new int[0];
            } else {
                String[] temp = _name.split(";");
                names = new int[temp.length];
                for (int i = 0; i < temp.length; i++) {
                    Integer parsedName = Integer.parseInt(temp[i]);
                    if (parsedName == null) {
                        throw new Exception("non numerical name id   " + _name);
                    }
                    names[i] = parsedName;
                }
            }

            zone = 0;
            if (_zone.length() > 0) {
                Integer parsedZone = Integer.parseInt(_zone);
                if (parsedZone == null) {
                    throw new Exception("non numerical zone id   " + _zone);
                }
                zone = parsedZone;
            }

            pushFactor = -1;
            if (_pushFactor.length() > 0) {
                Integer parsedPushFactor = Integer.parseInt(_pushFactor);
                if (parsedPushFactor == null) {
                    throw new Exception("non numerical push factor  " + _pushFactor);
                }
                pushFactor = parsedPushFactor;
            }

            showTopView = false;
            if (_showTopView.length() > 0) {
                if (_showTopView.equalsIgnoreCase("true")) {
                    showTopView = true;
                }
            }

            textId = -1;
            if (_textId.length() > 0) {
                Integer parsedTextId = Integer.parseInt(_textId);
                if (parsedTextId == null) {
                    throw new Exception("non numerical text id in connection " + _textId);
                }
                textId = parsedTextId;
            }

            popular = false;
            if (_popular.length() > 0) {
                if (_popular.equalsIgnoreCase("true")) {
                    popular = true;
                }
            }

            toBeRecycled = false;
            if (_toBeRecycled.length() > 0) {
                if (_toBeRecycled.equalsIgnoreCase("true")) {
                    toBeRecycled = true;
                }
            }

            isDestination = type.equalsIgnoreCase("Destination");
            isJunction = type.equalsIgnoreCase("Junction");
            isSpare = type.equalsIgnoreCase("Spare");
            isElevator = type.equalsIgnoreCase("Elevator");
            isEscalator = type.equalsIgnoreCase("Escalator");
            isStairs = type.equalsIgnoreCase("Stairs");
            isRamp = type.equalsIgnoreCase("Ramp");
            isLevelChanging = isElevator || isEscalator || isStairs || isRamp;
            // An unknown type is accepted only on a row already marked for recycling.
            if (!isDestination && !isJunction && !isSpare && !isElevator && !isEscalator && !isStairs && !isRamp && !toBeRecycled) {
                throw new Exception("invalid type " + _type);
            }
            if (isSpare) {
                toBeRecycled = true;
            }
        }

        /**
         * All twelve columns must be present; each row becomes one entry in file order.
         */
        public static NodesCsvEntry[] parse(CSV csv) throws Exception {
            NodesCsvEntry[] result = new NodesCsvEntry[csv.numRows];

            Integer idIndex = csv.headerMap.get(idHead);
            if (idIndex == null) {
                throw new Exception("id           header not found in nodes csv");
            }
            int idPosition = idIndex;
            Integer levelIndex = csv.headerMap.get(levelHead);
            if (levelIndex == null) {
                throw new Exception("level        header not found in nodes csv");
            }
            int levelPosition = levelIndex;
            Integer xIndex = csv.headerMap.get(xHead);
            if (xIndex == null) {
                throw new Exception("x            header not found in nodes csv");
            }
            int xPosition = xIndex;
            Integer yIndex = csv.headerMap.get(yHead);
            if (yIndex == null) {
                throw new Exception("y            header not found in nodes csv");
            }
            int yPosition = yIndex;
            Integer typeIndex = csv.headerMap.get(typeHead);
            if (typeIndex == null) {
                throw new Exception("type         header not found in nodes csv");
            }
            int typePosition = typeIndex;
            Integer nameIndex = csv.headerMap.get(nameHead);
            if (nameIndex == null) {
                throw new Exception("name         header not found in nodes csv");
            }
            int namePosition = nameIndex;
            Integer zoneIndex = csv.headerMap.get(zoneHead);
            if (zoneIndex == null) {
                throw new Exception("zone         header not found in nodes csv");
            }
            int zonePosition = zoneIndex;
            Integer pushFactorIndex = csv.headerMap.get(pushFactorHead);
            if (pushFactorIndex == null) {
                throw new Exception("pushFactor   header not found in nodes csv");
            }
            int pushFactorPosition = pushFactorIndex;
            Integer showTopViewIndex = csv.headerMap.get(showTopViewHead);
            if (showTopViewIndex == null) {
                throw new Exception("showTopView  header not found in nodes csv");
            }
            int showTopViewPosition = showTopViewIndex;
            Integer textIdIndex = csv.headerMap.get(textIdHead);
            if (textIdIndex == null) {
                throw new Exception("textId       header not found in nodes csv");
            }
            int textIdPosition = textIdIndex;
            Integer popularIndex = csv.headerMap.get(popularHead);
            if (popularIndex == null) {
                throw new Exception("popular      header not found in nodes csv");
            }
            int popularPosition = popularIndex;
            Integer toBeRecycledIndex = csv.headerMap.get(toBeRecycledHead);
            if (toBeRecycledIndex == null) {
                throw new Exception("toBeRecycled header not found in nodes csv");
            }
            int toBeRecycledPosition = toBeRecycledIndex;

            for (int row = 0; row < csv.numRows; row++) {
                result[row] = new NodesCsvEntry(csv.content[row][idPosition], csv.content[row][levelPosition], csv.content[row][xPosition], csv.content[row][yPosition], csv.content[row][typePosition], csv.content[row][namePosition], csv.content[row][zonePosition], csv.content[row][pushFactorPosition], csv.content[row][showTopViewPosition], csv.content[row][textIdPosition], csv.content[row][popularPosition], csv.content[row][toBeRecycledPosition]);
            }

            return result;
        }
    }

    /**
     * Level and display name of one floor plan row; the level must parse as an integer.
     */
    public static class FloorPlansCsvEntry {
        private static final String appDisplayNameHead = "appDisplayName";
        private static final String levelHead = "level";

        public int level;
        public String appDisplayName;

        private FloorPlansCsvEntry(String _level, String _appDisplayName) throws Exception {
            level = Integer.parseInt(_level);
            appDisplayName = _appDisplayName;
        }

        /**
         * Reads the level and appDisplayName columns by header name, one entry per row.
         */
        public static FloorPlansCsvEntry[] parse(CSV csv) throws Exception {
            FloorPlansCsvEntry[] result = new FloorPlansCsvEntry[csv.numRows];
            int levelPosition = csv.headerMap.get(levelHead);
            int appDisplayNamePosition = csv.headerMap.get(appDisplayNameHead);

            for (int row = 0; row < csv.numRows; row++) {
                String rowLevel = csv.content[row][levelPosition];
                String rowName = csv.content[row][appDisplayNamePosition];

                result[row] = new FloorPlansCsvEntry(rowLevel, rowName);
            }

            return result;
        }
    }

    /**
     * Category id and its display rank; both must be integers.
     */
    public static class CategoriesOrderCsvEntry {
        public int catId, rank;
        private static final String catIdHead = "catId";
        private static final String rankHead = "rank";

        private CategoriesOrderCsvEntry(String _catId, String _rank) throws Exception {
            Integer parsedCatId = Integer.parseInt(_catId);
            if (parsedCatId == null) {
                throw new Exception("non numerical node category id in cat order " + _catId);
            }
            catId = parsedCatId;

            Integer parsedRank = Integer.parseInt(_rank);
            if (parsedRank == null) {
                throw new Exception("non numerical rank in cat order " + _rank);
            }
            rank = parsedRank;
        }

        /**
         * Needs the catId and rank columns; one entry per row in file order.
         */
        public static CategoriesOrderCsvEntry[] parse(CSV csv) throws Exception {
            CategoriesOrderCsvEntry[] result = new CategoriesOrderCsvEntry[csv.numRows];

            Integer catIdIndex = csv.headerMap.get(catIdHead);
            if (catIdIndex == null) {
                throw new Exception("catId header not found in connections csv");
            }
            int catIdPosition = catIdIndex;
            Integer rankIndex = csv.headerMap.get(rankHead);
            if (rankIndex == null) {
                throw new Exception("rank  header not found in connections csv");
            }
            int rankPosition = rankIndex;

            for (int row = 0; row < csv.numRows; row++) {
                result[row] = new CategoriesOrderCsvEntry(csv.content[row][catIdPosition], csv.content[row][rankPosition]);
            }
            return result;
        }
    }

    /**
     * One typed row of the connections file. Empty delays become SET_TO_DEFAULT, an empty width
     * becomes 0, an empty text id becomes -1, and urgent is true only for the value 1.
     */
    public static class ConnectionsCsvEntry {
        private static final String FromHead = "From";
        private static final String ToHead = "To";
        private static final String TextHead = "Text";
        private static final String UrgentHead = "Urgent";
        private static final String DelayHead = "Delay";
        private static final String IconHead = "Icon";
        private static final String WheechairDelayHead = "WheelchairDelay";
        private static final String WidthHead = "Width";

        public int from, to;
        public boolean urgent;
        public double delay;
        public double wheelchairDelay;
        public double width;
        public int textId;
        public String icon;
        /**
         * Smallest positive double, used as a marker for an empty delay field; DefaultDelays
         * compares against it with == and swaps in the type default.
         */
        public static final double SET_TO_DEFAULT = Double.MIN_VALUE;

        private ConnectionsCsvEntry(String _from, String _to, String _textId, String _urgent, String _delay, String _wheelchairDelay, String _width, String _icon) throws Exception {
            Integer parsedFrom = Integer.parseInt(_from);
            if (parsedFrom == null) {
                throw new Exception("non numerical node id in from connection " + _from);
            }
            from = parsedFrom;

            Integer parsedTo = Integer.parseInt(_to);
            if (parsedTo == null) {
                throw new Exception("non numerical node id in to   connection " + _to);
            }
            to = parsedTo;

            urgent = false;
            if (_urgent.length() > 0) {
                Integer parsedUrgent = Integer.parseInt(_urgent);
                if (parsedUrgent == null) {
                    throw new Exception("non numerical value for urgent in connection " + _textId);
                }
                urgent = (parsedUrgent == 1);
            }

            textId = -1;
            if (_textId.length() > 0) {
                Integer parsedTextId = Integer.parseInt(_textId);
                if (parsedTextId == null) {
                    throw new Exception("non numerical text id in connection " + _textId);
                }
                textId = parsedTextId;
            }

            delay = SET_TO_DEFAULT;
            if (_delay.length() > 0) {
                Double parsedDelay = Double.parseDouble(_delay);
                if (parsedDelay == null) {
                    throw new Exception("non numerical delay " + _delay);
                }
                delay = parsedDelay;
            }
            wheelchairDelay = SET_TO_DEFAULT;
            if (_wheelchairDelay.length() > 0) {
                Double parsedWheelchairDelay = Double.parseDouble(_wheelchairDelay);
                if (parsedWheelchairDelay == null) {
                    throw new Exception("non numerical wheelchair delay " + _wheelchairDelay);
                }
                wheelchairDelay = parsedWheelchairDelay;
            }

            width = 0;

            if (_width.length() > 0) {
                Double parsedWidth = Double.parseDouble(_width);
                if (parsedWidth == null) {
                    throw new Exception("non numerical delay " + _width);
                }
                width = parsedWidth;
            }

            icon = _icon;
        }

        /**
         * All eight columns must be present; each row becomes one entry in file order.
         */
        public static ConnectionsCsvEntry[] parse(CSV csv) throws Exception {
            ConnectionsCsvEntry[] result = new ConnectionsCsvEntry[csv.numRows];

            Integer fromIndex = csv.headerMap.get(FromHead);
            if (fromIndex == null) {
                throw new Exception("From            header not found in connections csv");
            }
            int fromPosition = fromIndex;
            Integer toIndex = csv.headerMap.get(ToHead);
            if (toIndex == null) {
                throw new Exception("To              header not found in connections csv");
            }
            int toPosition = toIndex;
            Integer textIndex = csv.headerMap.get(TextHead);
            if (textIndex == null) {
                throw new Exception("Text            header not found in connections csv");
            }
            int textPosition = textIndex;
            Integer urgentIndex = csv.headerMap.get(UrgentHead);
            if (urgentIndex == null) {
                throw new Exception("Urgent          header not found in connections csv");
            }
            int urgentPosition = urgentIndex;
            Integer delayIndex = csv.headerMap.get(DelayHead);
            if (delayIndex == null) {
                throw new Exception("Delay           header not found in connections csv");
            }
            int delayPosition = delayIndex;

            Integer wheechairDelayIndex = csv.headerMap.get(WheechairDelayHead);
            if (wheechairDelayIndex == null) {
                throw new Exception("WheelchairDelay header not found in connections csv");
            }
            int wheechairDelayPosition = wheechairDelayIndex;

            Integer widthIndex = csv.headerMap.get(WidthHead);
            if (widthIndex == null) {
                throw new Exception("Width           header not found in connections csv");
            }
            int widthPosition = widthIndex;

            Integer iconIndex = csv.headerMap.get(IconHead);
            if (iconIndex == null) {
                throw new Exception("Icon            header not found in connections csv");
            }
            int iconPosition = iconIndex;

            for (int row = 0; row < csv.numRows; row++) {
                result[row] = new ConnectionsCsvEntry(csv.content[row][fromPosition], csv.content[row][toPosition], csv.content[row][textPosition], csv.content[row][urgentPosition], csv.content[row][delayPosition], csv.content[row][wheechairDelayPosition], csv.content[row][widthPosition], csv.content[row][iconPosition]);
            }
            return result;
        }
    }

    /**
     * Delay percentages per kind of level change, for normal and wheelchair routes, read from a
     * one-row file; they replace empty delay fields before lengths are computed.
     */
    public static class DefaultDelays {
        public static double stairs;
        public static double escalator;
        public static double elevator;
        public static double stairswheelchair;
        public static double escalatorwheelchair;
        public static double elevatorwheelchair;

        /**
         * Needs all six columns and exactly one row, otherwise it throws and parsing stops.
         */
        public static void init(CSV csv) throws Exception {
            Integer elevatorIndex = csv.headerMap.get("elevator");
            if (elevatorIndex == null) {
                throw new Exception("header elevator not found in default delays csv");
            }
            int elevatorPos = elevatorIndex;

            Integer escalatorIndex = csv.headerMap.get("escalator");
            if (escalatorIndex == null) {
                throw new Exception("header escalator not found in default delays csv");
            }
            int escalatorPos = escalatorIndex;

            Integer stairsIndex = csv.headerMap.get("stairs");
            if (stairsIndex == null) {
                throw new Exception("header stairs not found in default delays csv");
            }
            int stairsPos = stairsIndex;

            Integer whElevatorIndex = csv.headerMap.get("elevatorwheelchair");
            if (whElevatorIndex == null) {
                throw new Exception("header elevatorwheelchair not found in default delays csv");
            }
            int whElevatorPos = whElevatorIndex;

            Integer whEscalatorIndex = csv.headerMap.get("escalatorwheelchair");
            if (whEscalatorIndex == null) {
                throw new Exception("header escalatorwheelchair not found in default delays csv");
            }
            int whEscalatorPos = whEscalatorIndex;

            Integer whStairsIndex = csv.headerMap.get("stairswheelchair");
            if (whStairsIndex == null) {
                throw new Exception("header stairswheelchair not found in default delays csv");
            }
            int whStairsPos = whStairsIndex;

            if (csv.numRows != 1) {
                throw new Exception("default delays csv must have 1 row exactly, but has " + csv.numRows + " rows");
            }

            String elevatorString = csv.content[0][elevatorPos];
            Double parsedElevator = Double.parseDouble(elevatorString);
            if (parsedElevator == null) {
                throw new Exception("non numerical value of elevator            found in delays csv");
            }
            elevator = parsedElevator;

            String escalatorString = csv.content[0][escalatorPos];
            Double parsedEscalator = Double.parseDouble(escalatorString);
            if (parsedEscalator == null) {
                throw new Exception("non numerical value of escalator           found in delays csv");
            }
            escalator = parsedEscalator;

            String stairsString = csv.content[0][stairsPos];
            Double parsedStairs = Double.parseDouble(stairsString);
            if (parsedStairs == null) {
                throw new Exception("non numerical value of stairs              found in delays csv");
            }
            stairs = parsedStairs;

            String elevatorwheelchairString = csv.content[0][whElevatorPos];
            Double parsedElevatorwheelchair = Double.parseDouble(elevatorwheelchairString);
            if (parsedElevatorwheelchair == null) {
                throw new Exception("non numerical value of elevatorwheelchair  found in delays csv");
            }
            elevatorwheelchair = parsedElevatorwheelchair;

            String escalatorwheelchairString = csv.content[0][whEscalatorPos];
            Double parsedEscalatorwheelchair = Double.parseDouble(escalatorwheelchairString);
            if (parsedEscalatorwheelchair == null) {
                throw new Exception("non numerical value of escalatorwheelchair found in delays csv");
            }
            escalatorwheelchair = parsedEscalatorwheelchair;

            String stairswheelchairString = csv.content[0][whStairsPos];
            Double parsedStairswheelchair = Double.parseDouble(stairswheelchairString);
            if (parsedStairswheelchair == null) {
                throw new Exception("non numerical value of stairswheelchair    found in delays csv");
            }
            stairswheelchair = parsedStairswheelchair;
        }

        /**
         * A connection that changes level takes the default for its From node's type; same-level
         * connections get 0, and a level-changing connection starting at a ramp or any other node
         * type also gets 0.
         */
        private static void setDelayToDefault(Data.Connection conn) {
            Data.Node From = conn.From;
            if (conn.isLevelChanging()) {
                if (From.isElevator) {
                    conn.delay = elevator;
                } else if (From.isEscalator) {
                    conn.delay = escalator;
                } else if (From.isStairs) {
                    conn.delay = stairs;
                } else {
                    Log.e(TAG, "absolutely impossible programmer error, or JVM went Bezerk 1.");
                    conn.delay = 0;
                }
            } else {
                conn.delay = 0;
            }
        }

        /**
         * Same choice as setDelayToDefault using the wheelchair values.
         */
        private static void setWheelchairDelayToDefault(Data.Connection conn) {
            Data.Node From = conn.From;
            if (conn.isLevelChanging()) {
                if (From.isElevator) {
                    conn.wheelchairDelay = elevatorwheelchair;
                } else if (From.isEscalator) {
                    conn.wheelchairDelay = escalatorwheelchair;
                } else if (From.isStairs) {
                    conn.wheelchairDelay = stairswheelchair;
                } else {
                    Log.e(TAG, "absolutely impossible programmer error, or JVM went Bezerk 2.");
                    conn.wheelchairDelay = 0;
                }
            } else {
                conn.wheelchairDelay = 0;
            }
        }

        /**
         * Each delay is replaced separately, so a connection may keep its file delay while taking
         * the default wheelchair delay.
         */
        public static void setDelaysToDefaultIfSoRequired(Data.Connection conn) {
            if (conn.delay == ConnectionsCsvEntry.SET_TO_DEFAULT) {
                setDelayToDefault(conn);
            }
            if (conn.wheelchairDelay == ConnectionsCsvEntry.SET_TO_DEFAULT) {
                setWheelchairDelayToDefault(conn);
            }
        }
    }

    /**
     * Photo entry whose from, to, index and timestamp come from its file name, in the form
     * from_to_index_timestamp.jpg. "12_13_2_55.jpg" gives from 12, to 13, index 2 and timeStamp
     * 55; names with another dot, another extension or a different number of parts throw.
     */
    public static class PhotoCsvEntry {
        public String fileName;
        public int from, to, index, timeStamp;
        public boolean skipIfStraight;
        private static final String nameHead = "fileName";
        private static final String showIfGoStraight = "showIfGoStraight";
        private static final String timeHead = "fileTime";

        private PhotoCsvEntry(String rawName, boolean skipIfStraight) throws Exception {
            this.fileName = rawName;
            this.skipIfStraight = skipIfStraight;
            String[] temp = rawName.split("\\.");
            if (temp.length != 2) {
                throw new Exception("invalid photo file name 1: " + rawName);
            }
            if (!temp[1].equalsIgnoreCase("jpg")) {
                throw new Exception("invalid photo file name extension: " + rawName);
            }
            temp = temp[0].split("_");
            if (temp.length != 4) {
                throw new Exception("invalid photo file name: " + rawName);
            }
            Integer parsedFrom = Integer.parseInt(temp[0]);
            if (parsedFrom == null) {
                throw new Exception("invalid photo file name 2: " + rawName);
            }
            from = parsedFrom;

            Integer parsedTo = Integer.parseInt(temp[1]);
            if (parsedTo == null) {
                throw new Exception("invalid photo file name 3: " + rawName);
            }
            to = parsedTo;

            Integer parsedIndex = Integer.parseInt(temp[2]);
            if (parsedIndex == null) {
                throw new Exception("invalid photo file name 4: " + rawName);
            }
            index = parsedIndex;

            String timeStampStr = temp[3];

            Integer parsedTimeStamp = Integer.parseInt(timeStampStr);
            if (parsedTimeStamp == null) {
                throw new Exception("invalid photo file name 5: " + rawName);
            }
            timeStamp = parsedTimeStamp;
        }

        /**
         * skipIfStraight is set when the showIfGoStraight column holds anything other than 1.
         */
        public static PhotoCsvEntry[] parse(CSV csv) throws Exception {
            PhotoCsvEntry[] result = new PhotoCsvEntry[csv.numRows];
            int namePosition = csv.headerMap.get(nameHead);
            int skipPosition = csv.headerMap.get(showIfGoStraight);
            for (int row = 0; row < csv.numRows; row++) {
                String rowName = csv.content[row][namePosition];
                String rowSkip = csv.content[row][skipPosition];
                result[row] = new PhotoCsvEntry(rowName, Integer.parseInt(rowSkip) != 1);
            }
            return result;
        }

        @Override
        public String toString() {
            return fileName;
        }
    }

    /**********************************************************************************************/
    /**********************************************************************************************/
    /*                          Functional classes                                                */
    /**********************************************************************************************/
    /**********************************************************************************************/

    public static class Node implements Comparable<Node> {
        public int id;
        public int level;
        public int x, y;
        public String type;
        public int[] names;
        public int zone;
        public int pushFactor;
        public boolean showTopView;
        public int textId;
        public boolean popular;
        public boolean toBeRecycled;
        public boolean isDestination, isJunction, isSpare, isElevator, isEscalator, isStairs, isRamp, isLevelChanging;

        public double dist_2d;
        public double dist;
        public double rawDist;
        /**
         * Counts neighbours while connections are registered, then serves as the fill cursor when
         * they are stored.
         */
        public int neighbourCount;
        public int[] neighbourIds;
        public Node prev;
        public Map<Integer, Integer> neighbourIndexFromId; //to later fill props neighbourCount and neighbourIds
        public Map<Integer, Integer> inverseNames; //used as friendly interpreter from Des_IDs to index of local structn's arrays like paidSearchTags, etc.
        public Connection[] connections;
        public int[] numPaidSearchTags, numNonPaidSearchTags;
        public int[][] paidSearchTags, nonPaidSearchTags;

        /**
         * Copies the row and sizes one tag counter and one tag array slot per name; the names
         * array is shared with the row. inverseNames lets a destination id find its name position.
         */
        public Node(NodesCsvEntry e) {
            id = e.id;
            level = e.level;
            x = e.x;
            y = e.y;
            type = e.type;
            names = e.names;
            numPaidSearchTags = new int[e.names.length];
            numNonPaidSearchTags = new int[e.names.length];
            paidSearchTags = new int[e.names.length][];
            nonPaidSearchTags = new int[e.names.length][];
            zone = e.zone;
            pushFactor = e.pushFactor;
            showTopView = e.showTopView;
            textId = e.textId;
            popular = e.popular;
            toBeRecycled = e.toBeRecycled;
            isDestination = e.isDestination;
            isJunction = e.isJunction;
            isSpare = e.isSpare;
            isElevator = e.isElevator;
            isEscalator = e.isEscalator;
            isStairs = e.isStairs;
            isRamp = e.isRamp;
            isLevelChanging = e.isLevelChanging;
            neighbourIndexFromId = new TreeMap<Integer, Integer>();
            inverseNames = new TreeMap<Integer, Integer>();
            for (int i = 0; i < names.length; i++) {
                int desId = names[i];
                inverseNames.put(desId, i);
            }
        }

        /**
         * Node text is shown only when showTopView is set and a text id exists; otherwise null.
         */
        public String getText() {
            if (!showTopView || textId == -1) {
                return null;
            }
            return NodeTextData.sInstance.getText(textId);
        }

        /**
         * Gives each neighbour the next index, in the order initDataStructure later stores the
         * connections.
         */
        public void addNeighbourId(int id) {
            neighbourIndexFromId.put(id, neighbourCount);
            neighbourCount++;
        }

        /**
         * Finds the outgoing connection to nodeId through the index map; null when there is none.
         * Valid only after initDataStructure has filled connections.
         */
        public Connection getConnectionToNodeWithId(int nodeId) {
            Connection connection;
            Integer idxValue = neighbourIndexFromId.get(nodeId);
            if (idxValue == null) {
                connection = null;
            } else {
                int idx = idxValue;
                connection = connections[idx];
            }
            return connection;
        }

        @Override
        public int compareTo(Node that) {
            double diff = this.dist - that.dist;
            int diffInt = diff > 0 ? +1 : diff < 0 ? -1 : this.id - that.id;
            return diffInt;
        }

    }

    /**
     * Directed edge from From to To with delays, lengths and its series of photos; the lengths are
     * filled by initDataStructure after default delays are applied.
     */
    public static class Connection {
        public static final int NOT_LEVEL_CHANGING = -1;
        public static final int STAIRS = 0;
        public static final int ELEVATOR = 1;
        public static final int ESCALATOR = 2;
        public static final int RAMP = 3;

        public int from, to;
        public int textId;
        public boolean urgent;
        public double delay;
        public double wheelchairDelay;
        public double width;
        public String icon;
        public double rawLength;
        public double length;
        public double wheelchairLength;
        public double length2d;
        public Node From, To;
        public int photoCount;
        public Photo[] photos;

        public Connection(ConnectionsCsvEntry e) {
            from = e.from;
            to = e.to;
            textId = e.textId;
            urgent = e.urgent;
            delay = e.delay;
            wheelchairDelay = e.wheelchairDelay;
            width = e.width;
            icon = e.icon;
            photoCount = 0;
        }

        /**
         * Returns the kind of level change based on the From node's type; connections on one level
         * return NOT_LEVEL_CHANGING.
         */
        public int levelChangeType() {
            int fromLevel = From.level;
            int toLevel = To.level;

            if (fromLevel == toLevel) {
                return NOT_LEVEL_CHANGING;
            }

            if (From.isStairs) {
                return STAIRS;
            }

            if (From.isElevator) {
                return ELEVATOR;
            }

            if (From.isEscalator) {
                return ESCALATOR;
            }

            if (From.isRamp) {
                return RAMP;
            }

            int x = 1 / 0;
            if (x == 42) ;
            return Integer.MAX_VALUE;
        }

        /**
         * Compares only the levels of the two end nodes, not their types.
         */
        public boolean isLevelChanging() {
            int fromLevel = From.level;
            int toLevel = To.level;
            return fromLevel != toLevel;
        }

        public String getText() {
            return textId == -1 ? null : EdgeTextData.sInstance.getText(textId);
        }

        /**
         * Directions from To toward each of To's neighbours, measured relative to the direction
         * back to From and rotated so index 0 is the way back. When To has no edge back to From
         * that direction is appended. With From at (0,0) and To at (10,0), the way back has atan2
         * = π and a neighbour at (10,10) has π/2, giving [0, -π/2]. indices receives neighbour ids
         * in the same order.
         */
        public double[] getAngles(ArrayList<Integer> indices) {
            ArrayList<Double> _result = new ArrayList<Double>();
            ArrayList<Integer> ind = new ArrayList<Integer>();
            int indexOfThis = -1;
            int x0 = To.x, y0 = To.y;
            for (int j = 0; j < To.connections.length; j++) {
                Connection conn = To.connections[j];
                if (conn.To.id == from) indexOfThis = j;
                int x = conn.To.x, y = conn.To.y;
                int dx = x - x0, dy = y - y0;
                double dir = Math.atan2(dy, dx);
                _result.add(dir);
                ind.add(conn.To.id);
            }
            if (indexOfThis == -1) {
                indexOfThis = _result.size();
                int dy = From.y - To.y, dx = From.x - To.x;
                double dir = Math.atan2(dy, dx);
                _result.add(dir);
                ind.add(from);
            }
            double dir0 = _result.get(indexOfThis);
            int count = _result.size();
            for (int j = 0; j < count; j++) {
                double dir = _result.get(j) - dir0;
                _result.set(j, dir);
            }

            double[] result = new double[count];
            for (int i = 0; i < count; i++) {
                int adjustedIdx = (indexOfThis + i) % count;
                result[i] = _result.get(adjustedIdx);
                indices.add(ind.get(adjustedIdx));
            }
            return result;
        }

    }

    /**
     * One photo slot on a connection: index is 0-based once linked, resourceId tells whether it is
     * missing, in assets, ignored or a placeholder, and gap marks placeholders.
     */
    public static class Photo {
        public String fileName;
        public int from, to, index, timeStamp;
        public Connection connection;
        public boolean gap;
        public boolean skipIfStraight;
        public int resourceId;

        public Photo(PhotoCsvEntry e) {
            fileName = e.fileName;
            from = e.from;
            to = e.to;
            index = e.index;
            timeStamp = e.timeStamp;
            connection = null;
            gap = false;
            skipIfStraight = e.skipIfStraight;
            resourceId = RESOURCE_DOES_NOT_EXIST;
        }

        private Photo() {
        }

        /**
         * Placeholder for an empty slot; it keeps the 0-based index, uses the missing_photo
         * drawable as its resource and is marked as a gap, so it is never downloaded.
         */
        public static Photo missingPhoto(Data.Connection conn, int index) {
            Photo result = new Data.Photo();
            result.from = conn.from;
            result.to = conn.to;
            result.index = index;
            result.timeStamp = 0;
            result.fileName = "missing_photo.jpg";
            result.connection = conn;
            result.gap = true;
            result.resourceId = R.drawable.missing_photo;
            return result;
        }
    }

    /**
     * Links one search tag to one name of one node; paid is true only for the value 1.
     */
    public static class BuildingSearchTagsEntry {
        public int nodeId, tagId, destId;
        public boolean paid;
        private static final String destIdHead = "destId";
        private static final String tagIdHead = "tagId";
        private static final String nodeIdHead = "nodeId";
        private static final String paidHead = "paid";

        private BuildingSearchTagsEntry(String _destId, String _tagId, String _nodeId, String _paid) throws Exception {
            Integer parsedDestId = Integer.parseInt(_destId);
            if (parsedDestId == null) {
                throw new Exception("non numerical DestId  in building search tags csv " + _destId);
            }
            destId = parsedDestId;

            Integer parsedTagId = Integer.parseInt(_tagId);
            if (parsedTagId == null) {
                throw new Exception("non numerical  TagId  in building search tags csv " + _tagId);
            }
            tagId = parsedTagId;

            Integer parsedNodeId = Integer.parseInt(_nodeId);
            if (parsedNodeId == null) {
                throw new Exception("non numerical NodeId  in building search tags csv " + _nodeId);
            }
            nodeId = parsedNodeId;

            Integer parsedPaid = Integer.parseInt(_paid);
            if (parsedPaid == null) {
                throw new Exception("non numerical   Paid  in building search tags csv " + _paid);
            }
            paid = (parsedPaid == 1);
        }

        /**
         * Needs the destId, tagId, nodeId and paid columns; one entry per row in file order.
         */
        public static BuildingSearchTagsEntry[] parse(CSV csv) throws Exception {
            BuildingSearchTagsEntry[] result = new BuildingSearchTagsEntry[csv.numRows];
            Integer destIdIndex = csv.headerMap.get(destIdHead);
            if (destIdIndex == null) {
                throw new Exception("destId header not found in building search tags csv");
            }
            int destIdPosition = destIdIndex;
            Integer tagIdIndex = csv.headerMap.get(tagIdHead);
            if (tagIdIndex == null) {
                throw new Exception("tagId  header not found in building search tags csv");
            }
            int tagIdPosition = tagIdIndex;
            Integer nodeIdIndex = csv.headerMap.get(nodeIdHead);
            if (nodeIdIndex == null) {
                throw new Exception("nodeId header not found in building search tags csv");
            }
            int nodeIdPosition = nodeIdIndex;
            Integer paidIndex = csv.headerMap.get(paidHead);
            if (paidIndex == null) {
                throw new Exception("paid   header not found in building search tags csv");
            }
            int paidPosition = paidIndex;

            for (int row = 0; row < csv.numRows; row++) {
                result[row] = new BuildingSearchTagsEntry(csv.content[row][destIdPosition], csv.content[row][tagIdPosition], csv.content[row][nodeIdPosition], csv.content[row][paidPosition]);
            }
            return result;
        }
    }

    /**
     * Returns the fileName column of the icons file, one string per row.
     */
    static class IconsURLCsvEntry {
        private static final String head = "fileName";

        public static String[] parse(CSV csv) throws Exception {
            String[] result = new String[csv.numRows];
            Integer posIndex = csv.headerMap.get(head);
            if (posIndex == null) {
                throw new Exception("icons file name header not found");
            }
            int pos = posIndex;
            for (int row = 0; row < csv.numRows; row++) {
                result[row] = csv.content[row][pos];
            }

            return result;
        }
    }
}
