/*
 * Follows routes on the path screen. A helper loads a building, picks start and destination on the
 * navigation screen and presses Start. The tests then step with Next, Previous and swipes, reading
 * the texts and the step index that PathFragment and the shared Data expose. The onboarding flag
 * in Memory decides whether the help pages come before the route, and the swipe tutorial's flag
 * decides whether that tutorial shows. The survey tests start a local DataServer and point the app
 * at it through a system property, so the sent rating can be read back.
 */
package nl.gardabex;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.util.concurrent.Callable;

import nl.gardabex.fragment.CategoriesFragment;
import nl.gardabex.fragment.HelpFragment;
import nl.gardabex.fragment.DestinationListFragment;
import nl.gardabex.fragment.MenuFragment;
import nl.gardabex.fragment.PathFragment;
import nl.gardabex.fragment.SurveyFragment;
import nl.gardabex.fragment.SwipeTutorialFragment;
import nl.gardabex.stub.DataServer;
import nl.gardabex.utils.Memory;
import nl.gardabex.view.ViewPagerIndicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Following a route photo by photo, and the survey at its end. */
public class PathTest extends AppTest {
    /**
     * Set only by the survey tests and null otherwise, which stopServer allows for.
     */
    private DataServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** Loads a building, picks A among the popular places and B in a category, and starts. */
    private PathFragment startRoute(int building, String from, String category, String to) throws Exception {
        loadBuilding(building);
        // Clearing the onboarding flag skips the help pages, so Start opens the route at once;
        // helpBeforeRoute leaves the flag as it is and gets the help first.
        Memory.rememberBoolean(MenuFragment.KEY_ONBOARD, false);
        return chooseAndStart(from, category, to);
    }

    /**
     * Works on whatever building is loaded, and returns null when Start leads somewhere other than
     * the path screen, as with the help pages.
     */
    private PathFragment chooseAndStart(String from, String category, String to) {
        // Each row opens the category list: the start is picked there among the popular places,
        // and the destination through a category and then its destination list.
        clickRow("iAmAt");
        clickListRow(find(CategoriesFragment.class).getListView(), from);
        clickRow("going to");
        clickListRow(find(CategoriesFragment.class).getListView(), category);
        clickListRow(find(DestinationListFragment.class).getListView(), to);
        click(navChild("startButton").getView().findViewById(R.id.startButtonIV));
        return find(PathFragment.class);
    }

    private String shown(int id) {
        return ((TextView) find(PathFragment.class).getView().findViewById(id)).getText().toString();
    }

    private void clickPath(int id) {
        click(find(PathFragment.class).getView().findViewById(id));
    }

    private SwipeTutorialFragment swipeTutorial() {
        return (SwipeTutorialFragment) main.getSupportFragmentManager().findFragmentByTag(SwipeTutorialFragment.class.getSimpleName());
    }

