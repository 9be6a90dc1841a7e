/*
 * Lets the user pick one of three creation paths and hands off to the matching gallery screen. A
 * tap stores the tapped view's id in pendingEntry. If every media permission for the running
 * Android version is granted, it goes on at once; otherwise it asks for them with request code 300
 * and resumes from onRequestPermissionsResult. Both paths end in openEntry, which waits for the
 * interstitial step's callback before launchEntry builds the intent and closes this screen.
 */
package com.belrerex.anniversaryvideomaker.act;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectAdLoader;
import com.belrerex.anniversaryvideomaker.utils.EffectRegistry;

import databinding.LayoutUniversalBinding;

/**
 * Creation hub: photo slideshow, single photo or video. The galleries read MediaStore, so the media
 * permissions are asked for before the first one opens. Each choice goes through the ad step, opens
 * the gallery and closes this screen (the galleries' Back opens a new hub).
 */
public class MenuActivity extends AppCompatActivity implements View.OnClickListener {

    public AppCompatButton slideshowButton, photoButton, videoButton;
    /** Id of the entry tapped while the permission request was open. */
    public int pendingEntry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        slideshowButton = findViewById(R.id.slideshow_button);
        photoButton = findViewById(R.id.photo_button);
        videoButton = findViewById(R.id.video_button);

        // Binds the R.id.menu_ad view as a LayoutUniversalBinding, so the shared ad loader fills
        // that container in place instead of adding a view of its own.
        EffectAdLoader.getInstance().showUniversalAd(this, LayoutUniversalBinding.bind(findViewById(R.id.menu_ad)), true);

        slideshowButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Stored before the permission check because the request is asynchronous and the result
        // callback reads it back. A second tap while the dialog is open overwrites it, so the last
        // tapped entry wins.
        pendingEntry = view.getId();
        if (hasMediaPermissions()) {
            openEntry(pendingEntry);
        } else {
            // 300 is the only code onRequestPermissionsResult acts on; results arriving with any
            // other code are passed to super and otherwise ignored.
            ActivityCompat.requestPermissions(this, getMediaPermissions(), 300);
        }
    }

    private void openEntry(final int entryId) {
        // launchEntry runs only when the ad loader calls back, so no gallery opens until the ad
        // step has finished.
        EffectAdLoader.getInstance().showInterstitialAdGoogle(this, () -> launchEntry(entryId));
    }

    private void launchEntry(int entryId) {
        Intent intent;
        if (entryId == R.id.slideshow_button) {
            intent = new Intent(this, GalleryImgActivity.class);
            intent.putExtra("flag", EffectRegistry.slideshowMode);
        } else if (entryId == R.id.photo_button) {
            intent = new Intent(this, GalleryImgActivity.class);
            intent.putExtra("flag", EffectRegistry.singlePhotoMode);
        } else {
            intent = new Intent(this, GalleryVidActivity.class);
        }
        startActivity(intent);
        // Finishing drops this screen, so it is not left underneath the gallery.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 300) {
            // Re-checks every permission instead of reading grantResults, so a partial grant (for
            // example images allowed but video denied on API 33+) still counts as denied and shows
            // the toast.
            if (hasMediaPermissions()) {
                openEntry(pendingEntry);
            } else {
                Toast.makeText(this, "Allow access to your photos and videos to continue", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static String[] getMediaPermissions() {
        // From API 33 on, reading media needs separate image and video permissions; older versions
        // use the single storage-read permission.
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"};
        }
        return new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
    }

    /**
     * Returns true only when every permission for this version is granted; the first one that is
     * not granted returns false at once.
     */
    private boolean hasMediaPermissions() {
        for (String permission : getMediaPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
