/*
 * Confirmation screen shown on the way out of the app. Rate opens the app's Play Store page, Exit
 * closes every activity in this task, and Cancel finishes only this screen so the previous one
 * shows again.
 */
package com.belrerex.anniversaryvideomaker.act;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectAdLoader;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectMyApplication;

import databinding.LayoutUniversalBinding;

public class ExitActivity extends AppCompatActivity {
    public AppCompatButton cancelButton, rateButton, exitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        // Initialize buttons
        cancelButton = findViewById(R.id.cancelButton);
        rateButton = findViewById(R.id.rateButton);
        exitButton = findViewById(R.id.exitButton);

        // The banner appears only when the ad model's exit flag reads "Yes", in any letter case.
        // Any other value leaves the ad container unused.
        if (EffectMyApplication.getAdModel().getAdsExit().equalsIgnoreCase("Yes")) {
            EffectAdLoader.getInstance().showUniversalAd(this, LayoutUniversalBinding.bind(findViewById(R.id.ad_view_container)), false);
        }
        // Set click listeners
        rateButton.setOnClickListener(this::openPlayStore);
        exitButton.setOnClickListener(this::exitApp);
        cancelButton.setOnClickListener(this::cancelExit);
    }

    private void openPlayStore(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.belrerex.anniversaryvideomaker"));
        startActivity(intent);
    }

    private void exitApp(View view) {
        // finishAffinity also closes the activities below this one that share its affinity,
        // whereas cancelExit closes only this screen.
        finishAffinity();
    }

    private void cancelExit(View view) {
        finish();
    }
}
