/*
 * Drives SplashActivity and MainActivity under Robolectric to check the ad list the splash leaves
 * on the application and the main menu's navigation. The splash tests point AdsHelper.adsUrl at a
 * local HttpServer that serves one fixed body. They then run the splash until it starts
 * MainActivity and read both the application's ad list and the JSON cached under data_AdsApp. The
 * main-menu tests set the application's ad list before building MainActivity, click its buttons
 * and drawer items, and read the intents it starts from the shadow activity. The application and
 * its preferences carry over between steps of one test, so each step seeds them before the
 * activity it checks.
 */
package com.JalnoLia.PhotoCollage.Editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.JalnoLia.PhotoCollage.Editor.base.MyApplication;
import com.JalnoLia.PhotoCollage.Editor.stickers.StorageUtil;
import com.sun.net.httpserver.HttpServer;

import lib.ads.core.AdsHelper;
import lib.ads.core.PrefsHelper;
import lib.ads.core.data.AdItem;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The splash's ads fetch and cache, and the main menu. */
@RunWith(RobolectricTestRunner.class)
public class SplashMainTest {
    /**
     * Two ads: com.a is enabled and has no name, com.b is disabled; the splash tests expect them
     * back in order as com.a, com.b-off, so an entry without a name is still kept.
     */
    static final String JSON = "{\"ads\":[{\"package\":\"com.a\",\"image\":\"a.png\",\"enabled\":true},"
            + "{\"package\":\"com.b\",\"name\":\"B\",\"image\":\"b.png\",\"enabled\":false}]}";
    /**
     * The Robolectric application cast to MyApplication; the splash fills its ad list and
     * MainActivity shows it.
     */
    final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    /**
     * Polls done up to 101 times. Each round sleeps 30 ms of real time so background work can run,
     * then advances the paused main looper by 100 ms so posted callbacks and delays fire. If done
     * never turns true, the test fails after about 3 s of real time.
     */
    static void waitUntil(Callable<Boolean> done) throws Exception {
        boolean ok = done.call();
        for (int i = 0; i < 100 && !ok; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ok = done.call();
        }
        assertTrue(ok);
    }

    /** Runs the splash until it opens MainActivity; returns the packages of the app's ad list. */
    private ArrayList<String> runSplash() throws Exception {
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        // The lambda stores the started intent in a one-element array because a lambda can't
        // assign a local; polling stops at the first started activity.
        waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        ArrayList<String> pkgs = new ArrayList<>();
        // Disabled ads are tagged -off, so one list of strings checks both the order and the
        // enabled flag.
        for (AdItem a : app.getAds()) pkgs.add(a.getPackageName() + (a.isEnabled() ? "" : "-off"));
        return pkgs;
    }

