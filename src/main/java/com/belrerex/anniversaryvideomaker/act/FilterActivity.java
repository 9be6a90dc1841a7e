/*
 * Edits one cover photo, picked by position from the shared Application.coverBitmaps list, on a
 * canvas that stacks the photo preview under a sticker layer. Seekbars rebuild the preview from
 * sourceBitmap through a color matrix. Meanwhile a background thread renders one thumbnail per
 * GPUImage filter, and FilterListUpdater installs them on the UI thread. Crop goes out to a crop
 * screen and comes back in onActivityResult. Next or Done captures the whole canvas back into the
 * same cover slot, then either continues to CreateVideoActivity or returns to DragActivity.
 */
package com.belrerex.anniversaryvideomaker.act;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerex.anniversaryvideomaker.Application;
import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectAdLoader;
import com.belrerex.anniversaryvideomaker.cropLib.CropImage;
import com.belrerex.anniversaryvideomaker.cropLib.CropImageView;
import com.belrerex.anniversaryvideomaker.model.Filters;
import com.belrerex.anniversaryvideomaker.stickerView.StickerView;
import com.belrerex.anniversaryvideomaker.utils.EffectRegistry;
import com.belrerex.anniversaryvideomaker.utils.MediaHelper;

import app.adapter.FilterThumbAdapter;

import databinding.LayoutUniversalBinding;

import sticker.StickerItem;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import filter.FilterType;

public class FilterActivity extends AppCompatActivity implements View.OnClickListener, FilterThumbAdapter.FilterSelectionListener {

    public AppCompatImageView backButton, previewImage;
    public AppCompatTextView titleText;
    public AppCompatButton actionButton;
    public ProgressBar progressBar;
    public RecyclerView filterList, stickerList;
    public LinearLayout cropTab, filterTab, textTab, stickerTab, adjustTab, toolsLayout, adjustPanel;
    /**
     * Static, so every instance shares it; each onCreate overwrites it with its own view, and
     * constrainStickers acts on whichever was set last.
     */
    public static StickerView stickerView;
    /**
     * Base image for seekbar adjustments and filter thumbnails. It starts as the cover at position
     * and is replaced by the cropped image after a successful crop.
     */
    public Bitmap sourceBitmap;
    public RelativeLayout canvasLayout;
    /**
     * position indexes Application.coverBitmaps for every read and write here. launchFlag chooses
     * between the single-photo flow and the return-to-DragActivity flow.
     */
    public int position, launchFlag;
    public AppCompatSeekBar saturationBar, contrastBar, hueBar;
    public ConstraintLayout containerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        backButton = findViewById(R.id.imgBack);
        titleText = findViewById(R.id.textView_Title);
        actionButton = findViewById(R.id.buttonNext);
        progressBar = findViewById(R.id.loadingProgress);
        toolsLayout = findViewById(R.id.layoutTitle);
        cropTab = findViewById(R.id.textViewCrop);
        filterTab = findViewById(R.id.textViewEffect);
        textTab = findViewById(R.id.textViewFont);
        stickerTab = findViewById(R.id.textViewStickers);
        adjustTab = findViewById(R.id.textViewAdjust);
        previewImage = findViewById(R.id.imgMain);
        adjustPanel = findViewById(R.id.linearLayoutBottomSection);
        saturationBar = findViewById(R.id.seekBarSaturation);
        contrastBar = findViewById(R.id.seekBarContrast);
        hueBar = findViewById(R.id.seekBarHue);
        filterList = findViewById(R.id.recyclerViewEffectList);
        stickerList = findViewById(R.id.recyclerViewStickerList);
        canvasLayout = findViewById(R.id.frameLayout);
        containerLayout = findViewById(R.id.constainerView);

        titleText.setText("Photo Editor");
        titleText.setSelected(true);
        actionButton.setVisibility(View.VISIBLE);

