/*
 * Checks AdManager's ad callbacks and network test, the round trip of VideoItem through a Parcel,
 * and FileSizeFormatter's choice of unit.
 */
package com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;

import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.util.AdManager;
import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.util.FileSizeFormatter;
import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.util.ProfilePreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

public class UtilTest extends AppTestBase {
    @Test
    public void adsInitWithTheSavedIdsAndEveryShowEndsInTheCallback() {
        // A one-element array so the lambdas can increment the count.
        int[] closed = {0};
        // Called before initAds: the callback must still run even though no ad IDs are loaded yet.
        AdManager.getInstance().showAd(app, () -> closed[0]++);
        ProfilePreferences.saveString(app, "INTERSTITIAL", "admob-interstitial-0001");
        AdManager.getInstance().initAds(app);
        AdManager.getInstance().showAd(app, () -> closed[0]++);
        AdManager.getInstance().showAd(app, () -> closed[0]++);
        // Three showAd calls, before and after initAds, must give exactly three callbacks.
        assertEquals(3, closed[0]);

        assertTrue(AdManager.isNetworkAvailable(app));
        // a wifi-only device has no mobile network info
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // With mobile info removed and only Wi-Fi connected, isNetworkAvailable must return true
        // rather than fail on the missing entry.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(AdManager.isNetworkAvailable(app));
        goOffline();
        assertFalse(AdManager.isNetworkAvailable(app));
    }

    @Test
    public void videoItemSurvivesAParcelAndComesBackUnselected() {
        Parcel parcel = Parcel.obtain();
        // Written with selected true.
        new VideoItem(7, "clip.mp4", "/videos/clip.mp4", true, "video", 65000, 2048).writeToParcel(parcel, 0);
        // Rewinds to the start. Without it createFromParcel would read from the end of the written
        // data.
        parcel.setDataPosition(0);
        VideoItem item = VideoItem.CREATOR.createFromParcel(parcel);
        assertEquals(7, item.id);
        assertEquals("clip.mp4", item.title);
        assertEquals("/videos/clip.mp4", item.path);
        assertEquals("video", item.type);
        assertEquals(65000, item.duration);
        assertEquals(2048, item.size);
        // selected comes back false, so it does not survive the parcel.
        assertFalse(item.selected);
    }

    @Test
    public void fileSizesStepUpAUnitFrom512() {
        // 511 KB stays in KB, but 512 KB (524288 bytes) moves up to MB as 0.50.
        assertEquals("1.00 KB", FileSizeFormatter.formatFileSize(1024));
        assertEquals("511.00 KB", FileSizeFormatter.formatFileSize(511 * 1024));
        assertEquals("0.50 MB", FileSizeFormatter.formatFileSize(512 * 1024));
        assertEquals("3.00 GB", FileSizeFormatter.formatFileSize(3L << 30));
        // A size as large as 600 << 40 bytes gets an empty result rather than a formatted one.
        assertEquals("", FileSizeFormatter.formatFileSize(600L << 40));
    }
}
