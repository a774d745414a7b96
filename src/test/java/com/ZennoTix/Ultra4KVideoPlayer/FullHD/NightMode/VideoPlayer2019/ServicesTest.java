/*
 * Tests three app services under Robolectric: screen recording started from the player's record
 * button, the floating recording controls, and the floating video overlay. pressRecord takes the
 * player as far as the capture request (request code 1003). controls builds the controls service
 * and registers its binder, so the app's bind calls reach that same instance. deliver moves each
 * queued recorder action into the recorder controller by hand. The recorder therefore acts only
 * when a test forwards an action, so each click is followed by deliver before its effect is
 * asserted.
 */
package com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.AppCOmpact.PlayerViewAppCompact;
import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.Services.BackgroundVidService;
import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.Services.PlayerPopupViewServices;
import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.Services.VideoViewServices;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class ServicesTest extends AppTestBase {
    /**
     * Set by pressRecord and floatingVideoService and used again later in the same test, as when
     * the record button is pressed a second time to stop.
     */
    private PlayerViewAppCompact player;

    private ShadowActivity.IntentForResult pressRecord() throws Exception {
        video("clip.mp4", 1, 10);
        player = player(1, 0).get();
        player.findViewById(R.id.iv_record).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(player).getNextStartedActivityForResult();
        // Fails early if the record button started some other activity than the capture request.
        assertEquals(1003, capture.requestCode);
        return capture;
    }

    /** The floating recording controls, started and bound as the device would. */
    private PlayerPopupViewServices controls() {
        PlayerPopupViewServices controls = Robolectric.buildService(PlayerPopupViewServices.class).create().startCommand(0, 1).get();
        // Without this registration a bindService call for PlayerPopupViewServices would not
        // connect to the instance whose buttons the tests click.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerPopupViewServices.class), controls.onBind(null));
        return controls;
    }

    private static View button(PlayerPopupViewServices controls, int id) {
        // Reads the private rootView field by reflection, so renaming that field breaks these
        // tests only at run time.
        return ((View) ReflectionHelpers.getField(controls, "rootView")).findViewById(id);
    }

    /** Hands the next action sent to the recorder to it. */
    private void deliver(ServiceController<BackgroundVidService> recorder) {
        // getNextStartedService removes the intent from the queue, and the component check stops
        // an action meant for another service from reaching the recorder.
        Intent action = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundVidService.class.getName(), action.getComponent().getClassName());
        recorder.withIntent(action).startCommand(0, 2);
        // Runs work the recorder posted to the main looper before the caller asserts on the
        // buttons.
        idle();
    }

    @Test
    public void recordButtonRecordsTheScreenWithPauseAndResumeUntilPressedAgain() throws Exception {
        ShadowActivity.IntentForResult capture = pressRecord();
        // Accepting the capture with an empty result intent queues the recorder's start action,
        // which the first deliver hands over.
        shadowOf(player).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        PlayerPopupViewServices controls = controls();
        // Created with no intent and never started on its own; it sees only the intents passed in
        // by deliver.
        ServiceController<BackgroundVidService> recorder = Robolectric.buildService(BackgroundVidService.class, null).create();
        deliver(recorder);
        // Once recording starts, the controls service is started next and exactly one connection
        // is bound to it.
        assertEquals(PlayerPopupViewServices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // Cleared so later deliver calls find only the pause, resume and stop actions.
        shadowOf(app).clearStartedServices();
        assertTrue(button(controls, R.id.pause).isEnabled());
        assertFalse(button(controls, R.id.resume).isEnabled());

        // The click only queues an action; the buttons change after deliver lets the recorder
        // handle it.
        button(controls, R.id.pause).performClick();
        deliver(recorder);
        assertFalse(button(controls, R.id.pause).isEnabled());
        assertTrue(button(controls, R.id.resume).isEnabled());
        button(controls, R.id.resume).performClick();
        deliver(recorder);
        assertTrue(button(controls, R.id.pause).isEnabled());

        // A second press while recording stops it: the file is handed to the media scanner, the
        // recorder stops itself and the one connection is unbound.
        player.findViewById(R.id.iv_record).performClick();
        deliver(recorder);
        String recording = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertEquals(new File(Environment.getExternalStorageDirectory(), "VideoPlayer").getPath(), new File(recording).getParent());
        assertTrue(recording.endsWith(".mp4"));
        assertTrue(shadowOf(recorder.get()).isStoppedBySelf());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void refusedCaptureClosesThePlayer() throws Exception {
        ShadowActivity.IntentForResult capture = pressRecord();
        shadowOf(player).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.screen_recording_permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    @Test
    public void floatingControlsStopDragAndTapToToggle() throws Exception {
        PlayerPopupViewServices controls = controls();
        button(controls, R.id.stop).performClick();
        // Stop sends an intent with the stop action; it is only inspected here, not delivered.
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("com.Videoplayer.screenrecorder.services.action.stoprecording", stop.getAction());

        View root = ReflectionHelpers.getField(controls, "rootView");
        View bar = root.findViewById(R.id.controls);
        // Lets layout run so the getLeft values used below are set.
        idle();
        // on the divider, off the buttons
        float x = bar.getLeft() + root.findViewById(R.id.divider1).getLeft();
        long down = SystemClock.uptimeMillis();
        // A drag of 40 right and 50 down must move the window's layout position to x 40, y 150 and
        // leave the bar visible.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, x + 40, 60, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, x + 40, 60, 0));
        assertEquals(40, ((WindowManager.LayoutParams) root.getLayoutParams()).x);
        assertEquals(150, ((WindowManager.LayoutParams) root.getLayoutParams()).y);
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Down and up at one point with no move counts as a tap, which hides the bar after about a
        // second.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_DOWN, x, 10, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, x, 10, 0));
        idleASecond();
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    private VideoViewServices floatingVideoService() throws Exception {
        video("clip.mp4", 1, 10);
        player = player(1, 0).get();
        // Starting the floating video finishes the player and queues the intent that starts
        // VideoViewServices below.
        player.startFloatingVideoService(null);
        assertTrue(player.isFinishing());
        Intent start = shadowOf(app).getNextStartedService();
        VideoViewServices service = Robolectric.buildService(VideoViewServices.class, start).create().startCommand(0, 1).get();
        idle();
        return service;
    }

    @Test
    public void floatingVideoServicePlaysInAnOverlayAndItsButtonsStopAndClose() throws Exception {
        VideoViewServices service = floatingVideoService();
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(service, "mediaPlayer");
        View floatView = ReflectionHelpers.getField(service, "floatView");
        // isRunning is a static flag: true while the overlay runs and false once it is closed.
        assertTrue(VideoViewServices.isRunning);
        assertTrue(floatView.isAttachedToWindow());
        assertEquals(DataSource.toDataSource(service, PlayerViewAppCompact.videoUri), shadowOf(mediaPlayer).getDataSource());
        assertTrue(mediaPlayer.isPlaying());
        // A second start command with a null intent must leave playback running.
        service.onStartCommand(null, 0, 2);
        assertTrue(mediaPlayer.isPlaying());
        // The float button pauses playback and shows a "stop" toast.
        floatView.findViewById(R.id.imageview_float).performClick();
        assertFalse(mediaPlayer.isPlaying());
        assertEquals("stop", ShadowToast.getTextOfLatestToast());
        // Close removes the overlay from the window and clears isRunning.
        floatView.findViewById(R.id.imageview_close).performClick();
        idle();
        assertFalse(floatView.isAttachedToWindow());
        assertFalse(VideoViewServices.isRunning);
    }

    @Test
    public void tapOnTheFloatingVideoReopensThePlayer() throws Exception {
        View floatView = ReflectionHelpers.getField(floatingVideoService(), "floatView");
        long down = SystemClock.uptimeMillis();
        float x = floatView.getWidth() / 2f, y = floatView.getHeight() / 2f;
        // A tap at the centre of the overlay removes it and starts PlayerViewAppCompact again.
        floatView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        floatView.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertFalse(floatView.isAttachedToWindow());
        assertEquals(PlayerViewAppCompact.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
