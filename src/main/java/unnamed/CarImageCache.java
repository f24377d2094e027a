/*
 * Keeps a disk cache of two images per vehicle: a full-car image and a bottom (chassis) image. An
 * index in preferences under "img_cache" holds a JSON object keyed by "body#vin", and each entry
 * stores the two image URLs. Each image file sits in the app's carImage directory, named by the
 * MD5 of its URL. cacheImagesAsync downloads changed entries on a background executor, writes each
 * stream through writeStreamToFile, and then records the entry with cacheCarImgInfo, which also
 * deletes files no longer named. loadCachedBitmap goes from the index entry to the file path and
 * loads the bitmap.
 */
package unnamed;

import android.accounts.NetworkErrorException;
import android.graphics.Bitmap;

import app.env.AppEnv;
import app.util2.BitmapLoader;
import app.util2.Md5Util;
import app.util2.PrefsUtil;
import app.util2.StreamUtil;
import app.util2.ThreadUtil;

import com.mj.sdk.bean.CarImgInfo;

import net.ixvito.ApiClient;
import net.ixvito.ApiService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CarImageCache {

    /**
     * Set on the caller's thread before the task is submitted and cleared after the loop ends, so
     * a cacheImagesAsync call made while a run is in progress is dropped, not queued.
     */
    private static boolean saving = false;// 是否在保存图片缓存信息

    /**
     * 缓存车辆图片信息
     *
     * @param data 图片信息数据对象
     */
    private static void cacheCarImgInfo(CarImgInfo data) {
        // Both vin and body form the index key, so an entry lacking either one cannot be stored.
        if (data == null || data.getVin() == null || data.getBody() == null) {
            return;
        }

        // The whole index is read, changed in memory and written back as one string, so each call
        // rewrites every entry.
        final String cache = PrefsUtil.getString("img_cache");
        JSONObject cacheObj = null;
        try {
            if (cache == null || cache.isEmpty()) {
                cacheObj = new JSONObject();
            } else {
                cacheObj = new JSONObject(cache);
            }

            // For body "B1" and vin "V9" the key is "B1#V9". The other methods build the same
            // format, and lookups only match if it stays identical.
            final String key = data.getBody() + "#" + data.getVin();
            String allImgUrl = data.getCarAllImg();
            String bottomImgUrl = data.getCarBottomImg();

            // getString throws JSONException when an old entry lacks a field; the catch below then
            // ends the method with the index unchanged.
            if (cacheObj.has(key)) {
                final JSONObject obj = cacheObj.optJSONObject(key);
                // 删除曾经保存的图片
                String oldAllImgUrl = obj.getString("carAllImg");
                String oldBottomImgUrl = obj.getString("carBottomImg");
                final String carAllImgPath = getCarImageDir() + Md5Util.md5(oldAllImgUrl);
                final String carBottomImgPath = getCarImageDir() + Md5Util.md5(oldBottomImgUrl);
                final File carAllImgFile = new File(carAllImgPath);
                final File carBottomImgFile = new File(carBottomImgPath);
                // Old files are named by the MD5 of their URL, so a file is kept while a new URL
                // still names it.
                if (!oldAllImgUrl.equals(allImgUrl) && !oldAllImgUrl.equals(bottomImgUrl)) {
                    carAllImgFile.delete();
                }
                if (!oldBottomImgUrl.equals(allImgUrl) && !oldBottomImgUrl.equals(bottomImgUrl)) {
                    carBottomImgFile.delete();
                }
            }

            // The new entry replaces the old one whole instead of merging fields.
            final JSONObject obj = new JSONObject();
            obj.put("carAllImg", allImgUrl);
            obj.put("carBottomImg", bottomImgUrl);
            cacheObj.put(key, obj);

            // 保存新的信息
            PrefsUtil.saveString("img_cache", cacheObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将流写入到文件
     *
     * @param is      输入流
     * @param fileUrl 要保存的文件url
     * @return 是否写入成功，true：成功，false：失败
     */
    private static boolean writeStreamToFile(InputStream is, String fileUrl) {
        if (is == null || fileUrl == null) {
            return false;
        }

        // Files are written into the same directory that loadCachedBitmap and cacheCarImgInfo read
        // from and delete in.
        final String fileDir = getCarImageDir();
        File dir = new File(fileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // 先删除文件，如果存在的话
        final String filePath = fileDir + Md5Util.md5(fileUrl);
        // The MD5 of the URL is the file name, so the same URL always maps to the same file, and a
        // repeat download overwrites it.
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream os = null;
        boolean written = false;

        try {
            os = new FileOutputStream(file);
            byte[] buf = new byte[2048];
            int len;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            os.flush();
            // Set only after the whole stream has been copied and flushed, so any read or write
            // error returns false.
            written = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed on every path past the null check, so this method takes
            // ownership of the caller's input stream.
            StreamUtil.closeQuietly(os);
            StreamUtil.closeQuietly(is);
        }

        return written;
    }

    /**
     * 加载缓存的图片
     *
     * @param vin      车辆vin码
     * @param body     车身号
     * @param isBottom true：底盘图，false：全车图
     * @return 缓存的车辆图，null：没有已缓存的车辆图
     */
    public static Bitmap loadCachedBitmap(String vin, String body, boolean isBottom) {
        if (vin == null || body == null) {
            return null;
        }

        final String cache = PrefsUtil.getString("img_cache");
        JSONObject cacheObj = null;
        try {
            // With no stored index, nothing can have been cached.
            if (cache == null || cache.isEmpty()) {
                return null;
            } else {
                cacheObj = new JSONObject(cache);
            }

            final String key = body + "#" + vin;

            if (cacheObj.has(key)) {
                // getJSONObject throws if the stored value is not an object; the catch below then
                // makes the method return null.
                final JSONObject obj = cacheObj.getJSONObject(key);
                final String allImgUrl = obj.optString("carAllImg");
                final String bottomImgUrl = obj.optString("carBottomImg");
                // isBottom chooses which URL's MD5 names the file, matching the names
                // writeStreamToFile gave the files.
                return BitmapLoader.loadBitmap(getCarImageDir() + (isBottom ? Md5Util.md5(bottomImgUrl) : Md5Util.md5(allImgUrl)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取车辆图片目录
     *
     * @return 车辆图片目录
     */
    public static String getCarImageDir() {
        if (AppEnv.getContext() == null) {
            return null;
        }
        // Ends with a slash so callers can append an MD5 file name directly, giving
        // "<filesDir>/carImage/<md5>".
        return AppEnv.getContext().getFilesDir().getAbsolutePath() + "/" + "carImage/";
    }

    /**
     * 缓存车辆图片
     *
     * @param infos 要缓存的车辆图片列表
     */
    public static void cacheImagesAsync(final List<CarImgInfo> infos) {
        if (saving) {
            return;
        }

        if (infos == null || infos.isEmpty()) {
            return;
        }

        saving = true;
        ThreadUtil.newCachedExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The index is read once per run, so entries that cacheCarImgInfo writes during
                // the loop are not seen here, and a vehicle listed twice is downloaded twice.
                final String cache = PrefsUtil.getString("img_cache");
                JSONObject cacheObj = null;

                // An empty or unparseable index leaves cacheObj null, which makes every vehicle in
                // the list download.
                if (cache == null || cache.isEmpty()) {
                    cacheObj = null;
                } else {
                    try {
                        cacheObj = new JSONObject(cache);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        cacheObj = null;
                    }
                }

                final ApiService service = new ApiClient();
                for (CarImgInfo info : infos) {
                    try {
                        if (info.getBody() != null && info.getVin() != null) {
                            final String key = info.getBody() + "#" + info.getVin();
                            String allImgUrl = info.getCarAllImg();
                            String bottomImgUrl = info.getCarBottomImg();

                            // A vehicle is skipped only when both stored URLs equal the new ones;
                            // a change in either one downloads both images again.
                            if (cacheObj != null &&
                                    cacheObj.has(key)) {
                                final JSONObject obj = cacheObj.optJSONObject(key);
                                String oldAllImgUrl = obj.optString("carAllImg");
                                String oldBottomImgUrl = obj.optString("carBottomImg");
                                if (oldAllImgUrl != null && oldBottomImgUrl != null &&
                                        oldAllImgUrl.equals(allImgUrl) &&
                                        oldBottomImgUrl.equals(bottomImgUrl)) {
                                    continue;
                                }

                            }
                            // If opening or reading the first image throws, the second is not
                            // attempted, and the catch moves on to the next vehicle.
                            boolean allImgSaved = writeStreamToFile(service.openStream(info.getCarAllImg()), info.getCarAllImg());
                            boolean bottomImgSaved = writeStreamToFile(service.openStream(info.getCarBottomImg()), info.getCarBottomImg());
                            // The index is updated only when both files were written, so a stored
                            // entry always points to files that were fully written.
                            if (allImgSaved && bottomImgSaved) {
                                cacheCarImgInfo(info);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (NetworkErrorException e) {
                        e.printStackTrace();
                    }
                }
                saving = false;

            }
        });
    }

}
