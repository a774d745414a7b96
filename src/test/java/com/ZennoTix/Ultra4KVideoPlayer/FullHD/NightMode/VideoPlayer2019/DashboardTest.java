package com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.AppCOmpact.VideoListviewAppCompact;

import org.junit.Test;

import java.io.File;

public class DashboardTest extends AppTestBase {
    @Test
    public void darkThemeToolbarsLibraryAndBack() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(app.getString(R.string.prefs_theme_key), 2).commit();
        VideoListviewAppCompact list = dashboard(0).get();
        assertTrue(VideoListviewAppCompact.isDarkTheme);
        assertEquals(View.VISIBLE, list.findViewById(R.id.searchtoolbar).getVisibility());
        assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.replace1) instanceof VideoLibrary);
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    @Test
    public void gridListsNewestFirstWithSizesAndSkipsMissingFiles() throws Exception {
        video("old.mp4", 30, 1572864);
        video("new.mp4", 10, 2048);
        File gone = video("gone.mp4", 20, 10);
        app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null).close();
        gone.delete();
        VideoListviewAppCompact list = dashboard(2).get();
        waitUntil(() -> VideoLibrary.gridView.getChildCount() == 2);
        View newest = VideoLibrary.gridView.getChildAt(0);
        View oldest = VideoLibrary.gridView.getChildAt(1);
        assertEquals("new.mp4", ((TextView) newest.findViewById(R.id.player_textview_Duration)).getText().toString());
        assertEquals("old.mp4", ((TextView) oldest.findViewById(R.id.player_textview_Duration)).getText().toString());
        assertEquals("Size: 1.50 MB", ((TextView) oldest.findViewById(R.id.player_textview_Size)).getText().toString());
        waitUntil(() -> ((ImageView) oldest.findViewById(R.id.player_image_view_video)).getDrawable() != null);
        assertEquals(1, ((ViewGroup) list.findViewById(R.id.adViewContainer)).getChildCount());
        assertEquals(1, ((ViewGroup) list.findViewById(R.id.adViewRel)).getChildCount());
    }
}
