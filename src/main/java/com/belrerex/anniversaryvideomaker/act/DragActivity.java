/*
 * Shows images from FilterAdapter as a three-column grid the user can reorder by dragging, then
 * moves on to CoverAddActivity. Two static fields let other code ask for one grid cell to be
 * redrawn, and onResume consumes that request once. Next shows a spinner, waits for the
 * interstitial callback and starts the next screen. onResume restores the button when the user
 * comes back.
 */
package com.belrerex.anniversaryvideomaker.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerex.anniversaryvideomaker.Application;
import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectAdLoader;
import com.belrerex.anniversaryvideomaker.utils.EffectRegistry;
import com.belrerex.anniversaryvideomaker.utils.ItemTouchCallback;
import com.belrerex.anniversaryvideomaker.utils.MediaHelper;

import app.adapter.FilterAdapter;

import databinding.LayoutUniversalBinding;

public class DragActivity extends AppCompatActivity {

    /**
     * Used as a pair: when pendingRefresh is true, onResume redraws the item at pendingPosition
     * and resets them to false and 0. As static fields they outlive any single instance.
     */
    public static boolean pendingRefresh = false;
    public static int pendingPosition = 0;

    public AppCompatTextView titleText;
    public AppCompatImageView backButton;
    public AppCompatButton nextButton;
    public ProgressBar loadingProgress;
    public RecyclerView imageList;
    public FilterAdapter imageAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drag);

        initViews();
        titleText.setText("Swipe Photos");
        titleText.setSelected(true);

        nextButton.setVisibility(View.VISIBLE);
        nextButton.setText("Next");
        EffectAdLoader.getInstance().showUniversalAd(this, LayoutUniversalBinding.bind(findViewById(R.id.ads_banner_frame)), false);

        backButton.setOnClickListener(this::onBackClicked);
        nextButton.setOnClickListener(this::onNextClicked);
        setupImageList();
    }

    @Override
    public void onResume() {
        super.onResume();
        MediaHelper.logWarning("ImageDragActivity", "OnResume_");
        nextButton.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);

        // If the adapter were still null the request would stay pending, because the flags are
        // cleared only inside this branch.
        if (imageAdapter != null && pendingRefresh) {
            imageAdapter.notifyItemChanged(pendingPosition);
            pendingRefresh = false;
            pendingPosition = 0;
        }
    }

    /**
     * ItemTouchCallback wraps the same adapter the list shows, so drag gestures act on it. refresh
     * is called before the adapter is attached to the list.
     */
    public final void setupImageList() {
        MediaHelper.logWarning("ImageDragActivity", "Size Images : " + Application.coverBitmaps.size());
        imageList.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        imageList.setItemAnimator(new DefaultItemAnimator());
        imageAdapter = new FilterAdapter(this);
        ItemTouchCallback itemTouchCallback = new ItemTouchCallback(imageAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        imageAdapter.refresh();
        itemTouchHelper.attachToRecyclerView(imageList);
        imageList.setAdapter(imageAdapter);
    }

    private void initViews() {
        backButton = findViewById(R.id.back_button);
        titleText = findViewById(R.id.title_text);
        nextButton = findViewById(R.id.action_upload);
        loadingProgress = findViewById(R.id.loading_progress);
        imageList = findViewById(R.id.draggable_list);
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void onNextClicked(View v) {
        // INVISIBLE, unlike GONE, keeps the button's layout space. This busy state lasts until
        // onResume resets it.
        nextButton.setVisibility(View.INVISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);
        EffectAdLoader.getInstance().showInterstitialAdGoogle(this, this::openCoverAdd);
    }

    private void openCoverAdd() {
        Intent intent = new Intent(this, CoverAddActivity.class);
        // CoverAddActivity receives the current EffectRegistry.slideshowMode value under the
        // "flag" key.
        intent.putExtra("flag", EffectRegistry.slideshowMode);
        startActivity(intent);
    }
}
