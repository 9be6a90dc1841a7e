/*
 * Shows a two-column, paged grid of effects fetched from a remote API, titled Magical or Lyrical
 * according to AppFlags.isMagical, with native ads inserted between items and an interstitial
 * shown before a preview opens. onCreate builds the grid and loads page 1 when the network is up.
 * Scrolling to the end raises currentPage and calls loadEffects(false) after a delay, and its
 * callback appends the page through the adapter. The scroll listener and the response callback
 * share currentPage, isLoading and isLastPage, and pageFailed rolls a failed page back so it is
 * asked for again. The activity also requests media or storage permissions, choosing the set by
 * API level.
 */
package com.belrerex.anniversaryvideomaker.act;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import androidx.core.app.ActivityCompat;

import app.adapter.MagicalAdapter;

import api.ApiClient;
import api.ApiService;
import api.ParamCodec;

import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectAdLoader;
import com.belrerex.anniversaryvideomaker.model.MagicalData;
import com.belrerex.anniversaryvideomaker.utils.AppFlags;
import com.belrerex.anniversaryvideomaker.utils.EffectRegistry;
import com.belrerex.anniversaryvideomaker.utils.MediaHelper;
import com.belrerex.anniversaryvideomaker.utils.ParamUtils;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;

import androidx.core.content.ContextCompat;

import okhttp3.ResponseBody;

import prefs.PrefsHelper;

