/*
 * Gathers the static helpers around the crop screen. Callers build an intent with activity(uri),
 * optionally setGuidelines, then start(activity); this packs the source Uri and a CropImageOptions
 * into one bundle extra. The outcome is later read in onActivityResult with getActivityResult. The
 * picker and permission helpers cover the step before that: choosing an image and checking whether
 * it can be read. ActivityResult carries the crop outcome as a Parcelable, so its writeToParcel
 * and Parcel constructor must list the same fields in the same order.
 */
package com.belrerex.anniversaryvideomaker.cropLib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import com.belrerex.anniversaryvideomaker.act.CropImageActivity;

import java.io.InputStream;

/**
 * Entry points of the crop screen: building its intent, picking a source image and reading the
 * result it returns.
 */
public final class CropImage {

    /**
     * Callers match onActivityResult against these codes: 200 for the picker and 203 for the crop
     * screen.
     */
    private static final int PICK_IMAGE_CHOOSER_REQUEST_CODE = 200;
    private static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    private CropImage() {
    }

    /** Starts building a crop screen intent for the given source image. */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The crop result carried by the crop screen's result intent, or null without one. */
    public static ActivityResult getActivityResult(Intent data) {
        // Also yields null when the intent has no extra under this key, so the key must match the
        // one used when the result intent is filled.
        return data != null ? (ActivityResult) data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT") : null;
    }

    /** Opens the system picker for one image; the answer comes back with request code 200. */
    public static void startPickImageActivity(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The chooser wraps the GET_CONTENT intent, so the user picks which app supplies the
        // image.
        activity.startActivityForResult(Intent.createChooser(intent, "Select source"), PICK_IMAGE_CHOOSER_REQUEST_CODE);
    }

    /** The image picked by {@link #startPickImageActivity}, or null. */
    public static Uri getPickImageResultUri(Context context, Intent data) {
        // context is not used; the Uri comes straight from the result intent's data.
        return data != null ? data.getData() : null;
    }

    /**
     * True when the camera permission is declared in the manifest but not granted yet, in which
     * case it must be asked for before a picker that may use the camera.
     */
    public static boolean isExplicitCameraPermissionRequired(Context context) {
        // An app that does not declare CAMERA never needs to ask for it, even though it is not
        // granted.
        return hasPermissionInManifest(context, Manifest.permission.CAMERA)
                && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the image cannot be opened without the storage permission, which is not granted.
     */
    public static boolean isReadExternalStoragePermissionsRequired(Context context, Uri uri) {
        // Both conditions must hold: a granted permission, or a Uri the resolver can already open,
        // means no request is needed. Because of the short-circuit, canOpen is tried only when the
        // permission is missing.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && !canOpen(context, uri);
    }

    private static boolean canOpen(Context context, Uri uri) {
        try {
            // Opening and closing a stream is the readability probe; any exception, such as a
            // SecurityException, counts as not readable.
            InputStream stream = context.getContentResolver().openInputStream(uri);
            if (stream != null) {
                stream.close();
                return true;
            }
        } catch (Exception e) {
            // not readable without permission
        }
        return false;
    }

    private static boolean hasPermissionInManifest(Context context, String permission) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the app declares no permissions, which falls
            // through to false.
            if (info.requestedPermissions != null) {
                for (String p : info.requestedPermissions) {
                    if (p.equalsIgnoreCase(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure is printed and treated as the permission not being declared.
            e.printStackTrace();
        }
        return false;
    }

    /** Builder of the crop screen intent. */
    public static final class ActivityBuilder {

        private final Uri source;
        /**
         * A fresh default set for each builder; setters change it in place before start puts it
         * into the bundle.
         */
        private final CropImageOptions options;

        private ActivityBuilder(Uri source) {
            this.source = source;
            this.options = new CropImageOptions();
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.guidelines = guidelines;
            return this;
        }

        /** Starts the crop screen; its result comes back with request code 203. */
        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            Bundle bundle = new Bundle();
            // Source and options travel together inside one bundle stored under
            // CROP_IMAGE_EXTRA_BUNDLE, so the crop screen must read them from that bundle under
            // these two keys.
            bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", source);
            bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", options);
            intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** Crop result as it travels inside the result intent. */
    public static final class ActivityResult extends CropImageView.CropResult implements Parcelable {

        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                return new ActivityResult(in);
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };

        public ActivityResult(Uri originalUri, Uri uri, Exception error, float[] cropPoints, Rect cropRect,
                              int rotation, Rect wholeImageRect, int sampleSize) {
            super(originalUri, uri, error, cropPoints, cropRect, rotation, wholeImageRect, sampleSize);
        }

        protected ActivityResult(Parcel in) {
            // Reads in exactly the order writeToParcel writes: original Uri, result Uri, error,
            // points, crop rect, rotation, whole-image rect, sample size. Any field change must be
            // made in both places.
            super(in.<Uri>readParcelable(Uri.class.getClassLoader()),
                    in.<Uri>readParcelable(Uri.class.getClassLoader()),
                    (Exception) in.readSerializable(),
                    in.createFloatArray(),
                    in.<Rect>readParcelable(Rect.class.getClassLoader()),
                    in.readInt(),
                    in.<Rect>readParcelable(Rect.class.getClassLoader()),
                    in.readInt());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(getOriginalUri(), flags);
            dest.writeParcelable(getUri(), flags);
            // The error travels as Serializable, so it must be a serializable exception; a null
            // error is written and read back as null.
            dest.writeSerializable(getError());
            dest.writeFloatArray(getCropPoints());
            dest.writeParcelable(getCropRect(), flags);
            dest.writeInt(getRotation());
            dest.writeParcelable(getWholeImageRect(), flags);
            dest.writeInt(getSampleSize());
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
