/*
 * Walks the picking of start (A) and destination (B) rows on the navigation screen through the
 * AppTest helpers. It covers the category picker, a category's list and its distance tab, the
 * summary in metres and in feet, and the search fields. The expected texts come from the buildings
 * loaded at list positions 0 and 1.
 */
package nl.gardabex;

import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import nl.gardabex.fragment.CategoriesFragment;
import nl.gardabex.fragment.CategorySearchFragment;
import nl.gardabex.fragment.CategorySearchResultFragment;
import nl.gardabex.fragment.DestinationListFragment;
import nl.gardabex.fragment.DestinationSearchFragment;
import nl.gardabex.fragment.NavigationStartBtnFragment;

import static org.junit.Assert.assertEquals;

public class ChooseTest extends AppTest {

    private void pickCategory(String row, String category) {
        // Opens the row's picker first, then taps the category, so the category's list becomes the
        // visible content.
        clickRow(row);
        clickListRow(find(CategoriesFragment.class).getListView(), category);
    }

    /** A through a popular starting point, then through a category's list. */
    @Test
    public void chooseStart() throws Exception {
        loadBuilding(0);
        clickRow("iAmAt");
        assertEquals(Arrays.asList("Popular", "Cafe", "Reception", "Roof Terrace Bar", "Select other",
                "Food and drink", "Services", "Facilities"), rows(find(CategoriesFragment.class).getListView()));
        clickListRow(find(CategoriesFragment.class).getListView(), "Reception");
        assertEquals("Reception", row("iAmAt"));
        pickCategory("iAmAt", "Services");
        // Single letters are section headers between the names.
        assertEquals(Arrays.asList("C", "Conference Room", "F", "First Aid", "M", "Meeting Room", "R", "Reception"),
                rows(find(DestinationListFragment.class).getListView()));
        clickListRow(find(DestinationListFragment.class).getListView(), "Meeting Room");
        assertEquals("Meeting Room", row("iAmAt"));
    }

    /** B needs A first; then the distance tab lists the nearest first, and a pick fills the summary. */
    @Test
    public void chooseDestination() throws Exception {
        loadBuilding(0);
        clickRow("going to");
        // The toast shows that B was refused while A is still empty.
        assertEquals("Choose where you are first", ShadowToast.getTextOfLatestToast());
        pickCategory("iAmAt", "Food and drink");
        clickListRow(find(DestinationListFragment.class).getListView(), "Cafe");
        pickCategory("going to", "Services");
        TabHost tabs = (TabHost) find(DestinationSearchFragment.class).getView().findViewById(android.R.id.tabhost);
        // Tab 1 is the distance order.
        click(tabs.getTabWidget().getChildTabViewAt(1));
        // The empty entries are rows with no text between the named places.
        assertEquals(Arrays.asList("Reception 35m", "", "Meeting Room 70m", "", "Conference Room 70m", "", "First Aid 90m"),
                rows(find(DestinationListFragment.class).getListView()));
        clickListRow(find(DestinationListFragment.class).getListView(), "Reception");
        assertEquals("Reception", row("going to"));
        // The summary joins time and distance with " - ". 35 metres rounds to less than a minute.
        assertEquals("< 1 min - 35 meters", summary());
        // Once both rows are set, the start button takes the destination colour.
        assertEquals(main.getResources().getColor(R.color.destinationB), ((NavigationStartBtnFragment) navChild("startButton")).color);
        // the distance order is remembered for the next list
        pickCategory("going to", "Services");
        tabs = (TabHost) find(DestinationSearchFragment.class).getView().findViewById(android.R.id.tabhost);
        // Reopening the list comes back on tab 1, which shows the tab choice was kept.
        assertEquals(1, tabs.getCurrentTab());
        assertEquals("Reception 35m", rows(find(DestinationListFragment.class).getListView()).get(0));
    }

    /** The summary in feet, on the imperial building. */
    @Test
    public void summaryInFeet() throws Exception {
        loadBuilding(1);
        clickRow("iAmAt");
        clickListRow(find(CategoriesFragment.class).getListView(), "Pharmacy");
        pickCategory("going to", "Care");
        clickListRow(find(DestinationListFragment.class).getListView(), "X-ray");
        // Building 1 gives its distance in feet.
        assertEquals("2 min - 262 ft", summary());
    }

    /** Search: a part of a name, then a search tag, in the picker and in a category's list. */
    @Test
    public void search() throws Exception {
        loadBuilding(0);
        clickRow("iAmAt");
        // false only fills the query and does not submit it.
        find(CategorySearchFragment.class).searchView.setQuery("ro", false);
        idle();
        assertEquals(Arrays.asList("C", "Conference Room", "M", "Meeting Room", "R", "Roof Terrace Bar"),
                rows(find(CategorySearchResultFragment.class).getListView()));
        find(CategorySearchFragment.class).searchView.setQuery("coffee", false);
        idle();
        assertEquals(Arrays.asList("C", "Cafe", "R", "Roof Terrace Bar"), rows(find(CategorySearchResultFragment.class).getListView()));
        // Clearing the query brings back the category list, which is tapped next.
        find(CategorySearchFragment.class).searchView.setQuery("", false);
        idle();
        clickListRow(find(CategoriesFragment.class).getListView(), "Food and drink");
        find(DestinationSearchFragment.class).searchView.setQuery("souvenirs", false);
        idle();
        assertEquals(Arrays.asList("Gift Shop"), rows(find(DestinationListFragment.class).getListView()));
    }
}
