/*
 * Central ad helper, used as one shared instance that holds cached interstitial, rewarded and
 * native ads along with their loading and showing flags. Load methods check the ad model's Yes/No
 * switches, unit ids and failure caps. They also check per-type failure counters stored in the
 * app's SharedPreferences; once a counter reaches its cap, new requests stop until a load succeeds
 * or resetCounterGoogle clears it. Show methods fill a LayoutUniversalBinding slot by switching
 * its placeholder views and adContainer, and fall back to a QKAdView when an ad is off or fails.
 * Static helpers wrap navigation in a dismiss callback and build the store, share, exit, update
 * and no-internet dialogs.
 */
package com.belrerex.anniversaryvideomaker.ad_manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import com.belrerex.anniversaryvideomaker.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import databinding.ExitBottomDialogBinding;
import databinding.ExitDialogBinding;
import databinding.InterstitialQKAdBinding;
import databinding.LayoutUniversalBinding;
import databinding.NoInternetDialogBinding;
import databinding.UpdateDialogBinding;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Its fields are public or package-private so InterstitialContentCallback, in the same package,
 * can clear interstitialAd and reset the interstitial flags from the ad's lifecycle callbacks.
 */
public class EffectAdLoader {
    private static EffectAdLoader instance;
    /**
     * Cap on adArrayList. Both native load callbacks add an ad only while size is below it, so
     * with 3 the fourth and later loaded ads are shown but not pooled. The field is public and
     * non-final, so a change takes effect on the next add.
     */
    public static int ARRAY_SIZE = 3;
    /**
     * Set true when an interstitial request starts and cleared on load failure or by
     * InterstitialContentCallback. A successful load leaves it true while interstitialAd holds the
     * ad, so either flag alone blocks another request.
     */
    public boolean isInterstitialLoading = false;
    /**
     * Same pattern as isInterstitialLoading for rewarded ads. It is cleared on load failure and
     * when a shown rewarded ad is dismissed or fails to show, but not on a successful load.
     */
    public boolean isRewardedLoading = false;
    public boolean isInterstitialShowing = false;
    public boolean isRewardedShowing = false;
    /**
     * Set to false just before a rewarded show and to true by the reward callback. Its value is
     * what RewardEarnedListener receives, including on paths that do not reset it first.
     */
    public boolean isRewardedEarned = false;
    /**
     * Pool of loaded native ads, filled by both native loaders up to ARRAY_SIZE and sampled at
     * random by showNativeAdList. Nothing in this class removes entries, so a pooled ad can be
     * shown again.
     */
    public ArrayList<NativeAd> adArrayList = new ArrayList<>();
    /**
     * Starts null and is only dismissed by onAppOpenCloseClicked, so it must be assigned before
     * that handler runs.
     */
    Dialog mDialog = null;
    /**
     * A non-null value blocks loadInterstitialAdGoogle from requesting another ad.
     * InterstitialContentCallback sets it back to null as soon as the ad shows.
     */
    InterstitialAd interstitialAd = null;
    /**
     * Next native ad for showNativeAdGoogle to display; when null, that method requests an ad on
     * demand. loadNativeAdPreloadGoogle clears it before each request and sets it when the ad
     * arrives, and showNativeAdList may fill it from the pool.
     */
    private NativeAd nativeAdPreload = null;
    /**
     * Cleared as soon as a show starts, so a second showRewardedAdGoogle call during the show
     * takes the no-ad branch.
     */
    private RewardedAd rewardedAd = null;
    /**
     * All counter keys live in one private SharedPreferences file named after the package, so
     * counts survive process restarts.
     */
    private static final String KEY_FAILED_COUNT_INTERSTITIAL = "KeyFailedCountInterstitial";
    private static final String KEY_INTERSTITIAL_INTERVAL_START_ACTIVITY = "KeyInterstitialStartActivity";
    private static final String KEY_IS_INTERSTITIAL_INTERVAL_START_ACTIVITY_FIRST = "KeyIsInterstitialIntervalStartActivityFirst";
    private static final String KEY_FAILED_COUNT_NATIVE = "KeyFailedCountNative";
    private static final String KEY_FAILED_COUNT_APP_OPEN = "KeyFailedCountAppOpen";

    /**
     * Creates the instance on the first call and returns the same object afterward, so every
     * caller shares one set of cached ads and flags.
     */
    public static EffectAdLoader getInstance() {
        if (instance == null) {
            instance = new EffectAdLoader();
        }
        return instance;
    }

    /**
     * Writes to logcat and also appends the message plus a ';' separator to
     * EffectMyApplication.VIEW_LOG_DATA. That string grows with every call for the life of the
     * process, e.g. two calls give "A;B;".
     */
    public static void log(String msg) {
        Log.d("ADCBLOGICLOG", msg);
        EffectMyApplication.VIEW_LOG_DATA += msg;
        EffectMyApplication.VIEW_LOG_DATA += ";";
    }

    /**
     * This overload only logs to logcat with the stack trace; it does not append to VIEW_LOG_DATA.
     */
    public static void log(String msg, Exception exc) {
        Log.d("ADCBLOGICLOG", msg, exc);
    }

