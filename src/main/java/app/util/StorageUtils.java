package app.util;

import android.content.Context;
import android.net.Uri;

import app.net.api.util.PrefsUtil;

import java.io.File;

/**
 * Holds the application context (set once in YJLApp.onCreate) and builds storage paths and part
 * image URLs.
 * <p>
 * Part images: the real image host and name format are not known from this code. The base is read
 * from the system property "standin.url" (the stand-in server, which serves files/&lt;name&gt;),
 * otherwise {@link #IMAGE_BASE_URL}, an example host that serves nothing.
 */
public class StorageUtils {

    /**
     * Placeholder image host used when "standin.url" is not set.
     */
    public static final String IMAGE_BASE_URL = "https://img.partsmall.example/";

    private static Context appContext;

    /**
     * Keeps the application context and opens the "sp_net" preferences of PrefsUtil, whose init
     * nothing else calls.
     */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        PrefsUtil.init(appContext);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static File getCacheDir() {
        return appContext.getCacheDir();
    }

    /**
     * Image URL of a part from its standard name: &lt;base&gt;files/&lt;name&gt;.
     */
    public static String getPreviewUrl(String stdName) {
        String base = System.getProperty("standin.url", IMAGE_BASE_URL);
        if (!base.endsWith("/")) {
            base += "/";
        }
        return base + "files/" + Uri.encode(stdName == null ? "" : stdName);
    }

    public static String getImageUrl(String stdName) {
        return getPreviewUrl(stdName);
    }
}
