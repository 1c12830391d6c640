/*
 * Tests setting the start by QR code. The navigation screen's scan link shows a tutorial or starts
 * the QRMain scanner for a result. The test builds that activity from the captured intent, feeds
 * its camera a generated code, and hands the scanner's result back to the main activity. A node's
 * code sets the start and any other text is refused. The Memory key "scan" decides whether the
 * tutorial comes first.
 */
package nl.gardabex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenbetra.quick_response_code.QRMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import nl.gardabex.fragment.FoundFragment;
import nl.gardabex.fragment.ScanTutorialFragment;
import nl.gardabex.utils.Memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding the start by QR code. */
public class QrTest extends AppTest {
    /**
     * Side of both the camera preview and the generated code, in pixels, so one code pixel is one
     * frame pixel.
     */
    private static final int W = 200, H = 200;

    /**
     * Returns null when the tap opened the tutorial instead of starting the scanner.
     */
    private ShadowActivity.IntentForResult tapDontKnow() {
        click(nav().navigationMainFragment.getView().findViewById(R.id.scanQR));
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** The scanner as the host starts it, its surface created; the camera permission as given. */
    private QRMain scanner(Intent intent, boolean granted) {
        // The permission is set on the application before the activity is built, so the scanner
        // sees it during setup.
        if (granted) shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        else shadowOf(main.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ActivityController<QRMain> c = Robolectric.buildActivity(QRMain.class, intent).setup();
        SurfaceView surface = (SurfaceView) c.get().findViewById(R.id.qrPreview);
        SurfaceHolder holder = surface.getHolder();
        // Calls surfaceCreated on every registered callback, as a real surface would when it
        // appears.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(holder);
        idle();
        return c.get();
    }

    /** Shows the camera a frame holding a QR code with the given text. */
    private static void showCode(QRMain scanner, String text) throws Exception {
        // The camera is private to the scanner, so it is read by reflection to set its preview
        // size and push a frame through its preview callback.
        Field field = QRMain.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        Camera.Parameters p = camera.getParameters();
        p.setPreviewSize(W, H);
        camera.setParameters(p);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, W, H);
        // A YUV 4:2:0 frame holds W*H luma bytes plus half as many chroma bytes: 200*200*3/2 =
        // 60000. Only the luma part is filled, with 0 where the code has a dark module and 255
        // elsewhere; the chroma part stays zero.
        byte[] frame = new byte[W * H * 3 / 2];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) frame[y * W + x] = (byte) (code.get(x, y) ? 0 : 255);
        }
        // Hands the frame to the callback the scanner registered, as if the camera had delivered
        // it.
        shadowOf(camera).invokePreviewCallback(frame);
        idle();
    }

    private void returnResult(ShadowActivity.IntentForResult request, QRMain scanner) {
        // Passes the scanner's result code and intent back to the main activity as the answer to
        // the original request.
        shadowOf(main).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
    }

    @Test
    public void scanThroughTutorialSetsStart() throws Exception {
        loadBuilding(0);
        assertEquals("Don't know where you are?", ((TextView) nav().getView().findViewById(R.id.scanQR)).getText().toString());
        // No activity is started here, because the tutorial comes first.
        assertNull(tapDontKnow());
        ScanTutorialFragment tutorial = find(ScanTutorialFragment.class);
        click(tutorial.getView().findViewById(R.id.scan_tut_ok));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(QRMain.class.getName(), request.intent.getComponent().getClassName());
        QRMain scanner = scanner(request.intent, true);
        showCode(scanner, "12");
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        returnResult(request, scanner);
        FoundFragment found = find(FoundFragment.class);
        assertEquals("We found you at", ((TextView) found.getView().findViewById(R.id.foundText)).getText().toString());
        assertEquals("Library", ((TextView) found.getView().findViewById(R.id.foundName)).getText().toString());
        click(found.getView().findViewById(R.id.foundButton));
        assertEquals("Library", row("iAmAt"));
    }

    @Test
    public void unknownNodeScansAgain() throws Exception {
        loadBuilding(0);
        // With this key true, the tap shows the tutorial again.
        Memory.rememberBoolean("scan", true);
        tapDontKnow();
        click(find(ScanTutorialFragment.class).getView().findViewById(R.id.scan_tut_ok));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        QRMain scanner = scanner(request.intent, true);
        // 99 is not a node of this building, so the host starts the scanner once more and shows no
        // found screen.
        showCode(scanner, "99");
        returnResult(request, scanner);
        ShadowActivity.IntentForResult again = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(again);
        assertEquals(QRMain.class.getName(), again.intent.getComponent().getClassName());
        assertNull(find(FoundFragment.class));
    }

    @Test
    public void withoutTutorialScannerStartsAtOnce() throws Exception {
        loadBuilding(0);
        Memory.rememberBoolean("scan", false);
        ShadowActivity.IntentForResult request = tapDontKnow();
        assertEquals(QRMain.class.getName(), request.intent.getComponent().getClassName());
        QRMain scanner = scanner(request.intent, true);
        // Text that is not a location code is refused with a toast, and the scanner keeps running
        // for another try.
        showCode(scanner, "Room 12");
        assertEquals("This is not a location code", ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());
        showCode(scanner, "13");
        // The start row shows the scanned node right after the result comes back.
        returnResult(request, scanner);
        assertEquals("Roof Terrace Bar", row("iAmAt"));
    }

    @Test
    public void deniedCameraEndsWithoutResult() throws Exception {
        loadBuilding(0);
        Memory.rememberBoolean("scan", false);
        ShadowActivity.IntentForResult request = tapDontKnow();
        QRMain scanner = scanner(request.intent, false);
        // The denial finishes the scanner with no result intent, so the start row stays unset.
        scanner.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(scanner.isFinishing());
        assertNull(shadowOf(scanner).getResultIntent());
        returnResult(request, scanner);
        assertEquals("I am at", row("iAmAt"));
    }
}
