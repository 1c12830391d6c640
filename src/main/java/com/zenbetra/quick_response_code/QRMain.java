/*
 * Runs a camera preview on the layout's surface and tries to read a QR code from every preview
 * frame until one holds a whole number. The surface callbacks drive the camera's life:
 * surfaceCreated asks QRMainPermissionsDispatcher to start it, and surfaceDestroyed and onPause
 * stop it. onPreviewFrame decodes each frame with one shared QRCodeReader. A number ends the
 * activity with RESULT_OK, and any other text leaves the camera running. mCamera is the only
 * shared state, and releaseCamera is its single point of teardown.
 */
package com.zenbetra.quick_response_code;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import nl.gardabex.R;
import nl.gardabex.utils.UiText;

/**
 * The QR scanner: shows the camera preview and decodes its frames. A code whose text is a whole
 * number (a node id) is returned as "QR_CODE_SCANNING_RESULT"; other text gives a message, and
 * scanning goes on. Without the camera permission it ends with no result.
 */
public class QRMain extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "QRMain";
    public static final String RESULT_EXTRA = "QR_CODE_SCANNING_RESULT";

    private Camera mCamera;
    /**
     * One reader serves every frame, so it is reset after each decode attempt.
     */
    private final QRCodeReader mReader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_main);
        ((SurfaceView) findViewById(R.id.qrPreview)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera opens only through the dispatcher, which is handed the holder so the preview
        // can attach to this surface.
        QRMainPermissionsDispatcher.initCameraWithCheck(this, holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes grantResults on to the dispatcher, which decides between the camera and the
        // denial path.
        QRMainPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * On any failure it logs, then releases whatever was opened, leaving mCamera null so later
     * releases do nothing.
     */
    void initCamera(SurfaceHolder holder) {
        try {
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "camera unavailable", e);
            releaseCamera();
        }
    }

    void showDeniedForLocation() {
        Toast.makeText(this, UiText.featureNotAvailable(), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * The never-ask case gets the same message and exit as a plain denial.
     */
    void showNeverAskForLocation() {
        showDeniedForLocation();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Reads the whole preview frame as luminance, unrotated, with width and height taken from
        // the current preview size.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        Result result;
        try {
            result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return; // no code in this frame
        } finally {
            // The reset also runs when the catch returns, so a failed frame leaves no state for
            // the next one.
            mReader.reset();
        }
        try {
            // The text is trimmed first, so " 42\n" gives 42. "12a", or a number past the int
            // range, throws NumberFormatException and keeps the scan going.
            int nodeId = Integer.parseInt(result.getText().trim());
            setResult(RESULT_OK, new Intent().putExtra(RESULT_EXTRA, nodeId));
            // Released before finish, so no further frames arrive after the result is set.
            releaseCamera();
            finish();
        } catch (NumberFormatException e) {
            Toast.makeText(this, UiText.qrError(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is cleared before stopping, so no frame reaches onPreviewFrame on a
            // released camera. Nulling mCamera makes a repeated call harmless.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