        Bundle bundle = getIntent().getExtras();
        // With no extras, getExtras() returns null and this call throws. A missing key yields 0,
        // so slot 0 would be edited.
        position = bundle.getInt("mPos");
        launchFlag = bundle.getInt("flag");

        EffectAdLoader.getInstance().showUniversalAd(this, LayoutUniversalBinding.bind(findViewById(R.id.ad_view_container)), true);

        // The canvas, and so the bitmap captured from it on Next, is square when
        // Application.aspectMode is 1 and 9:16 for any other value.
        if (Application.aspectMode == 1) {
            ConstraintSet set = new ConstraintSet();
            set.clone(containerLayout);
            set.setDimensionRatio(canvasLayout.getId(), "1:1");
            set.applyTo(containerLayout);
        } else {
            ConstraintSet set = new ConstraintSet();
            set.clone(containerLayout);
            set.setDimensionRatio(canvasLayout.getId(), "9:16");
            set.applyTo(containerLayout);
        }

        if (sourceBitmap != null) sourceBitmap.recycle();
        // The field holds the same object as the list slot. A later set on the slot does not
        // update this field, so onActivityResult reassigns both.
        sourceBitmap = Application.coverBitmaps.get(position);

        // When launchFlag equals EffectRegistry.singlePhotoMode, Next goes on to
        // CreateVideoActivity. Otherwise Done hands the position back to DragActivity and closes
        // this screen.
        if (launchFlag == EffectRegistry.singlePhotoMode) {
            actionButton.setText("Next");
        } else {
            actionButton.setText("Done");
        }

        stickerView = findViewById(R.id.sticker_view);

        cropTab.setOnClickListener(this);
        filterTab.setOnClickListener(this);
        textTab.setOnClickListener(this);
        stickerTab.setOnClickListener(this);
        adjustTab.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        previewImage.setOnClickListener(this);

        previewImage.setImageBitmap(sourceBitmap);

        setupStickerView();
        MediaHelper.setupStickerList(this, this.stickerList, stickerView);
        setupFilterList();

        // Each listener renders from sourceBitmap, not from the current preview, so the bars do
        // not combine. Moving contrast discards a saturation change or a previewed GPUImage
        // filter.
        saturationBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Bitmap modified = applyFilter(FilterActivity.this, getSourceBitmap(FilterActivity.this), progress, 2);
                previewImage.setImageBitmap(modified);
                previewImage.invalidate();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        contrastBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Bitmap modified = applyFilter(FilterActivity.this, getSourceBitmap(FilterActivity.this), progress, 3);
                previewImage.setImageBitmap(modified);
                previewImage.invalidate();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        hueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Bitmap modified = applyFilter(FilterActivity.this, getSourceBitmap(FilterActivity.this), progress, 1);
                previewImage.setImageBitmap(modified);
                previewImage.invalidate();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Undoes the hidden button and visible spinner set by the Next/Done click, so coming back
        // to this screen allows another capture.
        actionButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    public final void setupFilterList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterList.setLayoutManager(layoutManager);
        filterList.setHasFixedSize(true);

        // The dialog can't be cancelled or dismissed by an outside touch. The user waits until
        // FilterListUpdater dismisses it after every thumbnail is rendered.
        Dialog loadingDialog = new Dialog(this);
        loadingDialog.setContentView(R.layout.progress_view);
        Objects.requireNonNull(loadingDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingDialog.show();

        EffectAdLoader.getInstance().showUniversalAd(this, LayoutUniversalBinding.bind(loadingDialog.findViewById(R.id.ad_view_container)), false);

        // Rendering runs off the UI thread. The list and the dialog are touched again only inside
        // the Runnable posted with runOnUiThread.
        new Thread(() -> loadFilters(loadingDialog)).start();
    }

