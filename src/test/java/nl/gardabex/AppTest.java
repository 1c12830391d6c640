/*
 * A Robolectric base class for tests that start MainActivity and drive its screens. Each test
 * begins with the server setting on an unused local port and the welcome flag reset, and the
 * setting is removed afterwards. The helpers run the main looper themselves, so pending UI work
 * finishes before assertions. loadBuilding, nav, navChild and row then reach into the navigation
 * screen by fragment tag. find, rows and clickListRow work on what is visible.
 */
package nl.gardabex;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import nl.gardabex.fragment.NavigationFragment;
import nl.gardabex.fragment.SelectBuildingFragment;
import nl.gardabex.model.Data;
import nl.gardabex.utils.Memory;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the host does and drives it as a user would. The data server setting points
 * at a closed port of this machine unless a test starts the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    @Before
    public void pointServerAtClosedPort() throws Exception {
        // Port 0 makes the system pick a free port. Closing the socket leaves that port with no
        // listener, so connections to it are refused.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        System.setProperty("gardabex.server", "http://127.0.0.1:" + port + "/");
        // The flag is static and lives as long as the process, so a previous test could have
        // cleared it.
        Memory.isShowWelcomeDialog = true;
    }

    @After
    public void clearServerSetting() {
        // Removed so the next test class does not inherit this port.
        System.clearProperty("gardabex.server");
    }

    protected MainActivity launch() {
        // setup takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
        return main;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void advance(long ms) {
        // Moves the looper clock forward and runs every task that falls due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper while background tasks finish, until the condition holds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is 20 seconds. Past it the assertion fails instead of looping forever.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The pause gives background threads time to work between looper runs.
            Thread.sleep(20);
        }
    }

    protected Fragment content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
    }

    /** Launches the app, waits out the splash and picks a building from the list. */
    protected void loadBuilding(final int index) throws Exception {
        launch();
        // Moves the clock by the splash timeout, so the building list replaces the splash.
        advance(main.getResources().getInteger(R.integer.splash_screen_showing_timeout));
        SelectBuildingFragment list = (SelectBuildingFragment) content();
        // getChildAt counts only the list's laid-out rows, so the index must be on screen.
        list.mBuildingsList.getChildAt(index).findViewById(R.id.building_plate).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getSupportFragmentManager().findFragmentByTag("NavigationFragment") != null;
            }
        });
        idle();
    }

    protected NavigationFragment nav() {
        return (NavigationFragment) main.getSupportFragmentManager().findFragmentByTag("NavigationFragment");
    }

    /** A child of the navigation screen's main part: "iAmAt", "going to", "avoidStairs", "hline", "startButton". */
    protected Fragment navChild(String tag) {
        return nav().navigationMainFragment.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** The text of row A ("iAmAt") or B ("going to"). */
    protected String row(String tag) {
        return ((TextView) navChild(tag).getView().findViewById(R.id.destination)).getText().toString();
    }

    /** The visible fragment of the given class, at any depth. */
    protected <T extends Fragment> T find(Class<T> type) {
        return find(type, main.getSupportFragmentManager());
    }

    private static <T extends Fragment> T find(Class<T> type, FragmentManager fm) {
        if (fm.getFragments() == null) return null;
        for (Fragment f : fm.getFragments()) {
            // Hidden fragments are skipped, and so is everything under them. The search is
            // depth-first, and the first visible match wins.
            if (f == null || !f.isVisible()) continue;
            if (type.isInstance(f)) return type.cast(f);
            T child = find(type, f.getChildFragmentManager());
            if (child != null) return child;
        }
        return null;
    }

    /** The texts of each row of a list, as shown. */
    protected static List<String> rows(ListView list) {
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new row view instead of reusing one.
            result.add(texts(list.getAdapter().getView(i, null, list)).trim());
        }
        return result;
    }

    private static String texts(View v) {
        // Each TextView adds its text and a space. A row with "Reception" and "35m" gives
        // "Reception 35m " and is trimmed by rows.
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        String s = "";
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    /** Taps the first row of the list whose text begins with the given text. */
    protected static void clickListRow(ListView list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(text)) {
                // The click goes through the list's item listener with a new row view, the
                // position and the adapter's id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        // The error shows every row, to make a wrong label easy to spot.
        throw new AssertionError(text + " not in " + rows);
    }

    /** The route summary under the rows: distance and time. */
    protected String summary() {
        return ((TextView) navChild("hline").getView().findViewById(R.id.distanceAndTimeTV)).getText().toString();
    }

    protected void clickRow(String tag) {
        click(navChild(tag).getView().findViewById(R.id.destPromptInner));
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected Data data() {
        return main.data;
    }

    protected static void click(View v) {
        v.performClick();
        idle();
    }
}
