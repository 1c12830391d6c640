/*
 * Drives the app through loading a building's data and checks what follows: the parsed graph in
 * the shared Data, the dialogs on a slow or absent network, the failure text for bad CSVs, and the
 * navigation screen. The AppTest helpers launch the activity, move the clock and find fragments.
 * data() and nav() are read after each load, so every check assumes the load has ended or its
 * alert is up. loadWithNodes overwrites the second building's saved nodes.csv before picking it,
 * which is how the CSV cases reach the parser.
 */
package nl.gardabex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import nl.gardabex.fragment.NavigationStartBtnFragment;
import nl.gardabex.fragment.SelectBuildingFragment;
import nl.gardabex.utils.FileManager;

import nl.gardabex.fragment.NavigationFragment;
import nl.gardabex.model.Data;
import nl.gardabex.utils.UiText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoadBuildingTest extends AppTest {

    /** Picking a building loads its data from the assets and builds the graph. */
    @Test
    public void loadsGraphFromAssets() throws Exception {
        loadBuilding(0);
        Data data = data();
        assertTrue(data.zipParseSuccess);
        // Slot 0 stays null, so the 15 slots hold the 14 nodes counted in nonNullNodes.
        assertEquals(15, data.nodes.length);
        assertNull(data.nodes[0]);
        assertEquals(14, data.nonNullNodes.length);
        assertEquals(28, data.connections.length);
        // The connection from node 10 to node 12 has three photo slots: the middle one has no file
        // and gets the missing-photo drawable, and the outer two come from the assets.
        Data.Connection c = data.nodes[10].getConnectionToNodeWithId(12);
        assertEquals(3, c.photos.length);
        assertEquals("10_12_1_1000.jpg", c.photos[0].fileName);
        assertEquals(R.drawable.missing_photo, c.photos[1].resourceId);
        assertEquals("10_12_3_1000.jpg", c.photos[2].fileName);
        assertEquals(Data.ASSETS_RESOURCE, c.photos[0].resourceId);
        // A photo listed for the 12 to 14 connection that the assets lack is marked as not
        // existing instead of getting the fallback drawable.
        assertEquals(Data.RESOURCE_DOES_NOT_EXIST, data.nodes[12].getConnectionToNodeWithId(14).photos[0].resourceId);
        assertEquals("Food and drink", data.categoriesOrderedByRank[0].getName());
        assertEquals("Services", data.categoriesOrderedByRank[1].getName());
        assertEquals("Go straight", UiText.straight());
        assertTrue(content() instanceof NavigationFragment);
        ProgressDialog progress = null;
        // Keeps the last ProgressDialog among all dialogs shown, so the loading dialog is found
        // even if other dialogs came after it.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog) progress = (ProgressDialog) d;
        assertEquals("Updating data", shadowOf(progress).getMessage().toString());
        assertFalse(progress.isShowing());
    }

    /** Loading from a server that does not answer: the slow-internet alert, and loading goes on after it. */
    @Test
    public void slowServerAlert() throws Exception {
        // Port 0 binds a free port, and nothing ever accepts on it, so the app's request connects
        // but gets no answer and the download hangs.
        ServerSocket silent = new ServerSocket(0);
        System.setProperty("gardabex.server", "http://127.0.0.1:" + silent.getLocalPort() + "/");
        launch();
        advance(main.getResources().getInteger(R.integer.splash_screen_showing_timeout));
        ((SelectBuildingFragment) content()).mBuildingsList.getChildAt(1).findViewById(R.id.building_plate).performClick();
        // Moving the clock past the download timeout raises the slow-internet alert while the
        // request still hangs.
        advance(main.getResources().getInteger(R.integer.download_waiting_timeout));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The internet is slow", shadowOf(alert).getMessage().toString());
        click(alert.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(alert.isShowing());
        // Dismissing the alert does not end loading, so the navigation screen is still absent
        // here.
        assertNull(nav());
        // Closing the listening socket drops the pending connection, so the request fails and
        // loading goes on to the end.
        silent.close();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nav() != null;
            }
        });
        assertTrue(data().zipParseSuccess);
    }

    /** Loading without network: the dialog's Continue loads the data kept on the device. */
    @Test
    public void noInternetDialogThenLocalData() throws Exception {
        launch();
        advance(main.getResources().getInteger(R.integer.splash_screen_showing_timeout));
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the shadow reports the device offline when the building is
        // picked.
        shadowOf(cm).setActiveNetworkInfo(null);
        ((SelectBuildingFragment) content()).mBuildingsList.getChildAt(1).findViewById(R.id.building_plate).performClick();
        idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No internet connection", shadowOf(alert).getMessage().toString());
        click(alert.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(data().zipParseSuccess);
        assertNotNull(nav());
    }

    /** Loads the second building with the given nodes.csv in place of the saved one. */
    private void loadWithNodes(String csv) throws Exception {
        // A second call within one test first tears down the running activity, so launch starts
        // from a fresh one.
        if (controller != null) controller.pause().stop().destroy();
        launch();
        advance(main.getResources().getInteger(R.integer.splash_screen_showing_timeout));
        // The file goes where the second building's latest download is kept; mkdirs covers a first
        // run, where the folder does not exist yet.
        File nodes = new File(FileManager.getLocalDir(main, "parkclinic", "latestDownload") + "CSVs/nodes.csv");
        nodes.getParentFile().mkdirs();
        FileWriter out = new FileWriter(nodes);
        out.write(csv);
        out.close();
        ((SelectBuildingFragment) content()).mBuildingsList.getChildAt(1).findViewById(R.id.building_plate).performClick();
        // The wait ends on either outcome, the failure text made visible or the navigation screen
        // shown, so success and error cases can both use this helper.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return data().textView.getVisibility() == View.VISIBLE || nav() != null;
            }
        });
    }

    private static String assetNodes() throws Exception {
        // Reads the second building's nodes.csv from the app's assets, by a path relative to the
        // directory the tests run in.
        return new String(Files.readAllBytes(new File("src/main/assets/parkclinic/CSVs/nodes.csv").toPath()), "UTF-8");
    }

    /** Node ids from zero with no spare row, and with two spare rows, build the graph. */
    @Test
    public void nodesWithoutOrWithSeveralSpareRows() throws Exception {
        // Turning the asset's spare row into a junction leaves no spare row, and seven nodes then
        // count.
        loadWithNodes(assetNodes().replace("0,0,0,0,,Spare", "0,0,0,0,,Junction"));
        assertTrue(data().zipParseSuccess);
        assertEquals(7, data().nonNullNodes.length);
        assertNotNull(nav());
        // Keeping the spare row and appending a second one with id 7 gives six nodes, so spare
        // rows are left out of the graph.
        loadWithNodes(assetNodes() + "7,0,0,0,,Spare,,,,,,\n");
        assertEquals(6, data().nonNullNodes.length);
        assertNotNull(nav());
    }

    /** Loading's error paths: a CSV without a required header, or two nodes with one id, stop loading and show why. */
    @Test
    public void csvMissingHeaderShowsFailure() throws Exception {
        // A header that lacks a required column stops parsing, and the message shown names the
        // nodes file.
        loadWithNodes("id,x,y,name,type,zone,pushFactor,showTopView,textId,popular,toBeRecycled\n1,0,0,,Junction,,,,,,\n");
        assertFalse(data().zipParseSuccess);
        assertTrue(data().textView.getText().toString().startsWith("failure parsing zip file contents: nodes"));
        assertNull(nav());
        // Appending a row with id 3 repeats an id the asset already has, and loading fails the
        // same way.
        loadWithNodes(assetNodes() + "3,0,600,300,,Junction,,,,,,\n");
        assertFalse(data().zipParseSuccess);
        assertTrue(data().textView.getText().toString().startsWith("failure parsing zip file contents: nodes"));
        assertNull(nav());
    }

    /** The navigation screen: rows A and B invite a choice, Start is grey, and the welcome text shows once. */
    @Test
    public void navigationScreenAndWelcomeOnce() throws Exception {
        loadBuilding(0);
        assertEquals("I am at", row("iAmAt"));
        assertEquals("Going to", row("going to"));
        assertEquals(main.getResources().getColor(R.color.navDisabledGray), ((NavigationStartBtnFragment) navChild("startButton")).color);
        assertEquals("Welcome to Harbour Hall", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Counts the dialogs shown so far, so that running afterDataInitialized again can be
        // checked not to show the welcome a second time.
        int shown = ShadowDialog.getShownDialogs().size();
        main.afterDataInitialized();
        idle();
        assertNotNull(nav());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
