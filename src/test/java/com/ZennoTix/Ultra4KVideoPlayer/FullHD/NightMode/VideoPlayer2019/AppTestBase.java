package com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.AppCOmpact.PlayerViewAppCompact;
import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.AppCOmpact.VideoListviewAppCompact;
import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.Services.VideoViewServices;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import host.MediaStoreProvider;
import host.ShadowScreenCapture;

/** The device as the app meets it: granted permissions, a media store over external storage, a media player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreenCapture.class)
public abstract class AppTestBase {
    protected Application app;
    protected File movies;

    @Before
    public void setUpDevice() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        MediaStoreProvider.register(Environment.getExternalStorageDirectory());
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowSettings.setCanDrawOverlays(true);
        VideoLibrary.currentPath = null;
        VideoLibrary.videoList.clear();
        PlayerViewAppCompact.floatingActive = false;
        VideoViewServices.isRunning = false;
        // external storage is a new folder for each test; FileProvider keeps the first one it saw
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** A video file of the given size, added the given number of minutes ago. */
    protected File video(String name, int minutesAgo, long size) throws IOException {
        File file = new File(movies, name);
        try (RandomAccessFile data = new RandomAccessFile(file, "rw")) {
            data.setLength(size);
        }
        file.setLastModified(System.currentTimeMillis() - minutesAgo * 60000L);
        return file;
    }

    /** Mobile data and wifi both disconnected. */
    protected void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper through a second, long enough for the app's animations to end. */
    protected static void idleASecond() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met");
    }

    /** Opens the dashboard and waits for its grid to list the given number of videos. */
    protected ActivityController<VideoListviewAppCompact> dashboard(int videos) throws InterruptedException {
        ActivityController<VideoListviewAppCompact> controller = Robolectric.buildActivity(VideoListviewAppCompact.class).setup();
        waitUntil(() -> VideoLibrary.videoList.size() == videos);
        return controller;
    }

    /** Opens the player from the grid, as a tap on the grid's row does. */
    protected ActivityController<PlayerViewAppCompact> player(int videos, int position) throws InterruptedException {
        VideoListviewAppCompact list = dashboard(videos).get();
        VideoLibrary.gridView.performItemClick(null, position, position);
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(PlayerViewAppCompact.class, intent).setup();
    }
}
