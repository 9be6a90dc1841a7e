/*
 * Home screen that shows an ad, shows or hides the magical and lyrical entry buttons from flags in
 * the app-wide ad model, and sends each tap to the next screen. Most navigation runs through an
 * interstitial-ad call whose method-reference callback starts the target activity. The creations
 * screen is gated by media permissions: hasStoragePermissions is checked first, otherwise
 * requestMediaPermissions asks with request code 300. onRequestPermissionsResult then either opens
 * creations, offers the app settings page, or asks again. Back press starts the exit screen and
 * does not call super, so the back press does not finish this activity.
 */
package com.belrerex.anniversaryvideomaker.act;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectAdLoader;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectMyApplication;
import com.belrerex.anniversaryvideomaker.utils.AppFlags;
import com.belrerex.anniversaryvideomaker.utils.MediaHelper;

import androidx.core.content.ContextCompat;

import databinding.LayoutUniversalBinding;

import androidx.browser.customtabs.CustomTabsIntent;

import androidx.core.app.ActivityCompat;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener  {
    /**
     * Public view references assigned in onCreate after setContentView; they stay null until then.
     */
    public AppCompatImageView menuButton, magicalButton, lyricalButton, creationButton;
    public LinearLayout rateLayout, shareLayout, feedbackLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        menuButton = findViewById(R.id.menu_btn);
        magicalButton = findViewById(R.id.magic_btn);
        lyricalButton = findViewById(R.id.lyrics_btn);
        creationButton = findViewById(R.id.creations_btn);
        rateLayout = findViewById(R.id.rate_us);
        shareLayout = findViewById(R.id.share_us);
        feedbackLayout = findViewById(R.id.feedback_us);
        // FLAG_FULLSCREEN is passed as both value and mask so only that bit is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Binds the view with id adlay as the universal ad container, so activity_home must
        // contain that view.
        EffectAdLoader.getInstance().showUniversalAd(this, LayoutUniversalBinding.bind(findViewById(R.id.adlay)),true);

        String lyricsEnable = EffectMyApplication.getAdModel().getLyricalEnable();
        String magicalEnable = EffectMyApplication.getAdModel().getMagicalEnable();
        // Integer.parseInt throws NumberFormatException for a null or non-numeric flag, which
        // would abort onCreate.
        int lyricalFlag = Integer.parseInt(lyricsEnable);
        int magicalFlag = Integer.parseInt(magicalEnable);

        // Only the exact value 1 shows a button: for example "0" or "2" parse to 0 or 2 and set
        // GONE, which also frees the button's layout space.
        if (lyricalFlag ==1){ lyricalButton.setVisibility(View.VISIBLE); }else { lyricalButton.setVisibility(View.GONE); }
        if (magicalFlag ==1){ this.magicalButton.setVisibility(View.VISIBLE); }else{  this.magicalButton.setVisibility(View.GONE); }

        // All seven views share this activity as listener, and onClick dispatches on the clicked
        // view's id.
        menuButton.setOnClickListener(this);
        magicalButton.setOnClickListener(this);
        lyricalButton.setOnClickListener(this);
        creationButton.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_btn:
                EffectAdLoader.getInstance().showInterstitialAdGoogle(this, this::openMenu);
                break;
            case R.id.magic_btn:
                // Both list buttons open MagicalListActivity, so this static flag is the only
                // difference between them; it is set before the ad so it is already in place when
                // the callback starts the list.
                AppFlags.isMagical = true;
                EffectAdLoader.getInstance().showInterstitialAdGoogle(this, this::openMagicalList);
                break;
            case R.id.lyrics_btn:
                AppFlags.isMagical = false;
                EffectAdLoader.getInstance().showInterstitialAdGoogle(this, this::openLyricalList);
                break;
            case R.id.creations_btn:
                // Without the permissions, nothing opens here; the request result arrives later in
                // onRequestPermissionsResult.
                if (hasStoragePermissions()) {
                    EffectAdLoader.getInstance().showInterstitialAdGoogle(this, this::openCreation);
                } else {
                    requestMediaPermissions();
                }
                break;
            case R.id.rate_us:
                // The store link uses a hard-coded package id, while the share link below uses
                // getPackageName().
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("https://play.google.com/store/apps/details?id=" + "com.belrerex.anniversaryvideomaker")));
                break;

            case R.id.share_us:
                // The Uri fills the share_msg format string through its toString(); if that string
                // has no placeholder, the link is left out of the message.
                String text = String.format(getString(R.string.share_msg),
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())
                );

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);

                // A chooser makes the user pick the target app each time rather than using a saved
                // default.
                startActivity(Intent.createChooser(shareIntent, "Share Application"));
                break;

            case R.id.feedback_us:
                String url = "https://site.example/view/app";
                Uri uri = Uri.parse(url);
                // Opens the feedback page in a Custom Tab instead of a separate browser activity.
                new CustomTabsIntent.Builder().build()
                        .launchUrl(HomeActivity.this, uri);
                break;
        }
    }

    private void openMenu(){
        startActivity(new Intent(this, MenuActivity.class));
    }

    private void openMagicalList(){
        startActivity(new Intent(this, MagicalListActivity.class));
    }

    private void openLyricalList(){
        startActivity(new Intent(this, MagicalListActivity.class));
    }

    private void openCreation(){
        startActivity(new Intent(this, CreationActivity.class));
    }

    /**
     * Same target as openCreation; it is the callback used after permissions are granted.
     */
    private void openCreationAfterPermission(){
        startActivity(new Intent(this, CreationActivity.class));
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every permission request here uses code 300; an empty grantResults array, which occurs
        // when the request is interrupted, is ignored.
        if (requestCode == 300 && grantResults.length > 0) {
            boolean firstAllowed = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
            // Result indexes follow the request array order: write then read below API 33, and
            // audio, video, then images on API 33 and up.
            boolean secondAllowed = (grantResults[1] == PackageManager.PERMISSION_GRANTED);

            boolean thirdAllowed = true;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){ thirdAllowed = (grantResults[2] == PackageManager.PERMISSION_GRANTED); }

            // A false rationale flag means the user chose not to be asked again.
            boolean firstRationale = shouldShowRequestPermissionRationale(permissions[0]);
            boolean secondRationale = shouldShowRequestPermissionRationale(permissions[1]);

            // Below API 33 this stays false, so the settings dialog rests on the first two alone.
            boolean thirdRationale = false;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){ thirdRationale = shouldShowRequestPermissionRationale(permissions[2]); }

            // Branches are checked in order: all granted goes to creations through an ad;
            // otherwise, no rationale for any permission offers settings; otherwise the user is
            // asked again.
            if (firstAllowed && secondAllowed && thirdAllowed) {
                MediaHelper.logWarning("Permission", "Permission Granted, Now you can access Read State Permission Data.");
                EffectAdLoader.getInstance().showInterstitialAdGoogle(this, this::openCreationAfterPermission);
            } else if (!firstRationale && !secondRationale && !thirdRationale) {
                showDenyPermissionDialog(this::openAppSettings);
                MediaHelper.logWarning("Permission", "Permission Deny Dialog");
            } else {
                MediaHelper.logWarning("Permission", "Permission Denied, You cannot access Read State Permission Data.");

                // On API 33 and up the media permissions are requested again at once, while older
                // versions first show the rationale dialog, whose OK button makes the request.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                    if (shouldShowRequestPermissionRationale("android.permission.READ_MEDIA_AUDIO") || shouldShowRequestPermissionRationale("android.permission.READ_MEDIA_VIDEO") ||shouldShowRequestPermissionRationale("android.permission.READ_MEDIA_IMAGES")) {
                        requestPermissions(new String[]{"android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_IMAGES"}, 300);
                    } }else{
                    if (shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE") || shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE")) {
                        showRationaleDialog(this::requestStoragePermission);
                    }
                }
            }
        }
    }

    /**
     * The (dialog, which) signature matches DialogInterface.OnClickListener, so this method can be
     * passed as a method reference to showRationaleDialog.
     */
    private void requestStoragePermission(DialogInterface dialog, int which) {
        requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 300);
    }

    /**
     * The permission set depends on the API level, but both branches use code 300 so the answer
     * reaches onRequestPermissionsResult.
     */
    public final void requestMediaPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_MEDIA_AUDIO","android.permission.READ_MEDIA_VIDEO","android.permission.READ_MEDIA_IMAGES"}, 300);
        }else  ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 300);
    }

    /**
     * Every permission in the set must be granted.
     */
    public final boolean hasStoragePermissions() {
        // Returns true only when all three media permissions are granted on API 33 and up, or both
        // storage permissions on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int imagesPermission = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_MEDIA_IMAGES");
            int audioPermission = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_MEDIA_AUDIO");
            int videoPermission = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_MEDIA_VIDEO");
            if (imagesPermission != PackageManager.PERMISSION_GRANTED || audioPermission != PackageManager.PERMISSION_GRANTED || videoPermission != PackageManager.PERMISSION_GRANTED) return false; else return true;
        }
        int writePermission = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
        int readPermission = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE");
        if (writePermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED) return false; else return true;
    }


    /**
     * Opens this package's application details screen, where the user can grant the permissions by
     * hand.
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * The positive button runs okListener; the negative button has no listener and only dismisses
     * the dialog.
     */
    public final void showDenyPermissionDialog(DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this).setTitle("Permission Denied").setMessage("You need to allow access to the permissions. Without this permission you can't access your storage. Are you sure deny this permission?").setPositiveButton("Give Permission", okListener).setNegativeButton("Deny Permission", null).create().show();
    }

    public final void showRationaleDialog(DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(HomeActivity.this).setMessage("You need to allow access to the permissions").setPositiveButton("OK", okListener).setNegativeButton("Cancel", null).create().show();
    }


    @SuppressLint("MissingSuperCall")
    @Override public void onBackPressed() { startActivity(new Intent(this, ExitActivity.class)); }
    @Override public void onDestroy() {  super.onDestroy(); }

}