    /**
     * Sends a down and an up event with the same down time, 100 ms apart, at height 10. A
     * right-to-left swipe moves to the next step and a left-to-right swipe moves back.
     */
    private void swipe(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 10, 0));
        idle();
    }

    @Test
    public void followRouteStepByStep() throws Exception {
        PathFragment path = startRoute(0, "Reception", "Food and drink", "Cafe");
        assertNotNull(path);
        assertEquals(0, data().pathFrag_index);
        assertEquals("From", shown(R.id.pathFromLabel));
        assertEquals("Reception", shown(R.id.pathFromValue));
        assertEquals("Cafe", shown(R.id.pathToValue));
        assertEquals("Go straight", shown(R.id.pathStepText));
        assertEquals("35 m - < 1 min", shown(R.id.pathDistAndTime));
        ImageView photo = (ImageView) path.getView().findViewById(R.id.pathPhoto);
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);
        // The swipe tutorial comes up over the first step and must be closed before stepping on.
        assertNotNull(swipeTutorial());
        click(swipeTutorial().getView().findViewById(R.id.swipe_tut_ok));

        clickPath(R.id.pathNext);
        assertEquals("Turn right", shown(R.id.pathStepText));
        clickPath(R.id.pathNext);
        // the connection to the cafe has an edge text
        assertEquals("Pass the fountain on your left", shown(R.id.pathEdgeText));
        clickPath(R.id.pathNext);
        assertEquals(3, data().pathFrag_index);
        assertEquals("Destination reached", shown(R.id.pathStepText));
        assertEquals("0 m - 0 min", shown(R.id.pathDistAndTime));
        // At the destination the photo turns into a three-layer drawable, and the two overlay
        // texts name the arrival and the place.
        assertTrue(photo.getDrawable() instanceof LayerDrawable);
        assertEquals(3, ((LayerDrawable) photo.getDrawable()).getNumberOfLayers());
        assertEquals("Destination reached", path.txtOnImg1);
        assertEquals("Cafe", path.txtOnImg2);
        assertEquals(View.GONE, path.getView().findViewById(R.id.pathNextText).getVisibility());
        clickPath(R.id.pathPrevious);
        assertEquals(2, data().pathFrag_index);
        assertEquals(View.VISIBLE, path.getView().findViewById(R.id.pathNextText).getVisibility());
        assertEquals("Next", shown(R.id.pathNextText));
        // Going from 90% to 10% of the width is a right-to-left swipe, from index 2 to 3; the
        // reverse swipe returns to 2.
        swipe(photo, photo.getWidth() * 0.9f, photo.getWidth() * 0.1f);
        assertEquals(3, data().pathFrag_index);
        swipe(photo, photo.getWidth() * 0.1f, photo.getWidth() * 0.9f);
        assertEquals(2, data().pathFrag_index);
    }

    /** With the onboarding on, the help pages come first; the last one starts the route. */
    @Test
    public void helpBeforeRoute() throws Exception {
        loadBuilding(0);
        // Without clearing the onboarding flag, Start opens the help pages, so no path screen
        // exists yet.
        assertNull(chooseAndStart("Reception", "Food and drink", "Cafe"));
        View help = find(HelpFragment.class).getView();
        ViewPager pager = (ViewPager) help.findViewById(R.id.helpPager);
        ViewPagerIndicator indicator = (ViewPagerIndicator) help.findViewById(R.id.help_pager_indicator);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps to the last of the three pages without animation; idle lets the indicator follow.
        pager.setCurrentItem(2, false);
        idle();
        assertEquals(2, indicator.getCurrentPage());
        // The pager keeps neighbouring pages attached, so the page is found by its visible lower
        // part, which holds the start button.
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof HelpFragment.HelpAdaptersFragment && page.getView().findViewById(R.id.lowerPartLL).getVisibility() == View.VISIBLE) {
                click(page.getView().findViewById(R.id.help_start_btn));
                break;
            }
        }
        assertNotNull(find(PathFragment.class));
    }

    @Test
    public void levelChangeNamesFloorAndDestinationText() throws Exception {
        startRoute(0, "Reception", "Facilities", "Library");
        clickPath(R.id.pathNext);
        clickPath(R.id.pathNext);
        // After two Next clicks the step at the stairs names the floor it reaches.
        assertEquals("Go up to First floor", shown(R.id.pathStepText));
        while (data().pathFrag_index < data().pathFrag_pathSteps.length - 1) clickPath(R.id.pathNext);
        assertEquals("Silence, please", shown(R.id.pathNodeText));
    }

    @Test
    public void swipeTutorialNotAfterDontShow() throws Exception {
        startRoute(1, "Pharmacy", "Care", "X-ray");
        // Ticking the box before OK stores the tutorial's show flag as false.
        click(swipeTutorial().getView().findViewById(R.id.swipe_tut_check));
        click(swipeTutorial().getView().findViewById(R.id.swipe_tut_ok));
        assertFalse(Memory.remindBoolean(SwipeTutorialFragment.KEY_SHOW, true));
        // Lost returns to the navigation screen with the start kept, so Start can be pressed again
        // at once.
        clickPath(R.id.pathLost);
        assertEquals("Pharmacy", row("iAmAt"));
        click(navChild("startButton").getView().findViewById(R.id.startButtonIV));
        assertNotNull(find(PathFragment.class));
        assertNull(swipeTutorial());
    }

    /** Without a survey: the route ends on the navigation screen, the destination the new start. */
    @Test
    public void routeEndsWithoutSurvey() throws Exception {
        startRoute(1, "Pharmacy", "Care", "X-ray");
        while (data().pathFrag_index < data().pathFrag_pathSteps.length - 1) clickPath(R.id.pathNext);
        // One more Next past the last step leaves the path screen; the destination becomes the
        // start and the destination row is empty again.
        clickPath(R.id.pathNext);
        assertNull(find(PathFragment.class));
        assertEquals("X-ray", row("iAmAt"));
        assertEquals("Going to", row("going to"));
    }

    private SurveyFragment finishWithSurvey() throws Exception {
        // Serves the assets and the stubs/data folder and writes ratings to a fresh temp file; the
        // address start returns is where the app is pointed.
        server = new DataServer(new File("src/main/assets"), new File("stubs/data"), File.createTempFile("ratings", ".txt"));
        System.setProperty("gardabex.server", server.start(0));
        startRoute(0, "Reception", "Food and drink", "Cafe");
        while (data().pathFrag_index < data().pathFrag_pathSteps.length - 1) clickPath(R.id.pathNext);
        clickPath(R.id.pathNext);
        return find(SurveyFragment.class);
    }

    @Test
    public void surveySendsRating() throws Exception {
        SurveyFragment survey = finishWithSurvey();
        View v = survey.getView();
        Button ok = (Button) v.findViewById(R.id.b_ok);
        // OK stays disabled until both the found answer and a star are chosen.
        assertFalse(ok.isEnabled());
        click(v.findViewById(R.id.cb_yes));
        assertFalse(ok.isEnabled());
        click(v.findViewById(R.id.star_4));
        assertTrue(ok.isEnabled());
        click(ok);
        // Waits for the survey to close before reading what the server received.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(SurveyFragment.class) == null;
            }
        });
        assertEquals("true", server.ratings().get(0).get("found"));
        assertEquals("4", server.ratings().get(0).get("rating"));
        // from and to are the node ids of Reception and the cafe.
        assertEquals("2", server.ratings().get(0).get("from"));
        assertEquals("3", server.ratings().get(0).get("to"));
        assertEquals("Cafe", row("iAmAt"));
    }

    @Test
    public void surveyBackSendsNothing() throws Exception {
        finishWithSurvey();
        // Back closes the survey without sending anything, yet the start still moves to the
        // destination.
        main.onBackPressed();
        idle();
        assertNull(find(SurveyFragment.class));
        assertTrue(server.ratings().isEmpty());
        assertEquals("Cafe", row("iAmAt"));
    }
}
