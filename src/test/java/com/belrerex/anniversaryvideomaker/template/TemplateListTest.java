/*
 * Checks the template list screen that Home opens. signIn loads the ad config and stores a server
 * token before each test. openFromHome clicks a Home button, launches the list from the Intent
 * Home started, and waits for page one. The tests then drive paging, the empty state, a failed
 * later page, parameter parsing and native ad posting. The list keeps its paging state in static
 * fields and the magical/lyrical choice in AppFlags, so resetStatics clears all of these after
 * each test.
 */
package com.belrerex.anniversaryvideomaker.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.belrerex.anniversaryvideomaker.HostTest;
import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.act.HomeActivity;
import com.belrerex.anniversaryvideomaker.act.MagicalListActivity;
import com.belrerex.anniversaryvideomaker.act.PreviewActivity;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectMyApplication;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectAdModel;
import com.belrerex.anniversaryvideomaker.model.MagicalData;
import com.belrerex.anniversaryvideomaker.utils.AppFlags;
import com.belrerex.anniversaryvideomaker.utils.EffectRegistry;
import com.belrerex.anniversaryvideomaker.utils.ParamUtils;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import api.ApiClient;
import host.StandInServer;
import prefs.PrefsHelper;

/** Home's Magical and Lyrical buttons open the paged template grid from the server. */
public class TemplateListTest extends HostTest {

    @Before
    public void signIn() throws Exception {
        // config.json is read as text and parsed by Gson into the app's ad model.
        String config = new String(Files.readAllBytes(new File("stubs/server-data/config.json").toPath()));
        EffectMyApplication.setAdModel(new Gson().fromJson(config, EffectAdModel.class));
        // A fresh token from the server is stored under the key the app reads its token from.
        PrefsHelper.getInstance().putString(EffectRegistry.tokenKey, server.newToken());
    }

    @After
    public void resetStatics() {
        // An empty model replaces the loaded one so later tests start without config.
        EffectMyApplication.setAdModel(new EffectAdModel());
        AppFlags.isMagical = false;
        MagicalListActivity.isLastPage = false;
        MagicalListActivity.isLoading = false;
        MagicalListActivity.totalPages = 0;
    }

    /** Opens the list from Home's button and waits for the first page. */
    private MagicalListActivity openFromHome(int buttonId) {
        HomeActivity home = launch(HomeActivity.class, new Intent());
        assertEquals(View.VISIBLE, home.findViewById(buttonId).getVisibility());
        home.findViewById(buttonId).performClick();
        // Launching from the exact Intent Home started keeps the extras Home set.
        MagicalListActivity list = launch(MagicalListActivity.class, awaitStarted(5000));
        // The first page arrives asynchronously, so this polls for up to 10 s until the adapter
        // has items.
        waitFor("first page", 10000, () -> list.adapter.getItemCount() > 0);
        return list;
    }

    @Test
    public void magicalButtonLoadsPopularPagesUntilTheLast() throws Exception {
        MagicalListActivity list = openFromHome(R.id.magic_btn);
        assertEquals("Magical Effect", list.titleText.getText().toString());
        // Page 1 of 2 (page size 2): the most viewed first, then the loading footer.
        assertEquals("Magical Two", list.adapter.getItem(0).getEffectName());
        assertEquals("Magical One", list.adapter.getItem(1).getEffectName());
        assertTrue(list.adapter.showLoading);

        // The grid's layout reports a scroll: the listener asks for page 2 after its 1 s delay.
        idle(100);
        idle(1100);
        waitFor("page 2", 10000, () -> !list.adapter.showLoading);
        assertEquals(3, list.adapter.getItemCount());
        assertEquals("Magical Three", list.adapter.getItem(2).getEffectName());
        // Two effect requests were made: page 1 and page 2.
        assertEquals(2, server.hits("effects"));

        // total_page reached: more scrolling asks for nothing.
        assertTrue(MagicalListActivity.isLastPage);
        // Scrolls, idles past the delay, then sleeps 500 ms of real time for any off-thread
        // request before idling again; the hit count must stay at 2.
        list.recyclerView.scrollBy(0, 400);
        idle(1100);
        Thread.sleep(500);
        idle(1100);
        assertEquals(2, server.hits("effects"));

        // A card opens the preview with its template.
        list.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent preview = awaitStarted(5000);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        MagicalData data = (MagicalData) preview.getSerializableExtra("mJoData");
        // The card passes the template's absolute zip URL and its 6 s length on to the preview.
        assertEquals(server.baseUrl() + "files/magical_1.zip", data.getEffectZip());
        assertEquals(6, data.getEffectDuration());
    }