    /**
     * The intent is started from the dismiss callback, so its timing follows
     * showInterstitialAdGoogle. That method currently calls the listener first and then opens the
     * ad model's link in a tab.
     */
    public static void startActivityWithAd(final Activity activity, final Intent intent) {
        getInstance().showInterstitialAdGoogle(activity, new FullScreenDismissListener() {
            @Override
            public void onDismiss() {
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Finishing after startActivity removes the calling screen from the back stack once the target
     * is started.
     */
    public static void startActivityWithFinishAd(final Activity activity, final Intent intent) {
        getInstance().showInterstitialAdGoogle(activity, new FullScreenDismissListener() {
            @Override
            public void onDismiss() {
                activity.startActivity(intent);
                activity.finish();
            }
        });
    }

    /**
     * finishAffinity also finishes the activities below this one in the task that share its
     * affinity. The target then starts without those screens behind it.
     */
    public static void startActivityWithFinishAffinityAd(final Activity activity, final Intent intent) {
        getInstance().showInterstitialAdGoogle(activity, new FullScreenDismissListener() {
            @Override
            public void onDismiss() {
                activity.startActivity(intent);
                activity.finishAffinity();
            }
        });
    }

    /**
     * Same as the Intent overload, but the intent is handed to intentLauncher.launch instead of
     * activity.startActivity.
     */
    public static void startActivityWithAd(final Activity activity, final ActivityResultLauncher<Intent> intentLauncher, final Intent intent) {
        getInstance().showInterstitialAdGoogle(activity, new FullScreenDismissListener() {
            @Override
            public void onDismiss() {
                intentLauncher.launch(intent);
            }
        });
    }

    /**
     * Sets the interval to 0, the first-interval flag back to true, and all three failure counts
     * to 0. After this, interstitial and native requests are allowed again regardless of earlier
     * failures.
     */
    public static void resetCounterGoogle() {
        resetInterstitialInterval();
        resetInterstitialIntervalFirst();
        resetFailedCountInterstitial();
        resetFailedCountNative();
        resetFailedCountAppOpen();
    }

    /**
     * Converts the screen width from pixels to dp for an adaptive banner. For example, 1080 px at
     * density 2.75 gives 392.7, truncated to 392 dp. It uses the full display width, not the
     * slot's width.
     */
    private AdSize getAdSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Returns false when there is no active network or the active one is not connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Tries the market: scheme first. If no app handles it, startActivity throws, and the catch
     * retries with the web store URL. A second failure is only printed.
     */
    public static void rateUs(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
            activity.startActivity(intent);
        } catch (Exception anfe) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The store link is built from the package name passed in, which need not be this app's. Any
     * failure, such as no app to share with, is printed and not rethrown.
     */
    public static void shareApp(Activity activity, String app_name, String app_packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, app_name);
            String app_link = "https://play.google.com/store/apps/details?id=" + app_packageName;
            String shareMessage = "Let me recommend you this application " + app_link;
            intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            activity.startActivity(Intent.createChooser(intent, "Select App"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The link is parsed as given with no checks. A failure such as no handling app or a null link
     * is printed and swallowed.
     */
    public static void openUrl(Activity activity, String link) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each counter call fetches the same file. apply() writes to disk in the background but
     * updates the in-memory values at once, so a read right after a write in this process sees the
     * new value.
     */
    private static SharedPreferences getPreference() {
        return EffectMyApplication.getInstance().getSharedPreferences(EffectMyApplication.getInstance().getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Defaults to true until applyInterstitialIntervalFirst stores false, so a fresh install or a
     * reset counts as the first interval.
     */
    private static boolean isInterstitialIntervalFirst() {
        return getPreference().getBoolean(KEY_IS_INTERSTITIAL_INTERVAL_START_ACTIVITY_FIRST, true);
    }

    public static void applyInterstitialIntervalFirst() {
        getPreference().edit().putBoolean(KEY_IS_INTERSTITIAL_INTERVAL_START_ACTIVITY_FIRST, false).apply();
    }

    private static void resetInterstitialIntervalFirst() {
        getPreference().edit().putBoolean(KEY_IS_INTERSTITIAL_INTERVAL_START_ACTIVITY_FIRST, true).apply();
    }

    static void resetInterstitialInterval() {
        getPreference().edit().putInt(KEY_INTERSTITIAL_INTERVAL_START_ACTIVITY, 0).apply();
    }

    /**
     * Read-modify-write of the stored value. For example, 2 becomes 3, and a call right after
     * reads 3 because apply() updates memory immediately.
     */
    private static void increaseInterstitialInterval() {
        getPreference().edit().putInt(KEY_INTERSTITIAL_INTERVAL_START_ACTIVITY, getInterstitialInterval() + 1).apply();
    }

    private static int getInterstitialInterval() {
        return getPreference().getInt(KEY_INTERSTITIAL_INTERVAL_START_ACTIVITY, 0);
    }

    private static int getFailedCountInterstitial() {
        return getPreference().getInt(KEY_FAILED_COUNT_INTERSTITIAL, 0);
    }

    private static void resetFailedCountInterstitial() {
        getPreference().edit().putInt(KEY_FAILED_COUNT_INTERSTITIAL, 0).apply();
    }

    /**
     * Same read-plus-one pattern. The cap check in loadInterstitialAdGoogle compares this count
     * against the model's limit with a strict less-than.
     */
    private static void increaseFailedCountInterstitial() {
        getPreference().edit().putInt(KEY_FAILED_COUNT_INTERSTITIAL, getFailedCountInterstitial() + 1).apply();
    }

    private static int getFailedCountNative() {
        return getPreference().getInt(KEY_FAILED_COUNT_NATIVE, 0);
    }

    private static void resetFailedCountNative() {
        getPreference().edit().putInt(KEY_FAILED_COUNT_NATIVE, 0).apply();
    }

    private static void increaseFailedCountNative() {
        getPreference().edit().putInt(KEY_FAILED_COUNT_NATIVE, getFailedCountNative() + 1).apply();
    }

    /**
     * Public so app-open code elsewhere can count its failures. resetCounterGoogle also zeroes
     * this count.
     */
    public static int getFailedCountAppOpen() {
        return getPreference().getInt(KEY_FAILED_COUNT_APP_OPEN, 0);
    }

    public static void resetFailedCountAppOpen() {
        getPreference().edit().putInt(KEY_FAILED_COUNT_APP_OPEN, 0).apply();
    }

    public static void increaseFailedCountAppOpen() {
        getPreference().edit().putInt(KEY_FAILED_COUNT_APP_OPEN, getFailedCountAppOpen() + 1).apply();
    }

    /**
     * Requests only when the interstitial switch equals "Yes" ignoring case; "No" or any other
     * value skips silently.
     */
    public void loadInterstitialAds(final Activity activity) {
        if (EffectMyApplication.getAdModel().getAdsInterstitial().equalsIgnoreCase("Yes")) {
            loadInterstitialAdGoogle(activity);
        }
    }

    /**
     * Runs only while the native failure count is below the cap and both the preload and native
     * switches are "Yes". For example, with a cap of 3 and a count of 3 it only logs. It clears
     * nativeAdPreload before requesting, so until the new ad arrives showNativeAdGoogle loads on
     * demand.
     */
    public void loadNativeAdPreloadGoogle(Activity activity) {
        if (getFailedCountNative() < EffectMyApplication.getAdModel().getAdsNativeFailedCount()) {
            if (EffectMyApplication.getAdModel().getAdsNativePreload().equalsIgnoreCase("Yes") && EffectMyApplication.getAdModel().getAdsNative().equalsIgnoreCase("Yes")) {
                nativeAdPreload = null;
                VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
                AdLoader adLoader = new AdLoader.Builder(activity, EffectMyApplication.getAdModel().getAdsNativeId())
                        .forNativeAd(nativeAd -> {
                            log("NATIVE (PRELOAD) -> AD LOADED");
                            nativeAdPreload = nativeAd;

                            if (adArrayList.size() < ARRAY_SIZE) {
                                adArrayList.add(nativeAdPreload);
                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                                // The count is increased before logging, so the message shows the
                                // new value, e.g. "(1 of 3)" after the first failure with a cap of
                                // 3.
                                increaseFailedCountNative();
                                log("NATIVE (PRELOAD) -> AD FAILED (" + getFailedCountNative() + " of " + EffectMyApplication.getAdModel().getAdsNativeFailedCount() + ")\n" + "KEY: " + EffectMyApplication.getAdModel().getAdsNativeId() + "ERROR: " + adError.getMessage());
                            }

                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                            }
                        })
                        .withNativeAdOptions(adOptions)
                        .build();
                AdRequest adRequest = new AdRequest.Builder().build();
                log("NATIVE (PRELOAD) -> AD REQUEST");
                adLoader.loadAd(adRequest);
            }
        } else {
            // This branch logs the configured cap, not the current count.
            log("NATIVE (PRELOAD) -> FAILED COUNTER IS " + EffectMyApplication.getAdModel().getAdsNativeFailedCount());
        }
    }

    public void loadRewardedAds(Activity activity) {
        if (EffectMyApplication.getAdModel().getAdsRewarded().equalsIgnoreCase("Yes")) {
            loadRewardedAdGoogle(activity);
        }
    }

    /**
     * Three gates apply: the failure count must be below the cap, no ad may be cached, and no
     * request may be in flight. On success the ad is cached and failures reset to 0.
     * isInterstitialLoading stays true until InterstitialContentCallback clears it after the ad is
     * shown and dismissed.
     */
    private void loadInterstitialAdGoogle(Activity activity) {
        if (getFailedCountInterstitial() < EffectMyApplication.getAdModel().getAdsInterstitialFailedCount()) {
            if (interstitialAd == null && !isInterstitialLoading) {
                isInterstitialLoading = true;
                AdRequest adRequest = new AdRequest.Builder().build();
                log("INTERSTITIAL -> AD REQUEST");
                InterstitialAd.load(activity, EffectMyApplication.getAdModel().getAdsInterstitialId(), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        log("INTERSTITIAL -> AD LOADED");
                        // The outer-class qualifier is needed because the callback parameter has
                        // the same name as the field.
                        EffectAdLoader.this.interstitialAd = interstitialAd;
                        resetFailedCountInterstitial();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        increaseFailedCountInterstitial();
                        log("INTERSTITIAL -> AD FAILED (" + getFailedCountInterstitial() + " of " + EffectMyApplication.getAdModel().getAdsInterstitialFailedCount() + ")\n" + "KEY: " + EffectMyApplication.getAdModel().getAdsInterstitialId() + "ERROR: " + loadAdError.getMessage());
                        // Clearing both lets the next loadInterstitialAds call retry, as long as
                        // the failure count is still below the cap.
                        interstitialAd = null;
                        isInterstitialLoading = false;
                    }
                });
            }
        } else {
            log("INTERSTITIAL -> FAILED COUNTER IS " + EffectMyApplication.getAdModel().getAdsInterstitialFailedCount());
        }
    }

    /**
     * Unlike interstitial and native loading, there is no failure cap here; repeat requests are
     * prevented only by the cached ad and the loading flag. After a successful load the flag stays
     * true until the show ends.
     */
    private void loadRewardedAdGoogle(Activity activity) {
        if (rewardedAd == null && !isRewardedLoading) {
            isRewardedLoading = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            log("REWARDED -> AD REQUEST");
            RewardedAd.load(activity, EffectMyApplication.getAdModel().getAdsRewardedId(), adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    log("REWARDED -> AD FAILED, KEY: " + EffectMyApplication.getAdModel().getAdsRewardedId() + "ERROR: " + loadAdError.getMessage());
                    rewardedAd = null;
                    isRewardedLoading = false;
                }

                @Override
                public void onAdLoaded(@NonNull RewardedAd ad) {
                    log("REWARDED -> AD LOADED");
                    rewardedAd = ad;
                }
            });
        }
    }

    /**
     * "List" zeroes the margins and draws from the pool. Other types get 4sdp margins only when
     * the left margin is currently 0, so margins already set are kept, and then show the preload
     * or load on demand. When the native switch is not "Yes", the slot shows a QKAdView instead.
     */
    private void showNativeGoogle(final Activity activity, final LayoutUniversalBinding ltUniversal, String nativeType) {
        if (EffectMyApplication.getAdModel().getAdsNative().equalsIgnoreCase("Yes")) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) ltUniversal.getRoot().getLayoutParams();
            int margin = (int) activity.getResources().getDimension(R.dimen._4sdp);
            if (nativeType.equalsIgnoreCase("List")) {
                marginLayoutParams.setMargins(0, 0, 0, 0);
                ltUniversal.getRoot().requestLayout();
                showNativeAdList(activity, ltUniversal);
            } else {
                if (marginLayoutParams.leftMargin == 0) {
                    marginLayoutParams.setMargins(margin, margin, margin, margin);
                }
                ltUniversal.getRoot().requestLayout();
                showNativeAdGoogle(activity, ltUniversal, nativeType);
            }
        } else {
            log("NATIVE -> FAILED COUNTER IS " + EffectMyApplication.getAdModel().getAdsNativeFailedCount());
            showNativeQKAd(activity, ltUniversal, nativeType);
        }
    }

    /**
     * Uses the preload when present, otherwise loads on demand. "Small" inflates the small layout
     * and every other type the normal one. After showing, it calls loadNativeAdPreloadGoogle,
     * which clears nativeAdPreload and requests a fresh ad, so this path does not show the same
     * preload twice.
     */
    private void showNativeAdGoogle(final Activity activity, final LayoutUniversalBinding ltUniversal, String type) {
        if (nativeAdPreload == null) {
            loadNativeAdGoogle(activity, ltUniversal, type);
        } else {
            log("NATIVE (PRELOAD) -> AD SHOW");
            NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_unified_normal_layout, null, false);
            if (type.equalsIgnoreCase("Small")) {
                adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_unified_small_layout, null, false);
            } else if (type.equalsIgnoreCase("Large")) {
                adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_unified_normal_layout, null, false);
            }
            getInstance().inflateNativeAdGoogle(nativeAdPreload, adView);
            ltUniversal.bannerPlaceholder.setVisibility(View.GONE);
            ltUniversal.nativeLargePlaceholder.setVisibility(View.GONE);
            ltUniversal.nativeSmallPlaceholder.setVisibility(View.GONE);
            ltUniversal.adContainer.setVisibility(View.VISIBLE);
            // Removing old children first means a reload replaces the previous ad instead of
            // stacking views.
            ltUniversal.adContainer.removeAllViews();
            ltUniversal.adContainer.addView(adView);
            loadNativeAdPreloadGoogle(activity);
        }
    }

    /**
     * Shows the matching small or large placeholder while the request runs; any other type leaves
     * visibility unchanged. If the failure count has reached the cap, it hides the container and
     * shows a QKAdView instead of requesting.
     */
    private void loadNativeAdGoogle(final Activity activity, final LayoutUniversalBinding ltUniversal, final String adType) {
        if (adType.equalsIgnoreCase("Small")) {
            ltUniversal.bannerPlaceholder.setVisibility(View.GONE);
            ltUniversal.nativeLargePlaceholder.setVisibility(View.GONE);
            ltUniversal.nativeSmallPlaceholder.setVisibility(View.VISIBLE);
            ltUniversal.adContainer.setVisibility(View.GONE);
        } else if (adType.equalsIgnoreCase("Large")) {
            ltUniversal.bannerPlaceholder.setVisibility(View.GONE);
            ltUniversal.nativeLargePlaceholder.setVisibility(View.VISIBLE);
            ltUniversal.nativeSmallPlaceholder.setVisibility(View.GONE);
            ltUniversal.adContainer.setVisibility(View.GONE);
        }
        if (getFailedCountNative() < EffectMyApplication.getAdModel().getAdsNativeFailedCount()) {
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
            AdLoader adLoader = new AdLoader.Builder(activity, EffectMyApplication.getAdModel().getAdsNativeId())
                    .forNativeAd(nativeAd -> {
                        if (adArrayList.size() < ARRAY_SIZE) {
                            adArrayList.add(nativeAd);
                        }
                        log("NATIVE -> AD LOADED");
                        resetFailedCountNative();
                        log("NATIVE -> AD SHOW");
                        NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_unified_normal_layout, null, false);
                        if (adType.equalsIgnoreCase("Small")) {
                            adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_unified_small_layout, null, false);
                        } else if (adType.equalsIgnoreCase("Large")) {
                            adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_unified_normal_layout, null, false);
                        }
                        getInstance().inflateNativeAdGoogle(nativeAd, adView);
                        ltUniversal.bannerPlaceholder.setVisibility(View.GONE);
                        ltUniversal.nativeLargePlaceholder.setVisibility(View.GONE);
                        ltUniversal.nativeSmallPlaceholder.setVisibility(View.GONE);
                        ltUniversal.adContainer.setVisibility(View.VISIBLE);
                        ltUniversal.adContainer.removeAllViews();
                        ltUniversal.adContainer.addView(adView);
                        loadNativeAdPreloadGoogle(activity);
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            increaseFailedCountNative();
                            log("NATIVE -> AD FAILED (" + getFailedCountNative() + " of " + EffectMyApplication.getAdModel().getAdsNativeFailedCount() + ")\n" + "KEY: " + EffectMyApplication.getAdModel().getAdsNativeId() + "ERROR: " + adError.getMessage());
                            // A failed load puts a QKAdView in the same slot, so the slot ends on
                            // an ad view rather than the placeholder.
                            showNativeQKAd(activity, ltUniversal, adType);
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            // A click reloads the slot through showNativeGoogle. That shows the
                            // preload if one has arrived, or requests another ad.
                            showNativeGoogle(activity, ltUniversal, adType);
                        }
                    })
                    .withNativeAdOptions(adOptions)
                    .build();
            AdRequest adRequest = new AdRequest.Builder().build();
            log("NATIVE -> AD REQUEST");
            adLoader.loadAd(adRequest);
        } else {
            ltUniversal.adContainer.setVisibility(View.GONE);
            log("NATIVE -> FAILED COUNTER IS " + EffectMyApplication.getAdModel().getAdsNativeFailedCount());
            showNativeQKAd(activity, ltUniversal, adType);
        }
    }

    /**
     * Binds asset views by id, so every layout passed in must contain all these ids. Only the
     * media view is null-checked before use. Each optional asset's view is hidden when the ad
     * lacks that asset. setNativeAd is called only after every asset view has been registered and
     * filled.
     */
    private void inflateNativeAdGoogle(NativeAd nativeAd, NativeAdView adView) {
        adView.setMediaView(adView.findViewById(R.id.media_view));
        adView.setHeadlineView(adView.findViewById(R.id.primary));
        adView.setBodyView(adView.findViewById(R.id.body));
        adView.setIconView(adView.findViewById(R.id.icon));
        adView.setPriceView(adView.findViewById(R.id.price));
        adView.setStarRatingView(adView.findViewById(R.id.ratingsBar));
        adView.setStoreView(adView.findViewById(R.id.store));
        adView.setAdvertiserView(adView.findViewById(R.id.decs));
        // The call-to-action text is set here unconditionally and again below when it is not null.
        AppCompatButton cta = adView.findViewById(R.id.cta);
        cta.setText(nativeAd.getCallToAction());
        adView.setCallToActionView(cta);
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        if (adView.getMediaView() != null) {
            adView.getMediaView().setMediaContent(nativeAd.getMediaContent());
        }
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            adView.getBodyView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
        // vc is only dereferenced inside the branch that has already checked for media content
        // with video, so its null value is never used there.
        VideoController vc = nativeAd.getMediaContent() != null ? nativeAd.getMediaContent().getVideoController() : null;
        if (nativeAd.getMediaContent() != null && nativeAd.getMediaContent().hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }

    /**
     * Calls the listener at once, so the caller's navigation happens first, and then opens the ad
     * model's link in a tab. It does not read interstitialAd or any interstitial flag.
     */
    public void showInterstitialAdGoogle(final Activity activity, final FullScreenDismissListener listener) {
        listener.onDismiss();
        QKAdView.openUrlInTab(activity, EffectMyApplication.getAdModel().getQurekaLink());
    }

    /**
     * Builds a full-screen, black, non-cancelable dialog holding an interstitial QKAdView. The
     * listener is attached as the dialog's dismiss listener just before dismiss, so it runs only
     * after the dialog has closed. If building or showing throws, the exception is printed and the
     * listener is not called.
     */
    private void showInterstitialQKAd(final Activity activity, final FullScreenDismissListener listener) {
        try {
            final Dialog dialog = new Dialog(activity);
            final InterstitialQKAdBinding binding = InterstitialQKAdBinding.inflate(LayoutInflater.from(activity), null, false);
            dialog.setContentView(binding.getRoot());
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.black);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
            // Set before the dialog is shown, and set back to false only in onAdDismissed, not on
            // click.
            isInterstitialShowing = true;
            dialog.show();

            QKAdView adView = new QKAdView(activity, QKAdView.QKAdType.INTERSTITIAL, new QKAdView.QKAdListener() {
                @Override
                public void onAdClick() {
                    // A click continues through the same dismiss listener but skips the interval
                    // updates and the flag reset done in onAdDismissed.
                    dialog.setOnDismissListener(dialogInterface -> listener.onDismiss());
                    dialog.dismiss();
                }

                @Override
                public void onAdDismissed() {
                    // Marks the first interval as used and zeroes the interval count, matching
                    // InterstitialContentCallback's dismissal handling.
                    applyInterstitialIntervalFirst();
                    resetInterstitialInterval();
                    isInterstitialShowing = false;
                    dialog.setOnDismissListener(dialogInterface -> listener.onDismiss());
                    dialog.dismiss();
                }
            });

            binding.adContainer.removeAllViews();
            binding.adContainer.addView(adView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There are three outcomes. With the switch off, the listener gets isRewardedEarned without a
     * reset, so it reports whatever the last show left. With a cached ad, the ad is shown and the
     * listener runs on dismissal or failed show. With no ad, the method requests one and returns
     * false at once.
     */
    public void showRewardedAdGoogle(final Activity activity, final RewardEarnedListener listener) {
        if (EffectMyApplication.getAdModel().getAdsRewarded().equalsIgnoreCase("Yes")) {
            if (rewardedAd != null) {
                // The callback is attached before show so every way the show can end reaches the
                // listener.
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Clearing the cached ad and loading flag first lets loadRewardedAds issue
                        // a new request right away.
                        rewardedAd = null;
                        isRewardedLoading = false;
                        isRewardedShowing = false;

                        // Preload the next one
                        loadRewardedAds(activity);

                        listener.onDismiss(isRewardedEarned);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // A failed show does not start a new request. The next
                        // showRewardedAdGoogle call finds no ad and requests one.
                        rewardedAd = null;
                        isRewardedLoading = false;
                        isRewardedShowing = false;
                        listener.onDismiss(isRewardedEarned);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        rewardedAd = null;
                        isRewardedShowing = true;
                    }
                });

                log("REWARDED -> AD SHOW");
                // Reset before showing so a dismissal without a reward reports false.
                isRewardedEarned = false;
                rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@androidx.annotation.NonNull RewardItem rewardItem) {
                        isRewardedEarned = true;
                    }
                });
            } else {
                // When nothing is cached, it requests a new ad and returns at once. No ad was
                // watched, so the flag is reset and the listener gets false.
                isRewardedEarned = false;
                loadRewardedAds(activity);
                listener.onDismiss(isRewardedEarned);
            }
        } else {
            listener.onDismiss(isRewardedEarned);
        }
    }

    /**
     * With a non-empty pool and no preload, it shuffles the shared list in place and takes the
     * first entry as the preload. For example, with 3 pooled ads each has a one-in-three chance.
     * The slot is then always shown as a small native, or as a small QKAdView when the pool is
     * empty.
     */
    private void showNativeAdList(Activity activity, final LayoutUniversalBinding ltUniversal) {
        if (adArrayList.size() > 0) {
            if (nativeAdPreload == null) {
                Collections.shuffle(adArrayList);
                nativeAdPreload = adArrayList.get(0);
            }
            showNativeAdGoogle(activity, ltUniversal, "Small");
        } else {
            showNativeQKAd(activity, ltUniversal, "Small");
        }
    }

    /**
     * "Small" selects NATIVE_SMALL and every other type NATIVE_LARGE. The placeholder toggles in
     * the branches are replaced right after by the final block, which shows adContainer holding
     * the QKAdView.
     */
    private void showNativeQKAd(final Activity activity, LayoutUniversalBinding ltUniversal, final String type) {
        log("NATIVE QK -> AD SHOW");

        QKAdView.QKAdType qkType = QKAdView.QKAdType.NATIVE_LARGE;
        if (type.equalsIgnoreCase("Small")) {
            qkType = QKAdView.QKAdType.NATIVE_SMALL;
            ltUniversal.bannerPlaceholder.setVisibility(View.GONE);
            ltUniversal.nativeLargePlaceholder.setVisibility(View.GONE);
            ltUniversal.nativeSmallPlaceholder.setVisibility(View.VISIBLE);
            ltUniversal.adContainer.setVisibility(View.GONE);
        } else if (type.equalsIgnoreCase("Large")) {
            qkType = QKAdView.QKAdType.NATIVE_LARGE;
            ltUniversal.bannerPlaceholder.setVisibility(View.GONE);
            ltUniversal.nativeLargePlaceholder.setVisibility(View.VISIBLE);
            ltUniversal.nativeSmallPlaceholder.setVisibility(View.GONE);
            ltUniversal.adContainer.setVisibility(View.GONE);
        }

        QKAdView adView = new QKAdView(activity, qkType, new QKAdView.QKAdListener() {
            @Override
            public void onAdClick() {
                log("NATIVE QK-> AD CLICKED");
                // A click retries a real native ad for the slot through showNativeGoogle.
                showNativeGoogle(activity, ltUniversal, type);
            }

            @Override
            public void onAdDismissed() {
            }
        });

        ltUniversal.bannerPlaceholder.setVisibility(View.GONE);
        ltUniversal.nativeLargePlaceholder.setVisibility(View.GONE);
        ltUniversal.nativeSmallPlaceholder.setVisibility(View.GONE);
        ltUniversal.adContainer.setVisibility(View.VISIBLE);
        ltUniversal.adContainer.removeAllViews();
        ltUniversal.adContainer.addView(adView);
    }

    /**
     * The interstitial request is started before the listener runs, so it is already in flight
     * while the caller navigates.
     */
    private void onInterstitialDismissFirst(final Activity activity, final FullScreenDismissListener listener) {
        loadInterstitialAds(activity);
        listener.onDismiss();
    }

    private void onInterstitialDismissSecond(final Activity activity, final FullScreenDismissListener listener) {
        loadInterstitialAds(activity);
        listener.onDismiss();
    }

    /**
     * Opens the ad model's link in a tab through QKAdView.openUrlInTab.
     */
    private static void onAppOpenLinkClicked(final Activity activity, final View view) {
        QKAdView.openUrlInTab(activity, EffectMyApplication.getAdModel().getQurekaLink());
    }

    private void onAppOpenCloseClicked(final View view) {
        mDialog.dismiss();
    }

    /**
     * Forwards a dialog dismissal to the listener.
     */
    private static void onAppOpenDismissed(final FullScreenDismissListener listener, final DialogInterface dialog) {
        listener.onDismiss();
    }

    /**
     * Calls the listener immediately without showing anything.
     */
    public void showAppOpenQKAd(final Activity activity, final FullScreenDismissListener listener) {
        listener.onDismiss();
    }

    /**
     * With the banner switch on, it zeroes the margins and stroke, matches the container height to
     * the banner placeholder, and shows the placeholder while loading. On load the AdView replaces
     * it; on failure a QKAdView banner does; on click a fresh banner is built. Any switch value
     * other than "Yes" goes straight to the QKAdView banner.
     */
    private void showBannerGoogle(final Activity activity, final LayoutUniversalBinding ltUniversal) {
        if (EffectMyApplication.getAdModel().getAdsBanner().equalsIgnoreCase("Yes")) {
            ((ViewGroup.MarginLayoutParams) ltUniversal.getRoot().getLayoutParams()).setMargins(0, 0, 0, 0);
            ltUniversal.getRoot().requestLayout();
            ltUniversal.getRoot().setStrokeWidth(0);
            // Matching heights keeps the slot the same size when the placeholder is swapped for
            // the ad.
            ltUniversal.adContainer.getLayoutParams().height = ltUniversal.bannerPlaceholder.getLayoutParams().height;

            AdView adView = new AdView(activity);
            adView.setAdUnitId(EffectMyApplication.getAdModel().getAdsBannerId());
            adView.setAdSize(getAdSize(activity));
            AdRequest adRequest = new AdRequest.Builder().build();

            ltUniversal.bannerPlaceholder.setVisibility(View.VISIBLE);
            ltUniversal.nativeLargePlaceholder.setVisibility(View.GONE);
            ltUniversal.nativeSmallPlaceholder.setVisibility(View.GONE);
            ltUniversal.adContainer.setVisibility(View.GONE);

            log("BANNER -> AD REQUEST");
            adView.loadAd(adRequest);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    log("BANNER -> AD LOADED");
                    log("BANNER -> AD SHOW");
                    ltUniversal.bannerPlaceholder.setVisibility(View.GONE);
                    ltUniversal.nativeLargePlaceholder.setVisibility(View.GONE);
                    ltUniversal.nativeSmallPlaceholder.setVisibility(View.GONE);
                    ltUniversal.adContainer.setVisibility(View.VISIBLE);
                    ltUniversal.adContainer.removeAllViews();
                    ltUniversal.adContainer.addView(adView);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    showBannerGoogle(activity, ltUniversal);
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    log("BANNER -> AD FAILED");
                    showBannerQKAd(activity, ltUniversal);
                }
            });
        } else {
            showBannerQKAd(activity, ltUniversal);
        }
    }

    /**
     * Uses the same slot setup as the real banner, then shows the QKAdView banner at once, so the
     * placeholder toggles above are overridden by the final block. A click tries a real banner
     * again through showBannerGoogle.
     */
    private void showBannerQKAd(final Activity activity, final LayoutUniversalBinding ltUniversal) {
        ((ViewGroup.MarginLayoutParams) ltUniversal.getRoot().getLayoutParams()).setMargins(0, 0, 0, 0);
        ltUniversal.getRoot().requestLayout();
        ltUniversal.getRoot().setStrokeWidth(0);
        ltUniversal.adContainer.getLayoutParams().height = ltUniversal.bannerPlaceholder.getLayoutParams().height;

        ltUniversal.bannerPlaceholder.setVisibility(View.VISIBLE);
        ltUniversal.nativeLargePlaceholder.setVisibility(View.GONE);
        ltUniversal.nativeSmallPlaceholder.setVisibility(View.GONE);
        ltUniversal.adContainer.setVisibility(View.GONE);

        log("BANNER QK-> AD SHOW");

        QKAdView adView = new QKAdView(activity, QKAdView.QKAdType.BANNER_AD, new QKAdView.QKAdListener() {
            @Override
            public void onAdClick() {
                log("BANNER QK-> AD CLICKED");
                showBannerGoogle(activity, ltUniversal);
            }

            @Override
            public void onAdDismissed() {
            }
        });
        ltUniversal.bannerPlaceholder.setVisibility(View.GONE);
        ltUniversal.nativeLargePlaceholder.setVisibility(View.GONE);
        ltUniversal.nativeSmallPlaceholder.setVisibility(View.GONE);
        ltUniversal.adContainer.setVisibility(View.VISIBLE);
        ltUniversal.adContainer.removeAllViews();
        ltUniversal.adContainer.addView(adView);
    }

    /**
     * Small native slots go through the same switch, margin and fallback logic as every other
     * native type.
     */
    private void showNativeSmallGoogle(final Activity activity, final LayoutUniversalBinding ltUniversal) {
        showNativeGoogle(activity, ltUniversal, "Small");
    }

    public void showNativeLargeGoogle(final Activity activity, final LayoutUniversalBinding ltUniversal) {
        showNativeGoogle(activity, ltUniversal, "Large");
    }

    public void showNativeList(final Activity activity, final LayoutUniversalBinding ltUniversal) {
        showNativeGoogle(activity, ltUniversal, "List");
    }

    public void showUniversalAd(final Activity activity, final LayoutUniversalBinding ltUniversal, boolean preferBanner) {
        // Layout mode 1 uses preferBanner to choose banner (true) or small native (false). Mode 2
        // is always banner, mode 3 is always small native, and any other value shows nothing.
        if (EffectMyApplication.getAdModel().getAdsBottomLayout() == 1) {
            if (preferBanner) {
                showBannerGoogle(activity, ltUniversal);
            } else {
                showNativeSmallGoogle(activity, ltUniversal);
            }
        } else if (EffectMyApplication.getAdModel().getAdsBottomLayout() == 2) {
            showBannerGoogle(activity, ltUniversal);
        } else if (EffectMyApplication.getAdModel().getAdsBottomLayout() == 3) {
            showNativeSmallGoogle(activity, ltUniversal);
        }
    }

    /**
     * The dialog is non-cancelable, so Retry is the only way to close it. onRetry runs from the
     * dismiss listener, after the dialog has closed. Any exception is printed, and the listener is
     * then not called.
     */
    public static void showNoInternetDialog(final Activity activity, final NoInternetConnectionRetryListener listener) {
        try {
            final Dialog dialog = new Dialog(activity);
            final NoInternetDialogBinding binding = NoInternetDialogBinding.inflate(LayoutInflater.from(activity), null, false);
            dialog.setContentView(binding.getRoot());
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            dialog.show();
            binding.btnRetry.setOnClickListener(view -> {
                dialog.setOnDismissListener(dialogInterface -> listener.onRetry());
                dialog.dismiss();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-cancelable, and the Update button opens the link without dismissing, so the dialog stays
     * over the activity. There is no try/catch here, unlike the other dialogs.
     */
    public static void showUpdateDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        UpdateDialogBinding binding = UpdateDialogBinding.inflate(LayoutInflater.from(activity), null, false);
        dialog.setContentView(binding.getRoot());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
        binding.btnUpdate.setOnClickListener(v -> openUrl(activity, EffectMyApplication.getAdModel().getAdsAppUpDateLink()));
    }

    /**
     * The bottom sheet with a large native ad is used only when both the native and exit switches
     * are "Yes"; otherwise the plain dialog is shown.
     */
    public static void showExit(final Activity activity) {
        if (EffectMyApplication.getAdModel().getAdsNative().equalsIgnoreCase("Yes") && EffectMyApplication.getAdModel().getAdsExit().equalsIgnoreCase("Yes")) {
            showExitBottomDialog(activity);
        } else {
            showExitDialog(activity);
        }
    }

    /**
     * Exit runs finishAffinity only after the dialog has closed; Cancel just dismisses. The dialog
     * cannot be closed by back press or an outside touch.
     */
    private static void showExitDialog(final Activity activity) {
        try {
            final Dialog dialog = new Dialog(activity);
            final ExitDialogBinding binding = ExitDialogBinding.inflate(LayoutInflater.from(activity), null, false);
            dialog.setContentView(binding.getRoot());
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            dialog.show();

            binding.btnExit.setOnClickListener(view -> {
                dialog.setOnDismissListener(dialogInterface -> activity.finishAffinity());
                dialog.dismiss();
            });
            binding.btnCancel.setOnClickListener(view -> dialog.dismiss());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the plain exit dialog, this sheet can be closed by back press or an outside touch.
     * The large native ad is loaded into the sheet's layoutUniversal when the sheet is shown. The
     * link button appears only when the model's link is non-null and not blank after trimming, and
     * opens it after the sheet has closed.
     */
    private static void showExitBottomDialog(final Activity activity) {
        try {
            final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity, R.style.BottomSheetDialogTheme);
            final ExitBottomDialogBinding binding = ExitBottomDialogBinding.inflate(LayoutInflater.from(activity), null, false);
            bottomSheetDialog.setContentView(binding.getRoot());
            bottomSheetDialog.setCancelable(true);
            bottomSheetDialog.setCanceledOnTouchOutside(true);
            if (bottomSheetDialog.getWindow() != null) {
                bottomSheetDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                bottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            bottomSheetDialog.setOnShowListener(dialogInterface -> getInstance().showNativeLargeGoogle(activity, binding.layoutUniversal));
            binding.btnExit.setOnClickListener(view -> {
                bottomSheetDialog.setOnDismissListener(dialogInterface -> activity.finishAffinity());
                bottomSheetDialog.dismiss();
            });

            if (EffectMyApplication.getAdModel().getQurekaLink() != null && !EffectMyApplication.getAdModel().getQurekaLink().trim().equals("")) {
                binding.btnQureka.setVisibility(View.VISIBLE);
                // Scales the button from 90% to 100% around its center over 1000 ms, then
                // reverses, repeating without end after a 20 ms offset.
                Animation pulse = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                pulse.setDuration(1000);
                pulse.setStartOffset(20);
                pulse.setRepeatMode(Animation.REVERSE);
                pulse.setFillAfter(true);
                pulse.setRepeatCount(Animation.INFINITE);
                binding.btnQureka.startAnimation(pulse);

                binding.btnQureka.setOnClickListener(view -> {
                    bottomSheetDialog.setOnDismissListener(dialogInterface -> openUrl(activity, EffectMyApplication.getAdModel().getQurekaLink()));
                    bottomSheetDialog.dismiss();
                });
            } else {
                binding.btnQureka.setVisibility(View.GONE);
            }

            bottomSheetDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the full-screen step is finished so the caller can continue, for example by
     * starting the next activity.
     */
    public interface FullScreenDismissListener {
        void onDismiss();
    }

    /**
     * rewardEarned is true only when a reward was earned during the show just dismissed.
     */
    public interface RewardEarnedListener {
        void onDismiss(boolean rewardEarned);
    }

    /**
     * Called after the no-internet dialog has closed.
     */
    public interface NoInternetConnectionRetryListener {
        void onRetry();
    }
}
