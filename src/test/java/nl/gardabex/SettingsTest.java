/*
 * Exercises the app's settings end to end on building 0: stair avoidance toggled from three
 * places, the drawer menu's entries and switches, the language choice, and the older pop-up menu.
 * Each test loads the building through the AppTest helpers, picks a start and a destination by
 * clicking rows, then reads state back both from the shared data object and from the views. Views
 * are looked up again after every click, since opening the drawer rebuilds the menu fragment, and
 * idle() runs pending work before anything is checked. Routes are compared as the short string of
 * the first path step, so a change in the building's data changes the expected values.
 */
package nl.gardabex;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import nl.gardabex.fragment.CategoriesFragment;
import nl.gardabex.fragment.CategorySearchFragment;
import nl.gardabex.fragment.CategorySearchResultFragment;
import nl.gardabex.fragment.DestinationListFragment;
import nl.gardabex.fragment.HelpFragment;
import nl.gardabex.fragment.LanguageChooserFragment;
import nl.gardabex.fragment.MenuFragment;
import nl.gardabex.fragment.NavigationFragment;
import nl.gardabex.fragment.PathFragment;
import nl.gardabex.fragment.SelectBuildingFragment;
import nl.gardabex.utils.Memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Avoiding stairs, the drawer menu, the language and the old menu. */
public class SettingsTest extends AppTest {

    /**
     * Picks Reception as the start and the Library, under Facilities, as the destination; the
     * destination list appears only after a category is chosen on the going-to row, hence this
     * order.
     */
    private void chooseAandB() {
        clickRow("iAmAt");
        clickListRow(find(CategoriesFragment.class).getListView(), "Reception");
        clickRow("going to");
        clickListRow(find(CategoriesFragment.class).getListView(), "Facilities");
        clickListRow(find(DestinationListFragment.class).getListView(), "Library");
    }

    /**
     * Stair avoidance changes this string: with stairs it reads 2, 1, 5, 8, 10, 12, and with
     * avoidance 2, 1, 6, 9, 10, 12, so the ends stay and the middle steps differ.
     */
    private String route() {
        return data().getPathSteps()[0].path.toStringShort();
    }

    /** The drawer, opened as a user opens it, which builds the menu anew. */
    private View drawer() {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Closing before opening, both without animation, makes every call go through a fresh open
        // even when the drawer is already open, so the switches show the current state.
        drawer.closeDrawer(Gravity.START, false);
        drawer.openDrawer(Gravity.START, false);
        // Runs the queued work so the rebuilt MenuFragment is in place before its view is
        // returned.
        idle();
        return find(MenuFragment.class).getView();
    }

    /**
     * Reads the menu's current view without reopening the drawer, so it shows what the last build
     * of the menu put there.
     */
    private String drawerText(int id) {
        return ((TextView) find(MenuFragment.class).getView().findViewById(id)).getText().toString();
    }

    /**
     * The indicator in the navigation screen's top bar; clicking it toggles the mode, and its
     * drawable shows whether the mode is on.
     */
    private View wheelChairIcon() {
        return nav().navTopTrash.getView().findViewById(R.id.ivWheelChairIndicator);
    }

    /** The mode, the row's switch, the drawer's switch and the icon on top all agree. */
    private void assertAvoiding(boolean on) {
        assertEquals(on, data().wheelChairMode);
        assertEquals(on, ((CompoundButton) navChild("avoidStairs").getView().findViewById(R.id.stairsSwitch)).isChecked());
        // Goes through drawer(), so this checks a freshly built menu and not one left over from
        // before the click.
        assertEquals(on, ((CompoundButton) drawer().findViewById(R.id.menu_switch_avoid)).isChecked());
        // The Robolectric shadow tells which resource the drawable was made from, which is how the
        // two icons are told apart here.
        assertEquals(on ? R.drawable.wheelchair_active : R.drawable.wheelchair_inactive,
                shadowOf(((ImageView) wheelChairIcon()).getDrawable()).getCreatedFromResId());
        // With stairs allowed the header text is empty rather than the view being hidden, so the
        // string itself is compared.
        assertEquals(on ? "Stairs are avoided" : "",
                ((TextView) navChild("hline").getView().findViewById(R.id.wheelChairRant)).getText().toString());
    }

