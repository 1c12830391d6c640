/*
 * Checks the route rules on the first building's data. Each test sets the wheelchair mode, start
 * and destination on the shared Data and reads back the steps getPathSteps builds. A step made
 * with no path tests the turn texts and distance strings by themselves.
 */
package nl.gardabex;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import nl.gardabex.model.Data;

import static org.junit.Assert.assertEquals;

/** The rules the route jobs rest on, on the first building's data. */
public class RulesTest extends AppTest {

    /**
     * Changes the shared Data in place; every call sets all three values, so one route's settings
     * never carry into the next call.
     */
    private Data.PathStep[] route(int from, int to, boolean wheelchair) {
        Data data = data();
        data.wheelChairMode = wheelchair;
        data.setStartNode(new Data.NodeListItem(data.nodes[from], 0));
        data.chosenDestination = new Data.NodeListItem(data.nodes[to], 0);
        return data.getPathSteps();
    }

    private static List<String> texts(Data.PathStep[] steps) {
        List<String> result = new ArrayList<String>();
        for (Data.PathStep s : steps) result.add(s.text);
        return result;
    }

    /** Shortest route; level changes cost their default delays, the wheelchair's its own. */
    @Test
    public void shortestRouteWithDelays() throws Exception {
        loadBuilding(0);
        Data.Connection stairs = data().nodes[5].getConnectionToNodeWithId(8);
        Data.Connection lift = data().nodes[6].getConnectionToNodeWithId(9);
        // Walking, the stairs cost less than the lift (120*1.5 against 120*3), so the route to 12
        // goes through 5 and 8. In wheelchair mode the stairs cost 120*101 and the lift 120*1.5,
        // so the route goes through 6 and 9.
        assertEquals(120 * 1.5, stairs.length, 1e-9);
        assertEquals(120 * 101, stairs.wheelchairLength, 1e-9);
        assertEquals(120 * 3, lift.length, 1e-9);
        assertEquals(120 * 1.5, lift.wheelchairLength, 1e-9);
        assertEquals("2, 1, 5, 8, 10, 12", route(2, 12, false)[0].path.toStringShort());
        assertEquals("2, 1, 6, 9, 10, 12", route(2, 12, true)[0].path.toStringShort());
        assertEquals("3, 1, 2", route(3, 2, false)[0].path.toStringShort());
    }

    /** Turn texts by angle, the level change naming its floor, and the arrival last. */
    @Test
    public void stepTexts() throws Exception {
        loadBuilding(0);
        Data.PathStep step = new Data.PathStep(null, 0, 0, null, 1, null, null, true);
        String[] expected = {"Sharp left", "Turn left", "Keep left", "Go straight", "Keep right", "Turn right", "Sharp right"};
        // Negative angles turn left and positive ones right, and the text goes from keep to turn
        // to sharp as the angle grows.
        int[] degrees = {-130, -60, -20, 0, 20, 60, 130};
        for (int i = 0; i < degrees.length; i++) {
            step.setTextFromAngle(Math.toRadians(degrees[i]));
            assertEquals(expected[i], step.text);
        }
        // Reception north to the hall, right to the cafe: 2 photos, then 2 photos
        assertEquals(java.util.Arrays.asList("Go straight", "Turn right", "Go straight", "Destination reached"), texts(route(2, 3, false)));
        // Reception to the library: to the stairs, up to the first floor, on to the library
        List<String> up = texts(route(2, 12, false));
        // Index 1 is the walk to the stairs, and index 2 is the level change that names the floor
        // reached.
        assertEquals("Go to the stairs", up.get(1));
        assertEquals("Go up to First floor", up.get(2));
        assertEquals("Destination reached", up.get(up.size() - 1));
        List<String> down = texts(route(12, 2, false));
        // In the other direction, the step after the stairs names the floor below.
        assertEquals("Go down to Ground floor", down.get(down.indexOf("Go to the stairs") + 1));
    }

    /** Distance and time: 0 min, under a minute, whole minutes, and the qualifiers. */
    @Test
    public void distanceAndTimeStrings() throws Exception {
        loadBuilding(0);
        Data.PathStep step = new Data.PathStep(null, 0, 0, null, 1, null, null, true);
        assertEquals("0 min - 0 meters", step.distAndTime());
        step.distRemain = step.distRemain_2d = 200;    // 10 m at 0.05 m a pixel, 10 s
        assertEquals("< 1 min - 10 meters", step.distAndTime());
        assertEquals("10 m", step._distAndTime()[0]);
        step.distRemain = step.distRemain_2d = 1200;   // one minute
        assertEquals("1 minute - 60 meters", step.distAndTime());
        assertEquals("1 min", step._distAndTime()[1]);
        // Only distRemain changes and the meters still read 60, so the distance follows
        // distRemain_2d and the time follows distRemain; 2.5 minutes shows as 3.
        step.distRemain = 3000;                         // two and a half minutes
        assertEquals("3 minutes - 60 meters", step.distAndTime());
    }
}
