/*
 * Runs QRMain.initCamera only once the camera permission is held. initCameraWithCheck calls it at
 * once when the permission is already granted; otherwise it stores a pending request and asks the
 * system under request code REQUEST_INITCAMERA. onRequestPermissionsResult then either runs the
 * stored request's grant or shows one of two denial screens on the activity, and clears the stored
 * request. The pending request sits in one static field, so a second request made before a result
 * arrives replaces the first.
 */
package com.zenbetra.quick_response_code;

import android.support.v4.app.ActivityCompat;
import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class QRMainPermissionsDispatcher {
  private static final String[] PERMISSION_INITCAMERA = new String[]{"android.permission.CAMERA"};
  /**
   * Set just before the system prompt and cleared after every REQUEST_INITCAMERA result, so a
   * result with no stored request only clears it again.
   */
  private static GrantableRequest PENDING_INITCAMERA;
  private static final int REQUEST_INITCAMERA = 0;

  private QRMainPermissionsDispatcher() {
  }

  static void initCameraWithCheck(QRMain target, SurfaceHolder surfaceHolder) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_INITCAMERA)) {
      target.initCamera(surfaceHolder);
    } else {
      PENDING_INITCAMERA = new QRMainPermissionsDispatcher.InitCameraPermissionRequest(target, surfaceHolder);
      ActivityCompat.requestPermissions(target, PERMISSION_INITCAMERA, REQUEST_INITCAMERA);
    }
  }

  static void onRequestPermissionsResult(QRMain target, int requestCode, int[] grantResults) {
    switch(requestCode) {
      case REQUEST_INITCAMERA:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          // grant() reaches initCamera with the SurfaceHolder captured when the request was made,
          // not a fresh one.
          if(PENDING_INITCAMERA != null) PENDING_INITCAMERA.grant();
        } else if(!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_INITCAMERA)) {
          target.showNeverAskForLocation();
        } else {
          target.showDeniedForLocation();
        }
        PENDING_INITCAMERA = null;
      default:
    }
  }

  private static final class InitCameraPermissionRequest implements GrantableRequest {
    /**
     * Holds the activity weakly so a pending request does not keep it reachable; if it is gone,
     * each method below returns without doing anything.
     */
    private final WeakReference<QRMain> weakTarget;

    private final SurfaceHolder surfaceHolder;

    private InitCameraPermissionRequest(QRMain target, SurfaceHolder surfaceHolder) {
      this.weakTarget = new WeakReference<>(target);
      this.surfaceHolder = surfaceHolder;
    }

    @Override
    public void proceed() {
      QRMain target = this.weakTarget.get();
      if(target == null) {
        return;
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_INITCAMERA, REQUEST_INITCAMERA);
      }
    }

    @Override
    public void cancel() {
      QRMain target = this.weakTarget.get();
      if(target == null) {
        return;
      } else {
        target.showDeniedForLocation();
      }
    }

    @Override
    public void grant() {
      QRMain target = this.weakTarget.get();
      if(target == null) {
        return;
      } else {
        target.initCamera(this.surfaceHolder);
      }
    }
  }
}
