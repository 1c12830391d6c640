package nl.gardabex;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import nl.gardabex.model.Download;
import nl.gardabex.model.Zip;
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

    /** J2: text is decoded whole, so a character split between two reads of the zip stays intact. */
    @Test
    public void zipKeepsMultibyteText() throws Exception {
        File assets = Files.createTempDirectory("assets").toFile();
        new File(assets, "b/CSVs").mkdirs();
        String text = new String(new char[1000]).replace("\0", "\u20ac");
        Files.write(new File(assets, "b/CSVs/texts.csv").toPath(), text.getBytes("UTF-8"));
        DataServer other = new DataServer(assets, assets, File.createTempFile("ratings", ".txt"));
        String base = other.start(0);
        File out = Files.createTempDirectory("zip").toFile();
        Map<String, String> result = Zip.download(base + "php2/app/getzip.php?building=b", out.getPath() + "/");
        other.stop();
        assertEquals(text, result.get("texts.csv"));
    }

    /** J2: a photo cut off midway leaves no file behind, so a later load fetches it again. */
    @Test
    public void photoCutOffLeavesNoFile() throws Exception {
        final ServerSocket cut = new ServerSocket(0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket s = cut.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                    while (!in.readLine().isEmpty()) { }
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\na\r\n0123456789\r\n".getBytes("UTF-8"));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }).start();
        Context ctx = RuntimeEnvironment.getApplication();
        assertFalse(Download.download(ctx, "http://127.0.0.1:" + cut.getLocalPort() + "/x.jpg", "harbourhall", "x.jpg", "photos", null));
        cut.close();
        assertFalse(Download.Photo.alreadyDownloaded(ctx, "harbourhall", "x.jpg"));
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
