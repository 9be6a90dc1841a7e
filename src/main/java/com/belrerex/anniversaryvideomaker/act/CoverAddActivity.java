/*
 * Lets the user pick an optional starting and ending cover from bundled assets, preview each one
 * at the output size, and then hand them to the video creation screen. onCreate sets both preview
 * frames to the ratio of Application.aspectMode and fills two horizontal lists from asset folders
 * chosen by that same mode. Picking a list item records its index and loads its bitmap. Next turns
 * the recorded indices into bitmaps placed at the front and back of the shared
 * Application.coverBitmaps, then starts CreateVideoActivity with the same flag. Tab switches,
 * non-empty previews and that navigation are passed as callbacks to the interstitial ad loader.
 */
package com.belrerex.anniversaryvideomaker.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerex.anniversaryvideomaker.Application;
import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectAdLoader;
import com.belrerex.anniversaryvideomaker.model.ResourceData;
import com.belrerex.anniversaryvideomaker.utils.MediaHelper;

import app.adapter.ResourceImageAdapter;

import java.io.IOException;
import java.util.ArrayList;

public class CoverAddActivity extends AppCompatActivity implements View.OnClickListener {
    public AppCompatImageView backButton;
    public AppCompatTextView titleText;
    public AppCompatButton nextButton;
    public ProgressBar progressBar;

    public AppCompatButton startTabButton, endTabButton;
    public LinearLayout startListLayout, endListLayout;
    public ConstraintLayout startPreviewLayout, endPreviewLayout;
    public RelativeLayout startFrame, endFrame;
    public AppCompatImageView startPreviewImage,endPreviewImage;
    public AppCompatTextView startHintText, endHintText;
    public RecyclerView startRecycler, endRecycler;

