/*
 * Hosts a crop screen that reads a source uri and crop options from the launching intent's bundle,
 * loads the image into a CropImageView, and returns the outcome through setResult. When there is
 * no source, it starts an image picker. When storage or camera permission is needed, it requests
 * that first. After the async load completes, onSetImageUriComplete applies the initial crop rect
 * and rotation. The crop and each rotate or flip action run through an interstitial-ad callback.
 * The crop saves asynchronously and ends in onCropImageComplete, which calls finishWithResult. The
 * view's completion listeners are attached only between onStart and onStop.
 */
package com.belrerex.anniversaryvideomaker.act;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectAdLoader;
import com.belrerex.anniversaryvideomaker.cropLib.CropImage;
import com.belrerex.anniversaryvideomaker.cropLib.CropImageOptions;
import com.belrerex.anniversaryvideomaker.cropLib.CropImageView;

import databinding.LayoutUniversalBinding;

import java.io.File;
import java.io.IOException;

public class CropImageActivity extends AppCompatActivity
        implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener, View.OnClickListener   {


    public AppCompatImageView backButton, rotateRightButton, rotateLeftButton, flipVerticalButton, flipHorizontalButton;
    public AppCompatTextView titleText;
    public CropImageView cropImageView;
    public AppCompatButton cropButton;
    public ProgressBar progressBar;
    public Uri sourceUri; //Uri of the source image set to crop
    public CropImageOptions cropOptions; //The crop image options used


    /**
     * CropImageView calls this when an async load finishes. On success it applies the initial crop
     * rect and rotation from the options. A load error ends the activity with that error and a
     * sample size of 1.
     */
    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        if (error == null) {
            if (cropOptions.initialCropRect != null) {
                cropImageView.setCropRect(cropOptions.initialCropRect);
            }
            // Any value of -1 or below means no initial rotation, while 0 and above are applied.
            if (cropOptions.initialRotation > -1) {
                cropImageView.setRotatedDegrees(cropOptions.initialRotation);
            }
        } else {
            finishWithResult(null, error, 1);
        }
    }

    /** Execute crop image and save the result output image async. */
    public void cropImage() {
        // When the options ask for no output image, the activity returns at once with a null uri
        // and no error. The caller still gets RESULT_OK with the view's current crop points and
        // rect.
        if (cropOptions.noOutputImage) {
            finishWithResult(null, null, 1);
        } else {
            Uri outputUri = getOutputUri();
            // The save runs asynchronously, and its result arrives in onCropImageComplete.
            cropImageView.saveCroppedImageAsync(
                    outputUri,
                    cropOptions.outputCompressFormat,
                    cropOptions.outputCompressQuality,
                    cropOptions.outputRequestWidth,
                    cropOptions.outputRequestHeight,
                    cropOptions.outputRequestSizeOptions);
        }
    }

    /**
     * Gets the image uri to save to, if null a temp file uri is created in the app cache dir.
     */
    public Uri getOutputUri() {
        Uri outputUri = cropOptions.outputUri;
        // Uri.EMPTY is treated as unset, the same as null.
        if (outputUri == null || outputUri.equals(Uri.EMPTY)) {


            try {
                // The extension follows the compress format: JPEG gives .jpg, PNG gives .png, and
                // any other format gives .webp.
                String ext =
                        cropOptions.outputCompressFormat == Bitmap.CompressFormat.JPEG
                                ? ".jpg"
                                : cropOptions.outputCompressFormat == Bitmap.CompressFormat.PNG ? ".png" : ".webp";
                outputUri = Uri.fromFile(File.createTempFile("cropped", ext, getCacheDir()));
            } catch (IOException e) {
                // A failure to create the temp file is rethrown as an unchecked exception, so the
                // crop never starts without a target uri.
                throw new RuntimeException("Failed to create temp file for output image", e);
            }


        }
        return outputUri;
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This activity treats 200 as the picker result; 201 is its storage-permission request
        // code.
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_CANCELED) {
                cancelAndFinish();
            }
            if (resultCode == Activity.RESULT_OK) {
                // The picked uri replaces sourceUri, so a later permission grant in
                // onRequestPermissionsResult loads this image.
                sourceUri = CropImage.getPickImageResultUri(this, data);
                if (CropImage.isReadExternalStoragePermissionsRequired(this, sourceUri)) {
                    // request permissions and handle the result in onRequestPermissionsResult()
                    requestPermissions(
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
                } else {
                    // no permissions required or already granted, load the image
                    cropImageView.setImageUriAsync(sourceUri);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {

        // The crop button is hidden and the progress bar shown before the ad, so a second tap
        // cannot start another crop while the first is waiting. onResume restores both views.
        if (view.getId() == R.id.crop_button) {
            cropButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            EffectAdLoader.getInstance().showInterstitialAdGoogle(this,()->onCropClicked());

        }else if (view.getId() == R.id.rotate_right_image_view) {
            // Each rotate or flip runs only inside the interstitial loader's callback, the same as
            // the crop.
            EffectAdLoader.getInstance().showInterstitialAdGoogle(this,()->rotateRight());

        }else if (view.getId() == R.id.rotate_left_image_view) {
            EffectAdLoader.getInstance().showInterstitialAdGoogle(this,()->rotateLeft());

        }else if (view.getId() == R.id.flip_horizontal_image_view) {
            EffectAdLoader.getInstance().showInterstitialAdGoogle(this,()->flipHorizontal());

        }else if (view.getId() == R.id.flip_vertical_image_view) {
            EffectAdLoader.getInstance().showInterstitialAdGoogle(this,()->flipVertical());

        }else if (view.getId() == R.id.back_button) {
            cancelAndFinish();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crop_image);

        backButton = findViewById(R.id.back_button);
        titleText = findViewById(R.id.title_text);
        cropButton = findViewById(R.id.crop_button);
        progressBar = findViewById(R.id.crop_progress_bar);
        rotateLeftButton = findViewById(R.id.rotate_left_image_view);
        flipHorizontalButton = findViewById(R.id.flip_horizontal_image_view);
        rotateRightButton = findViewById(R.id.rotate_right_image_view);
        flipVerticalButton = findViewById(R.id.flip_vertical_image_view);

        titleText.setText("Photo Cropper");
        titleText.setSelected(true);
        cropButton.setVisibility(View.VISIBLE);
        cropButton.setText("Crop");

        EffectAdLoader.getInstance().showUniversalAd(CropImageActivity.this,  LayoutUniversalBinding.bind(findViewById(R.id.ad_container)), true);
        cropImageView = findViewById(R.id.crop_image_view);

        backButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);
        rotateLeftButton.setOnClickListener(this);
        rotateRightButton.setOnClickListener(this);
        flipHorizontalButton.setOnClickListener(this);
        flipVerticalButton.setOnClickListener(this);


        // The launching intent must carry a bundle under CROP_IMAGE_EXTRA_BUNDLE, because it is
        // read here without a null check. The options read from it are later used by crop, rotate
        // and getOutputUri.
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("CROP_IMAGE_EXTRA_BUNDLE");
        sourceUri = bundle.getParcelable("CROP_IMAGE_EXTRA_SOURCE");
        cropOptions = bundle.getParcelable("CROP_IMAGE_EXTRA_OPTIONS");

        // Loading starts only on first creation. A recreated activity neither starts the picker
        // nor reloads the image.
        if (savedInstanceState == null) {
            // With no source, the activity picks an image, asking for camera permission first
            // (code 2011) when required. With a source that needs storage permission, it asks with
            // code 201. Otherwise it loads the source directly.
            if (sourceUri == null || sourceUri.equals(Uri.EMPTY)) {
                if (CropImage.isExplicitCameraPermissionRequired(this)) {
                    // request permissions and handle the result in onRequestPermissionsResult()
                    requestPermissions(
                            new String[]{Manifest.permission.CAMERA}, 2011);
                } else {
                    // no permissions required or already granted, pick an image
                    CropImage.startPickImageActivity(this);
                }
            } else if (CropImage.isReadExternalStoragePermissionsRequired(this, sourceUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        201);
            } else {
                // no permissions required or already granted, load the image
                cropImageView.setImageUriAsync(sourceUri);
            }
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // The title falls back to an empty string when the options or their title are missing
            // or empty.
            CharSequence title =
                    cropOptions != null && cropOptions.activityTitle != null && cropOptions.activityTitle.length() > 0
                            ? cropOptions.activityTitle
                            : "";
            ab.setTitle(title);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The image loads only when a source exists and the first result is a grant. A denial or
        // an empty grant array shows a toast and cancels.
        if (requestCode == 201) {
            if (sourceUri != null
                    && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // required permissions granted, load the image
                cropImageView.setImageUriAsync(sourceUri);
            } else {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG)
                        .show();
                cancelAndFinish();
            }
        }

        // After the camera-permission request, the picker starts whatever the grant result.
        if (requestCode == 2011) {
            CropImage.startPickImageActivity(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Undoes the state set by a crop click, so returning to this screen shows the crop button
        // again.
        cropButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // These listeners are removed in onStop, so load and crop completions reach this activity
        // only while it is started.
        cropImageView.setOnSetImageUriCompleteListener(this);
        cropImageView.setOnCropImageCompleteListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        cropImageView.setOnSetImageUriCompleteListener(null);
        cropImageView.setOnCropImageCompleteListener(null);
    }

    /** Create an {@link Intent} instance carrying the given crop result. */
    public Intent getResultIntent(Uri uri, Exception error, int sampleSize) {
        // Packs the source uri, the output uri, the error, and the view's current crop points,
        // rect, rotation and whole-image rect together with the sample size.
        CropImage.ActivityResult result =
                new CropImage.ActivityResult(
                        cropImageView.getImageUri(),
                        uri,
                        error,
                        cropImageView.getCropPoints(),
                        cropImageView.getCropRect(),
                        cropImageView.getRotatedDegrees(),
                        cropImageView.getWholeImageRect(),
                        sampleSize);
        Intent intent = new Intent();
        // Copies the launching intent's extras, so the caller gets its original bundle back
        // alongside the result.
        intent.putExtras(getIntent());
        intent.putExtra("CROP_IMAGE_EXTRA_RESULT", result);
        return intent;
    }

    /** Result with cropped image data or error if failed. */
    public void finishWithResult(Uri uri, Exception error, int sampleSize) {

        // A non-null error yields result code 204 instead of RESULT_OK, and the result intent is
        // attached in both cases.
        setResult(error == null ? Activity.RESULT_OK : 204, getResultIntent(uri, error, sampleSize));
        finish();
    }

    public void cancelAndFinish() {
        // No data intent is attached on cancel, unlike finishWithResult.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public void rotate(int degrees) {
        cropImageView.rotateImage(degrees);
    }

    private void onCropClicked() {
        cropImage();
    }

    private void rotateLeft() {
        // Rotating left uses the configured step negated; for example, 90 becomes -90.
        rotate(-cropOptions.rotationDegrees);
    }

    private void rotateRight() {
        rotate(cropOptions.rotationDegrees);
    }

    private void flipHorizontal() {
        cropImageView.flipImageHorizontally();
    }

    private void flipVertical() {
        cropImageView.flipImageVertically();
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // Forwards the async crop's uri, error and sample size, so an error here also ends with
        // code 204.
        finishWithResult(result.getUri(), result.getError(), result.getSampleSize());
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        // super is not called, so back always ends the activity through cancelAndFinish with
        // RESULT_CANCELED.
        cancelAndFinish();
    }



}
