/*
 * Plays a finished video in a loop and lets the user send it to WhatsApp, Facebook or Instagram,
 * or to any app that takes a video through a plain send intent. The file path comes from the
 * "mPath" intent extra and the back behaviour from "isBack", and initPlayer reads both again on
 * every build. Each share button first shows an interstitial and shares only from its callback.
 * The player is built in onCreate, released in onPause and rebuilt in onResume. Back navigation
 * depends on isBack and on the shared AppFlags.fromTemplateRender flag.
 */
package com.belrerex.anniversaryvideomaker.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectAdLoader;
import com.belrerex.anniversaryvideomaker.utils.AppFlags;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.FileDataSource;

import java.io.File;

import databinding.LayoutUniversalBinding;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    public AppCompatImageView backButton;
    public AppCompatTextView titleText;
    public LinearLayout whatsAppButton;
    public LinearLayout facebookButton;
    public LinearLayout instagramButton;
    public LinearLayout shareButton;
    public PlayerView playerView;
    /**
     * Filled in by initPlayer, so every share action depends on initPlayer having run, which
     * onCreate does before any button can be tapped.
     */
    public String filePath;
    /**
     * Taken from the "isBack" extra; onBackPressed uses it to choose where to go.
     */
    public boolean fromBack;
    public SimpleExoPlayer player;
    public DataSpec dataSpec;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        backButton = findViewById(R.id.backButton);
        titleText = findViewById(R.id.screenTitle);
        whatsAppButton = findViewById(R.id.shareToWhatsappButton);
        facebookButton = findViewById(R.id.shareToFacebookButton);
        instagramButton = findViewById(R.id.shareToInstagramButton);
        shareButton = findViewById(R.id.shareToButton);
        playerView = findViewById(R.id.playerView);

        titleText.setText("Share Video");
        titleText.setSelected(true);

        backButton.setOnClickListener(this);
        whatsAppButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // The player is built before the banner, and initPlayer also loads filePath and fromBack,
        // which the click handlers depend on.
        initPlayer();
        EffectAdLoader.getInstance().showUniversalAd(this, LayoutUniversalBinding.bind(findViewById(R.id.banner)), false);
    }

    private void shareToWhatsApp() {
        // The package name fixes the target app; shareVideoToPackage shows a toast naming WhatsApp
        // when it is not installed.
        shareVideoToPackage("WhatsApp", "com.whatsapp", filePath);
    }

    private void shareToFacebook() {
        shareVideoToPackage("Facebook", "com.facebook.katana", filePath);
    }

    private void shareToInstagram() {
        shareVideoToPackage("Instagram", "com.instagram.android", filePath);
    }

    private void shareGeneric() {
        try {
            // The share text is the str_heres_app resource with this app's store link filled in
            // through String.format.
            String shareText = String.format(getString(R.string.str_heres_app),
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())
            );
            File video = new File(filePath);
            Uri uri;

            uri = Uri.fromFile(video);
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(shareIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareVideoToPackage(String packageLabel, String packageName, String videoPath) {
        File video = new File(videoPath);
        // A missing video gives a generic toast. A missing target app gives a toast with its
        // label, and no intent is sent in either case.
        if (video.exists()) {
            boolean installed = isAppInstalled(packageName, getPackageManager());
            if (installed) {
                try {
                    StrictMode.VmPolicy.Builder vmPolicyBuilder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(vmPolicyBuilder.build());
                    String shareText = String.format(getString(R.string.str_heres_app),
                            Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())
                    );
                    Uri uri = Uri.fromFile(video);
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("video/*");
                    if (packageName != null) {
                        // setPackage limits the send intent to that one app, so no chooser is
                        // shown. A null package name would leave the intent open to any app.
                        share.setPackage(packageName);
                    }
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    share.putExtra(Intent.EXTRA_TEXT, shareText);
                    startActivity(share);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, packageLabel + " is not Installed.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Something went wrong...!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which
     * becomes false here; flags of 0 ask for no extra package details.
     */
    public static boolean isAppInstalled(String packageName, PackageManager pm) {
        boolean installed;
        try {
            pm.getPackageInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
            e.printStackTrace();
        }
        return installed;
    }

    public final void initPlayer() {
        // The intent must carry extras. They are read again on each rebuild from onResume, and
        // they give the same values each time.
        filePath = getIntent().getExtras().getString("mPath");
        fromBack = getIntent().getExtras().getBoolean("isBack");
        try {
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());
            player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
            dataSpec = new DataSpec(Uri.parse(filePath));
            FileDataSource fileDataSource = new FileDataSource();
            try {
                // The file is opened once before the media source is built; an open failure is
                // only printed, and setup continues.
                fileDataSource.open(dataSpec);
            } catch (FileDataSource.FileDataSourceException e) {
                e.printStackTrace();
            }
            // The factory hands back the same source instance on every create call.
            DataSource.Factory factory = new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    return fileDataSource;
                }
            };
            // The media item is created from the Uri recorded by the open call above, not from
            // filePath directly.
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(factory, new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(fileDataSource.getUri()));
            // Closed once its Uri is taken; the player opens the same instance again to load.
            try {
                fileDataSource.close();
            } catch (FileDataSource.FileDataSourceException e) {
                e.printStackTrace();
            }
            // The source is wrapped for looping and the repeat mode is set to all, so the video
            // keeps replaying until the screen pauses.
            LoopingMediaSource wrappedSource = new LoopingMediaSource(mediaSource);
            player.prepare(wrappedSource);
            player.setPlayWhenReady(true);
            playerView.setPlayer(player);
            playerView.setVisibility(View.VISIBLE);
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        // The fromTemplateRender branch is a one-shot: it clears the flag and just closes this screen.
        // Otherwise the intent's isBack decides between returning to MenuActivity and
        // CreationActivity. super is never called, so finish after startActivity replaces the
        // default back handling.
        if (fromBack) {
            if (AppFlags.fromTemplateRender) {
                AppFlags.fromTemplateRender = false;
                Log.d("TAG_Here", "onBackPressed: Here");
                finish();
            } else {
                Log.d("TAG_Here", "onBackPressed: Here1");
                startActivity(new Intent(this, MenuActivity.class));
                finish();
            }
        } else {
            Log.d("TAG_Here", "onBackPressed: Here2");
            startActivity(new Intent(this, CreationActivity.class));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Back acts at once. Every share case defers its action to the interstitial's callback.
        switch (v.getId()) {
            case R.id.backButton: {
                onBackPressed();
                break;
            }

            case R.id.shareToButton: {
                EffectAdLoader.getInstance().showInterstitialAdGoogle(this, () -> {
                    shareGeneric();
                });
                break;
            }
            case R.id.shareToWhatsappButton: {
                EffectAdLoader.getInstance().showInterstitialAdGoogle(this, () -> {
                    shareToWhatsApp();
                });
                break;
            }
            case R.id.shareToFacebookButton: {
                EffectAdLoader.getInstance().showInterstitialAdGoogle(this, () -> {
                    shareToFacebook();
                });
                break;
            }
            case R.id.shareToInstagramButton: {
                EffectAdLoader.getInstance().showInterstitialAdGoogle(this, () -> {
                    shareToInstagram();
                });
                break;
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.stop();
            // The player is released and dropped here, and onResume builds a new one through
            // initPlayer.
            player.release();
            player = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the player that onPause released. onCreate has already built one before the
        // first resume, so the null check skips it then.
        if (player == null)
            initPlayer();
    }

}
