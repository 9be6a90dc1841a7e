/*
 * Shows the device's MediaStore images grouped into folders and lets the user pick images to
 * decode into shared bitmaps for the next screen. onCreate reads the mode and calls
 * loadGalleryImages, which shows a progress dialog and runs scanFolders on a worker thread.
 * scanFolders fills the static folders list, which FolderAdapter and GalleryImageAdapter both read
 * on every call. Tapping a folder swaps the folder grid for an image grid. Tapping images adds
 * SelectionData entries to selectedList and raises per-image counts, and SelectedImagesAdapter
 * takes them back out. From the options dialog, processSelectedImages decodes every selection on a
 * background thread and then opens FilterActivity or DragActivity, while templateMode sends its
 * pick to a crop screen and returns the cropped path.
 */
package com.belrerex.anniversaryvideomaker.act;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerex.anniversaryvideomaker.Application;
import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectAdLoader;
import com.belrerex.anniversaryvideomaker.model.GalleryFolder;
import com.belrerex.anniversaryvideomaker.model.GalleryImage;
import com.belrerex.anniversaryvideomaker.model.ImageData;
import com.belrerex.anniversaryvideomaker.model.SelectionData;
import com.belrerex.anniversaryvideomaker.utils.AppFlags;
import com.belrerex.anniversaryvideomaker.utils.EffectRegistry;
import com.belrerex.anniversaryvideomaker.utils.MediaHelper;
import com.bumptech.glide.Glide;

import databinding.LayoutUniversalBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Lets the user pick images from MediaStore folders. The int "flag" extra sets the mode: slideshowMode
 * collects several images, while singlePhotoMode and templateMode act on the first tapped image.
 */
public class GalleryImgActivity extends AppCompatActivity {
    /**
     * Shared by both grid adapters and by removeSelected. SelectionData keeps folder and file
     * indices into this list, so those indices match only the scan they were taken from.
     */
    public static ArrayList<GalleryFolder> folders = new ArrayList<>();
    /**
     * Set in onCreate. onImageClicked notifies it after each pick so the strip of chosen
     * thumbnails redraws.
     */
    public static SelectedImagesAdapter selectedAdapter;
    /**
     * Picks in tap order. The same image can appear several times, and each entry adds one to that
     * image's count in folders.
     */
    public final ArrayList<SelectionData> selectedList = new ArrayList<>();
    /**
     * Scratch flag written by the search loop in scanFolders. It tells whether the current row's
     * bucket name already has a folder at the index the loop stopped on.
     */
    public boolean foundFolder;
    // ========== Views ==========
    public AppCompatImageView backView;
    public AppCompatTextView titleText;
    public AppCompatButton nextButton;
    public ProgressBar progressBar;
    public RecyclerView selectedRecycler;
    public AppCompatTextView countText;
    public GridView folderGrid;
    public GridView imageGrid;
    public LinearLayout bottomPanel;
    public AppCompatTextView emptyText;
    /**
     * Null until a folder is opened, then replaced each time another folder is opened.
     */
    public GalleryImageAdapter imageAdapter;
    public FolderAdapter folderAdapter;
    /**
     * The latest dialog built by showOptionsDialog. proceedWithOption dismisses it before
     * processing starts.
     */
    public Dialog optionsDialog;
    /**
     * Read from the "flag" extra and compared against the EffectRegistry mode constants
     * throughout.
     */
    public int mode;
    /**
     * Set only in templateMode and forwarded unchanged to the crop screen.
     */
    public ImageData imageData;
    public RelativeLayout contentLayout;