    @Test
    public void avoidStairsEverywhere() throws Exception {
        loadBuilding(0);
        chooseAandB();
        String stairs = summary();
        assertEquals("2, 1, 5, 8, 10, 12", route());
        click(navChild("avoidStairs").getView().findViewById(R.id.stairsSwitch));
        assertAvoiding(true);
        assertEquals("2, 1, 6, 9, 10, 12", route());
        String lift = summary();
        // The summary must differ as well; both are kept so that each later toggle can be checked
        // against the matching one.
        assertNotEquals(stairs, lift);

        // the drawer's switch, through EventBus, turns it off again
        click(drawer().findViewById(R.id.menu_switch_avoid));
        assertAvoiding(false);
        assertEquals(stairs, summary());

        // the wheelchair symbol on top, then the row's switch
        click(wheelChairIcon());
        assertAvoiding(true);
        assertEquals(lift, summary());
        click(navChild("avoidStairs").getView().findViewById(R.id.stairsSwitch));
        assertAvoiding(false);
        // Avoidance is turned back on here, so the next part checks that an enabled mode survives
        // the trip.
        click(wheelChairIcon());

        // a trip to the A picker and back keeps the mode
        clickRow("iAmAt");
        main.onBackPressed();
        idle();
        assertAvoiding(true);
        assertEquals(lift, summary());

        // Tearing the activity down and loading the building again shows the mode outlives the
        // activity; the route is chosen again before the check.
        controller.pause().stop().destroy();
        loadBuilding(0);
        chooseAandB();
        assertAvoiding(true);
    }

    @Test
    public void drawerMenu() throws Exception {
        loadBuilding(0);
        View menu = drawer();
        assertEquals("Navigation", drawerText(R.id.menu_navigation));
        assertEquals("Avoid stairs", drawerText(R.id.menu_avoid));
        assertEquals("Language: English", drawerText(R.id.menu_language));
        assertEquals("Version (1.2.1)", drawerText(R.id.menu_credentials));
        // The scan entry is visible by default.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_scan_parent).getVisibility());

        click(menu.findViewById(R.id.menu_privacy_policy));
        // Robolectric records the started activity instead of starting it, so the privacy entry's
        // intent can be inspected.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.navguide.example/privacy-policy-and-eula", view.getDataString());

        click(drawer().findViewById(R.id.menu_switch_onboard));
        // Memory is read with true as the default, so false proves the switch stored a value.
        assertFalse(Memory.remindBoolean(MenuFragment.KEY_ONBOARD, true));
        click(drawer().findViewById(R.id.menu_switch_scan));
        assertFalse(Memory.remindBoolean(MenuFragment.KEY_SCAN, true));
        chooseAandB();
        // With onboarding switched off, the start button goes straight to the path screen.
        click(navChild("startButton").getView().findViewById(R.id.startButtonIV));
        assertNotNull(find(PathFragment.class));

        main.popBackStackToStart();
        idle();
        click(drawer().findViewById(R.id.menu_switch_onboard));
        // Turning onboarding back on makes the same button show the help screen first.
        click(navChild("startButton").getView().findViewById(R.id.startButtonIV));
        assertNotNull(find(HelpFragment.class));

        main.popBackStackToStart();
        idle();
        // Visible while the building list holds more than one entry at the time the menu is built.
        assertEquals(View.VISIBLE, drawer().findViewById(R.id.menu_change_building).getVisibility());
        click(drawer().findViewById(R.id.menu_change_building));
        assertNotNull(find(SelectBuildingFragment.class));
        // Removing a building from the shared list and rebuilding the menu hides the entry, so its
        // visibility is worked out when the menu is built.
        data().getBuildings().getBuildingsList().remove(1);
        assertEquals(View.GONE, drawer().findViewById(R.id.menu_change_building).getVisibility());
    }

