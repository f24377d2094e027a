/*
 * Runs a camera barcode-scanning screen and hands the decoded text back to the caller as an
 * activity result. The surface callbacks and onResume both lead into initCamera. initCamera
 * opens the camera once a surface exists, creates the CaptureActivityHandler and maps the
 * on-screen crop box into camera coordinates. getCameraManager, getFramingRect and getHandler
 * expose that state to the handler. onPause tears the handler and camera down so the next onResume
 * can rebuild them. A decode passes through handleDecode and a short delay to handleResult, which
 * finishes the activity.
 */
package com.example.eiffelyk.yijianlian.modules.user.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity;
import com.example.eiffelyk.yijianlian.zxing.utils.CaptureActivityHandler;
import com.example.eiffelyk.yijianlian.zxing.utils.InactivityTimer;
import com.example.eiffelyk.yijianlian.zxing.utils.BeepManager;
import com.google.zxing.Result;

import app.core.scan.base.camera.manager.CameraManager;

import java.io.IOException;
import java.lang.reflect.Field;

public final class YJLUserCaptureActivity extends YJLBaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

  private static final String TAG = YJLUserCaptureActivity.class.getSimpleName();
  private CameraManager cameraManager;
  private CaptureActivityHandler captureHandler;
  private InactivityTimer inactivityTimer;
  private BeepManager beepManager;
  private SurfaceView previewView = null;
  /**
   * Crop area in camera-resolution pixels. It stays null until the camera has opened and
   * calculateFramingRect has run.
   */
  private Rect framingRect = null;
  private RelativeLayout containerLayout, cropLayout;
  /**
   * True between surfaceCreated and surfaceDestroyed. onResume opens the camera only while it is
   * true, because opening needs a live surface; on first launch the camera opens from
   * surfaceCreated instead.
   */
  private boolean hasSurface = false;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(R.layout.activity_yjl_user_capture);

    findViewById(R.id.iv_return).setOnClickListener(v -> onBackClick(v));

    previewView = (SurfaceView) findViewById(R.id.capture_preview);
    previewView.getHolder().addCallback(YJLUserCaptureActivity.this);

    setupCapture();
  }

  @Override protected void onDestroy() {
    if (beepManager != null)
      beepManager.shutdown();

    if (previewView != null)
      previewView.getHolder().removeCallback(this);

    super.onDestroy();
  }

  @Override public void onClick(View v) {
    v.getId();
  }

  /**
   * The handler is stopped before the camera driver closes. Nulling it lets initCamera create a
   * fresh handler on the next resume.
   */
  @Override protected void onPause() {
    if (captureHandler != null) {
      captureHandler.quitSynchronously();
      captureHandler = null;
    }
    if (beepManager != null) {
      beepManager.onPause();
    }
    if (inactivityTimer != null) {
      inactivityTimer.close();
    }

    if (cameraManager != null) {
      cameraManager.closeDriver();
    }

    super.onPause();
  }

  @Override protected void onResume() {
    if (previewView != null) {
      // Drops any old handler so initCamera builds a new one against the reopened camera.
      captureHandler = null;
      if (hasSurface) {
        initCamera(previewView.getHolder());
      }
    }

    if (beepManager != null) {
      beepManager.onResume();
    }

    super.onResume();
  }

  @Override public void surfaceCreated(SurfaceHolder holder) {
    if (holder == null) {
      Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
    }
    hasSurface = true;
    initCamera(holder);
  }

  @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override public void surfaceDestroyed(SurfaceHolder holder) {
    hasSurface = false;
  }

  public CameraManager getCameraManager() {
    return cameraManager;
  }

  public Rect getFramingRect() {
    return framingRect;
  }

  public Handler getHandler() {
    return captureHandler;
  }

  private void setupCapture() {
    initViews();

  }

  private void showCameraError() {
    Toast.makeText(this, R.string.permissions_camera_error, Toast.LENGTH_LONG).show();
  }

  // Reads the system status bar height through the internal dimen resource.
  private int getStatusBarHeight() {
    try {
      Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
      Object dimenInstance = dimenClass.newInstance();
      Field field = dimenClass.getField("status_bar_height");
      // The field holds a resource id, which is then resolved to a pixel size. Any failure in this
      // lookup returns 0, leaving cropTop unadjusted.
      int statusBarHeightResId = Integer.parseInt(field.get(dimenInstance).toString());
      return getResources().getDimensionPixelSize(statusBarHeightResId);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 0;
  }

  // A scanned URL with a "code" query parameter returns only that parameter.
  private void handleResult(String result) {
    // Only text with a host and a non-empty code parameter is shortened. Any other text, including
    // plain non-URL codes, is returned whole, and both paths report RESULT_OK under
    // "INTENT_scan_code".
    Uri uri = Uri.parse(result);
    if (uri != null && !TextUtils.isEmpty(uri.getHost())) {
      String verifyCode = uri.getQueryParameter("code");
      if (!TextUtils.isEmpty(verifyCode)) {
        setResult(RESULT_OK, new Intent().putExtra("INTENT_scan_code", verifyCode));
        finish();
        return;
      }
    }
    setResult(RESULT_OK, new Intent().putExtra("INTENT_scan_code", result));
    finish();
  }

  private void initViews() {
    containerLayout = (RelativeLayout) findViewById(R.id.capture_container);
    cropLayout = (RelativeLayout) findViewById(R.id.capture_crop_view);
    ImageView scanLine = (ImageView) findViewById(R.id.capture_scan_line);

    beepManager = new BeepManager(this);
    inactivityTimer = new InactivityTimer(this);

    // The scan line slides from the top of its parent down to 90% of the parent's height over 4.5
    // seconds, then jumps back and repeats without end.
    TranslateAnimation animation =
        new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.9f);
    animation.setDuration(4500);
    animation.setRepeatCount(Animation.INFINITE);
    animation.setRepeatMode(Animation.RESTART);
    scanLine.startAnimation(animation);

    // initCamera returns early while this is still null.
    cameraManager = new CameraManager(getApplication());
  }

  private void initCamera(SurfaceHolder surfaceHolder) {
    if (cameraManager == null) {
      return;
    }
    if (surfaceHolder == null) {
      throw new IllegalStateException("No SurfaceHolder provided");
    }
    // Skips a second open, so a late surface callback after onResume does not reopen the driver.
    if (cameraManager.isOpen()) {
      Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
      return;
    }
    try {
      cameraManager.openDriver(surfaceHolder);
      if (captureHandler == null) {
        captureHandler = new CaptureActivityHandler(this, cameraManager, 768);
      }

      // Reads the opened camera's resolution, so it runs only after openDriver succeeds.
      calculateFramingRect();
    } catch (IOException | RuntimeException ioe) {
      Log.w(TAG, "Unexpected error initializing camera", ioe);
      showCameraError();
    }

  }

  // Maps the crop view's position in the container onto camera resolution coordinates
  // (the camera resolution is landscape, so its x and y are swapped).
  private void calculateFramingRect() {
    // Example: a 1920x1080 resolution gives cameraWidth 1080 and cameraHeight 1920. A 720x1280
    // container with an 800x800 crop at (140, 400) then maps to x 210, y 600 and size 1200x1200.
    int cameraWidth = cameraManager.getCameraResolution().y;
    int cameraHeight = cameraManager.getCameraResolution().x;

    int[] location = new int[2];
    cropLayout.getLocationInWindow(location);
    int cropLeft = location[0];
    // Window coordinates include the status bar, so its height is subtracted to measure the crop
    // from below it.
    int cropTop = location[1] - getStatusBarHeight();

    int cropWidth = cropLayout.getWidth();
    int cropHeight = cropLayout.getHeight();

    int containerWidth = containerLayout.getWidth();
    int containerHeight = containerLayout.getHeight();

    // Multiplying before dividing keeps integer precision. A container with zero width or height
    // throws ArithmeticException, which initCamera catches and reports with the camera error
    // toast.
    int x = cropLeft * cameraWidth / containerWidth;
    int y = cropTop * cameraHeight / containerHeight;

    int width = cropWidth * cameraWidth / containerWidth;
    int height = cropHeight * cameraHeight / containerHeight;

    framingRect = new Rect(x, y, x + width, y + height);
  }

  private void handleDecodeResult(Result rawResult) {
    handleResult(rawResult.getText());
  }

  /**
   * Signals the decode to the beeper and the inactivity timer, then posts the result on the
   * capture handler. The activity finishes only after the 800 ms delay.
   */
  public void handleDecode(Result rawResult, Bundle bundle) {
    beepManager.onActivity();
    inactivityTimer.notifyDecoded();
    captureHandler.postDelayed(() -> handleDecodeResult(rawResult), 800);
  }

  private void onBackClick(View v) {
    finish();
  }
}
