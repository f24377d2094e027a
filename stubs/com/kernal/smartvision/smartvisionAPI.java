package com.kernal.smartvision;

/**
 * Stand-in for the vendor's native VIN OCR engine (a device library that is not part of this
 * project). It loads no native code and recognizes nothing: initialisation reports an error code,
 * recognition finds no result and every result is empty.
 */
public class smartvisionAPI {
    /** Returned by svInitOcrEngine and svRecognize: the engine is not present. */
    public static final int ERROR_NO_ENGINE = -1;

    public int svInitOcrEngine(String path, String dateName) {
        return ERROR_NO_ENGINE;
    }

    public void svUninitOcrEngine() {
    }

    public void svAddTemplateFile(String path) {
    }

    public void svSetCurrentTemplate(String templateName) {
    }

    public void svSetROI(int[] roi, int flag, int init) {
    }

    public void svLoadImageFile(String fileName, int rotation) {
    }

    public void svLoadStreamNV21(byte[] image, int width, int height, int rotation) {
    }

    public int svRecognize() {
        return ERROR_NO_ENGINE;
    }

    public String svGetResults(int[] resultLen) {
        return "";
    }

    public void svSaveImage(String fileName) {
    }

    public void svSaveImageResLine(String fileName) {
    }
}
