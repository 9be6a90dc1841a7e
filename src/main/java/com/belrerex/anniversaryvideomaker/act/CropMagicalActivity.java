/*
 * Lets the user reframe one image and returns the saved result to the caller. Crop mode cuts the
 * image at its own aspect ratio; preview mode shows it over a blurred copy of itself. onCreate
 * reads the path and ImageData from the intent, sizes cropFrame to the image's ratio and starts in
 * crop mode. The tabs switch modes through applyMode, and the seek bar sets the blur radius. At
 * Done, cropMode picks which bitmap is saved, and finishWithResult returns either the saved path
 * under "mPath" or a cancel.
 */
package com.belrerex.anniversaryvideomaker.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectAdLoader;
import com.belrerex.anniversaryvideomaker.model.ImageData;
import com.belrerex.anniversaryvideomaker.utils.BitmapLoader;
import com.belrerex.anniversaryvideomaker.utils.MediaHelper;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.naver.android.helloyako.imagecrop.view.ImageCropView;

import databinding.LayoutUniversalBinding;

import blur.ImageLoader;

public class CropMagicalActivity extends AppCompatActivity {

    public ImageCropView imageCropView;
    public LinearLayout previewLayout;
    public ConstraintLayout rootLayout;
    public FrameLayout cropFrame;
    public AppCompatImageView blurBackground, previewImage, backButton;
    public AppCompatButton doneButton, cropTabButton, previewTabButton;
    public AppCompatSeekBar blurSeekBar;

    public String imageUrl;
    public ImageData imageData;
    /**
     * Tracks the mode on screen; onDoneClicked reads it to choose between the crop view's output
     * and a snapshot of cropFrame.
     */
    public boolean cropMode = true;
    /**
     * The radius used whenever preview mode is entered; only releasing the seek bar changes it.
     */
    public float blurRadius = 5.0F;

