// Stand-in for the app's data server (Server.sServerBase), which can't be had here. It serves, for
// each building, the data the assets hold (CSVs and photos) plus the photos and icons kept in
// stubs/data/<building>/, under the URLs that nl.gardabex.model.Server builds, and records the
// ratings sent to it. Start it with `java nl.gardabex.stub.DataServer [port]`, or from a test.
package nl.gardabex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DataServer {
    private final File assets;
    private final File extra;
    private final File ratingsFile;
    private HttpServer server;

    /** The data's time stamp, as getTimeStamp.php answers it. */
    public volatile int timeStamp = 1000;
    /** When set, every request is answered with this status and no body. */
    public volatile int failWith = 0;
    /** The path and query of every request, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public DataServer(File assets, File extra, File ratingsFile) {
        this.assets = assets;
        this.extra = extra;
        this.ratingsFile = ratingsFile;
    }

    /** The data of this checkout: src/main/assets and stubs/data, ratings in target/ratings.txt. */
    public static DataServer ofProject() {
        return new DataServer(new File("src/main/assets"), new File("stubs/data"), new File("target/ratings.txt"));
    }

    /** Starts on the given port of this machine (0: any free one) and returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        if (failWith != 0) {
            send(exchange, failWith, new byte[0]);
            return;
        }
        Map<String, String> params = parse(query);
        String[] parts = path.substring(1).split("/");
        byte[] body = null;
        if (path.equals("/php2/app/building/getTimeStamp.php")) {
            body = String.valueOf(timeStamp).getBytes("UTF-8");
        } else if (path.equals("/php2/app/getzip.php")) {
            body = zip(params.get("building"));
        } else if (path.equals("/php2/app/building/uploadUserRating.php")) {
            recordRating(query);
            body = new byte[0];
        } else if (parts.length == 4 && parts[0].equals("buildings") && parts[2].equals("img")) {
            body = firstFile(new File(assets, parts[1] + "/content/photo_" + parts[3]), new File(extra, parts[1] + "/img/" + parts[3]));
        } else if (parts.length == 4 && parts[0].equals("buildings") && parts[2].equals("icons")) {
            body = firstFile(new File(extra, parts[1] + "/icons/" + parts[3]));
        }
        if (body == null) {
            send(exchange, 404, "not found".getBytes("UTF-8"));
        } else {
            send(exchange, 200, body);
        }
    }

    /** The directory entry CSVs/ comes first, as the app only creates folders from such entries. */
    private byte[] zip(String building) throws IOException {
        File[] csvs = building == null ? null : new File(assets, building + "/CSVs").listFiles();
        if (csvs == null) return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("CSVs/"));
        zip.closeEntry();
        for (File csv : csvs) {
            zip.putNextEntry(new ZipEntry("CSVs/" + csv.getName()));
            zip.write(Files.readAllBytes(csv.toPath()));
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    private static byte[] firstFile(File... files) throws IOException {
        for (File f : files) {
            if (f.isFile()) return Files.readAllBytes(f.toPath());
        }
        return null;
    }

    private synchronized void recordRating(String query) throws IOException {
        ratingsFile.getAbsoluteFile().getParentFile().mkdirs();
        FileWriter out = new FileWriter(ratingsFile, true);
        out.write(query + "\n");
        out.close();
    }

    /** Each rating recorded so far, as its query values by name. */
    public synchronized List<Map<String, String>> ratings() throws IOException {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        if (ratingsFile.exists()) {
            for (String line : Files.readAllLines(ratingsFile.toPath())) result.add(parse(line));
        }
        return result;
    }

    private static Map<String, String> parse(String query) throws UnsupportedEncodingException {
        Map<String, String> result = new LinkedHashMap<String, String>();
        if (query == null) return result;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return result;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    public static void main(String[] args) throws Exception {
        String base = ofProject().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("data server stand-in at " + base);
    }
}
