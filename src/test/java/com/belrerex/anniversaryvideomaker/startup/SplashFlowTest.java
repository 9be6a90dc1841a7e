/*
 * Tests the splash start-up. The splash checks the network, fetches the ad config, may stop on a
 * forced update dialog, registers the device for a token, then starts Home after a 1 s delay and
 * finishes. Tests steer the local server through server (config JSON, hit counts) and
 * ApiClient.baseUrl, and read the outcome from the "tken" preference, the global ad model and the
 * started intents. freshState clears the model, the loader singleton and the prefs so every run
 * registers anew. HomeScreenTest also uses config to build its ad models.
 */
package com.belrerex.anniversaryvideomaker.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.belrerex.anniversaryvideomaker.HostTest;
import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.act.HomeActivity;
import com.belrerex.anniversaryvideomaker.act.SplashActivity;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectAdLoader;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectAdModel;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectMyApplication;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;

import api.ApiClient;
import okhttp3.OkHttpClient;
import prefs.PrefsHelper;

/** The splash's network check, ad model, forced update, registration and hand-over to Home. */
public class SplashFlowTest extends HostTest {

    @Before
    public void freshState() throws Exception {
        EffectMyApplication.setAdModel(new EffectAdModel());
        Field instance = EffectAdLoader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Clearing prefs drops any saved token, so each test's splash must register again.
        PrefsHelper.getInstance().clear();
    }

    @After
    public void defaultModel() {
        EffectMyApplication.setAdModel(new EffectAdModel());
    }

