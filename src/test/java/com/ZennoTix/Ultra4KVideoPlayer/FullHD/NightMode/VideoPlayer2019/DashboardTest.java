/*
 * Drives the video list screen on the shared device set up by AppTestBase: the theme preference,
 * the order and content of the grid rows, title search, and the more menu on a row. Each test
 * writes files into Movies, opens the dashboard, and waits for its video list to reach the
 * expected size before it checks views. Rows run newest first, so in the two-video tests the older
 * file is row 1.
 */
package com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.AppCOmpact.VideoListviewAppCompact;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class DashboardTest extends AppTestBase {
    @Test
    public void darkThemeToolbarsLibraryAndBack() throws Exception {
        // Theme value 2 gives the dark theme and 1 gives the light one, as the two halves of this
        // test check.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(app.getString(R.string.prefs_theme_key), 2).commit();
        VideoListviewAppCompact list = dashboard(0).get();
        assertTrue(VideoListviewAppCompact.isDarkTheme);
        assertEquals(View.VISIBLE, list.findViewById(R.id.searchtoolbar).getVisibility());
        assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.replace1) instanceof VideoLibrary);
        // Back on the dashboard finishes it rather than stepping back within it.
        list.onBackPressed();
        assertTrue(list.isFinishing());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(app.getString(R.string.prefs_theme_key), 1).commit();
        dashboard(0);
        assertFalse(VideoListviewAppCompact.isDarkTheme);
    }

    @Test
    public void gridListsNewestFirstWithSizesAndSkipsMissingFiles() throws Exception {
        video("old.mp4", 30, 1572864);
        video("new.mp4", 10, 2048);
        File gone = video("gone.mp4", 20, 10);
        // Querying the store now indexes gone.mp4 while it still exists, so after the delete the
        // store holds a row whose file is missing, and the grid must drop that row.
        app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null).close();
        gone.delete();
        VideoListviewAppCompact list = dashboard(2).get();
        waitUntil(() -> VideoLibrary.gridView.getChildCount() == 2);
        View newest = VideoLibrary.gridView.getChildAt(0);
        View oldest = VideoLibrary.gridView.getChildAt(1);
        // The title is read from the view with id player_textview_Duration.
        assertEquals("new.mp4", ((TextView) newest.findViewById(R.id.player_textview_Duration)).getText().toString());
        assertEquals("old.mp4", ((TextView) oldest.findViewById(R.id.player_textview_Duration)).getText().toString());
        // 1572864 bytes is 1.5 × 1048576, shown with two decimals.
        assertEquals("Size: 1.50 MB", ((TextView) oldest.findViewById(R.id.player_textview_Size)).getText().toString());
        // The thumbnail arrives after the row is bound, so the test waits for it.
        waitUntil(() -> ((ImageView) oldest.findViewById(R.id.player_image_view_video)).getDrawable() != null);
        // Each ad container holds exactly one child view once the screen is set up.
        assertEquals(1, ((ViewGroup) list.findViewById(R.id.adViewContainer)).getChildCount());
        assertEquals(1, ((ViewGroup) list.findViewById(R.id.adViewRel)).getChildCount());
    }

    @Test
    public void searchFiltersTheGridByTitleATapOpensTheRowShownAndCollapsingHidesTheSearchToolbar() throws Exception {
        File holiday = video("Holiday.mp4", 30, 10);
        video("Concert.mp4", 10, 10);
        VideoListviewAppCompact list = dashboard(2).get();
        MenuItem search = VideoListviewAppCompact.searchToolbar.getMenu().findItem(R.id.action_search_find);
        search.expandActionView();
        EditText query = search.getActionView().findViewById(R.id.search_src_text);
        TextView noResults = list.findViewById(R.id.textview_Serach);
        // HOL matches Holiday.mp4 regardless of case, and Concert.mp4 is filtered out.
        query.setText("HOL");
        assertEquals(1, VideoLibrary.adapter.getCount());
        assertEquals("Holiday.mp4", VideoLibrary.adapter.filteredItems.get(0).title);
        assertEquals(View.GONE, noResults.getVisibility());
        // Position 0 of the filtered grid is Holiday, and the pos extra carries 1, its index in
        // the full newest-first list, where Concert sits at 0.
        VideoLibrary.gridView.performItemClick(null, 0, 0);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals("Holiday.mp4", opened.getStringExtra("title"));
        assertEquals(holiday.getPath(), opened.getStringExtra("videoFilePath"));
        assertEquals(1, opened.getIntExtra("pos", -1));
        query.setText("zzz");
        assertEquals(0, VideoLibrary.adapter.getCount());
        assertEquals(View.VISIBLE, noResults.getVisibility());
        // An empty query restores every video.
        query.setText("");
        assertEquals(2, VideoLibrary.adapter.getCount());
        search.collapseActionView();
        // The toolbar is hidden only after its collapse animation ends, which a second of looper
        // time allows.
        idleASecond();
        assertEquals(View.INVISIBLE, VideoListviewAppCompact.searchToolbar.getVisibility());
    }

    /** Taps the row's more button and picks the item from its menu. */
    private VideoListviewAppCompact rowMenu(int itemId) throws Exception {
        VideoListviewAppCompact list = dashboard(2).get();
        waitUntil(() -> VideoLibrary.gridView.getChildCount() == 2);
        VideoLibrary.gridView.getChildAt(1).findViewById(R.id.imageview_more_main).performClick();
        // The popup is built on the click, so the latest one belongs to this row.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        return list;
    }

    @Test
    public void rowDetailsShowNamePathAndSize() throws Exception {
        File clip = video("clip.mp4", 30, 2048);
        video("other.mp4", 10, 10);
        // The menu item with id rename opens the details dialog.
        rowMenu(R.id.rename);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("clip.mp4", ((TextView) details.findViewById(R.id.textview_Name_Detail_video)).getText().toString());
        assertEquals(clip.getPath(), ((TextView) details.findViewById(R.id.textview_Path_Detail_video)).getText().toString());
        // 2048 bytes show as 2.05 kB, that is 2048 divided by 1000 and rounded to two places,
        // unlike the grid's 1.50 MB above, which divides by 1048576.
        assertEquals("2.05 kB", ((TextView) details.findViewById(R.id.textview_Size_Detail_video)).getText().toString());
    }

    @Test
    public void rowShareOffersTheVideoThroughTheFileProvider() throws Exception {
        File clip = video("clip.mp4", 30, 10);
        video("other.mp4", 10, 10);
        VideoListviewAppCompact list = rowMenu(R.id.share);
        PlayerTest.assertShared(shadowOf(list).getNextStartedActivity(), clip);
    }

    @Test
    public void rowDeleteRemovesTheVideoAndReloadsTheGrid() throws Exception {
        File clip = video("clip.mp4", 30, 10);
        video("other.mp4", 10, 10);
        rowMenu(R.id.delete);
        assertFalse(clip.exists());
        // The toast text is matched exactly as the app spells it.
        assertEquals("Delete Succesfully...", ShadowToast.getTextOfLatestToast());
        // The grid reloads after the delete, so the list shrinks asynchronously.
        waitUntil(() -> VideoLibrary.videoList.size() == 1);
        assertEquals("other.mp4", VideoLibrary.videoList.get(0).title);

        // a search's grid follows the reload too
        VideoLibrary.adapter.filter("OTHER");
        VideoLibrary.gridView.getChildAt(0).findViewById(R.id.imageview_more_main).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete));
        waitUntil(() -> VideoLibrary.videoList.isEmpty());
        assertEquals(0, VideoLibrary.adapter.getCount());
    }
}
