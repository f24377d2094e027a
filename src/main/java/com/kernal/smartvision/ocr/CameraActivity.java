/*
 * Couples a camera preview with an OCR engine. surfaceCreated opens and configures the camera, and
 * each preview frame goes to one background thread unless a frame is already being recognized; the
 * first VIN-shaped result ends the screen. The busy and done flags are shared between the preview
 * callback and that worker thread, hence volatile. Recognition and the final uninit both run on
 * the worker in submission order, so they never overlap. The camera can be released from three
 * places, and releaseCamera tolerates repeated calls by nulling the field.
 */
package com.kernal.smartvision.ocr;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.example.eiffelyk.yijianlian.R;
import com.kernal.smartvision.view.RotateLayout;
import com.kernal.smartvisionocr.OcrEngine;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * VIN scan screen: the camera preview's frames go to the OCR engine one at a time, and the first
 * result that is a well-formed VIN is returned with RESULT_OK in the "vinCode" extra. Cancel
 * returns RESULT_CANCELED. The views are built in code. The vendor engine is not part of this
 * project (see smartvisionAPI), so here the engine fails to start and nothing is recognized.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /** 17 characters, letters I, O and Q excluded. */
    private static final Pattern VIN = Pattern.compile("[A-HJ-NPR-Z0-9]{17}");

    /**
     * One thread keeps recognition off the UI thread and runs queued tasks in the order they were
     * submitted.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private OcrEngine engine;
    private boolean engineReady;
    private Camera camera;
    private Camera.Size previewSize;
    /** True while a frame is being recognized; frames arriving meanwhile are dropped. */
    private volatile boolean busy;
    /**
     * Set once a VIN is accepted; from then on, frames are dropped and later results are ignored.
     */
    private volatile boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        RotateLayout rotateLayout = new RotateLayout(this, null) {
            {
                addView(preview);
                // onFinishInflate is called directly because this layout is built in code, where
                // no inflater would call it.
                onFinishInflate();
            }
        };
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        FrameLayout root = new FrameLayout(this);
        root.addView(rotateLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(cancel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);

        engine = OcrEngine.getInstance(getApplicationContext());
        int code = engine.initEngine();
        // Zero from initEngine counts as success. Any other code leaves engineReady false, so
        // onPreviewFrame drops every frame and only Cancel remains useful.
        engineReady = code == 0;
        if (engineReady) {
            engine.loadTemplate();
        } else {
            Toast.makeText(this, "VIN识别引擎初始化失败，错误码：" + code, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            if (camera == null) {
                // no back-facing camera
                cameraError();
                return;
            }
            camera.setPreviewDisplay(holder);
            // Only the on-screen preview is rotated. The frames passed to onPreviewFrame keep the
            // sensor's orientation, and loadStreamNv21 is given 90 below.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is set only where the device lists it; otherwise the default mode
            // stays.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // Read after setParameters so the size matches the frames delivered; onPreviewFrame
            // skips frames until it is set.
            previewSize = camera.getParameters().getPreviewSize();
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            cameraError();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // Dropping frames while busy means at most one recognition is queued or running at a time.
        if (!engineReady || busy || done || previewSize == null) {
            return;
        }
        busy = true;
        final int width = previewSize.width;
        final int height = previewSize.height;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                engine.loadStreamNv21(data, width, height, 90);
                // A non-zero recognize code yields an empty string, which the VIN pattern then
                // rejects.
                final String result = engine.recognize() == 0 ? engine.getResults(new int[32]) : "";
                // busy is cleared before the result check, so the next frame can be queued while
                // this result is still being handled.
                busy = false;
                // Only the worker thread writes done, and it runs one task at a time, so this
                // check and set cannot race with another recognition.
                if (VIN.matcher(result).matches() && !done) {
                    done = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setResult(RESULT_OK, new Intent().putExtra("vinCode", result));
                            finish();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        // uninit is queued behind any recognition still pending, so it never runs while the engine
        // is in use; shutdown still lets queued tasks finish.
        if (engineReady) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    engine.uninitEngine();
                }
            });
        }
        worker.shutdown();
        super.onDestroy();
    }

    private void cameraError() {
        releaseCamera();
        Toast.makeText(this, R.string.permissions_camera_error, Toast.LENGTH_LONG).show();
        finish();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before stopping, so no frame reaches onPreviewFrame after
            // release; setting camera to null makes later calls no-ops.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
