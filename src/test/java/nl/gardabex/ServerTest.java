package nl.gardabex;

import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

import nl.gardabex.model.Download;
import nl.gardabex.stub.DataServer;
import nl.gardabex.utils.FileManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J2's download half and J8's upload, against the data server stand-in. */
public class ServerTest extends AppTest {
    private DataServer server;

    @Before
    public void startServer() throws Exception {
        server = new DataServer(new File("src/main/assets"), new File("stubs/data"), File.createTempFile("ratings", ".txt"));
        server.timeStamp = 4242;
        System.setProperty("gardabex.server", server.start(0));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private int count(String path) {
        int n = 0;
        for (String r : server.requests) if (r.startsWith(path)) n++;
        return n;
    }

    private File local(String folder, String name) {
        return new File(FileManager.getLocalDir(main, "harbourhall", folder) + name);
    }

    @Test
    public void downloadsDataPhotosAndIconsThenReusesTheSavedZip() throws Exception {
        loadBuilding(0);
        assertEquals(1, count("/php2/app/building/getTimeStamp.php"));
        assertEquals(1, count("/php2/app/getzip.php"));
        assertTrue(local("latestDownload", "CSVs/nodes.csv").exists());
        assertTrue(data().zipParseSuccess);
        // the photos that the assets lack, and only those, come from the server
        assertTrue(local("photos", "12_14_1_1000.jpg").exists());
        assertTrue(local("photos", "1_4_1_1000.jpg").exists());
        assertEquals(3, count("/buildings/harbourhall/img/"));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return local("icons", "icon_stairs.png").exists() && local("icons", "icon_elevator.png").exists();
            }
        });
        assertEquals(4242, PreferenceManager.getDefaultSharedPreferences(main).getInt("localTimeStampharbourhall", -1));

        controller.pause().stop().destroy();
        loadBuilding(0);
        assertEquals(2, count("/php2/app/building/getTimeStamp.php"));
        assertEquals(1, count("/php2/app/getzip.php"));
        assertEquals(3, count("/buildings/harbourhall/img/"));
        assertTrue(data().zipParseSuccess);
    }

    @Test
    public void failingServerFallsBackToLocalData() throws Exception {
        server.failWith = 500;
        loadBuilding(0);
        assertEquals(0, count("/php2/app/getzip.php"));
        assertTrue(data().zipParseSuccess);
        assertFalse(local("latestDownload", "CSVs/nodes.csv").exists());
    }

    @Test
    public void ratingReachesTheServer() throws Exception {
        loadBuilding(1);
        assertTrue(Download.UserRating.sendUserRating(2, 6, true, 4, "device-7"));
        Map<String, String> rating = server.ratings().get(0);
        assertEquals("2", rating.get("from"));
        assertEquals("6", rating.get("to"));
        assertEquals("true", rating.get("found"));
        assertEquals("4", rating.get("rating"));
        assertEquals("parkclinic", rating.get("building"));
        assertEquals("device-7", rating.get("device_id"));
        server.failWith = 500;
        assertFalse(Download.UserRating.sendUserRating(2, 6, false, 1, "device-7"));
    }
}
