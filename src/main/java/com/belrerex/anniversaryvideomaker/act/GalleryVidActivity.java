/*
 * Shows the device's videos grouped by their MediaStore bucket name, first as a grid of folders
 * and then, once a folder is tapped, as a grid of that folder's videos. loadVideos scans
 * MediaStore on a background thread into the static galleryFolders list, which both adapters read
 * by index. GalleryImageAdapter holds a folder index into that list, so it is only meaningful once
 * the scan has assigned the list. Tapping a folder, and confirming a video, each pass through an
 * EffectAdLoader interstitial callback before the grids swap or CreateVideoActivity starts. The
 * confirm dialog sets Application.aspectMode to 1 by default, or to 2, before the editor opens.
 */
package com.belrerex.anniversaryvideomaker.act;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.belrerex.anniversaryvideomaker.Application;
import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectAdLoader;
import com.belrerex.anniversaryvideomaker.model.GalleryFolder;
import com.belrerex.anniversaryvideomaker.model.GalleryImage;
import com.belrerex.anniversaryvideomaker.model.SelectionData;
import com.belrerex.anniversaryvideomaker.utils.MediaHelper;
import com.belrerex.anniversaryvideomaker.utils.EffectRegistry;
import com.bumptech.glide.Glide;

import databinding.LayoutUniversalBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Which grid is visible is the only navigation state: loadVideos, onBackClick and onBackPressed
 * all branch on whether folderGrid is VISIBLE.
 */
public class GalleryVidActivity extends AppCompatActivity {

    /**
     * Static, so it outlives this instance. Each entry is one bucket holding its videos in scan
     * order, and adapters look up folders and videos by position in it on every call.
     */
    public static ArrayList<GalleryFolder> galleryFolders = new ArrayList<>();
    public GridView imageGrid;
    public TextView emptyText;
    public RelativeLayout contentLayout;
    /**
     * Kept as a field so the OK handler can dismiss the dialog that showOptionsDialog built.
     */
    public Dialog optionsDialog;
    /**
     * Scratch flag for the scan loop. It is written from the background thread and says whether
     * the current row's bucket already has a folder at folderIndex.
     */
    public boolean folderExists;
    public GridView folderGrid;
    /**
     * Set to the tapped folder's position when its video grid is opened.
     */
    public int selectedFolder = 0;
    public GalleryFolderAdapter folderAdapter;
    public GalleryImageAdapter imageAdapter;
    public AppCompatImageView backButton;
    public AppCompatTextView titleView;

    /**
     * Handler for the first aspect option. It shows the first tick icon, hides the second, and
     * records mode 1 for the editor to read from Application.
     */
    public static void selectFirstOption(AppCompatImageView firstIcon, AppCompatImageView secondIcon, View clicked) {
        firstIcon.setVisibility(View.VISIBLE);
        secondIcon.setVisibility(View.GONE);
        Application.aspectMode = 1;
    }

    /**
     * Mirror of selectFirstOption. It ticks the second icon and records mode 2.
     */
    public static void selectSecondOption(AppCompatImageView firstIcon, AppCompatImageView secondIcon, View clicked) {
        firstIcon.setVisibility(View.GONE);
        secondIcon.setVisibility(View.VISIBLE);
        Application.aspectMode = 2;
    }

    /**
     * The chosen video's path and EffectRegistry.videoMode are passed as the "mPath" and "flag"
     * extras.
     */
    private void openCreateVideo(String path) {
        Intent intent = new Intent(this, CreateVideoActivity.class);
        intent.putExtra("mPath", path);
        intent.putExtra("flag", EffectRegistry.videoMode);
        startActivity(intent);
    }

    private void confirmAndOpenVideo(String path, View view) {
        // The dialog is dismissed before the ad step, so it is gone whether or not the ad loader
        // later calls back.
        optionsDialog.dismiss();
        // Opening the editor is handed to the ad loader as a callback, so it happens only when
        // that loader invokes it.
        EffectAdLoader.getInstance().showInterstitialAdGoogle(this, () -> openCreateVideo(path));
    }