    /**
     * Binds to port 0 on loopback so the system picks a free port, and answers /ads.json with the
     * given status and body. It then repoints the static AdsHelper.adsUrl at that port, and the
     * caller must stop the server.
     */
    private HttpServer serve(int status, String body) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ads.json", ex -> {
            byte[] b = body.getBytes("UTF-8");
            // The length sent is the byte count of the UTF-8 body, not its char count, so the
            // header matches what is written.
            ex.sendResponseHeaders(status, b.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(b); }
        });
        server.start();
        AdsHelper.adsUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/ads.json";
        return server;
    }

    @Test
    public void splashFetchesCachesAndParsesAds() throws Exception {
        HttpServer server = serve(200, JSON);
        try {
            assertEquals(Arrays.asList("com.a", "com.b-off"), runSplash());
            // The raw response body must be cached unchanged under data_AdsApp.
            assertEquals(JSON, new PrefsHelper(app).getString("data_AdsApp", ""));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void splashFallsBackToCacheWhenFetchFailsOrOffline() throws Exception {
        // The cache is seeded first, so after the 500 response the cached JSON is the only source
        // of ads.
        new PrefsHelper(app).putString("data_AdsApp", JSON);
        HttpServer server = serve(500, "oops");
        try {
            assertEquals(Arrays.asList("com.a", "com.b-off"), runSplash());
        } finally {
            server.stop(0);
        }
        // Offline with a malformed cache: no ads, and the main menu still opens.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The array is cut off mid-object, so this cache can't be parsed, and the server is
        // already stopped, so nothing else can supply ads.
        new PrefsHelper(app).putString("data_AdsApp", "{\"ads\":[{\"package\":");
        assertTrue(runSplash().isEmpty());
    }

    /**
     * Sets the application's ad list before building MainActivity, because the other main test
     * checks includeMain right after setup; a fresh ArrayList is passed because Arrays.asList
     * returns a fixed-size list.
     */
    private MainActivity startMain(AdItem... ads) {
        app.setAds(new ArrayList<>(Arrays.asList(ads)));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Drains the main looper before and after the click so pending layout and posted click work
     * both run, then returns the next started intent, or null if the click started none.
     */
    private Intent click(Activity a, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void mainOpensEachJobAndShowsTheFirstOtherEnabledApp() {
        // Granting storage up front lets the job buttons open PickImageActivity at once; without
        // it, the other main test shows they request the permission instead.
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String own = app.getPackageName();
        // The own package, a disabled app and com.x: the ad button must skip the first two and
        // target com.x, while the list view still holds all three.
        MainActivity main = startMain(new AdItem(own, own, "o.png", true), new AdItem("com.off", "Off", "f.png", false),
                new AdItem("com.x", "X", "x.png", true));
        // With the permission already held, the save directory must exist right after setup.
        assertTrue(new File(StorageUtil.getSaveDirectory()).isDirectory());
        String[] modes = {"SQUARE", "SNAP", "COLLAGE"};
        int[] ids = {R.id.btnSquare, R.id.btnSnapPic, R.id.btnCollage};
        // modes and ids share indexes: each button must open PickImageActivity with its mode in
        // the isSingle extra.
        for (int i = 0; i < 3; i++) {
            Intent in = click(main, ids[i]);
            assertEquals(PickImageActivity.class.getName(), in.getComponent().getClassName());
            assertEquals(modes[i], in.getStringExtra("isSingle"));
        }
        assertEquals(MyAlbumActivity.class.getName(), click(main, R.id.btnAlbumMain).getComponent().getClassName());
        assertEquals("market://details?id=" + AppConstants.VIDEO_SLIDE_PACKAGE, click(main, R.id.btnMakeVideo).getDataString());
        assertEquals("market://details?id=com.x", click(main, R.id.imgAds).getDataString());
        // With an enabled ad other than the app itself, includeMain is visible; in the other main
        // test the only ad is the app's own and it is GONE.
        assertEquals(View.VISIBLE, main.findViewById(R.id.includeMain).getVisibility());
        assertEquals(3, ((ListView) main.findViewById(R.id.lvApps)).getAdapter().getCount());

        // Share and feedback start a wrapping intent whose real intent is read from EXTRA_INTENT,
        // while rate opens the store page directly.
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_share));
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(own));
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_rate));
        assertEquals("market://details?id=" + own, shadowOf(main).getNextStartedActivity().getDataString());
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_send));
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + AdsHelper.feedbackEmail, mail.getDataString());
    }

    @Test
    public void mainAsksForStorageAndClosesEitherDrawerBeforeTheExitDialog() {
        // Only the app's own ad, and no storage permission granted.
        MainActivity main = startMain(new AdItem(app.getPackageName(), "own", "o.png", true));
        assertEquals(View.GONE, main.findViewById(R.id.includeMain).getVisibility());
        // Drops intents started during setup, so the null check below sees only what the click
        // starts.
        shadowOf(main).clearNextStartedActivities();
        assertNull(click(main, R.id.btnSquare));
        ShadowActivity.PermissionsRequest req = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(req.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        File saveDir = new File(StorageUtil.getSaveDirectory());
        // The directory must not exist before the grant, so its creation below can only come from
        // onRequestPermissionsResult.
        assertFalse(saveDir.exists());
        // Answers with the request's own code and permission list, so the activity matches it to
        // the request it made.
        main.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(saveDir.isDirectory());

        DrawerLayout drawer = main.drawer;
        // Opens the end drawer without animation; the next back press must close it and show no
        // dialog.
        drawer.openDrawer(GravityCompat.END, false);
        main.onBackPressed();
        for (int i = 0; i < 40; i++) { // let the closing slide run its frames
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Forty passes of 50 ms give the close about 2 s, with computeScroll stepping the
            // drawer's slide on each pass.
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
        assertNull(ShadowDialog.getLatestDialog());

        // With no drawer open, back shows the exit dialog, and its positive button must finish the
        // activity.
        main.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
