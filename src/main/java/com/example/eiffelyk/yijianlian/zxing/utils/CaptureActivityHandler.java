/*
 * Owns a background HandlerThread that decodes preview frames with a MultiFormatReader, while this
 * handler runs on the main looper. The constructor starts the preview and requests the first
 * frame. Each frame goes to the decode thread, whose result is posted back here as success or
 * failure. A failure requests the next frame; a success stops the loop and calls handleDecode
 * once. The running flag ends the loop and is cleared by the first success or by
 * quitSynchronously.
 */
package com.example.eiffelyk.yijianlian.zxing.utils;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserCaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import app.core.scan.base.camera.manager.CameraManager;

/**
 * Runs the scan loop of YJLUserCaptureActivity: a decode thread takes one preview frame at a
 * time, decodes the part inside the activity's framing rect, and either asks for the next frame
 * or hands the result to the activity on the main thread.
 */
public final class CaptureActivityHandler extends Handler {
    /** decodeMode bits: one-dimensional barcodes, QR codes (768 = both). */
    public static final int BARCODE_MODE = 0x100;
    public static final int QRCODE_MODE = 0x200;

    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final YJLUserCaptureActivity activity;
    private final CameraManager cameraManager;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    /**
     * Guards both frame requests and result delivery; once false, no frame is requested and no
     * result reaches the activity.
     */
    private boolean running = true;

    public CaptureActivityHandler(YJLUserCaptureActivity activity, CameraManager cameraManager, int decodeMode) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;

        // Formats come only from the set bits: 0x100 lists the nine one-dimensional formats, 0x200
        // only QR_CODE.
        Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        if ((decodeMode & BARCODE_MODE) != 0) {
            formats.addAll(EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13,
                    BarcodeFormat.EAN_8, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                    BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR));
        }
        if ((decodeMode & QRCODE_MODE) != 0) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);

        // Started first, because getLooper returns null for a thread that is not alive.
        decodeThread.start();
        // Expects msg.obj to be the frame bytes and arg1 and arg2 its width and height.
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        cameraManager.startPreview();
        // The decode handler exists by now, which matters because requestFrame passes it to the
        // camera as the frame target.
        requestFrame();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == DECODE_SUCCEEDED && running) {
            // Cleared before the callback, so a second queued success is ignored and no further
            // frame is requested.
            running = false;
            activity.handleDecode((Result) msg.obj, msg.getData());
        } else if (msg.what == DECODE_FAILED) {
            // Does nothing once running is false, since requestFrame checks the flag.
            requestFrame();
        }
    }

    /**
     * Stops the preview and the decode thread; no decode result is delivered afterwards.
     */
    public void quitSynchronously() {
        running = false;
        cameraManager.stopPreview();
        decodeThread.quit();
        try {
            // Waits at most 500 ms for the thread to end; on interrupt the thread's interrupt flag
            // is set again.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Drops results posted before the thread stopped.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    private void requestFrame() {
        if (running) {
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    /**
     * The frame is landscape and the screen portrait: the luminance plane is turned a quarter
     * clockwise first, so the framing rect (portrait camera pixels) applies to it directly.
     */
    private void decode(byte[] data, int width, int height) {
        // Only the first width * height bytes, the luminance plane, are read. With width 4 and
        // height 3, pixel (0, 0) lands at index 2, the end of the first row of a 3-wide, 4-high
        // image: top-left moves to top-right.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        Result result = null;
        // Copied because intersect changes the Rect it is called on.
        Rect crop = activity.getFramingRect() == null ? null : new Rect(activity.getFramingRect());
        // The bounds are (height, width) because the rotated image is height pixels wide; a
        // missing rect, or one that does not overlap the image, falls back to the whole frame.
        if (crop == null || !crop.intersect(0, 0, height, width)) {
            crop = new Rect(0, 0, height, width);
        }
        // Width and height are swapped to match the rotated buffer; false means no horizontal
        // mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width,
                crop.left, crop.top, crop.width(), crop.height(), false);
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // nothing readable in this frame
        } finally {
            // Runs on success and failure alike, clearing the reader's state before the next
            // frame.
            reader.reset();
        }
        // Posted through this handler, so the result is handled on the main thread, and
        // handleDecode gets an empty Bundle.
        Message message = obtainMessage(result != null ? DECODE_SUCCEEDED : DECODE_FAILED, result);
        message.setData(new Bundle());
        message.sendToTarget();
    }
}