    private void onBackClick(View view) {
        // From the folder grid the click is treated like the system back key. From a video grid it
        // returns to the folder list without leaving the activity.
        if (folderGrid.getVisibility() == View.VISIBLE) {
            onBackPressed();
        } else {
            try {
                titleView.setText("Gallery");
                imageGrid.setVisibility(View.GONE);
                folderGrid.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * super.onBackPressed is not called, so the default back behaviour never finishes this screen;
     * leaving goes through the explicit MenuActivity start below.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        // At the folder level, back opens MenuActivity and finishes this activity. Otherwise it
        // only swaps back to the folder grid and resets the title.
        if (folderGrid.getVisibility() == View.VISIBLE) {
            startActivity(new Intent(this, MenuActivity.class));
            finish();
        } else {
            try {
                titleView.setText("Gallery");
                imageGrid.setVisibility(View.GONE);
                folderGrid.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_FULLSCREEN hides the status bar while this screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gallary_wall);
        backButton = findViewById(R.id.backButton);
        titleView = findViewById(R.id.toolbarTitle);
        titleView.setText("Gallery");
        titleView.setSelected(true);
        // Loads an ad into the screen's adContainer through the shared EffectAdLoader, passing
        // false as every call in this file does.
        EffectAdLoader.getInstance().showUniversalAd(this, LayoutUniversalBinding.bind(findViewById(R.id.adContainer)), false);
        folderGrid = findViewById(R.id.folderGridView);
        imageGrid = findViewById(R.id.imageGridView);
        contentLayout = findViewById(R.id.contentLayout);
        emptyText = findViewById(R.id.emptyStateText);
        // Back clicks are set up before the scan starts, so they work while videos are still
        // loading.
        backButton.setOnClickListener(this::onBackClick);
        // Runs after every findViewById above, because loadVideos and its UI-thread callback read
        // folderGrid, contentLayout and emptyText.
        loadVideos();
    }

    public void loadVideos() {
        // Scans only while the folder grid is showing. If a video grid is visible, nothing is
        // reloaded.
        if (folderGrid.getVisibility() == View.VISIBLE) {
            // Clearing empties the shared list in place, so any adapter reading it sees zero
            // folders until the scan's list is assigned.
            galleryFolders.clear();
            galleryFolders = new ArrayList<>();

            // A non-cancelable "Loading Videos..." dialog with its skip button hidden stays up
            // until the UI-thread step after the scan dismisses it.
            Dialog loadingDialog = null;
            try {
                loadingDialog = new Dialog(this);
                loadingDialog.setContentView(R.layout.dialog_ad_layout);
                loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
                // The dialog spans the screen width and fits its content in height.
                loadingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                loadingDialog.show();

                TextView skipButton = loadingDialog.findViewById(R.id.btnSkip);
                skipButton.setVisibility(View.GONE);
                TextView messageText = loadingDialog.findViewById(R.id.dialogMessage);
                messageText.setText("Loading Videos...");
                EffectAdLoader.getInstance().showUniversalAd(this, LayoutUniversalBinding.bind(loadingDialog.findViewById(R.id.adContainer)), false);
            } catch (Exception e) {
                // A failure while building the dialog is only logged, and the scan below still
                // starts.
                Log.w("Catch", e.getMessage());
            }
            final Dialog dialogToDismiss = loadingDialog;

            // Groups the device's videos by bucket name off the UI thread, into a list of its own
            // that replaces the static one on the UI thread unless this activity was destroyed
            // meanwhile (e.g. by a rotation, whose new instance scans again)
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    // "_data" holds each video's file path and "bucket_display_name" holds its
                    // folder name. Sorting by "datetaken DESC" puts the newest video first, so
                    // each folder's first entry is its most recent video.
                    String[] projection = new String[]{"_data", "bucket_display_name"};
                    Cursor cursor = GalleryVidActivity.this.getApplicationContext().getContentResolver().query(contentUri, projection, null, null, "datetaken DESC");
                    int dataColumnIndex = cursor.getColumnIndexOrThrow("_data");
                    int bucketColumnIndex = cursor.getColumnIndexOrThrow("bucket_display_name");
                    int folderIndex = 0;
                    ArrayList<GalleryFolder> scannedFolders = new ArrayList<>();

                    while (cursor.moveToNext()) {
                        try {
                            String filePath = cursor.getString(dataColumnIndex);
                            // Videos without a bucket name are grouped together under the folder
                            // name "0".
                            String folderName = cursor.getString(bucketColumnIndex) == null ? "0" : cursor.getString(bucketColumnIndex);

                            // Linear search by name. It leaves folderExists true with folderIndex
                            // at the match, or false after the last folder fails to match.
                            // Example: rows in buckets Camera, WhatsApp, Camera give folders 0 and
                            // 1, and the third row matches at i = 0, so Camera ends with 2 videos.
                            for (int i = 0; i < scannedFolders.size(); ++i) {
                                if (scannedFolders.get(i).getFolderName().equals(folderName)) {
                                    GalleryVidActivity.this.folderExists = true;
                                    folderIndex = i;
                                    break;
                                }
                                GalleryVidActivity.this.folderExists = false;
                            }

                            if (GalleryVidActivity.this.folderExists) {
                                ArrayList<GalleryImage> imageList = new ArrayList<>();
                                GalleryImage galleryImage = new GalleryImage();
                                galleryImage.setImagePath(filePath);
                                galleryImage.setSelected(false);
                                galleryImage.setCount(0);

                                // The folder's list is copied and extended, then set back, so
                                // videos keep the cursor's newest-first order within each folder.
                                imageList.addAll(scannedFolders.get(folderIndex).getGalleryImageData());
                                imageList.add(galleryImage);
                                scannedFolders.get(folderIndex).setGalleryImageData(imageList);
                            } else {
                                // The first video of a bucket creates its folder. As a result,
                                // every folder holds at least one video.
                                ArrayList<GalleryImage> imageList = new ArrayList<>();
                                GalleryImage galleryImage = new GalleryImage();
                                galleryImage.setImagePath(filePath);
                                galleryImage.setSelected(false);
                                galleryImage.setCount(0);
                                imageList.add(galleryImage);

                                GalleryFolder folder = new GalleryFolder();
                                folder.setFolderName(folderName);
                                folder.setGalleryImageData(imageList);
                                scannedFolders.add(folder);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    cursor.close();
                    // Adapter and view changes must run on the UI thread, so the results are
                    // handed back through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDestroyed()) {
                                GalleryVidActivity.galleryFolders = scannedFolders;
                            }
                            folderAdapter = new GalleryFolderAdapter();
                            getFolderGrid(GalleryVidActivity.this).setHorizontalSpacing(5);
                            getFolderGrid(GalleryVidActivity.this).setVerticalSpacing(5);
                            // Three columns with 5-pixel spacing between folder cells.
                            getFolderGrid(GalleryVidActivity.this).setNumColumns(3);
                            titleView.setText("Gallery");
                            getFolderGrid(GalleryVidActivity.this).setAdapter(folderAdapter);

                            // With at least one folder, the grid container is shown. With none, it
                            // is hidden and the empty-state text is shown instead.
                            if (GalleryVidActivity.galleryFolders.size() > 0) {
                                getContentLayout(GalleryVidActivity.this).setVisibility(View.VISIBLE);
                                getEmptyText(GalleryVidActivity.this).setVisibility(View.GONE);
                            } else {
                                getContentLayout(GalleryVidActivity.this).setVisibility(View.GONE);
                                getEmptyText(GalleryVidActivity.this).setVisibility(View.VISIBLE);
                            }
                            // Closes the loading dialog built above, once the grid is bound.
                            dialogToDismiss.dismiss();
                        }
                    });
                }
            });
            thread.start();
        }
    }

    /**
     * Opens the non-cancelable aspect dialog for one video, so only its OK button closes it. Each
     * opening resets the choice to the first option and mode 1, whatever was chosen before.
     */
    public final void showOptionsDialog(final String videoPath) {
        try {
            optionsDialog = new Dialog(this);
            optionsDialog.setContentView(R.layout.dialog_gallery_create_layout);
            Objects.requireNonNull(optionsDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            optionsDialog.setCancelable(false);
            optionsDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            optionsDialog.setCanceledOnTouchOutside(false);
            optionsDialog.show();

            AppCompatButton okButton = optionsDialog.findViewById(R.id.btnConfirm);
            AppCompatImageView firstOptionView = optionsDialog.findViewById(R.id.layoutOptionOne);
            AppCompatImageView secondOptionView = optionsDialog.findViewById(R.id.layoutOptionTwo);
            AppCompatImageView firstIcon = optionsDialog.findViewById(R.id.iconOptionOne);
            AppCompatImageView secondIcon = optionsDialog.findViewById(R.id.iconOptionTwo);

            firstIcon.setVisibility(View.VISIBLE);
            secondIcon.setVisibility(View.GONE);
            Application.aspectMode = 1;
            firstOptionView.setOnClickListener(v -> selectFirstOption(firstIcon, secondIcon, v));
            secondOptionView.setOnClickListener(v -> selectSecondOption(firstIcon, secondIcon, v));
            // The path is captured here and later passed to CreateVideoActivity as the "mPath"
            // extra.
            okButton.setOnClickListener(v -> confirmAndOpenVideo(videoPath, v));
            EffectAdLoader.getInstance().showUniversalAd(this, LayoutUniversalBinding.bind(optionsDialog.findViewById(R.id.adContainer)), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static accessors that the inner adapters and the scan callback use to reach this activity's
     * views and dialog.
     */
    public static GridView getFolderGrid(GalleryVidActivity activity) {
        return activity.folderGrid;
    }

    public static GridView getImageGrid(GalleryVidActivity activity) {
        return activity.imageGrid;
    }

    public static TextView getEmptyText(GalleryVidActivity activity) {
        return activity.emptyText;
    }

    public static RelativeLayout getContentLayout(GalleryVidActivity activity) {
        return activity.contentLayout;
    }

    public static void openOptionsDialog(GalleryVidActivity activity, String videoPath) {
        activity.showOptionsDialog(videoPath);
    }

    /**
     * Serves one cell per entry of the static galleryFolders list. It reads the list on every
     * call, so assigning a new list shows up at the next layout pass.
     */
    public class GalleryFolderAdapter extends BaseAdapter {

        /**
         * Inflates cells with the application context, while GalleryImageAdapter uses the
         * activity.
         */
        public LayoutInflater inflater = LayoutInflater.from(GalleryVidActivity.this.getApplicationContext());
        public GalleryFolderViewHolder viewHolder;

        @Override
        public int getCount() {
            return GalleryVidActivity.galleryFolders.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than a folder object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The view holder is made once per inflated cell and kept as its tag, so recycled
                // cells skip findViewById. The viewHolder field only holds the one for the cell
                // being bound.
                convertView = this.inflater.inflate(R.layout.adapter_photo_gallery_layout, parent, false);
                viewHolder = new GalleryFolderViewHolder();
                viewHolder.thumbnail = convertView.findViewById(R.id.folderThumbnail);
                viewHolder.folderNameText = convertView.findViewById(R.id.folderNameText);
                viewHolder.imageCountText = convertView.findViewById(R.id.imageCountText);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GalleryFolderViewHolder) convertView.getTag();
            }

            // Index 0 always exists, because a folder is only created together with its first
            // video. Given the newest-first sort, the thumbnail is the folder's most recent video.
            Glide.with(GalleryVidActivity.this.getApplicationContext())
                    .load(GalleryVidActivity.galleryFolders.get(position)
                            .getGalleryImageData().get(0).getImagePath())
                    .into(viewHolder.thumbnail);

            try {
                File folder = new File(GalleryVidActivity.galleryFolders.get(position).getFolderName());
                // File.getName keeps the text after the last '/', so a plain bucket name such as
                // "Camera" is shown unchanged.
                viewHolder.folderNameText.setText(folder.getName());
                // The count is the number of videos grouped into this folder, turned into text by
                // string concatenation.
                viewHolder.imageCountText.setText("" + GalleryVidActivity.galleryFolders.get(position).getGalleryImageData().size());
                // The listener is set on every bind, because recycled cells must point at their
                // new position and folder.
                convertView.setOnClickListener(new View.OnClickListener() {
                    private void openFolder(int position, File folder) {
                        try {
                            GalleryVidActivity.this.selectedFolder = position;
                            // A fresh image adapter is bound to this folder's index in the static
                            // list. It then shows whatever folder sits at that index.
                            GalleryVidActivity.this.imageAdapter = new GalleryImageAdapter(position);
                            getImageGrid(GalleryVidActivity.this).setAdapter(GalleryVidActivity.this.imageAdapter);
                            // Hiding the folder grid is what makes back and loadVideos treat the
                            // screen as being inside a folder.
                            getFolderGrid(GalleryVidActivity.this).setVisibility(View.GONE);
                            getImageGrid(GalleryVidActivity.this).setVisibility(View.VISIBLE);
                            titleView.setText(folder.getName());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onClick(View view) {
                        // The folder opens only when the ad loader runs this callback.
                        EffectAdLoader.getInstance().showInterstitialAdGoogle(GalleryVidActivity.this, () -> openFolder(position, folder));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        public class GalleryFolderViewHolder {
            public ImageView thumbnail;
            public TextView imageCountText;
            public TextView folderNameText;
        }
    }

    /**
     * Lists the videos of the folder at folderIndex in the static list. Every count and lookup
     * goes through that index, so it has to stay within the list's size.
     */
    public class GalleryImageAdapter extends BaseAdapter {

        public LayoutInflater inflater;
        public int folderIndex = 0;
        public GalleryImageViewHolder viewHolder;

        public GalleryImageAdapter(int folderIndex) {
            this.folderIndex = folderIndex;
            this.inflater = LayoutInflater.from(GalleryVidActivity.this);
        }

        @Override
        public int getCount() {
            return GalleryVidActivity.galleryFolders.get(this.folderIndex).getGalleryImageData().size();
        }

        @Override
        public Object getItem(int position) {
            // Unlike the folder adapter, this returns the GalleryImage at the position.
            return GalleryVidActivity.galleryFolders.get(this.folderIndex).getGalleryImageData().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Paths ending in ".gif" or ".GIF" show the toast. Any other path opens the aspect
         * dialog with that file's absolute path.
         */
        private void onImageClick(int position, View view) {
            try {
                // The check is case-sensitive. "a.gif" and "a.GIF" are caught, but "a.Gif" goes on
                // to the dialog.
                if (galleryFolders.get(folderIndex).getGalleryImageData().get(position)
                        .getImagePath().endsWith(".gif")
                        || galleryFolders.get(folderIndex).getGalleryImageData().get(position)
                        .getImagePath().endsWith(".GIF")) {
                    Toast.makeText(GalleryVidActivity.this, "Please Select only Images", Toast.LENGTH_SHORT).show();
                } else {
                    MediaHelper.logWarning("ClickVideoGallary", "Click Video Gallary Item..........1");
                    ArrayList<SelectionData> selectedItems = new ArrayList<>();
                    // A one-element SelectionData list records folder index, position and path.
                    // Only its path is read here, to build the File.
                    selectedItems.add(new SelectionData(this.folderIndex, position, galleryFolders.get(this.folderIndex).getGalleryImageData().get(position).getImagePath()));
                    File file = new File(selectedItems.get(0).getFilepath());
                    MediaHelper.logWarning("ClickVideoGallary", "Click Video Gallary Item..........2");
                    GalleryVidActivity.openOptionsDialog(GalleryVidActivity.this, file.getAbsolutePath());
                    MediaHelper.logWarning("ClickVideoGallary", "Click Video Gallary Item..........3");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Same holder pattern as the folder adapter: the views are found once per inflated
                // cell and reused through the tag.
                convertView = this.inflater.inflate(R.layout.adapter_video_gallery_image_layout, parent, false);
                viewHolder = new GalleryImageViewHolder();
                viewHolder.thumbnail = convertView.findViewById(R.id.imageThumb);
                viewHolder.selectedOverlay = convertView.findViewById(R.id.selectionIndicator);
                viewHolder.emptyIndicator = convertView.findViewById(R.id.emptyCheckbox);
                viewHolder.badge = convertView.findViewById(R.id.favoriteIcon);
                viewHolder.countText = convertView.findViewById(R.id.badgeCounter);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GalleryImageViewHolder) convertView.getTag();
            }

            try {
                Glide.with(GalleryVidActivity.this)
                        .load(GalleryVidActivity.galleryFolders.get(folderIndex)
                                .getGalleryImageData().get(position).getImagePath())
                        .into(viewHolder.thumbnail);

                // A count of 0, which is what every scanned entry starts with, shows only the
                // empty indicator. Any other count shows the overlay, the badge and the number,
                // for example "2".
                int selectionCount = galleryFolders.get(folderIndex)
                        .getGalleryImageData().get(position).getCount();

                if (selectionCount == 0) {
                    viewHolder.selectedOverlay.setVisibility(View.GONE);
                    viewHolder.countText.setVisibility(View.GONE);
                    viewHolder.emptyIndicator.setVisibility(View.VISIBLE);
                    viewHolder.badge.setVisibility(View.GONE);
                } else {
                    viewHolder.selectedOverlay.setVisibility(View.VISIBLE);
                    viewHolder.countText.setVisibility(View.VISIBLE);
                    viewHolder.countText.setText(String.valueOf(selectionCount));
                    viewHolder.emptyIndicator.setVisibility(View.GONE);
                    viewHolder.badge.setVisibility(View.VISIBLE);
                }

                // Rebound on every call, so a recycled cell's click reports its current position.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onImageClick(position, v);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Holds the five views of one video cell, cached on the cell as its tag.
         */
        public class GalleryImageViewHolder {
            public AppCompatImageView thumbnail;
            public AppCompatImageView selectedOverlay;
            public AppCompatTextView countText;
            public AppCompatImageView emptyIndicator;
            public AppCompatImageView badge;
        }
    }
}
