package com.belrerex.anniversaryvideomaker.utils;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.belrerex.anniversaryvideomaker.Application;

import java.io.IOException;

/**
 * Loads an image from a content or file path, bounds it to 1920 by 1080, applies the EXIF
 * rotation, then fits it to the video size.
 */
public class BitmapLoader {
    /**
     * Calculates the sample size for decoding an image close to the requested size.
     * @param options options holding the raw size of the image
     * @param reqWidth requested width
     * @param reqHeight requested height
     * @return the sample size
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        int sampleSize;
        // Worked example: a 4000 by 3000 image requested at 1440 by 1080 gives both ratios as
        // round(2.78) = 3. Then 12,000,000 / 9 is under the cap of 3,110,400, so the result is 3.
        final int height = options.outHeight;
        final int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            sampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        } else {
            // An image already within both requested sides keeps 1. The pixel loop below cannot
            // raise it, because its pixel count never exceeds twice the requested count.
            sampleSize = 1;
        }

        // Raise the sample size while the decoded image would still have more
        // than twice the requested number of pixels.
        final float totalPixels = width * height;
        float totalReqPixelsCap = reqWidth * reqHeight * 2;

        // sampleSize only grows, and the loop ends once the decoded pixel count is at most twice
        // the requested count.
        while (totalPixels / (sampleSize * sampleSize) > totalReqPixelsCap) {
            sampleSize++;
        }
        return sampleSize;
    }

    public static Bitmap loadScaledBitmap(String filepath) {
        // The argument is resolved through the content resolver first, so a content Uri string
        // becomes a file path.
        String path = getRealPathFromUri(filepath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        Bitmap bitmap=BitmapFactory.decodeFile(path,options);
        int newDesiredWidth=options.outWidth;
        int newDesiredHeight=options.outHeight;
        double ratio = (double) options.outWidth / options.outHeight;
        // Keeps the aspect ratio while bounding the height to 1080 and the width to 1920. Worked:
        // 4000 by 3000 (ratio 1.33) becomes 1440 by 1080, and 4000 by 1500 (ratio 2.67) becomes
        // 1920 by 720. Images inside both limits keep their size.
        if(options.outHeight>1080||options.outWidth>1920) {
            if(ratio<16.0/9) {
                newDesiredWidth=(int)(1080.0f/options.outHeight*options.outWidth);
                newDesiredHeight=Math.round(1080.0f);
            } else if(ratio>16.0/9) {
                newDesiredWidth=Math.round(1920.0f);
                newDesiredHeight=(int)(1920.0f/options.outWidth*options.outHeight);
            } else{
                newDesiredWidth=Math.round(1920.0f);
                newDesiredHeight=Math.round(1080.0f);
            }
        }
        options.inSampleSize = calculateInSampleSize(options, newDesiredWidth, newDesiredHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
        }
    catch(OutOfMemoryError exception)
        {
            exception.printStackTrace();
        }
        Bitmap rescaledBitmap=null;
        try {
                rescaledBitmap = Bitmap.createBitmap(newDesiredWidth, newDesiredHeight, Bitmap.Config.ARGB_8888);
            }
            catch(OutOfMemoryError e)
            {
                e.printStackTrace();
            }
            // Setup the transformation matrix
            float scaleX = newDesiredWidth/(float)options.outWidth;
            float scaleY = newDesiredHeight/(float)options.outHeight;
            // The bitmap is drawn centred on the pivot and scaled about that same pivot, so it
            // covers the whole target canvas.
            float pivotX = newDesiredWidth/2.0f;
            float pivotY = newDesiredHeight/2.0f;
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(scaleX, scaleY, pivotX, pivotY);
            Canvas canvas = new Canvas(rescaledBitmap);
            canvas.setMatrix(scaleMatrix);
            canvas.drawBitmap(bitmap, pivotX - bitmap.getWidth()/2, pivotY - bitmap.getHeight()/2,
                    new Paint(Paint.FILTER_BITMAP_FLAG));
            // From here on, bitmap is the target-size copy; the subsampled decode is no longer
            // referenced.
            bitmap = rescaledBitmap;
        // Rotate according to the EXIF orientation, then fit to the video size
        ExifInterface ei;
        try {
            ei = new ExifInterface(path);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            MediaHelper.logDebug("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            // Normal and mirrored orientations get an identity matrix, so the copy below is
            // unrotated.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
                MediaHelper.logDebug("EXIF", "Exif: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
                MediaHelper.logDebug("EXIF", "Exif: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
                MediaHelper.logDebug("EXIF", "Exif: " + orientation);
            }
            rescaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            int videoHeight=Application.getVideoHeight();
            int videoWidth=Application.getVideoWidth();
            int nWidth;
            int nHeight;
            // Portrait images take the video height and scale their width. Landscape and square
            // images take the video width and scale their height. Integer division truncates: 1440
            // by 1080 with a video width of 1280 becomes 1280 by 960.
            if (rescaledBitmap.getWidth()<rescaledBitmap.getHeight()){
                nWidth=(rescaledBitmap.getWidth()*videoHeight)/rescaledBitmap.getHeight();
                nHeight=videoHeight;
            }
            else {
                nWidth=videoWidth;
                nHeight=(rescaledBitmap.getHeight()*videoWidth)/rescaledBitmap.getWidth();
            }
            rescaledBitmap = Bitmap.createScaledBitmap(rescaledBitmap,nWidth, nHeight, true);
            MediaHelper.logWarning("ReSizeBitmap", "Width : " + nWidth + "\t" + "Height : " + nHeight);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return rescaledBitmap;
    }
    /**
     * Returns the DATA column of the first row the resolver finds for the Uri. When the resolver
     * returns no cursor, no row or no DATA column, it returns the Uri's path instead.
     */
    public static String getRealPathFromUri(String content)
    {
        Uri contentUri = Uri.parse(content);
        Cursor cursor = Application.getInstance().getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            try {
                boolean found = cursor.moveToFirst();
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                return found && index >= 0 ? cursor.getString(index) : contentUri.getPath();
            } finally {
                cursor.close();
            }
        }
    }
}
