/*
 * Wraps a smartvisionAPI instance so callers drive OCR through one object, with most methods
 * forwarding straight to the matching API call. initEngine points the engine at a per-package
 * folder under the storage root. loadTemplate adds SZHY.xml from that folder, and setTemplate and
 * setRoi configure the engine. An image is then loaded from a file or an NV21 frame, recognize
 * runs, and getResults returns the text. uninitEngine releases the engine.
 */
package com.kernal.smartvisionocr;

import android.content.Context;

import com.kernal.smartvision.smartvisionAPI;
import com.kernal.smartvisionocr.utils.StoragePath;

public class OcrEngine {

    private smartvisionAPI api;
    private static OcrEngine instance;
    private Context context;

    public OcrEngine(Context context) {
        this.context=context;
        api = new smartvisionAPI();
    }

    /**
     * Lazily creates one shared instance; the context from the first call is kept, and contexts
     * passed later are ignored.
     */
    public static OcrEngine getInstance(Context context) {
        if (instance == null) {
            instance = new OcrEngine(context);
        }
        return instance;
    }

    public void loadTemplate() {
        String path = StoragePath.getStorageRoot() + "/AndroidWT/smartVisition/" + context.getPackageName() + "/" + "SZHY.xml";
        api.svAddTemplateFile(path);
    }

    public String getResults(int[] resultLen) {
        // Leading and trailing whitespace is dropped from the returned text, and resultLen is
        // handed to the API unchanged.
        return api.svGetResults(resultLen).trim();
    }

    public void setTemplate(String templateName) {
        api.svSetCurrentTemplate(templateName);
    }
    public void setRoi(int[] roi, int flag, int init) {
        api.svSetROI(roi,flag,init);
    }
    public void saveResultLineImage(String path) {
        api.svSaveImageResLine(path);
    }

    public void loadImageFile(String ImageFileName, int nRotAngle) {
        api.svLoadImageFile(ImageFileName, nRotAngle);
    }

    public void loadStreamNv21(byte[] image, int width, int hight, int nRotAngle) {
        api.svLoadStreamNV21(image, width, hight, nRotAngle);
    }

    public int recognize() {
        return api.svRecognize();
    }

    public void saveImage(String ImageFileName) {
        api.svSaveImage(ImageFileName);
    }

    public int initEngine(){
        String date_name ="";
        String path = StoragePath.getStorageRoot() + "/AndroidWT/smartVisition/" + context.getPackageName()+"/";
        // This directory path ends with a slash and holds the SZHY.xml file that loadTemplate
        // adds.
        int result = api.svInitOcrEngine(path, date_name);
        // The init return code is printed to standard output and also returned to the caller.
        System.out.println("初始化返回值:"+result);
        return result;
    }

    public void uninitEngine() {
        api.svUninitOcrEngine();
    }
}
