package com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.AppCOmpact.BegninngScreenAppCompact;
import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.AppCOmpact.VideoListviewAppCompact;
import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.util.ProfilePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import host.AdConfigServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Test
    public void savesConfigAndOpensDashboard() throws Exception {
        AdConfigServer server = AdConfigServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        BegninngScreenAppCompact splash = Robolectric.buildActivity(BegninngScreenAppCompact.class).setup().get();
        ShadowLooper.idleMainLooper(888, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            Intent started;
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                if (VideoListviewAppCompact.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName())) next = started;
            }
        }
        assertNotNull(next);
        assertEquals("admob-banner-0001", ProfilePreferences.loadString(app, "BANNER", ""));
        server.stop();
    }
}