    @Test
    public void language() throws Exception {
        loadBuilding(0);
        click(drawer().findViewById(R.id.menu_language));
        LanguageChooserFragment chooser = find(LanguageChooserFragment.class);
        // Only these two languages are offered, in this order.
        assertEquals(Arrays.asList("English", "Dutch"), rows(chooser.getListView()));
        clickListRow(chooser.getListView(), "Dutch");
        // The menu text is already Dutch without drawer() being called again.
        assertEquals("Navigatie", drawerText(R.id.menu_navigation));
        assertEquals("Taal: Nederlands", drawerText(R.id.menu_language));
        assertEquals("Ik ben bij", row("iAmAt"));
        clickRow("iAmAt");
        // The category list, its popular entries included, comes out in Dutch.
        assertEquals(Arrays.asList("Populair", "Dakterrasbar", "Koffiehuis", "Receptie", "Kies andere",
                "Eten en drinken", "Diensten", "Voorzieningen"), rows(find(CategoriesFragment.class).getListView()));
        // Setting the query without submitting still filters; the result list puts a letter header
        // above each group, and headers count as rows.
        find(CategorySearchFragment.class).searchView.setQuery("koffie", false);
        idle();
        assertEquals(Arrays.asList("D", "Dakterrasbar", "K", "Koffiehuis"), rows(find(CategorySearchResultFragment.class).getListView()));

        // After a restart the first row is still Dutch, so the choice is kept outside the
        // activity.
        controller.pause().stop().destroy();
        loadBuilding(0);
        assertEquals("Ik ben bij", row("iAmAt"));
    }

    private MenuTrash openOldMenu() {
        // The menu symbol is a ViewGroup; its first child takes the click that opens MenuTrash.
        click(((android.view.ViewGroup) nav().navTopTrash.getView().findViewById(R.id.menuSymbol)).getChildAt(0));
        return find(MenuTrash.class);
    }

    private String oldMenuText(int id) {
        return ((TextView) find(MenuTrash.class).getView().findViewById(id)).getText().toString();
    }

    @Test
    public void oldMenu() throws Exception {
        loadBuilding(0);
        chooseAandB();
        MenuTrash menu = openOldMenu();
        assertEquals("Menu", oldMenuText(R.id.menuText));
        assertEquals("Navigation", oldMenuText(R.id.navText));
        assertEquals("Avoid stairs", oldMenuText(R.id.stairsText));
        assertEquals("Language", oldMenuText(R.id.languageText));
        assertEquals("Multiple points", oldMenuText(R.id.multiplePOIText));
        click(menu.getView().findViewById(R.id.stairsSwitch));
        // The old menu's switch sets the same shared mode as the other switches.
        assertTrue(data().wheelChairMode);
        // Back closes the menu without finishing the activity, after which the row switch, drawer
        // switch and icon must all show the mode and the route takes the lift path.
        main.onBackPressed();
        idle();
        assertFalse(main.isFinishing());
        assertAvoiding(true);
        assertEquals("2, 1, 6, 9, 10, 12", route());

        menu = openOldMenu();
        // The navigation entry closes the old menu and leaves the navigation screen showing.
        click(menu.getView().findViewById(R.id.navText));
        assertNull(find(MenuTrash.class));
        assertNotNull(find(NavigationFragment.class));
        menu = openOldMenu();
        click(menu.getView().findViewById(R.id.scanTutSwitch));
        assertFalse(Memory.remindBoolean(MenuFragment.KEY_SCAN, true));
        click(menu.getView().findViewById(R.id.onboardTutSwitch));
        assertFalse(Memory.remindBoolean(MenuFragment.KEY_ONBOARD, true));
        click(menu.getView().findViewById(R.id.productSearchText));
        assertEquals("Not implemented", ShadowToast.getTextOfLatestToast());
    }
}
