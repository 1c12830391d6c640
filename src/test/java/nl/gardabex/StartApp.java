/*
 * Launches the app once against a local data server and saves what the screen shows, for looking
 * at the app rather than checking it. With no building property it waits out the splash timeout;
 * otherwise it loads that building and advances one second.
 */
package nl.gardabex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import nl.gardabex.stub.DataServer;

/**
 * The README's start command: MainActivity launched by Robolectric, its host, with the data
 * server stand-in running, the looper run as the host runs it, and a picture of the screen saved
 * to target/screen.png. -Dbuilding=N also picks the N-th building of the list.
 * Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        DataServer server = DataServer.ofProject();
        // The server runs first and its base URL, on a free port, is set as a property before the
        // app launches so the app can read it.
        System.setProperty("gardabex.server", server.start(0));
        String building = System.getProperty("building");
        if (building == null) {
            launch();
            advance(main.getResources().getInteger(R.integer.splash_screen_showing_timeout));
        } else {
            loadBuilding(Integer.parseInt(building));
            advance(1000);
        }
        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the view must already be laid out; a zero
        // width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen saved to " + file.getAbsolutePath());
        server.stop();
    }
}