import databinding.LayoutUniversalBinding;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MagicalListActivity extends AppCompatActivity {

    /**
     * Set from the server's total_page on each successful response; being static, it is shared by
     * every instance of this activity and outlives a recreated one while the process lives.
     */
    public static int totalPages = 0;
    /**
     * isLastPage stops the scroll listener from asking for more pages; isLoading is true from the
     * moment a next page is scheduled until its response clears it or pageFailed does.
     */
    public static boolean isLastPage = false, isLoading = false;
    public ProgressDialog progressDialog;
    public RecyclerView recyclerView;
    public MagicalAdapter adapter;
    public StaggeredGridLayoutManager layoutManager;
    public AppCompatImageView backButton;
    public AppCompatTextView titleText;
    public MagicalListActivity activityContext;
    /**
     * Holds only the items parsed from the latest page: it is cleared before each load, filled in
     * the callback, then handed whole to adapter.addAll.
     */
    public ArrayList<MagicalData> pageItems = new ArrayList<>();
    /**
     * One-based page number sent to the API; the scroll listener raises it before a request and
     * pageFailed lowers it again.
     */
    public int currentPage = 1;
    public TextView emptyView;

    /**
     * Native method taking the token, a sort key, the page number and a one-letter type code; its
     * string result is split into the request's query map by ParamUtils.parseParams.
     */
    private native String GetEffectArguments(String arg,String arg1,String arg2,String arg3);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jo_activity_magical_list);

        backButton = findViewById(R.id.inlcudeTopBar_ivBackButton);
        titleText = findViewById(R.id.inlcudeTopBar_tvTitleName);
        recyclerView = findViewById(R.id.activity_jo_rvList);
        emptyView = findViewById(R.id.joEmptyView);
        // Selected state lets a marquee-ellipsized title scroll when the layout sets one.
        titleText.setSelected(true);
        activityContext = this;

        if (AppFlags.isMagical) {
            titleText.setText("Magical Effect");
        } else {
            titleText.setText("Lyrical Effect");
        }


        backButton.setOnClickListener(this::onBackClicked);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);


        EffectAdLoader.getInstance().showUniversalAd(this, LayoutUniversalBinding.bind(findViewById(R.id.ll_Banerr)), false);

        // Without a network, setupRecyclerView is not called, so the adapter stays null, no scroll
        // listener is attached and nothing is loaded.
        if (MediaHelper.isNetworkAvailable(activityContext)) {
            if (adapter != null) {
                adapter.clear();
            }

            setupRecyclerView();
            // Paging state is reset before the first load because isLastPage is static and may
            // keep a value from an earlier instance.
            currentPage = 1;
            isLastPage = false;
            pageItems.clear();
            loadEffects(true);
        }


        // Runs whether or not the network is up; the result comes back through
        // onRequestPermissionsResult with request code 300.
        if (!hasStoragePermission()) {
            requestStoragePermissions();
        }


    }


    /**
     * On API 33+ all three READ_MEDIA_* grants are needed, below it both external storage grants;
     * the negated OR returns true only when every checked permission is granted.
     */
    public final boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int permission_image = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_MEDIA_IMAGES");
            int permission_music = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_MEDIA_AUDIO");
            int permission_video = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_MEDIA_VIDEO");
            return !(permission_image != PackageManager.PERMISSION_GRANTED || permission_music != PackageManager.PERMISSION_GRANTED || permission_video != PackageManager.PERMISSION_GRANTED);
        } else {
            int permission_write = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
            int permission_read = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE");
            return !(permission_write != PackageManager.PERMISSION_GRANTED || permission_read != PackageManager.PERMISSION_GRANTED);
        }
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        // 300 is the code used by requestStoragePermissions and by the dialog's OK button.
        if (requestCode == 300) {
            // Results are indexed in the order of the requested array; a third result and a third
            // rationale are read only on API 33+.
            if (grantResults.length > 0) {
                boolean read_permission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean write_permission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                boolean video_permission = true;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    video_permission = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                }


                boolean read_rationale = shouldShowRequestPermissionRationale(permissions[0]);
                boolean write_rationale = shouldShowRequestPermissionRationale(permissions[1]);
                boolean video_rationale = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    video_rationale = shouldShowRequestPermissionRationale(permissions[2]);
                }


                // Everything granted needs no further action beyond the log.
                if (read_permission && write_permission && video_permission) {
                    MediaHelper.logWarning("Permission", "Permission Granted, Now you can access Read State Permission Data.");
                } else if (read_rationale || write_rationale || video_rationale) {
                    // API 33+ asks for the media permissions again at once, while older versions
                    // first show a dialog whose OK asks again.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {


                        boolean showReadVideo = shouldShowRequestPermissionRationale("android.permission.READ_MEDIA_VIDEO");
                        boolean showReadAudio = shouldShowRequestPermissionRationale("android.permission.READ_MEDIA_AUDIO");
                        boolean showReadImage = shouldShowRequestPermissionRationale("android.permission.READ_MEDIA_IMAGES");
                        if (showReadVideo || showReadAudio || showReadImage) {
                            String[] PERMISSIONS = new String[]{"android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_IMAGES"};
                            requestPermissions(PERMISSIONS, requestCode);
                        }
                    } else if (shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")
                            || shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE")) {
                        showPermissionDialog(this::requestStoragePermissionFromDialog);
                    }
                } else {
                    MediaHelper.logWarning("Permission", "Permission Deny Dialog");
                }

            }


        }
    }

    /**
     * Click arguments are ignored; the request reuses code 300 so its result returns to
     * onRequestPermissionsResult.
     */
    private void requestStoragePermissionFromDialog(DialogInterface dialog, int which) {
        requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 300);
    }

    public final void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_IMAGES"}, 300);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 300);
        }
    }


    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds the query from the stored token, a sort key, currentPage and the type code, then
     * enqueues it asynchronously. isFirstCall decides whether the progress dialog is shown and
     * whether results are the first fill or follow the loading footer.
     */
    public final void loadEffects(boolean isFirstCall) {
        if (isFirstCall) {
            progressDialog.show();
        }

        String token = PrefsHelper.getInstance().getString(EffectRegistry.tokenKey);
        String parameter;

        if (AppFlags.isMagical) {
            // Magical lists are requested by "popular" with "M", lyrical ones by "newest" with
            // "L".
            parameter = GetEffectArguments(token, "popular", String.valueOf(currentPage), "M");
        } else {
            parameter = GetEffectArguments(token, "newest", String.valueOf(currentPage), "L");
        }

        Map<String, String> params = ParamUtils.parseParams(parameter);
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Log.w("MagicalList_res", "Response : get data Magicaly : " + parameter);

        apiService.getEffects(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Dismissed on every response, including later pages, where it was never shown.
                progressDialog.dismiss();

                try {
                    if (response.isSuccessful()) {
                        // The body goes through ParamCodec.decode before JSON parsing. A null
                        // body, a missing key or a bad number throws into the catch below, which
                        // calls pageFailed.
                        JSONObject jsonObject = new JSONObject(ParamCodec.decode(response.body().string()));
                        Log.w("MagicalList_res", "Response : " + jsonObject.toString());
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {


                            // For example, total_page 3 with currentPage 3 sets isLastPage, and
                            // the scroll listener stops requesting.
                            totalPages = jsonObject.getInt("total_page");
                            if (currentPage >= totalPages) {
                                isLastPage = true;
                            }

                            JSONArray jsonArray = jsonObject.getJSONArray("effect");

                            // An empty first page shows the empty text and returns early; an empty
                            // later page goes on below, which drops the footer and clears isLoading.
                            if (jsonArray.length() == 0 && isFirstCall) {
                                recyclerView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                return;
                            } else {

                                // Native ads are placed after the items already in the adapter
                                if (jsonArray.length() > 16) {
                                    int index = adapter.getItemCount() + 8;
                                    loadNativeAds(index);
                                    loadNativeAdFallback(index + 8 + 1);

                                } else if (jsonArray.length() >= 8) {
                                    int index = adapter.getItemCount() + 8;
                                    loadNativeAds(index);
                                }
                            }

                            // Only items with isActive true are kept. video_w, video_h and
                            // duration come as strings, and a non-numeric one throws, so the whole
                            // page is dropped before reaching the adapter.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject effectObject = jsonArray.getJSONObject(i);
                                boolean isActive = effectObject.getBoolean("isActive");
                                MediaHelper.logWarning("EffectData", "isActive : " + isActive);
                                if (isActive) {
                                    String effectId = effectObject.getString("id");
                                    String effectName = effectObject.getString("name");
                                    String effectDate = effectObject.getString("date");
                                    String thumb = effectObject.getString("thumb");
                                    String sample = effectObject.getString("sample");
                                    String zipurl = effectObject.getString("zipurl");
                                    int width = Integer.parseInt(effectObject.getString("video_w"));
                                    int height = Integer.parseInt(effectObject.getString("video_h"));
                                    int duration = Integer.parseInt(effectObject.getString("duration"));

                                    MagicalData data = new MagicalData();
                                    data.setEffectId(effectId);
                                    data.setEffectName(effectName);
                                    data.setEffectDate(effectDate);
                                    data.setEffectThumb(thumb);
                                    data.setEffectOutput(sample);
                                    data.setEffectZip(zipurl);
                                    data.setEffectWidth(width);
                                    data.setEffectHeight(height);
                                    data.setEffectDuration(duration);

                                    pageItems.add(data);
                                    MediaHelper.logWarning("EffectData", "Name : " + effectName + "\t" + sample);
                                }
                            }
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);

                            // The first page adds the items and then a footer if more pages
                            // remain.
                            if (isFirstCall) {
                                adapter.addAll(pageItems);

                                if (currentPage < totalPages) {
                                    adapter.addLoading();
                                } else {
                                    isLastPage = true;
                                }
                                MediaHelper.logWarning("EffectData", "FirstPage...********* " + isLastPage + "\t\tTOTAL_PAGE : " + totalPages);
                            } else {
                                // A later page removes the old footer first so new items follow
                                // the existing ones, and clears isLoading so scrolling can trigger
                                // again. It then re-adds the footer unless this was the last page.
                                adapter.removeLoading();
                                isLoading = false;
                                adapter.addAll(pageItems);

                                if (currentPage != totalPages) {
                                    adapter.addLoading();
                                } else {
                                    isLastPage = true;
                                }
                            }
                            MediaHelper.logWarning("EffectData", "**************** Size : " + pageItems.size());


                        } else {
                            // With success false the server's message is shown and the whole list
                            // is hidden, even on a later page.
                            String message = jsonObject.getString("message");
                            Toast.makeText(activityContext, message, Toast.LENGTH_LONG).show();
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }

                        if (isFirstCall) {
                            progressDialog.dismiss();
                        }
                    } else {
                        // A non-2xx HTTP status is handled like a failed page.
                        pageFailed(isFirstCall);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    pageFailed(isFirstCall);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {
                // Network or conversion errors arrive here instead of onResponse.
                MediaHelper.logDebug("MagicalList_res ", "Error: " + e.getMessage());
                if (isFirstCall)
                    progressDialog.dismiss();
                pageFailed(isFirstCall);
            }
        });
    }

    /**
     * A later page that failed is asked for again on the next scroll: its footer stays in place
     * for the retry to remove.
     */
    private void pageFailed(boolean isFirstCall) {
        // A failed first page is not rolled back; currentPage is still 1 from onCreate.
        if (!isFirstCall) {
            isLoading = false;
            // For example, scrolling moved currentPage from 2 to 3 and page 3 failed; it returns
            // to 2, so the next trigger asks for 3 again.
            currentPage = currentPage - 1;
        }
    }

    public final void setupRecyclerView() {
        // Two columns, scrolling vertically; items keep their own heights.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The RecyclerView's own size does not change with adapter content, which lets it skip
        // relayout on item changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new MagicalAdapter(activityContext);
        recyclerView.setAdapter(adapter);

        // The listener gets an adapter position; showAdThenPreview reads the item at that
        // position.
        adapter.setListener(position -> {
            showAdThenPreview(position);
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // childCount counts laid-out children, while itemCount is the adapter total,
                // including the footer and any inserted ads.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = 0;
                if (visibleItemCount > 0) {
                    // The array holds one first-visible position per column; index 0 is the first
                    // column's.
                    firstVisibleItemPosition = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions(null)[0];
                }

                // Request the next page once the end of the list is reached
                if (!isLoading && !isLastPage) {
                    // Triggers when the visible range reaches the end, e.g. 20 items, first
                    // visible 14 and 6 children: 14 + 6 ≥ 20. It also needs at least as many items
                    // as totalPages, e.g. 5 pages with 3 items shown does not trigger.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= totalPages) {
                        // The flag and page are set at once so scroll events during the one-second
                        // delay don't schedule a second request.
                        isLoading = true;
                        currentPage = currentPage + 1;
                        // A no-argument Handler uses the current thread's looper, here the main
                        // thread, so loadEffects runs on it.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Cleared so only the new page's items reach adapter.addAll.
                                pageItems.clear();
                                loadEffects(false);
                            }
                        }, 1000);
                    }
                }
            }
        });
    }

    private void showAdThenPreview(int position) {
        // The item is read before the ad shows, and openPreview is passed as the callback that
        // EffectAdLoader invokes.
        MagicalData data = adapter.getItem(position);
        EffectAdLoader.getInstance().showInterstitialAdGoogle(this, () -> openPreview(data));

    }

    private void openPreview(MagicalData data) {
        Intent intent = new Intent(activityContext, PreviewActivity.class);
        // This putExtra overload accepts only Serializable or Parcelable objects, so MagicalData
        // must be one of them.
        intent.putExtra("mJoData", data);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public final void loadNativeAds(int index) {
        Log.w("NativeAds", "AdMob Ads Call AddBanner()   index1 : " + index);
        // The native ad unit id is read from preferences under "anniNativ".
        String joNativeId = PrefsHelper.getInstance().getString("anniNativ");

        // Each call builds its own loader and requests one ad; when it loads, addNativeAd inserts
        // it.
        new AdLoader.Builder(activityContext, joNativeId).forNativeAd(nativeAd -> addNativeAd(index, nativeAd)).build().loadAd(new AdRequest.Builder().build());

    }

    /**
     * The ad is wrapped in a MagicalData so the adapter can hold it among the effect items at the
     * given index.
     */
    private void addNativeAd(int index, NativeAd nativeAd) {
        Log.w("NativeAds", "NativeAds onUnifiedNativeAdLoaded()**********************");

        MagicalData data = new MagicalData();
        data.setAddNativeBanner(nativeAd);
        adapter.insertItem(data, index);
    }

    /**
     * Same load as loadNativeAds, with an anonymous listener; it fills the second ad slot of a
     * long page.
     */
    public final void loadNativeAdFallback(final int index) {
        Log.w("NativeAds", "AdMob Ads Call AddBanner()\tindex2: " + index);
        String joNativeId = PrefsHelper.getInstance().getString("anniNativ");

        new AdLoader.Builder(activityContext, joNativeId).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                Log.w("NativeAds", "NativeAds onUnifiedNativeAdLoaded()**********************");

                MagicalData data = new MagicalData();
                data.setAddNativeBanner(nativeAd);
                adapter.insertItem(data, index);
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    public final void showPermissionDialog(DialogInterface.OnClickListener onClickListener) {
        // OK runs the given listener, while Cancel only dismisses the dialog.
        new AlertDialog.Builder(this).setMessage("You need to allow access to the permissions").setPositiveButton("OK", onClickListener).setNegativeButton("Cancel", null).create().show();
    }
}
