/*
 * Single activity that loads the shared Data held by the downloader fragment in the main layout,
 * builds the building list and drives every screen swap in R.id.contentFragment, the left drawer
 * and the action bar. On first start it shows a splash screen; with more than one building a
 * Handler message opens the building picker after a resource timeout that is kept across pause and
 * resume, otherwise the first building is selected at once. Tagged startFragment and
 * setContentFragment calls go on the back stack, which popBackStackToStart and onBackPressed use
 * to return to the first screen.
 */
package nl.gardabex;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import nl.gardabex.fragment.BaseFragment;
import nl.gardabex.fragment.BaseListFragment;
import nl.gardabex.fragment.CategoryPickerFragment;
import nl.gardabex.fragment.DestinationFragment;
import nl.gardabex.fragment.LanguageChooserFragment;
import nl.gardabex.fragment.MenuFragment;
import nl.gardabex.fragment.NavigationFragment;
import nl.gardabex.fragment.PathFragment;
import nl.gardabex.fragment.SelectBuildingFragment;
import nl.gardabex.fragment.SplashFragment;
import nl.gardabex.fragment.SurveyFragment;
import nl.gardabex.model.Buildings;
import nl.gardabex.model.Data;
import nl.gardabex.model.Server;
import nl.gardabex.utils.FontCache;
import nl.gardabex.utils.LL;
import nl.gardabex.utils.Memory;
import nl.gardabex.utils.UiText;
import nl.gardabex.utils.Util;

public class MainActivity extends ActionBarActivity {
    private static final String TAG = "MainActivity";

    /**
     * Category icons by index; the first and last entries have no icon.
     */
    public static   int[] catIcons = new int[] {-1, R.drawable.cat1, R.drawable.cat2, R.drawable.cat3, R.drawable.cat4,
            R.drawable.cat5, R.drawable.cat6, R.drawable.cat7, R.drawable.cat8, R.drawable.cat9, R.drawable.cat10,
            R.drawable.cat11, R.drawable.cat12, R.drawable.cat13, R.drawable.cat14, R.drawable.cat15, R.drawable.cat16,
            R.drawable.cat17, R.drawable.cat18, R.drawable.cat19, -1};
    /**
     * The last fragment passed to setContentFragment. Null means none has been added yet, so the
     * first call slides nothing in.
     */
    public           ContentFragment contentFragment;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Created only on the splash path with more than one building; it stays null otherwise, which
     * is why onPause checks it and onResume first checks mStartTimestamp.
     */
    private Handler mHandler;
    public int screenWidthPixels;
    public int screenHeightPixels;
    public double screenDiagonalPixels;

    public Data data;
    /**
     * Message code that marks the splash timeout message, used when sending, removing and handling
     * it.
     */
    private static int TIMEOUT_WHAT = 101;
    /**
     * Wall-clock milliseconds when the splash timer started; 0 means no timer is pending, and it
     * is reset to 0 when the message is handled.
     */
    private long mStartTimestamp;

    /**
     * The screen onBackPressed delegates to; only tagged BaseFragment starts, setCurrentFragment
     * and popBackStackToStart change it.
     */
    private BaseFragment mFragment;

    /**
     * LL.SlideMode.RIGHT slides in from the left, LEFT from the right, and any other value uses no
     * animation. Sliding also needs LL.SlideMode.SLIDING_ENABLED. data must be set before this is
     * called.
     */
    public void setContentFragment(ContentFragment frag, int slideDirection) {
        // The fragment gets its activity reference before the transaction is committed, so it has
        // it by the time its own lifecycle runs.
        frag.setMain(this);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (contentFragment == null) {
            Log.i(TAG, "adding content fragment " + frag.getName());
        } else {
            Log.i(TAG, "replacing content fragment " + contentFragment.getName() + " by " + frag.getName());
            // Runs only on a replacement; the very first content fragment always appears without
            // animation.
            if (slideDirection != LL.SlideMode.NONE && LL.SlideMode.SLIDING_ENABLED) {
                if      (slideDirection == LL.SlideMode.RIGHT) { ft.setCustomAnimations(R.anim.in_from_left,  R.anim.out_to_right); }
                else if (slideDirection == LL.SlideMode.LEFT) { ft.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left ); }
            }
        }

