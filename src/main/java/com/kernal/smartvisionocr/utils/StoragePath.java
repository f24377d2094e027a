package com.kernal.smartvisionocr.utils;

import android.os.Environment;

public class StoragePath {

    /**
     * Root of the shared external storage, under which the OCR engine keeps its files.
     */
    public static String getStorageRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