    /**
     * Builds one Filters entry per FilterType from EffectRegistry.createEffectList, in list order.
     * Each entry holds a full-size filtered copy of sourceBitmap, rendered by a fresh GPUImage on
     * the application context. All rendering finishes before anything is posted, so no thumbnail
     * appears until the last one is done.
     */
    private void loadFilters(Dialog loadingDialog) {
        ArrayList<Filters> filterData = new ArrayList<>();
        for (FilterType filterType : EffectRegistry.createEffectList()) {
            Filters filter = new Filters();
            GPUImage gpuImage = new GPUImage(Application.getInstance());
            gpuImage.setFilter(filterType);
            filter.image = gpuImage.getBitmapWithFilterApplied(sourceBitmap);
            filter.filter = filterType;
            filterData.add(filter);
        }
        // The adapter gets this activity as its FilterSelectionListener, so a tapped thumbnail
        // reaches onFilterSelected.
        FilterThumbAdapter adapter = new FilterThumbAdapter(filterData, this);
        runOnUiThread(new FilterListUpdater(this, adapter, loadingDialog));
    }

    public final void setupStickerView() {
        // The layer is unlocked so stickers can be moved, and constrained. Every listener callback
        // is empty, so sticker events trigger nothing here.
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerView.setStickerListener(new StickerView.StickerListener() {
            @Override public void onStickerAdded(StickerItem item) {}
            @Override public void onStickerClicked(StickerItem item) {}
            @Override public void onStickerDeleted(StickerItem item) {}
            @Override public void onStickerDragFinished(StickerItem item) {}
            @Override public void onStickerTouchedDown(StickerItem item) {}
            @Override public void onStickerZoomFinished(StickerItem item) {}
            @Override public void onStickerFlipped(StickerItem item) {}
            @Override public void onStickerDoubleTapped(StickerItem item) {}
        });
    }

    /**
     * Shows at most one bottom panel: stickers, adjust seekbars or filter thumbnails. Crop and
     * text only change which tab is activated, and all five tabs are cleared first. Each tab must
     * be a direct child of toolsLayout, because its index there is used to look up the view.
     */
    public final void selectTab(View tab) {
        stickerList.setVisibility(View.GONE);
        filterList.setVisibility(View.GONE);
        adjustPanel.setVisibility(View.GONE);

        toolsLayout.getChildAt(toolsLayout.indexOfChild(cropTab)).setActivated(false);
        toolsLayout.getChildAt(toolsLayout.indexOfChild(filterTab)).setActivated(false);
        toolsLayout.getChildAt(toolsLayout.indexOfChild(textTab)).setActivated(false);
        toolsLayout.getChildAt(toolsLayout.indexOfChild(stickerTab)).setActivated(false);
        toolsLayout.getChildAt(toolsLayout.indexOfChild(adjustTab)).setActivated(false);
        toolsLayout.getChildAt(toolsLayout.indexOfChild(tab)).setActivated(true);

        // findViewById returns the same objects held in the tab fields, so these are identity
        // checks against the chosen tab.
        if (tab == findViewById(R.id.textViewStickers)) {
            stickerList.setVisibility(View.VISIBLE);
        } else if (tab == findViewById(R.id.textViewAdjust)) {
            adjustPanel.setVisibility(View.VISIBLE);
        } else if (tab == findViewById(R.id.textViewEffect)) {
            filterList.setVisibility(View.VISIBLE);
        }
    }

