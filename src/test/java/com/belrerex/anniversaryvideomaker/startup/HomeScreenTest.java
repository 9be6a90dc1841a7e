/*
 * Tests for the Home screen and the screens it leads to. Each test launches HomeActivity, clicks a
 * control, and reads the started intents back with nextStarted to check target, action and extras.
 * Before each test the ad model is loaded from the server config and the EffectAdLoader singleton
 * is cleared by reflection, so every test gets a fresh loader; afterwards the default model and
 * the magical flag are restored. Permission results are fed in directly through
 * onRequestPermissionsResult with request code 300.
 */
package com.belrerex.anniversaryvideomaker.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;

import com.belrerex.anniversaryvideomaker.HostTest;
import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.act.CreationActivity;
import com.belrerex.anniversaryvideomaker.act.ExitActivity;
import com.belrerex.anniversaryvideomaker.act.HomeActivity;
import com.belrerex.anniversaryvideomaker.act.MagicalListActivity;
import com.belrerex.anniversaryvideomaker.act.MenuActivity;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectAdLoader;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectAdModel;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectMyApplication;
import com.belrerex.anniversaryvideomaker.ad_manager.QKAdView;
import com.belrerex.anniversaryvideomaker.utils.AppFlags;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

import databinding.LayoutUniversalBinding;

/** From Home: ad slot, navigation through the ad step, permissions, links, exit. */
public class HomeScreenTest extends HostTest {
    /**
     * The three media permissions, in the order the request must list them.
     */
    private static final String[] MEDIA = {"android.permission.READ_MEDIA_AUDIO",
            "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_IMAGES"};
    /**
     * Action of the intent the platform starts when an activity calls requestPermissions.
     */
    private static final String REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";
    /**
     * Store page that both rate and share use.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.belrerex.anniversaryvideomaker";

    @Before
    public void serverModel() throws Exception {
        useModel();
        // Nulling the private static instance makes the next getInstance build a new loader with
        // no ad state left from an earlier test.
        Field instance = EffectAdLoader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void defaultModel() {
        EffectMyApplication.setAdModel(new EffectAdModel());
        // isMagical is a static set by the Home buttons and must not carry over.
        AppFlags.isMagical = false;
    }

    /** The ad model the splash sets from the server's config, with some fields replaced. */
    private static void useModel(String... keyValues) {
        // Same parse the splash does: the config JSON with overrides, read by Gson into an
        // EffectAdModel.
        EffectMyApplication.setAdModel(new Gson().fromJson(SplashFlowTest.config(keyValues), EffectAdModel.class));
    }

    private HomeActivity home() {
        return launch(HomeActivity.class, new Intent(app, HomeActivity.class));
    }