    /**
     * Runs on a worker thread. It groups every image row by bucket display name into its own list
     * of folders, then on the UI thread puts that list in place of the static one (unless this
     * activity was destroyed meanwhile, e.g. by a rotation, whose new instance scans again) and
     * sets up the adapter.
     */
    private void scanFolders(Dialog dialog) {
        Uri uri;
        Cursor cursor;
        ArrayList<GalleryFolder> scannedFolders = new ArrayList<>();
        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // Sorting by DATE_TAKEN descending keeps each folder's images newest first. Because a
        // folder is created when its first row is met, folders also appear in order of their
        // newest image. For example, if the newest photo is in Camera and the next in Screenshots,
        // Camera comes first.
        cursor = getApplicationContext().getContentResolver().query(uri, projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        // Both columns are in the projection, so these lookups find them. getColumnIndexOrThrow
        // throws IllegalArgumentException for a column the cursor lacks.
        int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        int folderColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        int index = 0;
        while (cursor.moveToNext()) {
            try {
                String path = cursor.getString(dataColumn);
                // Rows with no bucket name fall back to the name "0", so all of them share one
                // folder.
                String folderName = cursor.getString(folderColumn) == null ? "0" : cursor.getString(folderColumn);
                // Linear search over the folders built so far. On a match, break leaves index
                // pointing at that folder for the branch below.
                for (index = 0; index < scannedFolders.size(); index++) {
                    if (scannedFolders.get(index).getFolderName().equals(folderName)) {
                        foundFolder = true;
                        break;
                    } else
                        foundFolder = false;
                }
                if (foundFolder) {
                    // Copies the folder's current list and appends the new image, then sets the
                    // copy back. A folder holding [a, b] ends up with a new list [a, b, c] when c
                    // is read.
                    ArrayList<GalleryImage> photos = new ArrayList<>();
                    GalleryImage galleryImage = new GalleryImage();
                    galleryImage.setImagePath(path);
                    galleryImage.setSelected(false);
                    galleryImage.setCount(0);
                    photos.addAll(scannedFolders.get(index).getGalleryImageData());
                    photos.add(galleryImage);
                    scannedFolders.get(index).setGalleryImageData(photos);
                } else {
                    // The first image of a new bucket starts a one-image folder. Every folder
                    // therefore has at least one image, which FolderAdapter relies on when it
                    // reads element 0 for the thumbnail.
                    ArrayList<GalleryImage> photos = new ArrayList<>();
                    GalleryImage galleryImage = new GalleryImage();
                    galleryImage.setImagePath(path);
                    galleryImage.setSelected(false);
                    galleryImage.setCount(0);
                    photos.add(galleryImage);
                    GalleryFolder galleryFolder = new GalleryFolder();
                    galleryFolder.setFolderName(folderName);
                    galleryFolder.setGalleryImageData(photos);
                    scannedFolders.add(galleryFolder);

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        cursor.close();
        // Adapter and view changes have to happen on the main thread, so the results are handed
        // over here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A destroyed instance leaves the static list alone, so a newer instance's scan is
                // not overwritten.
                if (!isDestroyed()) {
                    GalleryImgActivity.folders = scannedFolders;
                }
                // The new adapter reads the static folders list, not scannedFolders, on each
                // getCount and getView call.
                GalleryImgActivity.this.folderAdapter = new FolderAdapter();
                folderGrid.setHorizontalSpacing(5);
                folderGrid.setVerticalSpacing(5);
                folderGrid.setNumColumns(3);
                titleText.setText("Gallery");
                folderGrid.setAdapter(GalleryImgActivity.this.folderAdapter);
                // A scan that found no images hides the content and shows the empty message
                // instead.
                if (!scannedFolders.isEmpty()) {
                    contentLayout.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                } else {

                    contentLayout.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                }
                // Closes the progress dialog that loadGalleryImages opened before starting this
                // scan.
                dialog.dismiss();
            }
        });
    }

    /**
     * Marks the first option (landscape in showOptionsDialog) and sets Application.aspectMode to
     * 1. Static, so it acts on whichever two tick views it is given.
     */
    public static void showFirstTab(AppCompatImageView tickFirst, AppCompatImageView tickSecond) {
        tickFirst.setVisibility(View.VISIBLE);
        tickSecond.setVisibility(View.GONE);
        Application.aspectMode = 1;
    }

    /**
     * Mirror of showFirstTab for the second option (portrait): shows the second tick and sets
     * Application.aspectMode to 2.
     */
    public static void showSecondTab(AppCompatImageView tickFirst, AppCompatImageView tickSecond) {
        tickFirst.setVisibility(View.GONE);
        tickSecond.setVisibility(View.VISIBLE);
        Application.aspectMode = 2;
    }

    /**
     * Rescans only while the folder grid is showing, which is the case right after onCreate.
     */
    public void loadGalleryImages() {
        Log.d("TAG_Here", "GetImages: Here6");
        if (folderGrid.getVisibility() == View.VISIBLE) {

            // Empties the old list and installs a fresh one, so adapters reading folders see no
            // folders until scanFolders swaps in its result.
            folders.clear();
            folders = new ArrayList<>();
            Dialog dialog = null;
            // Dialog and ad setup run in a try. A failure there is logged, and the scan below
            // still starts.
            try {
                dialog = new Dialog(GalleryImgActivity.this);
                dialog.setContentView(R.layout.progress_dialog);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.show();
                TextView pleaseWaitText = dialog.findViewById(R.id.please_wait);
                pleaseWaitText.setVisibility(View.GONE);
                TextView progressText = dialog.findViewById(R.id.progress_text);
                progressText.setText("Loading Images...");
                EffectAdLoader.getInstance().showUniversalAd(GalleryImgActivity.this, LayoutUniversalBinding.bind(dialog.findViewById(R.id.native_ad_admob)),false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Dialog finalDialog = dialog;
            // The query and the loop over every image row run off the main thread. scanFolders
            // posts its UI work back itself.
            new Thread(() -> GalleryImgActivity.this.scanFolders(finalDialog)).start();
        }
    }

    /**
     * Hides the activity's Next and shows the spinner, so the flow cannot be started again while
     * processing runs.
     */
    private void proceedWithOption(boolean openFilter, View view) {
        optionsDialog.dismiss();
        nextButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        processSelectedImages(openFilter);
    }

    /**
     * Decodes the selections on a worker thread and then hands over to the next screen after an
     * interstitial. selectedList must already hold the picks, and its order is kept in
     * Application.coverBitmaps.
     */
    public final void processSelectedImages(boolean openFilter) {
        // Cleared before refilling, so bitmaps from an earlier pass do not mix with this one.
        Application.coverBitmaps.clear();
        File mediaDir = new File(EffectRegistry.filesDirPath + "/" + getResources().getString(R.string.mDirectory));
        File tempDir = new File(mediaDir, getString(R.string.tempDirectory));
        // mkdirs also creates the parent media directory if it is missing.
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        // Same progress dialog setup as in loadGalleryImages. A failure is logged, and dialog may
        // stay null.
        Dialog dialog = null;
        try {
            dialog = new Dialog(GalleryImgActivity.this);
            dialog.setContentView(R.layout.progress_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.show();
            TextView pleaseWaitText = dialog.findViewById(R.id.please_wait);
            pleaseWaitText.setVisibility(View.GONE);
            TextView progressText = dialog.findViewById(R.id.progress_text);
            progressText.setText("Processing...");
            EffectAdLoader.getInstance().showUniversalAd(GalleryImgActivity.this, LayoutUniversalBinding.bind(dialog.findViewById(R.id.native_ad_admob)),false);
        } catch (Exception ex) {
            Log.w("Catch", ex.getMessage());
        }
        Dialog finalDialog = dialog;
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaHelper.log("SaveTempImages",
                        "********************START IMAGE PROCESSING********************************");
                // Bitmap i in Application.coverBitmaps comes from selectedList entry i. With three
                // picks, coverBitmaps gets three bitmaps, and lastPickedImagePath ends as the
                // third path.
                for (int i = 0; i < selectedList.size(); i++) {
                    Bitmap bitmap = MediaHelper.loadScaledBitmap(selectedList.get(i).getFilepath(), false);
                    AppFlags.lastPickedImagePath = selectedList.get(i).getFilepath();
                    Application.coverBitmaps.add(bitmap);
                }
                // The dialog is null when its setup threw before assignment.
                if (finalDialog != null) {
                    finalDialog.dismiss();
                }
                // The ad and startActivity are run back on the main thread.
                runOnUiThread(() -> showAdThenProceed(openFilter));
            }

            private void showAdThenProceed(boolean openFilter) {

                // The next screen opens from the ad's callback, so it appears only after the
                // interstitial step completes.
                if (openFilter) {
                   EffectAdLoader.getInstance().showInterstitialAdGoogle(GalleryImgActivity.this, () -> openFilterScreen());
                } else {
                    EffectAdLoader.getInstance().showInterstitialAdGoogle(GalleryImgActivity.this, () -> openDragScreen());
                }
                // Next and the spinner are restored right after the ad is requested, not once the
                // next screen has opened.
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText("Next");
                progressBar.setVisibility(View.GONE);
            }

            private void openFilterScreen() {
                Intent intent = new Intent(GalleryImgActivity.this, FilterActivity.class);
                // Sends position 0 and singlePhotoMode to FilterActivity whatever this activity's
                // own mode is.
                intent.putExtra("mPos", 0);
                intent.putExtra("flag", EffectRegistry.singlePhotoMode);
                startActivity(intent);
            }

            private void openDragScreen() {
                startActivity(new Intent(GalleryImgActivity.this, DragActivity.class));
            }
        }).start();
    }

    /**
     * In slideshowMode, 2 to 50 images inclusive go on to the options dialog. For example, 1 or 51
     * images only show a toast. In any other mode only the toast is shown.
     */
    public final void confirmSelection() {
        if (mode == EffectRegistry.slideshowMode) {
            // The bounds make processSelectedImages decode at least 2 and at most 50 bitmaps in
            // slideshowMode.
            if (selectedList.size() < 2) {
                Log.d("TAG_Here", "OpenActivity: galleryclick1");
                Toast.makeText(GalleryImgActivity.this, "Please Add atleast 2 Images", Toast.LENGTH_SHORT).show();
                return;
            }
            if (selectedList.size() > 50) {
                Log.d("TAG_Here", "OpenActivity: galleryclick2");
                Toast.makeText(GalleryImgActivity.this, "Max 50 Images", Toast.LENGTH_SHORT).show();
                return;
            }
            Log.d("TAG_Here", "OpenActivity: galleryclick3");

            showOptionsDialog(false);

        } else {

            Toast.makeText(GalleryImgActivity.this, "Please Add atleast 1 Images", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * openFilter picks the next screen: true leads to FilterActivity, false to DragActivity.
     */
    public final void showOptionsDialog(boolean openFilter) {
        try {
            // Rebuilt on each call, so every opening starts from the default tab below.
            optionsDialog = new Dialog(GalleryImgActivity.this);
            optionsDialog.setContentView(R.layout.custom_popup_picker);
            Objects.requireNonNull(optionsDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Back cancels the dialog, but a touch outside it does not.
            optionsDialog.setCancelable(true);
            optionsDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            optionsDialog.setCanceledOnTouchOutside(false);
            optionsDialog.show();

            // proceedWithOption hides the activity's nextButton, not this one.
            AppCompatButton popupNextButton = optionsDialog.findViewById(R.id.next_popup);
            AppCompatImageView landscape = optionsDialog.findViewById(R.id.landscape);
            AppCompatImageView portrait = optionsDialog.findViewById(R.id.portrait);

            AppCompatImageView tickFirst = optionsDialog.findViewById(R.id.tickfirstdialog);
            AppCompatImageView tickSecond = optionsDialog.findViewById(R.id.ticksecomndialog);

// Default tick show
            tickFirst.setVisibility(View.VISIBLE);
            tickSecond.setVisibility(View.GONE);
            Application.aspectMode = 1;

// Handle clicks on tabs
            landscape.setOnClickListener(v -> {
                EffectAdLoader.getInstance().showInterstitialAdGoogle(GalleryImgActivity.this, () -> showFirstTab(tickFirst, tickSecond));
            });

            portrait.setOnClickListener(v -> {
                EffectAdLoader.getInstance().showInterstitialAdGoogle(GalleryImgActivity.this, () -> showSecondTab(tickFirst, tickSecond));
            });

            // openFilter is captured here and decides which screen processSelectedImages opens.
            popupNextButton.setOnClickListener(view -> proceedWithOption(openFilter, view));

            EffectAdLoader.getInstance().showUniversalAd(GalleryImgActivity.this, LayoutUniversalBinding.bind(optionsDialog.findViewById(R.id.native_ad_admob)), false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 556 is the request code used by openCropScreen. On success, the cropped "mPath" is
        // passed on to this activity's caller and the picker closes. Any other result empties
        // selectedList.
        if (requestCode == 556 && resultCode == RESULT_OK && data != null) {
            String croppedPath = data.getStringExtra("mPath");
            Intent result = new Intent();
            result.putExtra("mPath", croppedPath);
            setResult(RESULT_OK, result);
            finish();
        } else {
            selectedList.clear();
        }
        // The superclass is called after handling, on every path.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onBackPressed() {
        // From the folder grid, templateMode returns RESULT_CANCELED to its caller and other modes go
        // to MenuActivity. From an image grid, back returns to the folder grid.
        if (folderGrid.getVisibility() == View.VISIBLE) {
            // templateMode was started for a result, so it reports cancellation back instead of
            // opening the menu.
            if (mode == EffectRegistry.templateMode) {
                setResult(RESULT_CANCELED);
                finish();
            } else {
                startActivity(new Intent(GalleryImgActivity.this, MenuActivity.class));
                finish();
            }

        } else {
            try {
                titleText.setText("Gallery");
                imageGrid.setVisibility(View.GONE);
                folderGrid.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView inflates the layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gallery_img);

        // These lookups need the layout set just above, and all later code uses these fields.
        backView = findViewById(R.id.backview);
        titleText = findViewById(R.id.title_txt);
        nextButton = findViewById(R.id.next_txt);
        progressBar = findViewById(R.id.progressBar);
        selectedRecycler = findViewById(R.id.recycler_draglist);
        countText = findViewById(R.id.countinggall);
        folderGrid = findViewById(R.id.folder);
        imageGrid = findViewById(R.id.images);
        bottomPanel = findViewById(R.id.linear);
        contentLayout = findViewById(R.id.mainlayout);
        emptyText = findViewById(R.id.text_empty);

        Bundle bundle = getIntent().getExtras();
        // Requires the extras bundle and its "flag" value. templateMode also needs a serializable
        // "mImgData".
        mode = bundle.getInt("flag");
        titleText.setText("Gallery");
        titleText.setSelected(true);
        EffectAdLoader.getInstance().showUniversalAd(GalleryImgActivity.this, LayoutUniversalBinding.bind(findViewById(R.id.native_ad_admob)),false);
        // The single-pick modes hide bottomPanel because their taps act at once and do not build a
        // list. Slideshow mode shows Next instead.
        if (mode == EffectRegistry.singlePhotoMode || mode == EffectRegistry.templateMode) {
            bottomPanel.setVisibility(View.GONE);
            if (mode == EffectRegistry.templateMode) {
                imageData = (ImageData) bundle.getSerializable("mImgData");
            }
        } else {
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setText("Next");
        }

        // Horizontal strip of chosen images, fed by selectedList.
        selectedRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedAdapter = new SelectedImagesAdapter();
        selectedRecycler.setAdapter(selectedAdapter);

        backView.setOnClickListener(view -> onBackClicked(view));
        nextButton.setOnClickListener(view -> onNextClicked(view));

        // Runs last because scanFolders' UI step uses folderGrid, titleText and the other views
        // found above.
        loadGalleryImages();

    }

    /**
     * From the folder grid this defers to onBackPressed. From an image grid it returns to the
     * folder grid without leaving.
     */
    private void onBackClicked(View view) {
        if (folderGrid.getVisibility() == View.VISIBLE) {
            onBackPressed();
            return;
        }

        try {
            titleText.setText("Gallery");
            imageGrid.setVisibility(View.GONE);
            folderGrid.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings Next back for slideshowMode when returning from a later screen.
        if (mode == EffectRegistry.slideshowMode) {
            nextButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    private void onNextClicked(View view) {

        // confirmSelection runs from the interstitial callback, so the size checks happen after
        // the ad step.
        EffectAdLoader.getInstance().showInterstitialAdGoogle(GalleryImgActivity.this, () -> confirmSelection());
    }

    /**
     * One thumbnail per selectedList entry. Tapping a thumbnail removes that entry and lowers the
     * matching image's count in the grid.
     */
    public class SelectedImagesAdapter extends RecyclerView.Adapter<SelectedImagesAdapter.SelectedViewHolder> {

        public class SelectedViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;

            public SelectedViewHolder(View view) {
                super(view);
                thumbnail = view.findViewById(R.id.draglistimage);
            }
        }

        /**
         * Uses the entry's stored folder and file indices to lower that image's count, then
         * refreshes the image grid if it shows the same folder. An image tapped twice has count 2;
         * removing one entry leaves count 1, so it still shows as chosen. Exceptions are logged.
         */
        private void removeSelected(int pos, View v) {
            try {
                folders.get(selectedList.get(pos).getFolderIndex()).getGalleryImageData().get(selectedList.get(pos).getFileIndex()).decrementCount();
                if (imageAdapter.getFolderIndex() == selectedList.get(pos).getFolderIndex()) {
                    imageAdapter.notifyDataSetChanged();
                }
                selectedList.remove(pos);
                countText.setText("" + selectedList.size());
                // Rebinding every row also refreshes the positions captured by the click
                // listeners, which shifted after the removal.
                notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onBindViewHolder(SelectedViewHolder holder, int position) {

            try {
                Glide.with(GalleryImgActivity.this).load(selectedList.get(position).getFilepath()).into(holder.thumbnail);
                // position is captured at bind time. removeSelected's full refresh keeps it in
                // step with selectedList.
                holder.thumbnail.setOnClickListener(view -> removeSelected(position, view));


            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public SelectedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SelectedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.drag_list, parent, false));
        }

        @Override
        public int getItemCount() {
            return selectedList.size();
        }
    }

    /**
     * Grid of one folder's images, chosen by index into the static folders list, which is read
     * afresh on each call.
     */
    public class GalleryImageAdapter extends BaseAdapter {
        public ImageViewHolder holder;
        public final LayoutInflater inflater;
        public int folderIndex;

        public GalleryImageAdapter(int folderIndex) {
            this.folderIndex = folderIndex;
            inflater = LayoutInflater.from(GalleryImgActivity.this);
        }

        @Override
        public int getCount() {
            return folders.get(folderIndex).getGalleryImageData().size();
        }

        @Override
        public Object getItem(int position) {
            return folders.get(folderIndex).getGalleryImageData().get(position);
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled. The holder is stored in the view's tag on first inflate and
            // read back after.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_image, parent, false);
                holder = new ImageViewHolder();
                holder.thumbnail = convertView.findViewById(R.id.image);
                holder.selectedOverlay = convertView.findViewById(R.id.selected);
                holder.emptyIcon = convertView.findViewById(R.id.empty);
                holder.checkIcon = convertView.findViewById(R.id.check);
                holder.countText = convertView.findViewById(R.id.countpos);
                convertView.setTag(holder);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
            }
            try {
                Glide.with(GalleryImgActivity.this).load(folders.get(this.folderIndex).getGalleryImageData().get(position).getImagePath()).into(holder.thumbnail);
                // The image's selection count drives the row. Count 0 shows the empty icon only. A
                // count n above 0 shows the overlay, the check and the number, so count 3 shows
                // "3".
                int selectionCount = folders.get(this.folderIndex).getGalleryImageData().get(position).getCount();
                if (selectionCount == 0) {
                    holder.selectedOverlay.setVisibility(View.GONE);
                    holder.countText.setVisibility(View.GONE);
                    holder.emptyIcon.setVisibility(View.VISIBLE);
                    holder.checkIcon.setVisibility(View.GONE);

                } else {
                    holder.selectedOverlay.setVisibility(View.VISIBLE);
                    holder.countText.setVisibility(View.VISIBLE);
                    holder.countText.setText(String.valueOf(selectionCount));
                    holder.emptyIcon.setVisibility(View.GONE);
                    holder.checkIcon.setVisibility(View.VISIBLE);

                }

                // The listener is set again on every bind, so a recycled view acts on its current
                // position.
                convertView.setOnClickListener(v -> onImageClicked(position, v));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return convertView;
        }

        private void onImageClicked(int position, View v) {
            try {
                // Paths ending in .gif or .GIF are refused with a toast and never reach
                // selectedList.
                if(folders.get(this.folderIndex).getGalleryImageData().get(position).getImagePath().endsWith(".gif")||
                        (folders.get(this.folderIndex).getGalleryImageData().get(position).getImagePath().endsWith(".GIF"))) {
                    Toast.makeText(GalleryImgActivity.this, "Please Select only Images", Toast.LENGTH_SHORT).show();
                }else {
                    // Multi-pick: each tap appends another entry and raises the count, even for an
                    // image that is already chosen.
                    if (mode != EffectRegistry.singlePhotoMode && mode != EffectRegistry.templateMode) {
                        folders.get(this.folderIndex).getGalleryImageData().get(position).incrementCount();
                        selectedList.add(new SelectionData(this.folderIndex, position, folders.get(this.folderIndex).getGalleryImageData().get(position).getImagePath()));
                        GalleryImgActivity.this.countText.setText("" + selectedList.size());
                        holder.emptyIcon.setVisibility(View.GONE);
                        holder.checkIcon.setVisibility(View.VISIBLE);
                        // Both adapters refresh, and the strip scrolls to the newest entry at
                        // index size − 1.
                        selectedAdapter.notifyDataSetChanged();
                        imageAdapter.notifyDataSetChanged();
                        selectedRecycler.smoothScrollToPosition(selectedList.size() - 1);

                    } else {
                        // Single-pick modes: singlePhotoMode opens the options dialog leading to
                        // FilterActivity, and templateMode opens the crop screen after an
                        // interstitial. Only the latest tap is kept.
                        selectedList.clear();
                        selectedList.add(new SelectionData(this.folderIndex, position, folders.get(this.folderIndex).getGalleryImageData().get(position).getImagePath()));
                        if (mode == EffectRegistry.singlePhotoMode) {
                            showOptionsDialog(true);
                        } else if (mode == EffectRegistry.templateMode) {

                          // The crop screen opens only from the interstitial callback.
                          EffectAdLoader.getInstance().showInterstitialAdGoogle(GalleryImgActivity.this, () -> openCropScreen());


                        }
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        private void openCropScreen() {
            Intent intent = new Intent(GalleryImgActivity.this, CropMagicalActivity.class);
            // Always crops the first selection. For templateMode, selectedList is emptied on every
            // non-OK result.
            intent.putExtra("mUrl", selectedList.get(0).getFilepath());
            intent.putExtra("mImgData", imageData);
            // The result comes back to onActivityResult under request code 556.
            startActivityForResult(intent, 556);
        }

        /**
         * Read by removeSelected to tell whether the open grid shows the folder of the removed
         * entry.
         */
        public int getFolderIndex() {

            return folderIndex;
        }

        public class ImageViewHolder {
            public AppCompatImageView selectedOverlay;
            public AppCompatImageView checkIcon;
            public AppCompatImageView emptyIcon;
            public AppCompatImageView thumbnail;
            public AppCompatTextView countText;
        }
    }

    /**
     * Grid of folders, each cell showing the folder's first image, its name and its image count.
     * Tapping a cell opens that folder in the image grid.
     */
    public class FolderAdapter extends BaseAdapter {

        public FolderViewHolder holder;
        public LayoutInflater inflater;

        public FolderAdapter() {
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; the folder data is read straight from folders in
            // getView.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_folder_image, parent, false);
                holder = new FolderViewHolder();
                holder.thumbnail = convertView.findViewById(R.id.thumbnail);
                holder.folderName = convertView.findViewById(R.id.folder_name);
                holder.imageCount = convertView.findViewById(R.id.count);
                convertView.setTag(holder);
            } else {
                holder = (FolderViewHolder) convertView.getTag();
            }
            // Element 0 is present because scanFolders creates each folder with one image. This
            // load sits outside the try below.
            Glide.with(getApplicationContext()).load(folders.get(position).getGalleryImageData().get(0).getImagePath()).into(holder.thumbnail);
            try {
                // File.getName keeps the text after the last '/', so a plain bucket name shows
                // unchanged.
                File folderFile = new File(folders.get(position).getFolderName());
                holder.folderName.setText(folderFile.getName());
                holder.imageCount.setText("" + folders.get(position).getGalleryImageData().size());
                // The click shows an interstitial first. openFolder then builds a
                // GalleryImageAdapter for this position, swaps the grids and uses the folder name
                // as the title.
                convertView.setOnClickListener(new View.OnClickListener() {
                    private void openFolder(int folderIndex, File folderFile) {
                        try {
                            imageAdapter = new GalleryImageAdapter(folderIndex);
                            imageGrid.setAdapter(imageAdapter);
                            folderGrid.setVisibility(View.GONE);
                            imageGrid.setVisibility(View.VISIBLE);
                            titleText.setText(folderFile.getName());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onClick(View view) {
                            EffectAdLoader.getInstance().showInterstitialAdGoogle(GalleryImgActivity.this, () -> openFolder(position, folderFile));

                    }
                });

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return convertView;
        }

        public class FolderViewHolder {
            public TextView folderName;
            public TextView imageCount;
            public ImageView thumbnail;
        }
    }
}
