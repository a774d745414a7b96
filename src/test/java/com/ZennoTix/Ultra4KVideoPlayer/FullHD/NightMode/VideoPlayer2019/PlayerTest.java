/*
 * Exercises the player screen, opened from the grid or from another app's view intent: playback
 * state, stepping to list neighbours, error handling, saved positions, screenshots, display modes,
 * touch gestures and the floating overlay. Most tests call open, which leaves three real videos
 * and one stale media store row, so grid positions 0, 1 and 2 are newest, middle and oldest. Views
 * are found by id and driven with clicks, direct listener calls and synthesized touch events, and
 * the main looper is idled wherever the app posts work.
 */
package com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.AppCOmpact.PlayerViewAppCompact;
import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.AppCOmpact.VideoListviewAppCompact;
import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.util.LayoutUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class PlayerTest extends AppTestBase {
    /**
     * Set by open so that tests can compare paths and names against the grid rows.
     */
    private File oldest, middle, newest;

    /** Three videos, and the media store's row of a fourth whose file is gone, between newest and middle. */
    private PlayerViewAppCompact open(int position) throws Exception {
        // gone.mp4 is dated 15 minutes ago and is indexed by the query below before it is deleted,
        // which leaves a dead row between middle and newest in the store.
        File gone = video("gone.mp4", 15, 10);
        app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null).close();
        gone.delete();
        oldest = video("oldest.mp4", 30, 100);
        middle = video("middle.mp4", 20, 200);
        newest = video("newest.mp4", 10, 300);
        // Only three rows reach the grid, because the stale one is skipped.
        return player(3, position).get();
    }

    private static String text(PlayerViewAppCompact player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private static ShadowVideoView video(PlayerViewAppCompact player) {
        return shadowOf((VideoView) player.findViewById(R.id.player_video_view_hd));
    }

    @Test
    public void gridClickPlaysThatRowsVideoUnderItsOwnTitle() throws Exception {
        PlayerViewAppCompact player = open(1);
        // The grid tap passes the file path and the row position as extras.
        assertEquals(middle.getPath(), player.getIntent().getStringExtra("videoFilePath"));
        assertEquals(1, player.getIntent().getIntExtra("pos", -1));
        assertEquals("middle.mp4", text(player, R.id.textview_title));
        // Row 1 plays middle.mp4 and shows its name as the title.
        assertEquals(middle.getPath(), video(player).getVideoURIString());
    }

    @Test
    public void nextAndPrevStepToTheGridNeighbours() throws Exception {
        PlayerViewAppCompact player = open(1);
        // From position 1, next moves to 2, the oldest video.
        player.findViewById(R.id.image_view_next).performClick();
        assertEquals("oldest.mp4", text(player, R.id.textview_title));
        assertEquals(oldest.getPath(), video(player).getVideoURIString());
        // past either end the index stays on the end video
        player.findViewById(R.id.image_view_next).performClick();
        player.findViewById(R.id.image_view_prev).performClick();
        assertEquals("middle.mp4", text(player, R.id.textview_title));
        player.findViewById(R.id.image_view_prev).performClick();
        assertEquals("newest.mp4", text(player, R.id.textview_title));
        // At position 0, prev stays put, so the following next lands on 1 again.
        player.findViewById(R.id.image_view_prev).performClick();
        player.findViewById(R.id.image_view_next).performClick();
        assertEquals("middle.mp4", text(player, R.id.textview_title));
        assertEquals(middle.getPath(), video(player).getVideoURIString());
    }

    @Test
    public void withoutOverlayPermissionGridClickOpensOverlaySettings() throws Exception {
        video("clip.mp4", 1, 10);
        // With overlay permission withheld, the grid tap leads to the settings screen instead of
        // the player.
        ShadowSettings.setCanDrawOverlays(false);
        VideoListviewAppCompact list = dashboard(1).get();
        VideoLibrary.gridView.performItemClick(null, 0, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        // The dashboard stays open so the user can come back after granting the permission.
        assertFalse(list.isFinishing());
    }

    @Test
    public void playPauseSeekBarAndTimeLabels() throws Exception {
        open(0);
        // A second player is opened through a new dashboard, which lists the files open has
        // already written.
        ActivityController<PlayerViewAppCompact> controller = player(3, 0);
        PlayerViewAppCompact player = controller.get();
        VideoView videoView = player.findViewById(R.id.player_video_view_hd);
        // The time label and the seek bar scale against this 120000 ms duration.
        video(player).setDuration(120000);
        MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(videoView, "mOnInfoListener");
        // After a buffering-start info event, the total time shows and the loading view is gone.
        info.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        // 120000 ms formats as 2:00.
        assertEquals("2:00", text(player, R.id.tv_time));
        assertEquals(View.GONE, player.findViewById(R.id.relative_load_view).getVisibility());

        ImageView playPause = player.findViewById(R.id.iv_start_pause);
        playPause.performClick();
        assertTrue(videoView.isPlaying());
        // The icon shows the action the next tap will take.
        assertEquals(R.drawable.video_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        playPause.performClick();
        assertFalse(videoView.isPlaying());
        assertEquals(R.drawable.play_video, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        SeekBar seekBar = player.findViewById(R.id.sb_time);
        // The bar has 1000 steps, so each step is a thousandth of the duration.
        assertEquals(1000, seekBar.getMax());
        // 250 / 1000 × 120000 ms = 30000 ms, shown as 0:30.
        player.onProgressChanged(seekBar, 250, true);
        assertEquals(30000, videoView.getCurrentPosition());
        assertEquals("0:30", text(player, R.id.textview_curtime));

        // Message 1 on this handler drives the progress refresh; it is gone once the activity is
        // destroyed.
        Handler progressLoop = ReflectionHelpers.getField(player, "handler");
        assertTrue(progressLoop.hasMessages(1));
        controller.pause().stop().destroy();
        assertFalse(progressLoop.hasMessages(1));
    }

    @Test
    public void completionShowsLoadingAndReloadsTheVideo() throws Exception {
        PlayerViewAppCompact player = open(0);
        // Completion reloads the same newest.mp4 URI and brings the loading view back.
        video(player).getOnCompletionListener().onCompletion(new MediaPlayer());
        assertEquals(View.VISIBLE, player.findViewById(R.id.relative_load_view).getVisibility());
        assertEquals(newest.getPath(), video(player).getVideoURIString());
    }

    @Test
    public void errorsReloadSixTimesThenADialogClosesThePlayer() throws Exception {
        PlayerViewAppCompact player = open(0);
        MediaPlayer.OnErrorListener errors = video(player).getOnErrorListener();
        // Each of the first six errors reloads the video without a dialog.
        for (int i = 0; i < 6; i++) {
            errors.onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The seventh error shows the dialog, whose positive button finishes the player.
        errors.onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(player.isFinishing());
    }

    @Test
    public void backSavesThePositionAndReopeningOffersResumeOrStartOver() throws Exception {
        open(1);
        ActivityController<PlayerViewAppCompact> first = player(3, 1);
        ((VideoView) first.get().findViewById(R.id.player_video_view_hd)).seekTo(5000);
        // The first back keeps the player open; only the second returns to the list.
        first.get().onBackPressed();
        assertFalse(first.get().isFinishing());
        first.get().onBackPressed();
        // The second back starts the dashboard and finishes the player.
        assertEquals(VideoListviewAppCompact.class.getName(), shadowOf(first.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.get().isFinishing());
        // By this point the 5000 ms position of middle.mp4 has been saved.
        first.pause().stop().destroy();

        PlayerViewAppCompact resumed = player(3, 1).get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The resume dialog is titled with the video's file name.
        assertEquals("middle.mp4", shadowOf(dialog).getTitle().toString());
        assertEquals("Resume", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Resume seeks to the saved 5000 ms and starts playing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        VideoView videoView = resumed.findViewById(R.id.player_video_view_hd);
        assertEquals(5000, videoView.getCurrentPosition());
        assertTrue(videoView.isPlaying());

        // Opening the same row again brings up the dialog anew.
        player(3, 1);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Start Over", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Start Over stores 0 under the file name and false under PAUSED in the LastVideoContinue
        // preferences.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        SharedPreferences positions = app.getSharedPreferences("LastVideoContinue", 0);
        assertEquals(0, positions.getInt("middle.mp4", -1));
        assertFalse(positions.getBoolean("PAUSED", true));
    }

    @Test
    public void screenshotSavesTheFrameAsPngAndScansIt() throws Exception {
        PlayerViewAppCompact player = open(0);
        // Registers a 16 × 9 frame at time 0 for newest.mp4 so the screenshot has a bitmap to
        // save.
        ShadowMediaMetadataRetriever.addFrame(newest.getPath(), 0, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        player.findViewById(R.id.image_view_screenshot).performClick();
        // The screenshot asks for confirmation before it writes anything.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Files go to VideoPlayer/Screenshots under external storage, which is a new folder for
        // each test, so exactly one file is expected.
        File[] shots = new File(Environment.getExternalStorageDirectory(), "VideoPlayer/Screenshots").listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().endsWith(".png") && shots[0].length() > 0);
        // The saved PNG is handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(shots[0].getPath()));
    }

    @Test
    public void aspectButtonCyclesStretchFitCrop() throws Exception {
        PlayerViewAppCompact player = open(0);
        ImageView crop = player.findViewById(R.id.image_view_crop);
        View videoView = player.findViewById(R.id.player_video_view_hd);
        // The modes cycle through stretch, fit to screen, crop and back to stretch, each announced
        // by a toast.
        crop.performClick();
        assertEquals("STRETCH", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.screen_strech, shadowOf(crop.getDrawable()).getCreatedFromResId());
        // Stretch sizes the video view to its content width.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, videoView.getLayoutParams().width);
        crop.performClick();
        assertEquals("FIT TO SCREEN", ShadowToast.getTextOfLatestToast());
        // Fit to screen gives the video view the full screen width.
        assertEquals(LayoutUtils.getScreenWidth(player), videoView.getLayoutParams().width);
        crop.performClick();
        assertEquals("CROP", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.video_crop_icon, shadowOf(crop.getDrawable()).getCreatedFromResId());
        crop.performClick();
        assertEquals("STRETCH", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dayNightButtonTogglesTheBackground() throws Exception {
        PlayerViewAppCompact player = open(0);
        View dayNight = player.findViewById(R.id.image_view_day_night);
        // The first tap switches to night mode: the root takes the night colour and the video view
        // the day colour.
        dayNight.performClick();
        assertEquals("Night Mode", ShadowToast.getTextOfLatestToast());
        assertEquals(player.getResources().getColor(R.color.night), ((ColorDrawable) player.findViewById(R.id.rl_allview).getBackground()).getColor());
        assertEquals(player.getResources().getColor(R.color.day), ((ColorDrawable) player.findViewById(R.id.player_video_view_hd).getBackground()).getColor());
        // Each further tap alternates between day and night.
        dayNight.performClick();
        assertEquals("Day Mode", ShadowToast.getTextOfLatestToast());
        dayNight.performClick();
        assertEquals("Night Mode", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockHidesTheBarsAndUnlockRestoresThem() throws Exception {
        PlayerViewAppCompact player = open(0);
        // The button with id imageview_menu locks the screen, which hides both bars and shows the
        // unlock button.
        player.findViewById(R.id.imageview_menu).performClick();
        assertEquals(View.GONE, player.findViewById(R.id.relative_toolbar_text).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.ly_floor).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.image_view_nolock).getVisibility());
        // Unlock restores both bars and hides itself.
        player.findViewById(R.id.image_view_nolock).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.relative_toolbar_text).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.ly_floor).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.image_view_nolock).getVisibility());
    }

    @Test
    public void fullscreenButtonRotatesAndBackTurnsToPortraitThenReturnsToTheList() throws Exception {
        open(0);
        ActivityController<PlayerViewAppCompact> controller = player(3, 0);
        PlayerViewAppCompact player = controller.get();
        // The player opens in landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        player.findViewById(R.id.imageview_fullscreen).performClick();
        // The fullscreen button requests portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        // Rotating to landscape keeps the same activity instance, so the player handles the change
        // itself and widens its root to the screen width.
        controller.configurationChange(new Configuration(app.getResources().getConfiguration()));
        assertSame(player, controller.get());
        assertEquals(LayoutUtils.getScreenWidth(player), player.findViewById(R.id.rl_allview).getLayoutParams().width);
        player.findViewById(R.id.imageview_fullscreen).performClick();
        // After the button is pressed again, the first back turns to portrait and keeps the player
        // open.
        player.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertFalse(player.isFinishing());
        // The next back returns to the list and finishes the player.
        player.onBackPressed();
        assertEquals(VideoListviewAppCompact.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.isFinishing());
    }

    @Test
    public void moreMenuShowsDetailsAndSharesTheVideo() throws Exception {
        PlayerViewAppCompact player = open(1);
        player.findViewById(R.id.image_view_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu item with id rename opens the details dialog.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.rename));
        View details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("middle.mp4", ((TextView) details.findViewById(R.id.textview_Name_Detail_video)).getText().toString());
        assertEquals(middle.getPath(), ((TextView) details.findViewById(R.id.textview_Path_Detail_video)).getText().toString());
        // 200 bytes, being below a kilobyte, show as a whole byte count.
        assertEquals("200 B", ((TextView) details.findViewById(R.id.textview_Size_Detail_video)).getText().toString());
        // The share item opens a chooser that goes through the file provider.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.share));
        assertShared(shadowOf(player).getNextStartedActivity(), middle);
    }

    /**
     * Checks for a chooser wrapping ACTION_SEND whose stream is a content URI from the app's file
     * provider, with a path that ends in the video's file name.
     */
    static void assertShared(Intent chooser, File video) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The authority is the application id followed by .provider.
        assertEquals("com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019" + ".provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/" + video.getName()));
    }

    @Test
    public void viewIntentFromAnotherAppPlaysTheUriUnderItsFileName() throws Exception {
        File clip = video("clip.mp4", 1, 10);
        // A VIEW intent with a file URI, as another app would send it, opens the player without
        // the grid.
        PlayerViewAppCompact player = Robolectric.buildActivity(PlayerViewAppCompact.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(clip))).setup().get();
        // The title is the URI's last path segment.
        assertEquals("clip.mp4", text(player, R.id.textview_title));
        assertEquals(Uri.fromFile(clip).toString(), video(player).getVideoURIString());
        // With no grid list behind the player, next and prev leave the same clip playing.
        player.findViewById(R.id.image_view_next).performClick();
        player.findViewById(R.id.image_view_prev).performClick();
        assertEquals("clip.mp4", text(player, R.id.textview_title));
        assertEquals(Uri.fromFile(clip).toString(), video(player).getVideoURIString());

        player.findViewById(R.id.image_view_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.rename));
        View details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("clip.mp4", ((TextView) details.findViewById(R.id.textview_Name_Detail_video)).getText().toString());
        // The size is read from the file itself, 10 bytes.
        assertEquals("10 B", ((TextView) details.findViewById(R.id.textview_Size_Detail_video)).getText().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.share));
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing passes on the original file URI rather than one from the file provider.
        assertEquals(Uri.fromFile(clip), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** A finger put down at (x, y), moved by (dx, dy) in steps, and lifted. */
    private static void drag(View view, float x, float y, float dx, float dy) {
        // All events share this down time; each move comes 10 ms after the last, and the lift
        // comes 500 ms after the down.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 4; step++) {
            // Each of the four moves adds a quarter of the offset, ending at (x + dx, y + dy).
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x + dx * step / 4, y + dy * step / 4, 0));
        }
        if (dx != 0) {
            // A horizontal drag shows the seek label before the finger lifts; every horizontal
            // drag in these tests seeks by +10s.
            assertEquals("+10s", ((TextView) view.findViewById(R.id.textview_forward)).getText().toString());
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Idling lets the app finish the work it posts on the lift.
        idle();
    }

    @Test
    public void dragsSeekSetVolumeAndBrightness() throws Exception {
        PlayerViewAppCompact player = open(0);
        // Idling first lets the video view be laid out, so its width and height are real.
        idle();
        VideoView videoView = player.findViewById(R.id.player_video_view_hd);
        video(player).setDuration(100000);
        View root = player.findViewById(R.id.rl_allview);
        int width = videoView.getWidth();
        int height = videoView.getHeight();
        // A rightward drag of a tenth of the width on the left side ends at 10000 ms of the 100000
        // ms duration, the +10s the label shows.
        drag(root, width * 0.25f, height / 2f, width / 10f, 0);
        assertEquals(10000, videoView.getCurrentPosition());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // An upward drag of half the height on the right side sets the music volume to half its
        // maximum.
        drag(root, width * 0.75f, height * 0.75f, 0, -height / 2f);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The label reads 46% rather than 50% because the volume is a whole number of steps; with
        // a maximum of 15, for example, half is 7, and 7 / 15 is 46%.
        assertEquals("46%", text(player, R.id.textview_voice_light));

        // An upward drag of a quarter of the height on the left side sets the window brightness to
        // 0.75, shown as 75%.
        drag(root, width * 0.25f, height * 0.75f, 0, -height / 4f);
        assertEquals(0.75f, player.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals("75%", text(player, R.id.textview_voice_light));
    }

    @Test
    public void singleTapShowsAndHidesTheBars() throws Exception {
        PlayerViewAppCompact player = open(0);
        View toolbar = player.findViewById(R.id.relative_toolbar_text);
        View root = player.findViewById(R.id.rl_allview);
        idleASecond();
        // After a second the bars have slid up out of view.
        assertTrue(toolbar.getTranslationY() < 0);
        // A drag with no offset acts as a single tap, which slides the bars back.
        drag(root, 100, 100, 0, 0);
        idleASecond();
        assertEquals(0f, toolbar.getTranslationY(), 0.001f);
        // A second tap hides them again.
        drag(root, 100, 100, 0, 0);
        idleASecond();
        assertTrue(toolbar.getTranslationY() < 0);
    }

    @Test
    public void floatButtonShowsADraggableOverlayAndReopensTheList() throws Exception {
        PlayerViewAppCompact player = open(0);
        // The float button finishes the player, raises floatingActive, and reopens the list behind
        // the overlay.
        player.findViewById(R.id.image_view_float).performClick();
        assertTrue(player.isFinishing());
        assertTrue(PlayerViewAppCompact.floatingActive);
        assertEquals(VideoListviewAppCompact.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        View overlay = PlayerViewAppCompact.overlayView;
        idle();
        // The overlay is attached to the window once the looper has run.
        assertTrue(overlay.isAttachedToWindow());
        long down = SystemClock.uptimeMillis();
        float x = overlay.getWidth() / 2f, y = overlay.getHeight() / 2f;
        overlay.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, x + 20, y + 30, 0));
        // A move of (20, 30) shifts the overlay from (300, 300) to (320, 330), so the window
        // follows the finger's offset.
        assertEquals(320, ((WindowManager.LayoutParams) overlay.getLayoutParams()).x);
        assertEquals(330, ((WindowManager.LayoutParams) overlay.getLayoutParams()).y);
        overlay.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, x + 20, y + 30, 0));
        // Lifting after a drag leaves the overlay in place.
        assertTrue(overlay.isAttachedToWindow());
        overlay.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_DOWN, x, y, 0));
        // A tap with no move removes the overlay and reopens the player.
        overlay.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertFalse(overlay.isAttachedToWindow());
        assertEquals(PlayerViewAppCompact.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void overlayCloseButtonRemovesTheOverlay() throws Exception {
        PlayerViewAppCompact player = open(0);
        player.findViewById(R.id.image_view_float).performClick();
        idle();
        assertTrue(PlayerViewAppCompact.overlayView.isAttachedToWindow());
        // The close button removes the overlay and clears floatingActive.
        PlayerViewAppCompact.overlayView.findViewById(R.id.imageview_close).performClick();
        idle();
        assertFalse(PlayerViewAppCompact.overlayView.isAttachedToWindow());
        assertFalse(PlayerViewAppCompact.floatingActive);
    }
}
