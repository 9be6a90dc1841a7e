/*
 * Lists the files saved in the app-name folder under the public DCIM directory and shows an empty
 * view when there are none. Tapping an item either deletes it or opens it on the share screen
 * after an interstitial ad. The sorted files are copied into one list that both the adapter and
 * the delete callback hold. Because of that, a removal must update the list and notify the adapter
 * at the same position.
 */
package com.belrerex.anniversaryvideomaker.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FileAdapter;

import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectAdLoader;

import databinding.LayoutUniversalBinding;

import org.apache.commons.io.comparator.DefaultFileComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class CreationActivity extends AppCompatActivity {

    public AppCompatImageView backButton;
    public AppCompatTextView titleText;
    public RecyclerView recyclerView;
    public AppCompatTextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_creation);

        EffectAdLoader.getInstance().showUniversalAd(CreationActivity.this, LayoutUniversalBinding.bind(findViewById(R.id.ad_container)), false);

        backButton =findViewById(R.id.back_button);
        titleText =findViewById(R.id.title_text);
        recyclerView =findViewById(R.id.recycler_view);
        emptyView =findViewById(R.id.empty_view);

        titleText.setText("My Creation");
        titleText.setSelected(true);
        recyclerView.setHasFixedSize(true);

        backButton.setOnClickListener(CreationActivity.this::onBackClicked);

        String appFolderName = getString(R.string.app_name);
        File creationsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/" + appFolderName);

        // A missing folder and an empty folder (checked below) both show only the empty view and
        // skip the adapter setup.
        if (!creationsDir.exists()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        // listFiles returns null when the path is not a directory or cannot be read, and the next
        // check treats that like an empty folder.
        File[] files = creationsDir.listFiles();

        if (files == null || files.length <= 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        // DefaultFileComparator compares File objects by pathname, so items appear in name order
        // within the folder.
        Arrays.sort(files, DefaultFileComparator.DEFAULT_COMPARATOR);

        ArrayList<File> fileList = new ArrayList<>(Arrays.asList(files));

        FileAdapter adapter = new FileAdapter(this, fileList);

        recyclerView.setAdapter(adapter);

        adapter.setListener(new FileAdapter.FileSelectionListener() {
            // Deletes the file and removes it from the list
            @Override
            public void onFileSelected(File file, int position) {
                if (file.exists()) {
                    if (file.delete()) {
                        // The position comes from the adapter and indexes this same list, which
                        // keeps the two aligned. The visibility switch below brings back the empty
                        // view once the last file is removed.
                        fileList.remove(position);
                        adapter.notifyItemRemoved(position);
                        adapter.notifyDataSetChanged();
                        if (fileList.size() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // When the delete fails, the list and the adapter are left unchanged and
                        // only the path is printed.
                        System.out.println("file not Deleted :" + file.getAbsolutePath());
                    }
                }
            }

            @Override
            public void onPathSelected(String path) {
                EffectAdLoader.getInstance().showInterstitialAdGoogle(CreationActivity.this, () -> openShare(path));
            }

            private void openShare(String path) {
                Intent intent = new Intent(CreationActivity.this, ShareActivity.class);
                intent.putExtra("mPath", path);
                // isBack is false here, while the export success runnables send true.
                intent.putExtra("isBack", false);
                startActivity(intent);
                finish();
            }
        });

        // This point is reached only when at least one file exists.
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void onBackClicked(View view){
        onBackPressed();
    }
}