        // It takes the place of the screen it is opened from, on the back stack like every other
        // screen, so back and popBackStackToStart return to that screen.
        ft.replace(R.id.contentFragment, (Fragment) frag, "contentFragment");
        // The back-stack entry is named after the class, while the fragment tag is always
        // "contentFragment", so only the newest one is found by that tag.
        ft.addToBackStack(frag.getClass().getSimpleName());
        ft.commit();

        contentFragment = frag;
        // onCreate compares this name with fixed strings to decide how to restore the current
        // screen.
        data.currentContent = frag.getName();
    }



    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FontCache.init(this, "fonts");
        // Both helpers are set up before Data and the fragments that may use them are created.
        Memory.init(this, getPackageName());
        data = new Data();
        Log.i(TAG, "oncreate");

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // min and max make the values independent of orientation: a 1920x1080 landscape display
        // gives width 1080, height 1920 and diagonal about 2202.9.
        screenWidthPixels    = Math.min(size.x, size.y);
        screenHeightPixels   = Math.max(size.x, size.y);
        screenDiagonalPixels = Math.sqrt(screenWidthPixels*screenWidthPixels + screenHeightPixels*screenHeightPixels);
        Log.wtf(TAG, "screen width " + screenWidthPixels + " height " + screenHeightPixels);
        // Copied into Util statics for code that has no activity reference.
        Util.screenWidthPixels  = screenWidthPixels;
        Util.screenHeightPixels = screenHeightPixels;

        Server.init();



        // this is overall layout:
        setContentView(R.layout.main);

        // the data is held by the downloader fragment of the layout
        {
            // Data is itself a fragment declared in the main layout, so it can only be found after
            // setContentView; data.main gives it a way back to this activity.
            data = (Data) getSupportFragmentManager().findFragmentById(R.id.downloaderFragment);
            data.main = this;

            Buildings buildings = new Buildings();
            // The building list is initialised before being handed to Data, which reads from it in
            // onBuildingSelected below.
            buildings.init(this);

            data.setBuildings(buildings);

            if (contentFragment == null) {
                // currentContent must be non-null here; only "SplashFragment" starts the splash
                // flow.
                if (data.currentContent.equals("SplashFragment")) {
                    Log.i(TAG, "calling SplashFragment constructor");

                    // Null tag: the splash screen is not put on the back stack, so back never
                    // returns to it.
                    startFragment(new SplashFragment(), null);

                    if (buildings.getBuildingsList().size() > 1) {
                        mHandler = new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                if (msg.what == TIMEOUT_WHAT) {
                                    // Cleared before the picker opens so a later onResume does not
                                    // schedule the timeout again.
                                    mStartTimestamp = 0;
                                    // Also untagged, so the picker replaces the splash screen
                                    // without a back-stack entry.
                                    startFragment(SelectBuildingFragment.createInstance(buildings, false), null);
                                    return true;
                                }
                                return false;
                            }
                        });
                        // Recorded so onResume can reschedule only the remaining time if the
                        // message was removed in onPause.
                        mStartTimestamp = Calendar.getInstance().getTimeInMillis();
                        mHandler.sendEmptyMessageDelayed(TIMEOUT_WHAT, getResources().getInteger(R.integer.splash_screen_showing_timeout));
                    } else {
                        // Reached with one building or none; the list must hold at least one entry
                        // for get(0).
                        data.onBuildingSelected(buildings.getBuildingsList().get(0));
                    }

                    FontCache.setupFonts(null);
                } else {
                    Log.wtf(TAG, "bad programmer!");
                    if (1 / 0 == 42) {}
                }

            } else {
                Log.i(TAG, "content fragment is: " + contentFragment.getName());
                // The existing fragment gets this activity as its new back-reference before any
                // state is pushed into it.
                contentFragment.setMain(this);

                if (data.currentContent.equals("CategoryPickerFragment")) {
                    CategoryPickerFragment catPick = (CategoryPickerFragment) contentFragment;
                    catPick.initAdapter(data.catPickMode, LL.SlideMode.NO_TRANSITION_FRAGMENT_ALREADY_PRESENT);
                }

                if (data.currentContent.equals("DestinationFragment")) {
                    DestinationFragment destinationFragment = (DestinationFragment) contentFragment;
                    // Destination screen state is restored from the copies kept in Data.
                    destinationFragment.contentItems = data.lastShownItemList;
                    destinationFragment.chosenCat = data.chosenCategory;
                    destinationFragment.mode = data.chosenMode;
                }

                if (data.currentContent.equals("PathFgmt")) {
                    PathFragment pathFgmt = (PathFragment) contentFragment;
                    String goingTo = data.chosenDestination.toString();
                    // Non-junction names lose their last word: "Hall 2" becomes "Hall"; such names
                    // must contain a space, or substring gets -1 and throws.
                    if (!data.chosenDestination.node.isJunction) {
                        goingTo = goingTo.substring(0, goingTo.lastIndexOf(" "));
                    }
                    String fromValue = data.chosenStart.toString();
                    if (!data.chosenStart.node.isJunction) {
                        fromValue = fromValue.substring(0, fromValue.lastIndexOf(" "));
                    }
                    pathFgmt.setTxt_fromLabel(UiText.From());
                    pathFgmt.setTxt_toLabel(UiText.To());
                    pathFgmt.setTxt_fromValue(fromValue);
                    pathFgmt.setTxt_toValue(goingTo);
                    pathFgmt.setTxt_previous(UiText.previous());
                    pathFgmt.setTxt_lost(UiText.Lost());
                    pathFgmt.setTxt_next(UiText.next());

                    pathFgmt.txtOnImg1 = UiText.destinationReached();
                    pathFgmt.txtOnImg2 = goingTo;

                }

                if (data.currentContent.equals("LanguageChooserFragment")) {
                    LanguageChooserFragment lc = (LanguageChooserFragment) contentFragment;
                    setLanguageChooserListAdapter(lc);
                }

            }

        }


        mDrawerLayout  = (DrawerLayout)findViewById(R.id.drawer_layout);

        // The toggle links the action bar home icon to the drawer.
        mDrawerToggle  = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The drawer menu is rebuilt each time it finishes opening, so it shows the
                // current language and data.
                adjustMenu();
            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Neither app icon nor up arrow is shown; the drawer toggle supplies the home indicator.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // action bar shadow
        if (Build.VERSION.SDK_INT >= 21)
        {
            getSupportActionBar().setElevation(0);
        }

    } // onCreate



    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }


    /**
     * Returns to the first screen, clears the chosen start and destination, then pushes a tagged
     * NavigationFragment on top; popping first keeps NavigationFragment directly above the first
     * entry.
     */
    public void afterDataInitialized() {
        Log.d(TAG, "after data initialized");
        Log.d(TAG, "calling NavigationFragment constructor");
        adjustMenu();

        popBackStackToStart();
        data.chosenStart = null;
        data.chosenDestination = null;
        startFragment(new NavigationFragment(), NavigationFragment.class.getSimpleName());
    }

    public void adjustMenu() {
        // A new MenuFragment each time, replacing the drawer's content; the transaction is not put
        // on the back stack.
        MenuFragment menu = MenuFragment.newInstance();
        menu.setDrawerLayout(mDrawerLayout);
        getSupportFragmentManager().beginTransaction().replace(R.id.drawer_left, menu).commit();
    }

    public void languageClick(int langId) {
        // The menu and first screen are refreshed after the language change so they show the new
        // language.
        data.setLanguage(UiText.langName(langId));

        adjustMenu();
        popBackStackToStart();
    }

    void setLanguageChooserListAdapter(LanguageChooserFragment lc) {
        // simple_list_item_1 shows each Language through its toString; the list is built from
        // data.languageIds on every call.
        ArrayAdapter<LanguageChooserFragment.Language> adap = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                LanguageChooserFragment.makeLanguages(data.languageIds));
        lc.setListAdapter(adap);
    }

    public void showLanguageChooser() {
        LanguageChooserFragment lc = new LanguageChooserFragment();
        // Tagged, so it goes on the back stack; as a list fragment it does not become mFragment.
        startFragment(lc, lc.getClass().getSimpleName());

        setLanguageChooserListAdapter(lc);

    }

    public void showPrivacyPolicy() {
        // Opens a fixed web page in whatever app handles the VIEW action.
        Intent viewIntent = new Intent( "android.intent.action.VIEW",Uri.parse("http://www.navguide.example/privacy-policy-and-eula"));
        startActivity(viewIntent);

    }

    public void showBuildingMenu() {
        // Popping first means back from the picker returns straight to the first screen.
        popBackStackToStart();
        SelectBuildingFragment buildingFragment = SelectBuildingFragment.createInstance(data.getBuildings(), true);
        startFragment(buildingFragment, buildingFragment.getClass().getSimpleName());
    }

    public void showPathFragment() {
        Data.PathStep[] pathSteps = data.getPathSteps();
        // Null means no path was found, an empty array means the path has no photos; in both cases
        // a toast with text size 30 is shown and the screen stays as it is.
        if (pathSteps == null) {
            Log.wtf(TAG, "no path found - this should never happen (graph not connected??!");
            showToast("data error", 30);

        } else if (pathSteps.length == 0) {
            showToast("no photos for this path", 30);

        } else {
            PathFragment pathFgmt = new PathFragment();


            pathFgmt.setMain(this);
            // The fragment reads its steps and position from Data, starting at step 0.
            data.pathFrag_pathSteps = pathSteps;
            data.pathFrag_index = 0;


            String goingTo = data.chosenDestination.toString();
            if (!data.chosenDestination.node.isJunction) {
                // Same trimming as in onCreate: non-junction names drop their last word and must
                // contain a space.
                goingTo = data.chosenDestination.toString().substring(0, goingTo.lastIndexOf(" "));
            }
            String fromValue = data.chosenStart.toString();
            if (!data.chosenStart.node.isJunction) {
                fromValue = fromValue.substring(0, fromValue.lastIndexOf(" "));
            }
            pathFgmt.setTxt_fromLabel(UiText.From());
            pathFgmt.setTxt_toLabel(UiText.To());
            pathFgmt.setTxt_fromValue(fromValue);
            pathFgmt.setTxt_toValue(goingTo);
            pathFgmt.setTxt_previous(UiText.previous());
            pathFgmt.setTxt_lost(UiText.Lost());
            pathFgmt.setTxt_next(UiText.next());

            pathFgmt.txtOnImg1 = UiText.destinationReached();
            pathFgmt.txtOnImg2 = goingTo;

            // Tagged, so the path screen is on the back stack and becomes mFragment.
            startFragment(pathFgmt , pathFgmt.getClass().getSimpleName());
        }

    }



    public void showSurveyFragment() {
        SurveyFragment surveyFragment = new SurveyFragment();
        startFragment(surveyFragment, SurveyFragment.class.getSimpleName());
    }

    public void showToast(String msg, int txtSize) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        // Assumes the default toast view is a LinearLayout whose first child is the TextView;
        // setTextSize takes scaled pixels.
        LinearLayout toastLayout = (LinearLayout) toast.getView();
        TextView toastTV = (TextView) toastLayout.getChildAt(0);
        toastTV.setTextSize(txtSize);
        toast.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only when a splash timer was started, has not fired, and has no queued message because
        // onPause removed it.
        if (mStartTimestamp > 0 && !mHandler.hasMessages(TIMEOUT_WHAT)) {
            long timeout_const = getResources().getInteger(R.integer.splash_screen_showing_timeout);
            long diff = Calendar.getInstance().getTimeInMillis() - mStartTimestamp;
            // Example: with a timeout resource of 3000 and 1200 ms elapsed, the message is sent
            // after 1800 ms; at 3000 or more elapsed it is sent at once.
            if (timeout_const > diff) {
                mHandler.sendEmptyMessageDelayed(TIMEOUT_WHAT, timeout_const - diff);
            } else {
                mHandler.sendEmptyMessage(TIMEOUT_WHAT);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mHandler != null) {
            // The timeout is not allowed to fire while paused, since its handler commits a
            // fragment transaction and a commit after the state is saved throws
            // IllegalStateException.
            mHandler.removeMessages(TIMEOUT_WHAT);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // In menu mode home toggles the drawer; in back mode it behaves like the back key.
                if (mDrawerToggle.isDrawerIndicatorEnabled()) {
                    if (mDrawerLayout.isDrawerOpen(Gravity.START)) mDrawerLayout.closeDrawer(Gravity.START);
                    else mDrawerLayout.openDrawer(Gravity.START);
                } else {
                    onBackPressed();
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }


        return result;
    }


    public void startFragment(BaseFragment fragment, String byTag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.contentFragment, fragment, byTag);
        if (byTag != null) {
            // Only tagged BaseFragment starts become the screen that handles back.
            mFragment = fragment;
            ft.addToBackStack(byTag);
        }
        ft.commit();
    }

    public void startFragment(BaseListFragment fragment, String byTag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.contentFragment, fragment, byTag);
        if (byTag != null) {
            // Does not update mFragment, so back while a list screen is on top still goes to the
            // last BaseFragment recorded.
            ft.addToBackStack(byTag);
        }
        ft.commit();
    }

    public void addFragment(BaseFragment fragment, String byTag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // add keeps the current fragment beneath the new one, unlike replace.
        ft.add(R.id.contentFragment, fragment, byTag);
        if (byTag != null) {
            mFragment = fragment;
            ft.addToBackStack(byTag);
        }
        ft.commit();
    }

    /**
     * Pops from the second back-stack entry on, inclusive, leaving only the first, whose
     * fragment (the entry name is its tag) becomes mFragment. With one entry or none it does
     * nothing.
     */
    public void popBackStackToStart() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            int id = getSupportFragmentManager().getBackStackEntryAt(1).getId();
            // The first entry's tagged fragment must be a BaseFragment or absent; a missing tag
            // gives null.
            mFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(getSupportFragmentManager().getBackStackEntryAt(0).getName());
            getSupportFragmentManager().popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }


    @Override
    public void onBackPressed() {
        // Example: with entries for the first screen and a path screen the count is 2, so
        // mFragment handles back; with no mFragment everything above the first screen is popped.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            if (mFragment != null) {
                mFragment.onBackPressed();
            } else {
                popBackStackToStart();
            }
        } else {
            // With one entry or none the activity finishes instead of popping, so the first screen
            // is never removed from an open container.
            finish();
        }
    }

    public void setCurrentFragment(BaseFragment fragment) {
        mFragment = fragment;
    }

    public void changeActionBarBackgroundColor(@ColorRes int color) {
        // The resource id is resolved to a colour value before being wrapped in a drawable.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(color)));
    }

    public void showActionBar() {
        getSupportActionBar().show();
    }

    public void hideActionBar() {
        getSupportActionBar().hide();
    }

    public void useMenuButton() {
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void useBackButton() {
        // The drawer is locked closed so it cannot be swiped open while home acts as back.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void setTitle(String title) {
        // A null title is shown as empty rather than passed on.
        if (title != null) {
            getSupportActionBar().setTitle(title);
        } else {
            getSupportActionBar().setTitle("");
        }
    }

    @Override
    public void setTitle(@StringRes int title) {
        getSupportActionBar().setTitle(title);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawers();
    }


}