    @Test
    public void lyricalButtonLoadsNewestLyricalTemplates() {
        MagicalListActivity list = openFromHome(R.id.lyrics_btn);
        assertEquals("Lyrical Effect", list.titleText.getText().toString());
        assertEquals("Lyrical Two", list.adapter.getItem(0).getEffectName());
        assertEquals("Lyrical Three", list.adapter.getItem(1).getEffectName());
    }

    @Test
    public void emptyListShowsItsText() throws Exception {
        // The other stub files are copied unchanged and templates.json is written with empty M and
        // L lists, so only the template list is empty.
        File data = Files.createTempDirectory("empty-templates").toFile();
        for (String name : new String[]{"config.json", "effects.json", "music.json"}) {
            Files.copy(new File("stubs/server-data", name).toPath(), new File(data, name).toPath());
        }
        Files.write(new File(data, "templates.json").toPath(), "{\"page_size\":2,\"M\":[],\"L\":[]}".getBytes());
        // The property is set just before start and cleared right after, so only this server
        // instance uses the empty data.
        System.setProperty("server.data.dir", data.getPath());
        StandInServer empty = StandInServer.start();
        System.clearProperty("server.data.dir");
        try {
            // Points the app at the empty server and stores a token from that same server.
            ApiClient.baseUrl = empty.baseUrl();
            PrefsHelper.getInstance().putString(EffectRegistry.tokenKey, empty.newToken());
            // Setting isMagical directly picks the magical list without going through Home.
            AppFlags.isMagical = true;
            MagicalListActivity list = launch(MagicalListActivity.class, new Intent());
            waitFor("empty text", 10000, () -> list.emptyView.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, list.recyclerView.getVisibility());
            assertEquals("No effects found", list.emptyView.getText().toString());
            // An empty first page triggers no further requests.
            assertEquals(1, empty.hits("effects"));
        } finally {
            // Stopped in finally so the server does not outlive a failed assertion.
            empty.stop();
        }
    }

    @Test
    public void failedLaterPageIsAskedForAgain() {
        MagicalListActivity list = openFromHome(R.id.magic_btn);
        // Nothing listens on loopback port 1, so the page-2 request fails.
        ApiClient.baseUrl = "http://127.0.0.1:1/";
        idle(100);
        idle(1100);
        waitFor("page 2 to fail", 10000, () -> !MagicalListActivity.isLoading);
        // After the failure, currentPage stays 1 and the footer stays, so a later scroll asks for
        // page 2 again.
        assertEquals(1, list.currentPage);
        assertTrue(list.adapter.showLoading);
    }

    @Test
    public void paramsWithAnEmptyValueOrNoEntriesParse() {
        // An empty value is kept as ""; for "page", the parsed value is "1" rather than the "31"
        // in the string.
        assertEquals("", ParamUtils.parseParams("{tken=,page=31}").get("tken"));
        assertEquals("1", ParamUtils.parseParams("{tken=,page=31}").get("page"));
        assertTrue(ParamUtils.parseParams("").isEmpty());
        // Empty input and an entry without '=' both give an empty map.
        assertTrue(ParamUtils.parseParams("{page}").isEmpty());
    }

    @Test
    public void nativeAdsOfAPageAreRequested() {
        // With no active network, the test checks that ad loads are still posted.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MagicalListActivity list = launch(MagicalListActivity.class, new Intent());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Draining the looper first means that anything pending afterwards was posted by the load
        // call.
        looper.idle();
        list.loadNativeAds(8);
        assertFalse("a load is posted", looper.isIdle());
        looper.idle();
        list.loadNativeAdFallback(17);
        assertFalse("a load is posted", looper.isIdle());
    }
}
