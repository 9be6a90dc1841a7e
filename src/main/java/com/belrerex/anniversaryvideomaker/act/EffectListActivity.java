/*
 * Lists downloadable effects from the server, unlocks one through a rewarded ad, then downloads,
 * checks and unpacks its zip. loadEffects sends the encoded token, decodes the JSON reply and
 * lists only effects whose folder is not on the device yet. Tapping one opens the premium dialog
 * and records its id and zip URL. A rewarded callback starts ZipDownloadTask with that URL; it
 * rejects unsafe zips, extracts the rest beside the zip and calls postDownloadReport. popupDialog
 * holds the premium dialog first and the download dialog later.
 */
package com.belrerex.anniversaryvideomaker.act;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import prefs.PrefsHelper;

import api.ApiClient;
import api.ApiService;
import api.ParamCodec;

import com.belrerex.anniversaryvideomaker.Application;
import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectAdLoader;
import com.belrerex.anniversaryvideomaker.model.Effect;
import com.belrerex.anniversaryvideomaker.utils.EffectRegistry;
import com.belrerex.anniversaryvideomaker.utils.MediaHelper;
import com.google.gson.Gson;

import app.adapter.EffectAdapter;

import databinding.LayoutUniversalBinding;

import zip.ZipUtil;

import org.apache.commons.io.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.ResponseBody;

public class EffectListActivity extends AppCompatActivity implements View.OnClickListener {