    /**
     * Clicks, lets the main looper run, then requires that something was started and returns the
     * latest intent.
     */
    private Intent click(View view) {
        view.performClick();
        idle(10);
        Intent next = nextStarted();
        assertTrue("nothing started", next != null);
        return next;
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void adSlotShowsHouseAdAfterNoFill() {
        // Only create runs, so the slot is checked before any ad load has had a chance to finish.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).create().get();
        LayoutUniversalBinding slot = LayoutUniversalBinding.bind(home.findViewById(R.id.adlay));
        assertEquals(View.VISIBLE, slot.bannerPlaceholder.getVisibility());
        assertEquals(View.GONE, slot.adContainer.getVisibility());

        // Once no ad fills, the placeholder hides and the house ad view takes the container.
        idle(100);
        assertEquals(View.GONE, slot.bannerPlaceholder.getVisibility());
        assertEquals(View.VISIBLE, slot.adContainer.getVisibility());
        assertTrue(slot.adContainer.getChildAt(0) instanceof QKAdView);
    }

    @Test
    public void menuMagicalAndLyricalOpenTheirScreens() {
        HomeActivity home = home();
        assertEquals(MenuActivity.class.getName(), target(click(home.menuButton)));

        assertTrue(home.magicalButton.isShown() && home.lyricalButton.isShown());
        assertEquals(MagicalListActivity.class.getName(), target(click(home.magicalButton)));
        // Magical and lyrical open the same list screen and differ only in the static flag they
        // set: true, then false.
        assertTrue(AppFlags.isMagical);
        assertEquals(MagicalListActivity.class.getName(), target(click(home.lyricalButton)));
        assertFalse(AppFlags.isMagical);
    }

    @Test
    public void adStepNavigatesFirstThenOpensTheLink() {
        // With a link in the model, the menu button both opens the menu screen and starts a view
        // intent for the link.
        useModel("qurekaLink", "https://example.com/offer");
        HomeActivity home = home();
        home.menuButton.performClick();
        // nextStarted() gives the latest start first: the tab came after the screen.
        Intent tab = nextStarted();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://example.com/offer", tab.getDataString());
        assertEquals(MenuActivity.class.getName(), target(nextStarted()));
        // Exactly two starts, with no second screen or tab.
        assertNull(nextStarted());
    }

    @Test
    public void myCreationsAsksForMediaPermissionsThenOpens() {
        HomeActivity home = home();
        home.creationButton.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(300, request.requestCode);
        assertEquals(Arrays.asList(MEDIA), Arrays.asList(request.requestedPermissions));
        // The only start is the permission request itself; the creations screen waits for the
        // result.
        assertEquals(REQUEST, nextStarted().getAction());
        assertNull(nextStarted());

        shadowOf(app).grantPermissions(MEDIA);
        // Three zeros mean PERMISSION_GRANTED for each permission, which opens the creations
        // screen.
        home.onRequestPermissionsResult(300, MEDIA, new int[]{0, 0, 0});
        assertEquals(CreationActivity.class.getName(), target(nextStarted()));
    }

    @Test
    public void permissionBranches() {
        // Granted at once: no request, straight to the creations.
        shadowOf(app).grantPermissions(MEDIA);
        HomeActivity granted = home();
        assertEquals(CreationActivity.class.getName(), target(click(granted.creationButton)));
        // Already granted, so the click never requests anything.
        assertNull(shadowOf(granted).getLastRequestedPermission());

        // Denied, the system would ask again: the request is repeated.
        shadowOf(app).denyPermissions(MEDIA);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        HomeActivity again = home();
        for (String permission : MEDIA) {
            // With the rationale flag set, a denial counts as one the system may ask again, so
            // Home requests once more.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        again.onRequestPermissionsResult(300, MEDIA, denied);
        assertEquals(300, shadowOf(again).getLastRequestedPermission().requestCode);
        assertEquals(REQUEST, nextStarted().getAction());

        // Denied forever: the deny dialog's positive button opens the app's settings page.
        for (String permission : MEDIA) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        }
        HomeActivity never = home();
        never.onRequestPermissionsResult(300, MEDIA, denied);
        // With the rationale flag cleared, a denial is final: nothing is requested again and a
        // dialog is shown instead.
        assertNull(shadowOf(never).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("storage"));
        Intent settings = click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The settings page is addressed by a package URI naming this app.
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());
    }

    @Test
    public void rateShareAndFeedbackStartTheirIntents() {
        HomeActivity home = home();
        Intent rate = click(home.rateLayout);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE, rate.getDataString());

        Intent chooser = click(home.shareLayout);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent rides inside the chooser as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.share_msg, STORE), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(app.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));

        Intent tab = click(home.feedbackLayout);
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://site.example/view/app", tab.getDataString());
        // The session extra marks the intent as a custom tab rather than a plain browser view.
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }

    @Test
    public void backOpensExitWhoseButtonsRateLeaveOrCancel() {
        HomeActivity home = home();
        // Back starts the exit screen but leaves Home running underneath.
        home.onBackPressed();
        Intent exitIntent = nextStarted();
        assertEquals(ExitActivity.class.getName(), target(exitIntent));
        assertFalse(home.isFinishing());

        ExitActivity exit = launch(ExitActivity.class, exitIntent);
        idle(100);
        // The exit screen also falls back to the house ad once the looper has run.
        assertTrue(LayoutUniversalBinding.bind(exit.findViewById(R.id.ad_view_container)).adContainer.getChildAt(0) instanceof QKAdView);
        assertEquals(STORE, click(exit.rateButton).getDataString());
        exit.cancelButton.performClick();
        assertTrue(exit.isFinishing());

        // A second exit screen, since the first is already finishing after cancel.
        ExitActivity leave = launch(ExitActivity.class, exitIntent);
        leave.exitButton.performClick();
        assertTrue(leave.isFinishing());
    }
}
