/*
 * Checks the first screens after launch: the splash fragment shows first, and once the splash
 * timeout has passed, the building list replaces it with one row per building. Each row's name and
 * address are read from its TextViews and compared in list order.
 */
package nl.gardabex;

import android.widget.TextView;

import org.junit.Test;

import nl.gardabex.fragment.SelectBuildingFragment;
import nl.gardabex.fragment.SplashFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    /** The splash shows, then, with two buildings, the list of both. */
    @Test
    public void splashThenBuildingList() {
        launch();
        assertTrue(content() instanceof SplashFragment);
        advance(main.getResources().getInteger(R.integer.splash_screen_showing_timeout));
        SelectBuildingFragment list = (SelectBuildingFragment) content();
        // Two rows, one for each building in the data.
        assertEquals(2, list.mBuildingsList.getChildCount());
        String[][] expected = {{"Harbour Hall", "1 Quay Street, Westhaven"}, {"Park Clinic", "20 Elm Avenue, Westhaven"}};
        for (int i = 0; i < 2; i++) {
            assertEquals(expected[i][0], ((TextView) list.mBuildingsList.getChildAt(i).findViewById(R.id.tv_building_name)).getText().toString());
            assertEquals(expected[i][1], ((TextView) list.mBuildingsList.getChildAt(i).findViewById(R.id.tv_building_address)).getText().toString());
        }
    }
}
