/*
 * Stateless static helpers shared by the screens. Every file location derives from
 * EffectRegistry.filesDirPath: a template zip URL maps to filesDirPath/zip-name-without-extension
 * through getFolderPath and getFolderName, and temp copies go to filesDirPath/temp. Lookups,
 * copies and saves that fail return the NA string instead of null or an exception. Renders go to
 * DCIM/app_name under a name carrying TEMP_SUFFIX, which getCleanFolderName strips to give the
 * finished name.
 */
package com.belrerex.anniversaryvideomaker.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerex.anniversaryvideomaker.Application;
import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.model.ImageData;
import com.belrerex.anniversaryvideomaker.model.ResourceData;
import com.belrerex.anniversaryvideomaker.stickerView.StickerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

import app.adapter.ThumbnailAdapter;
import sticker.DrawableLayer;

/**
 * Static helpers for logging, files of the effect templates, temp and output folders, and small
 * bitmap jobs. Lookups that find nothing return "NA".
 */
public class MediaHelper {

    /**
     * Sentinel returned in place of a path; it names no real file, so a result must be checked
     * against it before use.
     */
    public static final String NA = "NA";
    /**
     * Assets folder of the sticker images.
     */
    public static final String STICKER_ASSET_FOLDER = "Stickers";
    /**
     * Folder under EffectRegistry.filesDirPath for temp copies (picked songs, cropped slot images).
     */
    public static final String TEMP_FOLDER = "temp";
    /**
     * Marks a render that is not finished yet; getCleanFolderName drops it.
     */
    public static final String TEMP_SUFFIX = "_tmp";

    public static void log(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void logWarning(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline here.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static float dpToPx(float dp) {
        // Uses the system display density, so no Context is needed; at density 2.0, 16 dp gives 32
        // px.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Same as BitmapLoader.loadScaledBitmap; the flag is not used.
     */
    public static Bitmap loadScaledBitmap(String path, boolean flag) {
        return BitmapLoader.loadScaledBitmap(path);
    }

    /**
     * Decodes assets/path; null when the asset can't be read.
     */
    public static Bitmap loadAssetBitmap(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            // The stream is closed by try-with-resources; decodeStream also returns null for data
            // it can't decode, so a null result can come from either case.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            logError("loadAssetBitmap", "Asset not found : " + path);
            return null;
        }
    }

    /**
     * Draws the view at its current size into a new ARGB_8888 bitmap.
     */
    public static Bitmap viewToBitmap(View view) {
        // The view must already be laid out: createBitmap throws IllegalArgumentException when
        // width or height is 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Fills the list with the sticker assets; a tap adds the sticker to the middle of stickerView.
     */
    public static void setupStickerList(Activity activity, RecyclerView recyclerView, StickerView stickerView) {
        ArrayList<ResourceData> stickers = new ArrayList<>();
        try {
            String[] names = activity.getAssets().list(STICKER_ASSET_FOLDER);
            if (names != null) {
                for (String name : names) {
                    ResourceData data = new ResourceData();
                    data.setUrl(STICKER_ASSET_FOLDER + "/" + name);
                    stickers.add(data);
                }
            }
        } catch (IOException e) {
            // Only logged; setup continues below with whatever names were collected, possibly
            // none.
            logError("setupStickerList", "Sticker assets : " + e.getMessage());
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new ThumbnailAdapter(activity, stickers));
        // position indexes the same stickers list given to the adapter, so the two stay in step
        // only while that list is left unchanged.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(activity, (view, position) -> {
            Bitmap bitmap = loadAssetBitmap(activity, stickers.get(position).getUrl());
            Drawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
            stickerView.addSticker(new DrawableLayer(drawable), 1);
        }));
    }

