/*
 * Finds the first recognised license file among the root-level assets and keeps its text. The
 * file's name selects the environment: RELEASE, UAT or DEV is set through AppEnv. loadLicense must
 * succeed before getLicense returns anything other than null. It throws LicenseNotFoundException
 * when no such file exists or the asset listing fails.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;

import app.env.AppEnv;

import com.mj.sdk.exception.LicenseNotFoundException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class LicenseLoader {

    private String license = null;

    /**
     * Reads the asset into a buffer sized by available() and decodes it as UTF-8. Any exception is
     * printed, and the initial content is returned in its place.
     */
    private static String readAssetText(Context context, String name) {
        InputStream is = null;
        String content = "";
        try {
            is = context.getAssets().open(name);
            final int len = is.available();
            byte[] buf = new byte[len];
            is.read(buf, 0, len);
            content = new String(buf, "UTF-8");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return content;
    }

    public String getLicense() {
        return this.license;
    }

    public void loadLicense(Context context) throws LicenseNotFoundException {
        boolean flag = false;
        final AssetManager am = context.getAssets();
        try {
            // Lists the top level of assets. The loop stops at the first of the three names it
            // meets, so when several are present, the one earlier in the listing decides the
            // environment.
            final String[] names = am.list("");
            for (int i = 0, len = names.length; i < len; i++) {
                final String fileName = names[i];
                switch (fileName) {
                    case "mj_license.lic":
                        flag = true;
                        AppEnv.setEnvironment("RELEASE");
                        this.license = readAssetText(context, fileName);
                        break;
                    case "mj_license_uat.lic":
                        flag = true;
                        AppEnv.setEnvironment("UAT");
                        this.license = readAssetText(context, fileName);
                        break;
                    case "mj_license_debug.lic":
                        flag = true;
                        AppEnv.setEnvironment("DEV");
                        this.license = readAssetText(context, fileName);
                        break;
                    default:
                        break;
                }

                if (flag) {
                    break;
                }
            }

            if (!flag) {
                throw new LicenseNotFoundException();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException from the listing is reported the same way as a missing file.
            throw new LicenseNotFoundException();
        }
    }
}