    // type: 1 = hue, 2 = saturation, 3 = contrast; always applied to the source bitmap
    public final Bitmap applyColorFilter(Bitmap bitmap, int progress, int type) {
        // Progress is divided by 128 before any matrix uses it: 0 gives 0.0, 64 gives 0.5 and 128
        // gives 1.0. A new bitmap is returned, and the preview is not touched here.
        float normalized = progress / 128.0f;
        ColorMatrix matrix = null;
        float[] data = new float[0];

        // Contrast scales each RGB channel by c = n + 1 and adds (0.5 - 0.5c) * 255, which keeps
        // mid-grey 127.5 fixed. For progress 64, c = 1.5 and the offset is -63.75, so 200 becomes
        // 236.25 while 127.5 stays put. Progress 0 gives the identity.
        if (type == 3) {
            data = new float[]{
                    normalized + 1f, 0f, 0f, 0f, (-0.5f * (normalized + 1f) + 0.5f) * 255f,
                    0f, normalized + 1f, 0f, 0f, (-0.5f * (normalized + 1f) + 0.5f) * 255f,
                    0f, 0f, normalized + 1f, 0f, (-0.5f * (normalized + 1f) + 0.5f) * 255f,
                    0f, 0f, 0f, 1f, 0f
            };
            matrix = new ColorMatrix();
            matrix.set(data);
        } else if (type == 1) {
            // Hue rotation matrix
            float cos = (float) Math.cos(normalized);
            // The normalized value is an angle in radians, so progress 128 rotates hue by about 57
            // degrees. The 0.213, 0.715 and 0.072 terms are luminance weights. At angle 0 every
            // base term is 0 and each diagonal is 1, which gives the identity.
            float sin = (float) Math.sin(normalized);
            float greenBase = -0.715f * cos + 0.715f;
            float blueBase = -0.072f * cos + 0.072f;
            float redBase = -0.213f * cos + 0.213f;
            data = new float[]{
                    -0.213f * sin + 0.787f * cos + 0.213f, -0.715f * sin + greenBase, 0.928f * sin + blueBase, 0f, 0f,
                    0.143f * sin + redBase, 0.14f * sin + 0.28500003f * cos + 0.715f, -0.283f * sin + blueBase, 0f, 0f,
                    -0.787f * sin + redBase, 0.715f * sin + greenBase, sin * 0.072f + cos * 0.928f + 0.072f, 0f, 0f,
                    0f, 0f, 0f, 1f, 0f,
                    0f, 0f, 0f, 0f, 1f
            };
        } else if (type == 2) {
            matrix = new ColorMatrix();
            // setSaturation(0) gives greyscale, 1 leaves colors unchanged and values above 1
            // strengthen them, so progress 128 is the neutral point.
            matrix.setSaturation(normalized);
        }

        // The output has the source's size but uses RGB_565, which has no alpha channel.
        Bitmap filtered = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(filtered);
        Paint paint = new Paint();
        if (type == 2) {
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            paint.setColorFilter(new ColorMatrixColorFilter(data));
        }
        canvas.drawBitmap(sourceBitmap, new Matrix(), paint);
        // Every seekbar step allocates a full-size bitmap, and this asks the runtime for a
        // collection.
        System.gc();
        return filtered;
    }

    public static Bitmap getSourceBitmap(FilterActivity activity) {
        return activity.sourceBitmap;
    }