    /**
     * Copies the file into the temp folder under a name without spaces and returns the copy's
     * path, or "NA" when the copy fails.
     */
    public static String copyToTemp(String path) {
        File source = new File(path);
        File dir = new File(getTempDirectory());
        // mkdirs does nothing when the folder exists; its result is not checked, so a folder that
        // can't be made shows up as an IOException from the stream below.
        dir.mkdirs();
        // Each run of whitespace becomes one underscore, e.g. "My Song.mp3" becomes "My_Song.mp3";
        // a temp file of the same name is overwritten, since FileOutputStream truncates it.
        File target = new File(dir, source.getName().replaceAll("\\s+", "_"));
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream; only the n bytes actually read are written.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            logError("copyToTemp", "Copy failed : " + path + "\t" + e.getMessage());
            return NA;
        }
        return target.getAbsolutePath();
    }

    /**
     * Milliseconds as HH:MM:SS.mmm, the time form ffmpeg takes for -ss and -t.
     */
    public static String formatDuration(long ms) {
        // Trace for 3723456 ms: hours 1, minutes 62 % 60 = 2, seconds 3723 % 60 = 3, millis 456,
        // giving 01:02:03.456. Hours are not wrapped, so 100 hours prints as 100.
        long hours = ms / 3600000;
        long minutes = (ms / 60000) % 60;
        long seconds = (ms / 1000) % 60;
        long millis = ms % 1000;
        // Locale.US keeps ASCII digits and a dot separator whatever the device locale.
        return String.format(Locale.US, "%02d:%02d:%02d.%03d", hours, minutes, seconds, millis);
    }

    /**
     * Last segment of a path or URL; without its extension when withExt is false.
     */
    public static String getFolderName(String path, boolean withExt) {
        // lastIndexOf returns -1 when there is no slash, so the whole string is kept;
        // "templates/Love.zip" gives "Love.zip".
        String name = path.substring(path.lastIndexOf('/') + 1);
        // Only the last dot is cut, and only past index 0: "a.b.zip" gives "a.b", while ".nomedia"
        // is kept whole.
        if (!withExt && name.lastIndexOf('.') > 0) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        return name;
    }

    /**
     * Folder a template zip unpacks to: filesDirPath/zip name without extension.
     */
    public static String getFolderPath(String zipUrl) {
        // filesDirPath is read on every call, so it must be set before any template path is built.
        return EffectRegistry.filesDirPath + File.separator + getFolderName(zipUrl, false);
    }

    public static boolean isProjectSaved(String zipUrl) {
        // A template counts as saved once json.txt is present in its folder, whatever else is
        // there.
        return new File(getFolderPath(zipUrl), "json.txt").exists();
    }

    public static boolean isFileInFolder(String zipUrl, String fileUrl) {
        return new File(getFolderPath(zipUrl), getFolderName(fileUrl, true)).exists();
    }

    public static String getAbsoluteFilePath(String zipUrl, String fileUrl) {
        // Unlike getFilePathInFolder, this does not check that the file exists and never returns
        // NA.
        return new File(getFolderPath(zipUrl), getFolderName(fileUrl, true)).getAbsolutePath();
    }

    public static String getFilePathInFolder(String zipUrl, String name) {
        // name is used as given, not reduced to its last segment as fileUrl is above.
        File file = new File(getFolderPath(zipUrl), name);
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        return NA;
    }

    public static String getTempDirectory() {
        return EffectRegistry.filesDirPath + File.separator + TEMP_FOLDER;
    }

    public static String getTempFilePath(String name) {
        File file = new File(getTempDirectory(), name);
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        return NA;
    }

    /**
     * Writes the bitmap, scaled to the slot size, to the temp folder under imgName (PNG for a
     * .png name, JPEG otherwise). Returns the path, or "NA" on failure.
     */
    public static String saveBitmap(String imgName, Bitmap bitmap, ImageData imageData) {
        if (bitmap == null) {
            return NA;
        }
        File dir = new File(getTempDirectory());
        dir.mkdirs();
        File file = new File(dir, imgName);
        // Case is ignored: "slot1.PNG" saves as PNG, while "slot1.jpg" or a name with no extension
        // saves as JPEG.
        Bitmap.CompressFormat format = imgName.toLowerCase(Locale.US).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            // Resized to exactly the slot size, ignoring aspect ratio; a width or height of 0
            // throws IllegalArgumentException, which the catch turns into NA. Quality 95 only
            // affects JPEG, since PNG is lossless.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, imageData.getImgWidth(), imageData.getImgHeight(), true);
            scaled.compress(format, 95, out);
        } catch (Exception e) {
            logError("saveBitmap", "Save failed : " + file.getAbsolutePath() + "\t" + e.getMessage());
            return NA;
        }
        return file.getAbsolutePath();
    }

    /**
     * DCIM/app_name, created when missing.
     */
    public static String getOutputDirectory() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                Application.getAppContext().getString(R.string.app_name));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * New render target in the output folder, e.g. Video_1718000000000_tmp.mp4.
     */
    public static String createVideoOutputPath() {
        // currentTimeMillis keeps names distinct only for calls made in different milliseconds.
        return getOutputDirectory() + File.separator + "Video_" + System.currentTimeMillis() + TEMP_SUFFIX + ".mp4";
    }

    /**
     * File name of a finished render: the temp marker dropped, e.g. Video_1718000000000.mp4.
     */
    public static String getCleanFolderName(String path) {
        // Returns just the file name, not the folder; String.replace removes every occurrence of
        // TEMP_SUFFIX in it.
        return getFolderName(path, true).replace(TEMP_SUFFIX, "");
    }
}