    /**
     * Loaded once in onCreate and used as the source of every blur, so a new radius never reloads
     * the file.
     */
    public Bitmap originalBitmap;
    public Bitmap croppedBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropmagical);

        initViews();
        EffectAdLoader.getInstance().showUniversalAd(this, LayoutUniversalBinding.bind(findViewById(R.id.ads_banner_frame)), false);

        imageUrl = getIntent().getStringExtra("mUrl");
        // ImageData's width, height and name are used without a null check in onCreate, applyMode
        // and onDoneClicked, so the caller must supply it.
        imageData = (ImageData) getIntent().getSerializableExtra("mImgData");
        originalBitmap = BitmapLoader.loadScaledBitmap(imageUrl);

        MediaHelper.logWarning("CropMagicalActivity", ">> " + new Gson().toJson(imageData));
        // The ratio string is width:height, e.g. a 1080 x 1920 image gives "1080:1920", so
        // cropFrame, and any preview snapshot of it, keeps the image's proportions.
        ConstraintSet cs = new ConstraintSet();
        cs.clone(rootLayout);
        cs.setDimensionRatio(cropFrame.getId(), imageData.getImgWidth() + ":" + imageData.getImgHeight());
        cs.applyTo(rootLayout);

        // Runs after the ratio is applied, so the first screen is crop mode with the crop tab
        // styled as selected.
        applyMode(cropMode);

        cropTabButton.setOnClickListener(this::onCropTabClicked);
        previewTabButton.setOnClickListener(this::onPreviewTabClicked);
        doneButton.setOnClickListener(this::onDoneClicked);
        backButton.setOnClickListener(this::onBackClicked);

        // setMin exists only from API 26; on older devices the bar can still reach 0, which the
        // release handler maps to 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            blurSeekBar.setMin(1);
        }
        blurSeekBar.setMax(25);
        // The bar starts at 10, but preview mode blurs at 5 until the user first releases the bar;
        // from then on it keeps the released value.
        blurSeekBar.setProgress(10);
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(@NonNull SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(@NonNull SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(@NonNull SeekBar seekBar) {
                int progressChangedValue = seekBar.getProgress();
                MediaHelper.logWarning("Seekbar", "Progress: " + progressChangedValue);
                // A released value of 0 becomes radius 1, the lowest value this handler passes to
                // the blur.
                if (progressChangedValue == 0) {
                    progressChangedValue = 1;
                }
                blurRadius = progressChangedValue;
                // Reblurs originalBitmap into blurBackground at once, so preview mode shows the
                // new radius without being re-entered.
                ImageLoader.with(getApplicationContext())
                        .load(originalBitmap)
                        .radius(progressChangedValue)
                        .enableBlur(true)
                        .into(blurBackground);
            }
        });
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        // Both the back key and backButton, through onBackClicked, end the screen as a cancel with
        // no path and nothing saved.
        finishWithResult(null, true);
        finish();
    }

    private void onCropTabClicked(View v) {
        // The mode changes only when the ad loader runs the callback, so the tabs keep their old
        // look until then.
        EffectAdLoader.getInstance().showInterstitialAdGoogle(this, this::enableCropMode);
    }

    private void onPreviewTabClicked(View v) {
        EffectAdLoader.getInstance().showInterstitialAdGoogle(this, this::enablePreviewMode);
    }

    private void enableCropMode() {
        cropMode = true;
        applyMode(true);
    }

    private void enablePreviewMode() {
        cropMode = false;
        applyMode(false);
    }

    /**
     * Both tabs are first reset to the unselected drawable and white text, then only the active
     * one gets the selected style, so one tab looks selected whatever was shown before. Entering
     * crop mode reloads imageUrl into the crop view and reapplies the aspect ratio. Entering
     * preview mode reblurs originalBitmap at blurRadius and loads the unblurred image into
     * previewImage with Glide.
     */
    public final void applyMode(boolean cropMode) {
        previewTabButton.setBackgroundResource(R.drawable.shape_item_select);
        previewTabButton.setTextColor(ContextCompat.getColor(this, R.color.white));
        cropTabButton.setBackgroundResource(R.drawable.shape_item_select);
        cropTabButton.setTextColor(ContextCompat.getColor(this, R.color.white));

        if (cropMode) {
            cropTabButton.setBackgroundResource(R.drawable.shape_item_selected);
            cropTabButton.setTextColor(ContextCompat.getColor(this, R.color.swipe_text));
            imageCropView.setVisibility(View.VISIBLE);
            previewLayout.setVisibility(View.GONE);
            imageCropView.setImageFilePath(imageUrl);
            imageCropView.setAspectRatio(imageData.getImgWidth(), imageData.getImgHeight());
        } else {
            previewTabButton.setBackgroundResource(R.drawable.shape_item_selected);
            previewTabButton.setTextColor(ContextCompat.getColor(this, R.color.swipe_text));
            imageCropView.setVisibility(View.GONE);
            previewLayout.setVisibility(View.VISIBLE);
            ImageLoader.with(getApplicationContext())
                    .load(originalBitmap)
                    .radius(blurRadius)
                    .enableBlur(true)
                    .into(blurBackground);
            Glide.with(this)
                    .load(imageUrl)
                    .into(previewImage);
        }
    }

    /**
     * Crop mode takes what the crop view cuts out; preview mode renders cropFrame as it appears
     * into a bitmap. Either result is saved under the image's name, and the returned path becomes
     * the activity result.
     */
    private void onDoneClicked(View v) {
        if (cropMode) {
            croppedBitmap = imageCropView.getCroppedImage();
        } else {
            croppedBitmap = MediaHelper.viewToBitmap(cropFrame);
        }
        finishWithResult(MediaHelper.saveBitmap(imageData.getImgName(), croppedBitmap, imageData), false);
    }

    /**
     * On success the given path goes under "mPath" with RESULT_OK; on cancel an empty intent goes
     * back with RESULT_CANCELED. Both branches finish the screen.
     */
    public final void finishWithResult(String cropUrl, boolean isCancel) {
        MediaHelper.logWarning("onActivityResult", "Crop > mCropUrl :" + cropUrl);
        Intent returnIntent = new Intent();
        if (!isCancel) {
            returnIntent.putExtra("mPath", cropUrl);
            setResult(RESULT_OK, returnIntent);
        } else {
            setResult(RESULT_CANCELED, returnIntent);
        }
        finish();
    }

    private void initViews() {
        imageCropView = findViewById(R.id.imageCropView);
        previewLayout = findViewById(R.id.preview_layout);
        rootLayout = findViewById(R.id.root_layout);
        cropFrame = findViewById(R.id.cropFrame);
        blurBackground = findViewById(R.id.blurBackground);
        previewImage = findViewById(R.id.previewImage);
        backButton = findViewById(R.id.crop_back);
        doneButton = findViewById(R.id.done_button);
        cropTabButton = findViewById(R.id.cropTab);
        previewTabButton = findViewById(R.id.previewTab);
        blurSeekBar = findViewById(R.id.blur_seekbar);
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }
}