    public static Bitmap applyFilter(FilterActivity activity, Bitmap bitmap, int progress, int type) {
        return activity.applyColorFilter(bitmap, progress, type);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 203 is handled, and its result is read through
        // CropImage.getActivityResult. Result codes other than OK and 204 do nothing.
        if (requestCode == 203) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // The cropped file is loaded from its Uri into the shared cover slot. sourceBitmap
                // and the preview are then pointed at it, so later adjustments start from the
                // crop.
                Bitmap cropped = MediaHelper.loadScaledBitmap(result.getUri().toString(), false);
                Application.coverBitmaps.set(position, cropped);
                sourceBitmap = Application.coverBitmaps.get(position);
                previewImage.setImageBitmap(sourceBitmap);
            } else if (resultCode == 204) {
                Throwable error = result.getError();
                // If the error is null, the NullPointerException is caught and only a stack trace
                // is printed.
                try {
                    Toast.makeText(this, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.buttonNext) {
            // Hiding the button stops a second tap during capture and the ad, and onResume
            // restores both views.
            actionButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            // The whole canvas, preview plus stickers, is captured into the cover slot before
            // either branch runs, so both Next and Done keep the edit. The sticker layer is locked
            // around the capture so the selection frame and handles stay out of the photo.
            stickerView.setLocked(true);
            Bitmap result = MediaHelper.viewToBitmap(canvasLayout);
            stickerView.setLocked(false);
            Application.coverBitmaps.set(position, result);

            // In single-photo mode this screen stays on the back stack, and CreateVideoActivity
            // opens only through the interstitial callback.
            if (launchFlag == EffectRegistry.singlePhotoMode) {
                EffectAdLoader.getInstance().showInterstitialAdGoogle(this, FilterActivity.this::openCreateVideoActivity);
            } else {
                // Otherwise the edited position and a refresh flag are left in DragActivity's
                // static fields for it to read, and this screen closes.
                DragActivity.pendingPosition = position;
                DragActivity.pendingRefresh = true;
                finish();
            }
        } else if (id == R.id.imgBack) {
            onBackPressed();
        } else if (id == R.id.textViewCrop) {
            selectTab(cropTab);
            // The crop screen takes a Uri, so the current cover is inserted into MediaStore images
            // to get one. Each crop tap adds a copy to the device's image collection.
            Bitmap bmp = Application.coverBitmaps.get(position);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(FilterActivity.this.getContentResolver(), bmp, null, null));
            CropImage.activity(uri).setGuidelines(CropImageView.Guidelines.ON).start(this);
        } else if (id == R.id.textViewEffect) {
            // From here on, each tab switch is passed as a callback to showInterstitialAdGoogle
            // instead of running directly.
            EffectAdLoader.getInstance().showInterstitialAdGoogle(this, FilterActivity.this::selectFilterTab);
        } else if (id == R.id.textViewFont) {
            selectTab(textTab);
            EffectAdLoader.getInstance().showInterstitialAdGoogle(this, FilterActivity.this::openTextAdd);
        } else if (id == R.id.textViewStickers) {
            EffectAdLoader.getInstance().showInterstitialAdGoogle(this, FilterActivity.this::selectStickerTab);
        } else if (id == R.id.textViewAdjust) {
            EffectAdLoader.getInstance().showInterstitialAdGoogle(this, FilterActivity.this::selectAdjustTab);
        } else if (id == R.id.imgMain) {
            // A tap on the photo only re-applies the constraint on the shared static sticker view.
            EffectAdLoader.getInstance().showInterstitialAdGoogle(this, FilterActivity::constrainStickers);
        }
    }

    private void openCreateVideoActivity() {
        Intent intent = new Intent(FilterActivity.this, CreateVideoActivity.class);
        intent.putExtra("flag", EffectRegistry.singlePhotoMode);
        startActivity(intent);
    }

    private void selectFilterTab() {
        selectTab(filterTab);
    }

    private void selectAdjustTab() {
        selectTab(adjustTab);
    }

    private void selectStickerTab() {
        selectTab(stickerTab);
    }

    private void openTextAdd() {
        Intent intent = new Intent(FilterActivity.this, TextAddActivity.class);
        intent.putExtra("isFilter", true);
        startActivity(intent);
    }

    public static void constrainStickers() {
        stickerView.setConstrained(true);
    }

    /**
     * Starts from the stored cover, not from sourceBitmap or the seekbar result, so a filter
     * replaces any adjustment on screen and filters never stack. Only the preview changes; the
     * canvas capture on Next or Done is what stores it.
     */
    private void previewFilter(FilterType filterType) {
        Bitmap bitmap = Application.coverBitmaps.get(position);
        GPUImage gpuImage = new GPUImage(this);
        gpuImage.setFilter(filterType);
        gpuImage.setImage(bitmap);
        previewImage.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
    }

    @Override
    public void onFilterSelected(FilterType filterType) {
        // Called by FilterThumbAdapter when a thumbnail is picked. The preview is rendered only
        // inside the interstitial callback.
        EffectAdLoader.getInstance().showInterstitialAdGoogle(this, () -> FilterActivity.this.previewFilter(filterType));
    }
}
