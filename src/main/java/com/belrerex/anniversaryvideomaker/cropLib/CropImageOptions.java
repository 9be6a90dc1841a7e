/*
 * Carries the crop screen's settings across the intent as a Parcelable. Fields are public and set
 * directly by the builder before parceling. The Parcel constructor rebuilds them in the order
 * writeToParcel writes them, so the two methods must stay in step field by field. Enums are
 * written as ordinals or names, which ties each parcel to the current enum declarations.
 */
package com.belrerex.anniversaryvideomaker.cropLib;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Options handed from {@link CropImage.ActivityBuilder} to the crop screen inside the intent.
 */
public class CropImageOptions implements Parcelable {

    public static final Creator<CropImageOptions> CREATOR = new Creator<CropImageOptions>() {
        @Override
        public CropImageOptions createFromParcel(Parcel in) {
            return new CropImageOptions(in);
        }

        @Override
        public CropImageOptions[] newArray(int size) {
            return new CropImageOptions[size];
        }
    };

    /**
     * ON_TOUCH is the default; the builder's setGuidelines replaces it.
     */
    public CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
    /** Crop rectangle to start with, in image pixels; null keeps the whole image. */
    public Rect initialCropRect;
    /** Rotation to start with; -1 keeps the loaded rotation. */
    public int initialRotation = -1;
    /**
     * Travels in the parcel as a single byte, 1 for true and 0 for false.
     */
    public boolean noOutputImage = false;
    /** Where the cropped image is written; Uri.EMPTY lets the crop screen pick a cache file. */
    public Uri outputUri = Uri.EMPTY;
    public Bitmap.CompressFormat outputCompressFormat = Bitmap.CompressFormat.JPEG;
    /**
     * Passed as the quality for the chosen compress format; Bitmap.compress takes values from 0 to
     * 100, and the default is 90.
     */
    public int outputCompressQuality = 90;
    /**
     * Requested output size in pixels, 0 by 0 by default, paired with RequestSizeOptions.NONE
     * below.
     */
    public int outputRequestWidth = 0;
    public int outputRequestHeight = 0;
    public CropImageView.RequestSizeOptions outputRequestSizeOptions = CropImageView.RequestSizeOptions.NONE;
    public CharSequence activityTitle = "";
    /** Step of the rotate buttons, in degrees. */
    public int rotationDegrees = 90;

    public CropImageOptions() {
    }

    protected CropImageOptions(Parcel in) {
        // The ordinal indexes values(), so reordering the Guidelines constants changes which
        // constant a stored number decodes to.
        guidelines = CropImageView.Guidelines.values()[in.readInt()];
        initialCropRect = in.readParcelable(Rect.class.getClassLoader());
        initialRotation = in.readInt();
        noOutputImage = in.readByte() != 0;
        // Round-trips through writeParcelable, so the default Uri.EMPTY comes back as written.
        outputUri = in.readParcelable(Uri.class.getClassLoader());
        // Written by name, so valueOf must find a constant with the same name; an unknown name
        // throws IllegalArgumentException.
        outputCompressFormat = Bitmap.CompressFormat.valueOf(in.readString());
        outputCompressQuality = in.readInt();
        outputRequestWidth = in.readInt();
        outputRequestHeight = in.readInt();
        // Decoded by ordinal like guidelines, with the same dependence on the order of the
        // RequestSizeOptions constants.
        outputRequestSizeOptions = CropImageView.RequestSizeOptions.values()[in.readInt()];
        // TextUtils keeps any styling spans of the title that a plain string write would drop.
        activityTitle = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        rotationDegrees = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(guidelines.ordinal());
        dest.writeParcelable(initialCropRect, flags);
        dest.writeInt(initialRotation);
        dest.writeByte((byte) (noOutputImage ? 1 : 0));
        dest.writeParcelable(outputUri, flags);
        // name() here pairs with valueOf in the Parcel constructor.
        dest.writeString(outputCompressFormat.name());
        dest.writeInt(outputCompressQuality);
        dest.writeInt(outputRequestWidth);
        dest.writeInt(outputRequestHeight);
        dest.writeInt(outputRequestSizeOptions.ordinal());
        TextUtils.writeToParcel(activityTitle, dest, flags);
        dest.writeInt(rotationDegrees);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