    /**
     * Each entry holds one asset path. Its list position is the index the adapter reports, and
     * startIndex or endIndex stores it.
     */
    public ArrayList<ResourceData> startCovers = new ArrayList<>();
    public ArrayList<ResourceData> endCovers = new ArrayList<>();
    /**
     * Both start at 0, so pressing Next without picking anything adds no cover.
     */
    public int startIndex = 0, endIndex = 0;
    /**
     * Reloaded on every pick and replaced by a scaled copy when shown. Next loads its own bitmaps
     * from the assets instead of using these.
     */
    public Bitmap startCoverBitmap, endCoverBitmap;
    /**
     * The cover bitmaps the last Next put into Application.coverBitmaps (null when none).
     */
    public Bitmap addedStartCover, addedEndCover;
    /**
     * Read from the launching intent and passed on unchanged to CreateVideoActivity.
     */
    public int videoFlag = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover_add);
        backButton = findViewById(R.id.backButton);
        titleText = findViewById(R.id.headerTitle);
        nextButton = findViewById(R.id.nextButton);
        progressBar = findViewById(R.id.progressBar);

        startTabButton = findViewById(R.id.startTabButton);
        endTabButton = findViewById(R.id.endTabButton);

        startListLayout = findViewById(R.id.startListLayout);
        endListLayout = findViewById(R.id.endListLayout);

        startPreviewLayout = findViewById(R.id.startPreviewLayout);
        endPreviewLayout = findViewById(R.id.endPreviewLayout);
        startFrame = findViewById(R.id.startFrame);
        endFrame = findViewById(R.id.endFrame);
        startPreviewImage = findViewById(R.id.startImage);
        endPreviewImage = findViewById(R.id.endImage);
        startHintText = findViewById(R.id.startHintText);
        endHintText = findViewById(R.id.endHintText);

        startRecycler = findViewById(R.id.startRecycler);
        endRecycler = findViewById(R.id.endRecycler);

        titleText.setText("Select Starting Cover");
        titleText.setSelected(true);

        nextButton.setVisibility(View.VISIBLE);
        nextButton.setText(" Next ");

        // The launching intent must carry extras; getInt returns 0 when "flag" is missing.
        videoFlag = getIntent().getExtras().getInt("flag");

        //1 for square, otherwise portrait
        if (Application.aspectMode == 1) {
            //start cover
            ConstraintSet set = new ConstraintSet();
            // Cloning the layout's current constraints first means only the frame's ratio changes
            // when applyTo writes them back. 1:1 matches the 800x800 output and 9:16 matches
            // 720x1280.
            set.clone(startPreviewLayout);
            set.setDimensionRatio(startFrame.getId(), "1:1");
            set.applyTo(startPreviewLayout);

            //end cover
            set = new ConstraintSet();
            set.clone(endPreviewLayout);
            set.setDimensionRatio(endFrame.getId(), "1:1");
            set.applyTo(endPreviewLayout);
        } else {
            //start cover
            ConstraintSet set = new ConstraintSet();
            set.clone(startPreviewLayout);
            set.setDimensionRatio(startFrame.getId(), "9:16");
            set.applyTo(startPreviewLayout);

            //end cover
            set = new ConstraintSet();
            set.clone(endPreviewLayout);
            set.setDimensionRatio(endFrame.getId(), "9:16");
            set.applyTo(endPreviewLayout);
        }

        startRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        endRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        startTabButton.setOnClickListener(this);
        endTabButton.setOnClickListener(this);
        highlightTab(startTabButton);
        loadStartCovers();
        loadEndCovers();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Undoes the Next button's swap to the progress bar when the user comes back from the next
        // screen.
        nextButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Lists the "end" asset folder for the current mode: 800 for square and 720 otherwise, the
     * same as the output width. Each path is the folder plus "/" plus the file name, e.g.
     * "Cover/800/end/a.png". If listing throws, list stays null, endCovers keeps its old contents,
     * and the adapter is still attached.
     */
    public final void loadEndCovers() {

        String[] list = null;
        try {
            if (Application.aspectMode == 1) {
                list = Application.getInstance().getAssets().list("Cover/800/end");
            } else {
                list = Application.getInstance().getAssets().list("Cover/720/end");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (list != null) {
            // Clearing first keeps a repeated call from duplicating entries.
            endCovers.clear();
            for (String s : list) {
                ResourceData data = new ResourceData();
                if (Application.aspectMode == 1) {
                    data.setUrl("Cover/800/end" + "/" + s);
                } else {
                    data.setUrl("Cover/720/end" + "/" + s);
                }
                endCovers.add(data);


                MediaHelper.logWarning("GetCover", "Url : " + data.getUrl());
            }
        }

        ResourceImageAdapter adapter = new ResourceImageAdapter(this, endCovers);
        endRecycler.setHasFixedSize(true);
        endRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        endRecycler.setAdapter(adapter);
        // Sends the adapter's url and position to selectEndCover.
        adapter.setListener((url, index) -> {
            selectEndCover(url, index);
        });
    }

    /**
     * Works like loadEndCovers, but uses the "start" folders and sends picks to selectStartCover.
     */
    public final void loadStartCovers() {

        String[] list = null;
        try {
            if (Application.aspectMode == 1) {
                list = Application.getInstance().getAssets().list("Cover/800/start");
            } else {
                list = Application.getInstance().getAssets().list("Cover/720/start");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (list != null) {
            startCovers.clear();
            for (String s : list) {
                ResourceData data = new ResourceData();
                if (Application.aspectMode == 1) {
                    data.setUrl("Cover/800/start" + "/" + s);
                } else {
                    data.setUrl("Cover/720/start" + "/" + s);
                }
                startCovers.add(data);
                MediaHelper.logWarning("GetCover", "Url : " + data.getUrl());
            }
        }

        ResourceImageAdapter adapter = new ResourceImageAdapter(this, startCovers);
        startRecycler.setHasFixedSize(true);
        startRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        startRecycler.setAdapter(adapter);
        adapter.setListener((url, index) -> {
            selectStartCover(url, index);
        });
    }

    /**
     * Resets both tabs to the unselected style first, then styles only the given button. This
     * order leaves exactly one tab looking selected.
     */
    public final void highlightTab(AppCompatButton button) {
        startTabButton.setBackground(getResources().getDrawable(R.drawable.shadow_selector));
        startTabButton.setTextColor(getResources().getColor(R.color.colorTxt));
        endTabButton.setBackground(getResources().getDrawable(R.drawable.shadow_selector));
        endTabButton.setTextColor(getResources().getColor(R.color.colorTxt));


        button.setBackground(getResources().getDrawable(R.drawable.bg_btn_default));
        button.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                onBackPressed();
                break;

            case R.id.startTabButton:
                // The tab switch runs as the ad loader's callback, not directly.
                EffectAdLoader.getInstance().showInterstitialAdGoogle(this, () -> showStartTab());
                break;

            case R.id.endTabButton:
                EffectAdLoader.getInstance().showInterstitialAdGoogle(this, () -> showEndTab());
                break;

            case R.id.nextButton:
                // Hides Next while bitmaps load, so the same click is not easy to repeat; onResume
                // brings it back.
                nextButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                // Covers put in by an earlier Next are taken out first, so they are not added twice.
                Application.coverBitmaps.remove(addedStartCover);
                Application.coverBitmaps.remove(addedEndCover);
                addedStartCover = null;
                addedEndCover = null;
                // index 0 stands for "no cover"
                if (startIndex != 0) {
                    // Loads the asset again at its stored size; this is not the scaled preview
                    // bitmap.
                    Bitmap bitmap = MediaHelper.loadAssetBitmap(this, startCovers.get(startIndex).getUrl());
                    // The start cover goes at index 0 and the end cover is appended at size(). For
                    // example, [A, B] with start S and end E becomes [S, A, B, E].
                    Application.coverBitmaps.add(0, bitmap);
                    addedStartCover = bitmap;
                }
                if (endIndex != 0) {
                    Bitmap bitmap = MediaHelper.loadAssetBitmap(this, endCovers.get(endIndex).getUrl());
                    ArrayList<Bitmap> bitmaps = Application.coverBitmaps;
                    bitmaps.add(bitmaps.size(), bitmap);
                    addedEndCover = bitmap;
                }


                // The video screen opens only from the ad loader's callback.
                EffectAdLoader.getInstance().showInterstitialAdGoogle(this, () -> openCreateVideo());
                break;

            default:
                break;
        }
    }

    private void showStartTab() {
        highlightTab(startTabButton);
        startListLayout.setVisibility(View.VISIBLE);
        endListLayout.setVisibility(View.GONE);
        titleText.setText("Select Starting Cover");
    }

    private void showEndTab() {
        highlightTab(endTabButton);
        startListLayout.setVisibility(View.GONE);
        endListLayout.setVisibility(View.VISIBLE);
        titleText.setText("Select Ending Cover");
    }

    /**
     * Only the flag goes in the intent; the covers travel through Application.coverBitmaps.
     */
    private void openCreateVideo() {
        Intent intent = new Intent(CoverAddActivity.this, CreateVideoActivity.class);
        intent.putExtra("flag", videoFlag);
        startActivity(intent);
    }

    /**
     * Loads the bitmap for every index, including 0. Index 0 clears the preview and shows the hint
     * at once. Any other index hands the preview update to the ad callback. startIndex is set in
     * both cases, so Next uses the new choice even before the preview appears.
     */
    private void selectStartCover(String url, int index) {
        startCoverBitmap = MediaHelper.loadAssetBitmap(this,url);
        if (index == 0) {
            startPreviewImage.setImageBitmap(null);
            startHintText.setVisibility(View.VISIBLE);
            startPreviewImage.setVisibility(View.GONE);
        } else {
            EffectAdLoader.getInstance().showInterstitialAdGoogle(this, () -> showStartCover());
        }
        startIndex = index;
    }

    private void showStartCover() {
        startHintText.setVisibility(View.GONE);
        startPreviewImage.setVisibility(View.VISIBLE);
        // Scales to the output frame without filtering and ignores the source ratio, so an asset
        // of another shape is stretched. In square mode the result is 800x800; otherwise it is
        // 720x1280.
        startCoverBitmap = Bitmap.createScaledBitmap(startCoverBitmap, Application.getVideoWidth(), Application.getVideoHeight(), false);
        startPreviewImage.setImageBitmap(startCoverBitmap);
    }

    /**
     * Mirrors selectStartCover for the ending cover and sets endIndex whether or not the preview
     * is shown.
     */
    private void selectEndCover(String url, int index) {
        endCoverBitmap = MediaHelper.loadAssetBitmap(this,url);
        if (index == 0) {
            endPreviewImage.setImageBitmap(null);
            endHintText.setVisibility(View.VISIBLE);
            endPreviewImage.setVisibility(View.GONE);
        } else {
            EffectAdLoader.getInstance().showInterstitialAdGoogle(this, () -> showEndCover());
        }
        endIndex = index;
    }

    private void showEndCover() {
        endHintText.setVisibility(View.GONE);
        endPreviewImage.setVisibility(View.VISIBLE);
        // Uses the same unfiltered scaling to the output size as showStartCover.
        endCoverBitmap = Bitmap.createScaledBitmap(endCoverBitmap, Application.getVideoWidth(), Application.getVideoHeight(), false);
        endPreviewImage.setImageBitmap(endCoverBitmap);
    }
}