    public AppCompatTextView titleText;
    public RecyclerView effectList;
    public EffectAdapter effectAdapter;
    /**
     * Refilled from each successful non-empty reply after being cleared; the adapter gets this
     * same list.
     */
    public ArrayList<Effect> effects = new ArrayList<>();
    public AppCompatImageView backButton;
    public ProgressDialog loadingDialog;
    /**
     * Set by the adapter's selection listener and read later by the ad and download steps; both
     * are null until an effect is chosen.
     */
    public String selectedEffectId, selectedEffectZipUrl;
    /**
     * Static but reset in onCreate. It becomes true once an effect is added, which changes how
     * later already-installed entries set the empty view.
     */
    public static boolean hasEffects;
    /**
     * Holds the premium dialog, then the download dialog; each dismiss call acts on whichever
     * dialog it holds at that moment.
     */
    public Dialog popupDialog;
    /**
     * Bound when the download dialog is built; onProgressUpdate writes the percentage into it.
     */
    public TextView downloadText;
    public TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect_list);

        backButton = findViewById(R.id.back_button);
        titleText = findViewById(R.id.title_text);
        titleText.setText("Effect Store");
        titleText.setSelected(true);

        hasEffects = false;
        effectList = findViewById(R.id.effect_list);
        emptyView = findViewById(R.id.no_data);

        backButton.setOnClickListener(this);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading...");
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);

        // Without a network the list is never requested and no loading dialog appears.
        if (MediaHelper.isNetworkAvailable(this)) {
            loadEffects();
        }
        EffectAdLoader.getInstance().showUniversalAd(this, LayoutUniversalBinding.bind(findViewById(R.id.ads_banner_frame)), false);
        EffectAdLoader.getInstance().loadRewardedAds(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.back_button) {
            onBackPressed();
        }
    }

    /**
     * Neither back nor outside taps close it, so the user leaves only through its two buttons.
     * Errors while building it are logged instead of thrown.
     */
    public void showPremiumDialog() {
        try {
            popupDialog = new Dialog(this);
            popupDialog.setContentView(R.layout.pop_up_effect_list);
            popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupDialog.setCancelable(false);
            popupDialog.setCanceledOnTouchOutside(false);
            popupDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            TextView dialogTitle = popupDialog.findViewById(R.id.title_text);
            TextView dialogMessage = popupDialog.findViewById(R.id.dialog_message);
            AppCompatButton watchAdBtn = popupDialog.findViewById(R.id.btn_premium);
            AppCompatButton cancelBtn = popupDialog.findViewById(R.id.btn_cancel);

            dialogTitle.setText("Premium Effect");
            dialogMessage.setText("Please watch full video ad to use this effect");

            watchAdBtn.setOnClickListener(this::onWatchAdClicked);
            cancelBtn.setOnClickListener(this::dismissPopup);

            popupDialog.show();
            EffectAdLoader.getInstance().showUniversalAd(this, LayoutUniversalBinding.bind(popupDialog.findViewById(R.id.ads_banner_frame)), false);
        } catch (Exception e) {
            Log.w("Catch", e.getMessage());
        }
    }

    private void dismissPopup(View v) {
        if (popupDialog != null) {
            popupDialog.dismiss();
        }
    }

    private void onWatchAdClicked(View v) {
        // The dialog is dismissed right after the ad is requested, without waiting for the
        // callback; the callback's flag says whether the reward was earned.
        EffectAdLoader.getInstance().showRewardedAdGoogle(this, this::startEffectDownload);
        if (popupDialog != null) {
            popupDialog.dismiss();
        }
    }

    /**
     * Downloads the URL stored by the most recent selection; without a reward no download starts
     * and a toast is shown.
     */
    private void startEffectDownload(boolean didReward) {
        if (didReward) {
            new ZipDownloadTask().execute(selectedEffectZipUrl);
        } else {
            Toast.makeText(this, "Watch full vide ad to use this effect", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The cancel control is hidden, so the dialog stays until onPostExecute or postDownloadReport
     * dismisses it. downloadText is bound here, before the task publishes progress.
     */
    public void showDownloadDialog() {
        try {
            popupDialog = new Dialog(this);
            popupDialog.setContentView(R.layout.pop_up_effect_download);
            Objects.requireNonNull(popupDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupDialog.setCancelable(false);
            popupDialog.setCanceledOnTouchOutside(false);
            popupDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            popupDialog.show();
            downloadText = popupDialog.findViewById(R.id.text_view_progress);
            popupDialog.findViewById(R.id.text_cancel).setVisibility(View.GONE);
            EffectAdLoader.getInstance().showUniversalAd(this, LayoutUniversalBinding.bind(popupDialog.findViewById(R.id.ads_banner_frame)), false);
        } catch (Exception e) {
            Log.w("Catch", e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The token from PrefsHelper is encoded before sending; the reply body is decoded by
     * ParamCodec and then parsed as JSON. The loading dialog is dismissed on both reply and
     * failure, and any parse or missing-field error is printed and leaves the screen as it was.
     */
    public final void loadEffects() {
        loadingDialog.show();
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put(EffectRegistry.tokenKey, ParamCodec.encode(PrefsHelper.getInstance().getString(EffectRegistry.tokenKey)));
        Call<ResponseBody> call = apiService.getEffects(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                loadingDialog.dismiss();
                try {
                    if (response.isSuccessful()) {
                        JSONObject responseJson = new JSONObject(ParamCodec.decode(response.body().string()));
                        // A reply whose success is false changes nothing on screen.
                        if (responseJson.getBoolean("success")) {
                            JSONArray effectArray = responseJson.getJSONArray(EffectRegistry.effectKey);
                            // Visibility is set per entry, so the last entry decides it. Example:
                            // an installed first entry, with nothing added yet, shows the empty
                            // view; a new second entry then shows the list. If every entry is
                            // installed, the empty view stays.
                            if (effectArray.length() > 0) {
                                effects.clear();
                                for (int i = 0; i < effectArray.length(); i++) {
                                    JSONObject effectObj = effectArray.getJSONObject(i);
                                    String rootDir = getString(R.string.app_name_unformatted);
                                    String childDir = getString(R.string.effect);
                                    File directory = new File(EffectRegistry.MEDIA_FOLDER + "/" + rootDir + "/" + childDir);

                                    // Effects already unpacked on the device are not offered again
                                    if (!new File(directory, effectObj.getString("folder_name")).exists()) {
                                        Effect effect = new Effect();
                                        effect.setId(effectObj.getString(EffectRegistry.idKey));
                                        effect.setEffectName(effectObj.getString(EffectRegistry.nameKey));
                                        effect.setEffectZip(effectObj.getString(EffectRegistry.zipKey));
                                        effect.setEffectThumb(effectObj.getString(EffectRegistry.thumbKey));
                                        effect.setEffectFolderName(effectObj.getString(EffectRegistry.folderNameKey));
                                        effects.add(effect);
                                        effectList.setVisibility(View.VISIBLE);
                                        emptyView.setVisibility(View.GONE);
                                        hasEffects = true;
                                    } else if (!hasEffects) {
                                        emptyView.setVisibility(View.VISIBLE);
                                        effectList.setVisibility(View.GONE);
                                    } else {
                                        effectList.setVisibility(View.VISIBLE);
                                        emptyView.setVisibility(View.GONE);
                                    }
                                }
                                // Each successful reply replaces the adapter and layout manager
                                // with new ones.
                                effectAdapter = new EffectAdapter(EffectListActivity.this, effects);
                                effectList.setLayoutManager(new GridLayoutManager(EffectListActivity.this, 3));
                                effectList.setItemAnimator(new DefaultItemAnimator());
                                effectList.setAdapter(effectAdapter);
                                effectAdapter.setListener(new EffectAdapter.EffectSelectionListener() {
                                    // showPremiumDialog runs first, but its buttons can be tapped
                                    // only after this callback returns on the main thread, so the
                                    // id and URL are stored before any download reads them.
                                    @Override
                                    public void onEffectSelected(int position, String effectId, String zipUrl, String folderName) {
                                        showPremiumDialog();
                                        selectedEffectId = effectId;
                                        selectedEffectZipUrl = zipUrl;
                                    }
                                });
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                                effectList.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                MediaHelper.logDebug("Error: ", "Error: " + t.getMessage());
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Downloads off the main thread and returns either the saved zip path or the text "Something
     * went wrong". onPostExecute tells them apart by whether the string names an existing file.
     * zipPath and fileName are set during doInBackground.
     */
    @SuppressLint("StaticFieldLeak")
    public class ZipDownloadTask extends AsyncTask<String, String, String> {
        public String zipPath, fileName;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showDownloadDialog();
        }

        @Override
        public String doInBackground(String... params) {
            try {
                // The content length comes from this connection, while the bytes are read through
                // url.openStream; a length of -1 means it is unknown.
                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                int fileLength = connection.getContentLength();
                InputStream inputStream = new BufferedInputStream(url.openStream(), 8192);
                // "fileName" holds the last URL path segment, e.g. ".../effects/love.zip" gives
                // "love.zip", and it becomes the saved file name.
                fileName = params[0].substring(params[0].lastIndexOf('/') + 1, params[0].length());
                String rootDir = getString(R.string.app_name_unformatted);
                String childDir = getString(R.string.effect);
                zipPath = EffectRegistry.MEDIA_FOLDER + File.separator + rootDir + File.separator + childDir + File.separator;

                // mkdirs also creates any missing parents of the effect folder.
                File folder = new File(zipPath);
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                File target = new File(folder, fileName);
                // Comparing canonical parents rejects names that leave the folder. For example,
                // ".." resolves to the folder's parent, whose parent is not the folder, so an
                // IOException is thrown before any file is opened.
                File targetParent = target.getCanonicalFile().getParentFile();
                if (targetParent == null || !targetParent.equals(folder.getCanonicalFile())) {
                    throw new IOException("Invalid file name: " + fileName);
                }

                OutputStream outputStream = new FileOutputStream(zipPath + fileName);
                // Reads up to 1024 bytes at a time from a stream buffered at 8192; each chunk is
                // counted before it is written.
                byte[] buffer = new byte[1024];
                long totalBytesRead = 0;
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    totalBytesRead += bytesRead;
                    // Long arithmetic keeps totalBytesRead * 100 from overflowing on large files.
                    // For example, 512000 of 2048000 bytes shows 25. An unknown length (-1) shows
                    // no progress.
                    if (fileLength > 0) publishProgress("" + (int) (totalBytesRead * 100 / fileLength));
                    outputStream.write(buffer, 0, bytesRead);
                }

                outputStream.flush();
                outputStream.close();
                inputStream.close();
                // onPostExecute checks this path; any exception on the way, including a rejected
                // name, returns the error text instead.
                return zipPath + fileName;
            } catch (Exception e) {
                MediaHelper.logError("Error: ", e.getMessage());
                return "Something went wrong";
            }
        }

        @Override
        public void onProgressUpdate(String... values) {
            // values[0] is only ever the integer string built in doInBackground, so parseInt gets
            // a number.
            downloadText.setText("Downloading " + Integer.parseInt(values[0]) + " %");
        }

        @Override
        public void onPostExecute(final String result) {
            File file = new File(result);
            Log.w("DownloadEffect", "zip path : " + file.getAbsolutePath());
            // Unless the returned string names an existing file, the dialog is closed and the
            // error string is shown.
            if (file.exists()) {
                // The zip is unpacked into the folder that holds it, the effect folder built in
                // doInBackground.
                String unzipPath = file.getParentFile().getPath();
                Log.w("DownloadEffect", "Extract path : " + unzipPath);
                // Every entry is checked before anything is written, so one bad entry aborts the
                // whole extraction, closes the dialog and the zip stays on disk.
                if (!entriesStayInside(file, new File(unzipPath))) {
                    Log.w("DownloadEffect", "Invalid entry in zip : " + file.getAbsolutePath());
                    popupDialog.dismiss();
                    return;
                }
                ZipUtil.extract(result, unzipPath, "");
                // Reports the id stored with the last selection, and only after extraction,
                // because a successful report deletes the zip.
                postDownloadReport(selectedEffectId, result);
                Application.isAdReady = true;
            } else {
                popupDialog.dismiss();
                Toast.makeText(EffectListActivity.this, result, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Resolves each entry name against baseDir and compares canonical paths, so ".." segments
         * are resolved before the check; e.g. "../x.txt" lands in the parent and fails. The prefix
         * ends with a separator, so a sibling such as "effect2" does not pass as inside "effect".
         * A zip that cannot be read returns false, the same as an unsafe entry.
         */
        private boolean entriesStayInside(File zipFile, File baseDir) {
            try (ZipFile zip = new ZipFile(zipFile)) {
                String basePath = baseDir.getCanonicalPath();
                String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    String entryPath = new File(baseDir, entries.nextElement().getName()).getCanonicalPath();
                    if (!entryPath.equals(basePath) && !entryPath.startsWith(basePrefix)) {
                        return false;
                    }
                }
                return true;
            } catch (IOException e) {
                MediaHelper.logError("Error: ", e.getMessage());
                return false;
            }
        }
    }

    /**
     * Any reply or failure dismisses the download dialog; only a successful response deletes the
     * zip and closes the screen.
     */
    public final void postDownloadReport(String effectId, String zipPath) {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put(EffectRegistry.tokenKey, ParamCodec.encode(PrefsHelper.getInstance().getString(EffectRegistry.tokenKey)));
        // The effect id is encoded with the same codec as the token.
        params.put(EffectRegistry.effectIdKey, ParamCodec.encode(effectId));

        Call<ResponseBody> call = apiService.sendDownloadReport(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // Dismissed before parsing, as in loadEffects, so no reply leaves the dialog on
                // screen.
                popupDialog.dismiss();
                try {
                    if (response.isSuccessful()) {
                        JSONObject responseJson = new JSONObject(ParamCodec.decode(response.body().string()));
                        MediaHelper.logDebug("SendDownload", ">> " + new Gson().toJson(responseJson));
                        // Only the zip is deleted; the unpacked files stay in the effect folder.
                        // finish then closes the list without reloading it.
                        FileUtils.delete(new File(zipPath));
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                MediaHelper.logDebug("Error: ", "Error: " + t.getMessage());
                popupDialog.dismiss();
            }
        });
    }
}
