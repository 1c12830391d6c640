/*
 * Runs loading against a local DataServer and reads back its requests, failure code and received
 * ratings. Loading fetches a timestamp, downloads the zip only when the timestamp changes, fetches
 * the photos the assets lack, and saves the timestamp. Zip.download and Download are also called
 * directly against a hand-made server that breaks off mid-body, to check that partial files are
 * removed. The server is started before each test and stopped after it, and a system property
 * points the app at it.
 */
package nl.gardabex;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nl.gardabex.model.Download;
import nl.gardabex.model.Zip;
import nl.gardabex.stub.DataServer;
import nl.gardabex.utils.FileManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Loading's downloads and the survey's upload, against the data server stand-in. */
public class ServerTest extends AppTest {
    private DataServer server;

    @Before
    public void startServer() throws Exception {
        server = new DataServer(new File("src/main/assets"), new File("stubs/data"), File.createTempFile("ratings", ".txt"));
        // The timestamp the server reports; the first test expects it to be saved after loading.
        server.timeStamp = 4242;
        System.setProperty("gardabex.server", server.start(0));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Counts the server's logged requests that start with the given path.
     */
    private int count(String path) {
        int n = 0;
        for (String r : server.requests) if (r.startsWith(path)) n++;
        return n;
    }

    private File local(String folder, String name) {
        // Builds a path in the first building's local folder of the given kind.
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
        // Icons are still arriving after loading ends, so the test waits for both files.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return local("icons", "icon_stairs.png").exists() && local("icons", "icon_elevator.png").exists();
            }
        });
        assertEquals(4242, PreferenceManager.getDefaultSharedPreferences(main).getInt("localTimeStampharbourhall", -1));

        controller.pause().stop().destroy();
        // A second load with the same timestamp asks for it again but fetches neither the zip nor
        // any image, and parses the saved data.
        loadBuilding(0);
        assertEquals(2, count("/php2/app/building/getTimeStamp.php"));
        assertEquals(1, count("/php2/app/getzip.php"));
        assertEquals(3, count("/buildings/harbourhall/img/"));
        assertTrue(data().zipParseSuccess);
    }

    /** Text is decoded whole, so a character split between two reads of the zip stays intact. */
    @Test
    public void zipKeepsMultibyteText() throws Exception {
        File assets = Files.createTempDirectory("assets").toFile();
        new File(assets, "b/CSVs").mkdirs();
        // 1000 euro signs at three UTF-8 bytes each make 3000 bytes, so any read buffer whose size
        // is not a multiple of three splits a character between reads.
        String text = new String(new char[1000]).replace("\0", "\u20ac");
        Files.write(new File(assets, "b/CSVs/texts.csv").toPath(), text.getBytes("UTF-8"));
        DataServer other = new DataServer(assets, assets, File.createTempFile("ratings", ".txt"));
        String base = other.start(0);
        File out = Files.createTempDirectory("zip").toFile();
        // The result maps entry file names to their decoded text.
        Map<String, String> result = Zip.download(base + "php2/app/getzip.php?building=b", out.getPath() + "/");
        other.stop();
        assertEquals(text, result.get("texts.csv"));
    }

    /** A server on this machine that answers one request with the start of a body, then hangs up. */
    private static int cutOff(final byte[] start) throws IOException {
        final ServerSocket cut = new ServerSocket(0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both sockets close when the block ends, so the client sees the connection drop
                // after the partial body.
                try (ServerSocket c = cut; Socket s = c.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                    // Reads and drops the request headers, up to the blank line that ends them.
                    while (!in.readLine().isEmpty()) { }
                    OutputStream out = s.getOutputStream();
                    // In chunked encoding the chunk size comes in hex and then CRLF, such as a for
                    // 10 bytes. No closing CRLF or final zero-size chunk ever follows, so the body
                    // is incomplete.
                    out.write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n" + Integer.toHexString(start.length) + "\r\n").getBytes("UTF-8"));
                    out.write(start);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }).start();
        return cut.getLocalPort();
    }

    /** A photo or a zip cut off midway leaves no file behind, so it is not taken for a whole one later. */
    @Test
    public void cutOffDownloadsLeaveNoFile() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        int port = cutOff("0123456789".getBytes("UTF-8"));
        assertFalse(Download.download(ctx, "http://127.0.0.1:" + port + "/x.jpg", "harbourhall", "x.jpg", "photos", null));
        // The failed download leaves no file that could later pass for a saved photo.
        assertFalse(Download.Photo.alreadyDownloaded(ctx, "harbourhall", "x.jpg"));

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream entries = new ZipOutputStream(zip);
        entries.putNextEntry(new ZipEntry("CSVs/"));
        entries.putNextEntry(new ZipEntry("CSVs/nodes.csv"));
        // Twenty thousand varied lines make the compressed entry large, so halving the archive
        // cuts through this entry.
        for (int i = 0; i < 20000; i++) entries.write((i + "," + i * 7919 % 1000 + "\n").getBytes("UTF-8"));
        entries.close();
        port = cutOff(Arrays.copyOf(zip.toByteArray(), zip.size() / 2));
        File out = Files.createTempDirectory("zip").toFile();
        assertNull(Zip.download("http://127.0.0.1:" + port + "/getzip.php", out.getPath() + "/"));
        // The folder read before the cut stays, but the half-written file is removed.
        assertTrue(new File(out, "CSVs").isDirectory());
        assertFalse(new File(out, "CSVs/nodes.csv").exists());
    }

    @Test
    public void failingServerFallsBackToLocalData() throws Exception {
        server.failWith = 500;
        loadBuilding(0);
        // With the server failing, no zip is ever asked for, and the data still parses from what
        // the app already holds.
        assertEquals(0, count("/php2/app/getzip.php"));
        assertTrue(data().zipParseSuccess);
        assertFalse(local("latestDownload", "CSVs/nodes.csv").exists());
    }

    @Test
    public void ratingReachesTheServer() throws Exception {
        loadBuilding(1);
        // The arguments arrive as from, to, found, rating and device_id, and the building is the
        // one loaded.
        assertTrue(Download.UserRating.sendUserRating(2, 6, true, 4, "device-7"));
        Map<String, String> rating = server.ratings().get(0);
        assertEquals("2", rating.get("from"));
        assertEquals("6", rating.get("to"));
        assertEquals("true", rating.get("found"));
        assertEquals("4", rating.get("rating"));
        assertEquals("parkclinic", rating.get("building"));
        assertEquals("device-7", rating.get("device_id"));
        // A failing server makes sending return false.
        server.failWith = 500;
        assertFalse(Download.UserRating.sendUserRating(2, 6, false, 1, "device-7"));
    }
}