    /** The stand-in server's config.json with some fields replaced (key, value, key, value ...). */
    static String config(String... keyValues) {
        try {
            // The data folder can be set by the server.data.dir system property and defaults to
            // stubs/server-data.
            File file = new File(System.getProperty("server.data.dir", "stubs/server-data"), "config.json");
            JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), "UTF-8")).getAsJsonObject();
            // Arguments are read in pairs; for example ("a", "x", "b", "y") sets a to "x" and b to
            // "y", replacing any existing value. An odd count throws on the missing value.
            for (int i = 0; i < keyValues.length; i += 2) {
                json.addProperty(keyValues[i], keyValues[i + 1]);
            }
            return json.toString();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Launches the splash and lets config and register (at path) answer and the 1 s delay pass. */
    private SplashActivity runSplash(String registerPath) {
        // The hit count is taken before launch so the wait below looks for one new request, not an
        // old one.
        int registers = server.hits(registerPath);
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        waitFor(registerPath, 10000, () -> server.hits(registerPath) > registers);
        // OkHttp ends the call only after Retrofit has posted the reply to the main looper.
        OkHttpClient client = (OkHttpClient) ApiClient.getClient().callFactory();
        waitFor(registerPath + " reply", 10000, () -> client.dispatcher().runningCallsCount() == 0);
        // The first idle delivers the posted reply; the second lets the splash's 1 s delay run
        // out.
        idle(200);
        idle(1000);
        return splash;
    }

    private static Dialog shownDialog(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must be showing and must contain the expected button.
        assertTrue(dialog != null && dialog.isShowing() && dialog.findViewById(buttonId) != null);
        // Not cancelable, so back or an outside tap cannot dismiss it.
        assertFalse(shadowOf(dialog).isCancelable());
        return dialog;
    }

    @Test
    public void launchFetchesModelRegistersAndOpensHome() {
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        assertEquals("Version 4.5", ((TextView) splash.findViewById(R.id.txt_version)).getText().toString());

        waitFor("token", 10000, () -> PrefsHelper.getInstance().getString("tken") != null);
        // A token of 32 lowercase hex characters is stored in the default shared preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("tken", "").matches("[0-9a-f]{32}"));
        assertEquals("1", EffectMyApplication.getAdModel().getMagicalEnable());
        // The token is saved before Home is started, which waits for the delay.
        assertNull("Home waits for the 1 s delay", nextStarted());

        idle(1000);
        Intent next = nextStarted();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Starting Home goes with a request for a rewarded ad.
        assertTrue("rewarded ad requested", EffectAdLoader.getInstance().isRewardedLoading);
        assertEquals(1, server.hits("config"));
        assertEquals(1, server.hits("register"));
    }

    @Test
    public void noNetworkShowsDialogAndRetryGoesOnOnceOnline() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // No active network info means offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        launch(SplashActivity.class, new Intent());

        shownDialog(R.id.btn_retry).findViewById(R.id.btn_retry).performClick();
        idle(500);
        Dialog again = shownDialog(R.id.btn_retry);
        // Retrying while still offline shows the dialog again without any config request.
        assertEquals(0, server.hits("config"));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        again.findViewById(R.id.btn_retry).performClick();
        waitFor("token", 10000, () -> PrefsHelper.getInstance().getString("tken") != null);
        idle(1000);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(1, server.hits("config"));
    }

    @Test
    public void forcedUpdateStopsAtDialogWhoseButtonOpensTheLink() {
        server.setConfigJson(config("adsAppUpDate", "Yes", "adsAppUpDateLink", "https://example.com/new-version"));
        launch(SplashActivity.class, new Intent());
        waitFor("update dialog", 10000, () -> ShadowDialog.getLatestDialog() != null);
        // Twice the 1 s delay has passed, yet there is no registration and no Home.
        idle(2000);
        assertEquals(0, server.hits("register"));
        assertNull(nextStarted());

        Dialog dialog = shownDialog(R.id.btn_update);
        dialog.findViewById(R.id.btn_update).performClick();
        // The update dialog stays open after its button, so the app cannot be used past it.
        assertTrue(dialog.isShowing());
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/new-version", view.getDataString());
    }

    @Test
    public void updateFlagMatchesInAnyCase() {
        // The flag matches "yes" in any case: "YES" and "yes" stop at the dialog, while "no" and
        // "NO" run the full flow.
        for (String flag : new String[]{"YES", "yes", "no", "NO"}) {
            server.setConfigJson(config("adsAppUpDate", flag));
            Dialog before = ShadowDialog.getLatestDialog();
            int registers = server.hits("register");
            if (flag.equalsIgnoreCase("yes")) {
                launch(SplashActivity.class, new Intent());
                waitFor("update dialog " + flag, 10000, () -> ShadowDialog.getLatestDialog() != before);
                idle(500);
                assertEquals(flag, registers, server.hits("register"));
            } else {
                runSplash("register");
                // No new dialog appeared and a screen was started.
                assertTrue(flag, ShadowDialog.getLatestDialog() == before && nextStarted() != null);
            }
        }
        // Only the two non-yes runs registered.
        assertEquals(2, server.hits("register"));
    }

    @Test
    public void badOrMissingAdModelStillReachesHomeWithDefaults() throws Exception {
        // Three bad replies: text that is not JSON, no config at all, and JSON holding only
        // magicalEnable.
        for (String reply : new String[]{"not json", null, "{\"magicalEnable\":\"1\"}"}) {
            server.setConfigJson(reply);
            EffectMyApplication.setAdModel(new EffectAdModel());
            PrefsHelper.getInstance().clear();
            runSplash("register");
            Intent next = nextStarted();
            assertEquals(String.valueOf(reply), HomeActivity.class.getName(), next.getComponent().getClassName());
            EffectAdModel model = EffectMyApplication.getAdModel();
            // Only the partial JSON reply sets any field, so only it turns magical on.
            boolean partial = reply != null && reply.startsWith("{");
            // Every case keeps the default "No", so no update dialog blocks the way to Home.
            assertEquals("No", model.getAdsAppUpDate());
            assertEquals(partial ? "1" : "0", model.getMagicalEnable());
            HomeActivity home = launch(HomeActivity.class, next);
            assertEquals(partial ? View.VISIBLE : View.GONE, home.magicalButton.getVisibility());
            // The lyrical button stays hidden in every case.
            assertEquals(View.GONE, home.lyricalButton.getVisibility());
        }
    }

    @Test
    public void failedRegistrationKeepsTheSplash() {
        // The server refuses a device without id (success false, no token).
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        SplashActivity refused = runSplash("register");
        // An error status from the server (no config, no register endpoint there).
        ApiClient.baseUrl = server.baseUrl() + "missing/";
        SplashActivity failed = runSplash("missing/register");
        // The extra wait covers any late start, so the null below means Home was never started.
        idle(2000);

        assertNull(nextStarted());
        assertFalse(refused.isFinishing());
        assertFalse(failed.isFinishing());
        assertNull(PrefsHelper.getInstance().getString("tken"));
    }

    @Test
    public void unreachableServerShowsRetryThatGoesOnOnceReachable() throws IOException {
        // Port 0 picks a free port, and closing the socket at the end of the try leaves a port
        // that refuses connections.
        try (ServerSocket closed = new ServerSocket(0)) {
            ApiClient.baseUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        launch(SplashActivity.class, new Intent());
        waitFor("retry dialog", 10000, () -> ShadowDialog.getLatestDialog() != null);
        // The working server is restored before the retry, so the retry can get through.
        ApiClient.baseUrl = server.baseUrl();
        shownDialog(R.id.btn_retry).findViewById(R.id.btn_retry).performClick();
        waitFor("token", 10000, () -> PrefsHelper.getInstance().getString("tken") != null);
        idle(1000);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
