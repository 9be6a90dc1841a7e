/*
 * Runs the app's launch sequence: it checks connectivity, fetches an encrypted ad configuration,
 * registers the device, then starts ads and opens HomeActivity. Control passes through chained
 * asynchronous callbacks. checkConnectionAndFetch leads to fetchAdModel, which reaches
 * registerDevice on every outcome except an update prompt, and a successful registration leads
 * after a delay to initAds and then openHomeActivity. A local broadcast receiver can set the
 * shared referral field, which registerDevice reads when it builds its request. The ad model that
 * the fetch stores in EffectMyApplication is read later by initAds.
 */
package com.belrerex.anniversaryvideomaker.act;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import prefs.PrefsHelper;

import api.ApiClient;
import api.ApiService;
import api.ParamCodec;

import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectAdLoader;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectAdModel;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectEasyAES;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectMyApplication;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectRetrofitClient;
import com.belrerex.anniversaryvideomaker.utils.EffectRegistry;
import com.belrerex.anniversaryvideomaker.utils.MediaHelper;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity
 {

     public AppCompatButton firstButton;
    public AppCompatButton secondButton;
    public LinearLayout firstLayout;
    public LinearLayout secondLayout;

    public AppCompatTextView versionText;

    /**
     * Holds "NA" until the referral broadcast delivers a value; registerDevice treats "NA" as no
     * referral and leaves out the refer parameter.
     */
    public String referral="NA";

    /**
     * Listens for the local "referral" action registered in onCreate and copies the extra named
     * referral into the field; registerDevice reads the field only when it runs, so a value
     * arriving after that call is not sent.
     */
    public BroadcastReceiver referralReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.w("REFERRAL", "Call()");
            Bundle extras = intent.getExtras();
            referral = extras.getString("referral");
            Log.w("REFERRAL", "Referral : " + referral);
        }
    };

    public AppCompatTextView titleText;
    public AppCompatTextView subtitleText;

    @SuppressLint("HardwareIds")
    public final void registerDevice() {
        // Create API service
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // Prepare parameters
        Map<String, String> params = new HashMap<>();
        // Reads the ANDROID_ID secure setting by its literal key name, the same value fetchAdModel
        // sends, and encodes it with ParamCodec like every parameter here.
        String androidId = Settings.Secure.getString(getContentResolver(), "android_id");
        params.put(EffectRegistry.androidIdKey, ParamCodec.encode(androidId));
        if (!referral.equals("NA")) {
            params.put(EffectRegistry.referKey, ParamCodec.encode(referral));
        }

        Call<ResponseBody> call = apiService.register(params);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // Check if response code is successful
                try {
                    if (response.isSuccessful()) {
                        // The body is decoded with ParamCodec before parsing, mirroring how the
                        // request parameters were encoded; a parse failure or a missing success
                        // key lands in the catch below and is only printed.
                        String decryptedResponse = ParamCodec.decode(response.body().string());
                        JSONObject res = new JSONObject(decryptedResponse);
                        Log.e("responce0", ">>>>" + res);

                        // Check if success flag is true
                        boolean isSuccess = res.getBoolean("success");
                        // Only this path stores the token and reaches initAds, and so the home
                        // screen; a false flag or an error status leaves the splash showing, and a
                        // failed call shows the no-internet dialog, whose Retry starts over.
                        if (isSuccess) {
                            String responseToken = res.getString(EffectRegistry.tokenKey);
                            PrefsHelper.getInstance().putString(EffectRegistry.tokenKey, responseToken);
                            // The token is saved before ads start; initAds then runs one second
                            // later through a Handler on the callback's thread.
                            new Handler().postDelayed(this::runInitAds, 1000);
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            private void runInitAds() {
                initAds();
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                MediaHelper.logDebug("Error: ", "Error: " + t.getMessage());
                // Retry reruns the whole sequence from the connectivity check, including a fresh
                // ad-model fetch.
                EffectAdLoader.showNoInternetDialog(SplashActivity.this, SplashActivity.this::checkConnectionAndFetch);
            }
        });
    }

    public void openHomeActivity() {
        startActivity(new Intent(this, HomeActivity.class));
        // Finishing removes the splash from the back stack, so Back from HomeActivity does not
        // return here.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        firstButton = findViewById(R.id.firstButton);
        secondButton = findViewById(R.id.secondButton);
        firstLayout = findViewById(R.id.layout1);
        secondLayout = findViewById(R.id.layout2);
        titleText = findViewById(R.id.appnametxt);
        subtitleText = findViewById(R.id.txt_dis);
        versionText = findViewById(R.id.txt_version);
        versionText.setText("Version 4.5");
        // Starts the asynchronous chain before the referral receiver is registered below.
        checkConnectionAndFetch();

        LocalBroadcastManager.getInstance(this).registerReceiver(referralReceiver, new IntentFilter("referral"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (referralReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(referralReceiver);
        }
    }

    public void initAds() {

        try {
            // Writes the ads app id from the fetched ad model into the app's meta-data bundle
            // before MobileAds.initialize; any exception, such as a missing meta-data bundle, is
            // printed and initialization goes on.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            bundle.putString("com.google.android.gms.ads.APPLICATION_ID", EffectMyApplication.getAdModel().getAdsAppId());
        }catch (Exception e){ e.printStackTrace(); }

        MobileAds.initialize(this, initializationStatus -> {
        });

        // Preloads native, interstitial and rewarded ads through the shared EffectAdLoader
        // instance for later screens.
        EffectAdLoader.getInstance().loadNativeAdPreloadGoogle(this);
        EffectAdLoader.getInstance().loadInterstitialAds(this);
        EffectAdLoader.getInstance().loadRewardedAds(this);
        // openHomeActivity is passed as the continuation, so the home screen is reached only
        // through showAdIfAvailable.
        EffectMyApplication.getInstance().showAdIfAvailable(this, this::openHomeActivity);
    }

    public final void checkConnectionAndFetch() {
        if (!EffectAdLoader.isNetworkConnected(this)) {
            // The dialog's retry calls this method again, so the check repeats until a connection
            // is found and the fetch starts.
            EffectAdLoader.showNoInternetDialog(this, this::checkConnectionAndFetch);
        }
        else {
            fetchAdModel();
        }
    }

    public final void fetchAdModel() {
        try {
            String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            JsonObject jsonObject = new JsonObject();
            // The request is a JSON object with the device id, a fixed version code and the
            // package name, encrypted whole with EffectEasyAES; the response is decrypted the same
            // way.
            jsonObject.addProperty("AndroidId", android_id);
            jsonObject.addProperty("VersionCode", 10);
            jsonObject.addProperty("PkgName", "com.belrerex.anniversaryvideomaker");
            EffectRetrofitClient.getInstance().getMyApi().data(EffectEasyAES.encryptString(jsonObject.toString())).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    try {
                        if (response.body() != null) {
                            JSONObject adModelJson = new JSONObject(EffectEasyAES.decryptString(response.body().string()));
                            // Gson maps the decrypted JSON onto EffectAdModel, which is stored
                            // globally for initAds and the ad loader.
                            EffectMyApplication.setAdModel(new Gson().fromJson(adModelJson.toString(), EffectAdModel.class));

                            EffectAdLoader.resetCounterGoogle();

                            // An update flag of "Yes", in any letter case, shows the update dialog
                            // and skips registration, so the splash does not advance; any other
                            // value goes on to register the device.
                            if (EffectMyApplication.getAdModel().getAdsAppUpDate().equalsIgnoreCase("Yes"))
                                EffectAdLoader.showUpdateDialog(SplashActivity.this);
                            else
                                registerDevice();
                            
                        } else {
                            // A null body, an exception while parsing, a failed call or an error
                            // while building the request all still go on to registerDevice.
                            registerDevice();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        registerDevice();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    registerDevice();
                }
            });
        } catch (Exception e) {
            // Catches exceptions raised while building, encrypting or enqueuing the request.
            registerDevice();
        }
    }

}
