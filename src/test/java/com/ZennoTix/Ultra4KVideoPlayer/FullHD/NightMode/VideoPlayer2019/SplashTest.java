/*
 * Tests the splash screen's ad-config fetch, its network check and its storage permission request.
 * opensDashboard starts the splash and reports whether it both opened VideoListviewAppCompact and
 * finished itself. The fetch goes out through the JVM HTTP proxy properties. Tests set these
 * either with AdConfigServer.start or with answer, which serves one fixed reply. stopServers stops
 * both servers after each test and clears the proxy properties, so a test cannot reach a server
 * left over from an earlier one.
 */
package com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.AppCOmpact.BegninngScreenAppCompact;
import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.AppCOmpact.VideoListviewAppCompact;
import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.util.ProfilePreferences;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import host.AdConfigServer;

public class SplashTest extends AppTestBase {
    private BegninngScreenAppCompact splash;
    private HttpServer server;
    private AdConfigServer config;

    @After
    public void stopServers() {
        if (server != null) {
            server.stop(0);
        }
        if (config != null) {
            config.stop();
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Runs the splash past its delay and tells whether it went on to the dashboard. */
    private boolean opensDashboard() throws Exception {
        splash = Robolectric.buildActivity(BegninngScreenAppCompact.class).setup().get();
        // Advances the main looper clock by 888 ms, so delayed work posted up to then runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(888));
        // Polls up to 250 times with 20 ms sleeps, about five seconds of real time, for work done
        // off the main looper. If the dashboard is never started it returns false.
        for (int i = 0; i < 250; i++) {
            Intent started;
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                if (started.getComponent() != null && VideoListviewAppCompact.class.getName().equals(started.getComponent().getClassName())) {
                    // True only if the splash also finished itself when it opened the dashboard.
                    return splash.isFinishing();
                }
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** A config server that answers every request with the given status and body. */
    private void answer(int status, String body) throws Exception {
        // Port 0 makes the system pick a free port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // For HttpServer a length of -1 means no body, so the empty 204 reply below is sent
            // without one.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // With these proxy properties, plain HTTP requests go to this server whatever host they
        // name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @Test
    public void savesTheFetchedConfigAndOpensTheDashboard() throws Exception {
        config = AdConfigServer.start();
        assertTrue(opensDashboard());
        // The values come from the ads_config.json resource that AdConfigServer serves.
        assertEquals("admob-banner-0001", ProfilePreferences.loadString(app, "BANNER", ""));
        assertEquals("fb-interstitial-0003", ProfilePreferences.loadString(app, "FBADSINTERSTITIAL2", ""));
        assertEquals("admob-app-0001", ProfilePreferences.loadString(app, "ADMOB_APP_ID", ""));
    }

    @Test
    public void failedOrOddAnswersSaveNothingAndStillOpenTheDashboard() throws Exception {
        answer(500, "{}");
        assertTrue(opensDashboard());
        // server.stop leaves the proxy properties set. The last call therefore finds nothing
        // listening on that port, a failed connection.
        server.stop(0);
        answer(204, "");
        assertTrue(opensDashboard());
        server.stop(0);
        answer(200, "{\"data\": {\"Admob_Ads_Banner_ID\": \"partial\"}}");
        assertTrue(opensDashboard());
        server.stop(0);
        assertTrue(opensDashboard());
        // Checked after all four cases, so even the 200 reply with partial data must save nothing.
        assertEquals("", ProfilePreferences.loadString(app, "BANNER", ""));
    }

    @Test
    public void withoutANetworkItOpensTheDashboardWithoutFetching() throws Exception {
        goOffline();
        config = AdConfigServer.start();
        assertTrue(opensDashboard());
        // An empty BANNER shows the splash skipped the fetch when offline, even with the config
        // server running.
        assertEquals("", ProfilePreferences.loadString(app, "BANNER", ""));
    }

    @Test
    public void deniedPermissionClosesTheApp() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertFalse(opensDashboard());
        // Denying storage access blocks the dashboard, and the permission request uses request
        // code 1, which the denied result below must match to finish the splash.
        assertEquals(1, shadowOf(splash).getLastRequestedPermission().requestCode);
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
    }
}
