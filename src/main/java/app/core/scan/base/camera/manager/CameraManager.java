/*
 * Keeps one back camera open from openDriver until closeDriver and streams single preview frames
 * to a caller's handler for portrait scanning. openDriver binds the preview surface, rotates the
 * display for portrait, picks a preview size and focus mode and records the chosen size. The
 * previewing flag makes startPreview and stopPreview safe to repeat. requestPreviewFrame only
 * works between startPreview and stopPreview, and each call delivers at most one frame, so the
 * decoder must ask again after every frame. All methods that touch the camera are synchronized on
 * this manager; getCameraResolution is not.
 */
package app.core.scan.base.camera.manager;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The back camera for the portrait QR/barcode scanner: opens it on a preview surface, picks a
 * preview size of the screen's shape and hands single preview frames to a decode handler.
 */
public class CameraManager {
    private final Context context;
    private Camera camera;
    /**
     * Null until openDriver succeeds; the frame callback reads it to fill arg1/arg2 of each
     * message.
     */
    private Point cameraResolution;
    /**
     * Guards startPreview and stopPreview against double calls and gates requestPreviewFrame;
     * closeDriver resets it together with the camera.
     */
    private boolean previewing;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // An already open camera is reused, so a second openDriver only rebinds the surface and
        // applies the parameters again.
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No back-facing camera");
            }
        }
        camera.setPreviewDisplay(holder);
        // Rotates only what is drawn on screen; frame bytes stay in the camera's landscape
        // orientation, which is why cameraResolution is landscape.
        camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = choosePreviewSize(parameters);
        parameters.setPreviewSize(size.width, size.height);
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous focus is set only when the device lists it; otherwise the camera's current
        // focus mode is kept.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        cameraResolution = new Point(size.width, size.height);
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    /**
     * Preview size in the camera's own (landscape) orientation.
     */
    public Point getCameraResolution() {
        return cameraResolution;
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // Clears any pending one-shot callback so no frame is posted to the handler after the
            // preview stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Sends the next preview frame to handler as message what, with arg1/arg2 = width/height and
     * obj = the NV21 bytes.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            // One-shot: the callback fires for a single frame and is then dropped by the camera.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    handler.obtainMessage(what, cameraResolution.x, cameraResolution.y, data).sendToTarget();
                }
            });
        }
    }

    /**
     * The supported size whose aspect ratio is closest to the screen's (in landscape), the one
     * nearest the screen's width among equals.
     */
    private Camera.Size choosePreviewSize(Camera.Parameters parameters) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The longer screen side is treated as width so the ratio compares with the camera's
        // landscape sizes; if the height is 0, 16:9 is used instead.
        int screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
        int screenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
        float screenRatio = screenHeight > 0 ? (float) screenWidth / screenHeight : 16f / 9f;
        // The current preview size is the fallback, returned when no supported size is listed or
        // none passes the filter below.
        Camera.Size best = parameters.getPreviewSize();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null) {
            return best;
        }
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // Skips sizes under 480x320 pixels (153600 in area).
            if (size.width * size.height < 480 * 320) {
                continue;
            }
            float diff = Math.abs((float) size.width / size.height - screenRatio);
            // A size wins if its ratio is closer by more than 0.01, or if it is within 0.01 of the
            // best and its width is nearer the screen width. For a 1920x1080 screen (ratio 1.778),
            // 1280x720 wins first with diff 0, then 1920x1080 also has diff 0 and a width gap of 0
            // instead of 640, so it replaces 1280x720.
            if (diff < bestDiff - 0.01f || (diff <= bestDiff + 0.01f
                    && Math.abs(size.width - screenWidth) < Math.abs(best.width - screenWidth))) {
                best = size;
                // Keeping the minimum stops a near-tie winner with a slightly worse ratio from
                // loosening the threshold for later sizes.
                bestDiff = Math.min(diff, bestDiff);
            }
        }
        return best;
    }
}
