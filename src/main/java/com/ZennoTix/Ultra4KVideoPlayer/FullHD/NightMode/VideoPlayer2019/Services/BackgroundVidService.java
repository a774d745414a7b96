/*
 * Captures the screen and the microphone into an MP4 file while the service runs. A start intent
 * carries the screen-capture consent result, and startRecording builds the recorder, turns that
 * result into a MediaProjection, mirrors the display onto the recorder's input surface, and then
 * starts and binds the floating controls service. A non-null mediaRecorder marks a live recording:
 * pause and resume act only while it is set, and stopRecording clears it before it tears the rest
 * down. The controls hear of each state change only once their binding has connected.
 */
package com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.Services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.util.PlayerStates;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records the screen into an .mp4 under external storage VideoPlayer/, driven by the start, pause,
 * resume and stop actions, with PlayerPopupViewServices as its floating controls.
 */
public class BackgroundVidService extends Service
{
    private static final String ACTION_START = "com.Videoplayer.screenrecorder.services.action.startrecording";
    private static final String ACTION_PAUSE = "com.Videoplayer.screenrecorder.services.action.pauserecording";
    private static final String ACTION_RESUME = "com.Videoplayer.screenrecorder.services.action.resumerecording";
    private static final String ACTION_STOP = "com.Videoplayer.screenrecorder.services.action.stoprecording";

    /**
     * Non-null from startRecording until stopRecording, and used as the flag for whether a
     * recording is in progress.
     */
    private MediaRecorder mediaRecorder;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private File videoFile;
    /**
     * Null until the bind connects and after it drops, so state updates sent in between are not
     * shown.
     */
    private PlayerPopupViewServices controls;
    /**
     * Taken from bindService's result so that stopRecording unbinds only a connection that was
     * made.
     */
    private boolean controlsBound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // The cast works only when the controls service returns its LocalBinder within this
            // process.
            controls = ((PlayerPopupViewServices.LocalBinder) service).getService();
            // The binding is made just after recording starts, so the first state shown is
            // RECORDING.
            controls.updateButtons(PlayerStates.RecordingState.RECORDING);
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            controls = null;
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String action = intent.getAction();
        if (ACTION_START.equals(action))
        {
            // The two extras are the result code and the data intent from the screen-capture
            // consent; a missing result code reads as 0.
            startRecording(intent.getIntExtra("recorder_intent_result", 0), (Intent) intent.getParcelableExtra("recorder_intent_data"));
        }
        else if (ACTION_PAUSE.equals(action) && mediaRecorder != null)
        {
            mediaRecorder.pause();
            updateControls(PlayerStates.RecordingState.PAUSED);
        }
        else if (ACTION_RESUME.equals(action) && mediaRecorder != null)
        {
            mediaRecorder.resume();
            updateControls(PlayerStates.RecordingState.RECORDING);
        }
        else if (ACTION_STOP.equals(action))
        {
            stopRecording();
        }
        // After the system kills this service, it does not restart it with a null intent.
        return START_NOT_STICKY;
    }

    @SuppressLint("SimpleDateFormat")
    private void startRecording(int resultCode, Intent data)
    {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        File dir = new File(Environment.getExternalStorageDirectory(), "VideoPlayer");
        // mkdirs returns false when the folder already exists, and that result is ignored; the
        // output path below relies on the folder being there.
        dir.mkdirs();
        videoFile = new File(dir, "Recording" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + ".mp4");

        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs its sources set before the output format, and the encoders, size and
        // rate after it; reordering these calls makes them throw.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
        // The video size matches the display metrics, so the virtual display below maps onto it
        // pixel for pixel.
        mediaRecorder.setVideoSize(metrics.widthPixels, metrics.heightPixels);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // 8 * 1000 * 1000 is 8,000,000 bits per second, about 1 MB of video per second.
        mediaRecorder.setVideoEncodingBitRate(8 * 1000 * 1000);
        mediaRecorder.setVideoFrameRate(30);
        try {
            // prepare must succeed before getSurface below can hand the surface to the virtual
            // display.
            mediaRecorder.prepare();
        } catch (IOException e) {
            Log.e("SCREENRECORDER_LOG", "Recorder could not be prepared", e);
            // On failure the service stops before any projection or controls exist, so nothing
            // else needs releasing.
            stopSelf();
            return;
        }

        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        mediaProjection = projectionManager.getMediaProjection(resultCode, data);
        // The platform asks for a callback before capture starts; a capture that the system ends
        // ends the recording too.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop()
            {
                stopRecording();
            }
        }, null);
        // The virtual display draws the mirrored screen into the recorder's surface at the same
        // size and density; it is created before start so that frames reach the encoder.
        virtualDisplay = mediaProjection.createVirtualDisplay("ScreenRecording", metrics.widthPixels, metrics.heightPixels,
                metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
        mediaRecorder.start();

        Intent controlsIntent = new Intent(this, PlayerPopupViewServices.class);
        startService(controlsIntent);
        // startService keeps the controls running past the unbind in stopRecording; the binding
        // gives this service a direct reference to them.
        controlsBound = bindService(controlsIntent, connection, BIND_AUTO_CREATE);
    }

    private void updateControls(PlayerStates.RecordingState state)
    {
        if (controls != null)
        {
            controls.updateButtons(state);
        }
    }

    /**
     * Runs from the stop action and from the projection's onStop callback.
     */
    private void stopRecording()
    {
        if (mediaRecorder != null)
        {
            mediaRecorder.stop();
            mediaRecorder.release();
            // Because this is nulled before mediaProjection.stop, a call back in through onStop
            // skips the whole teardown block.
            mediaRecorder = null;
            virtualDisplay.release();
            mediaProjection.stop();
            // Asks the media scanner to index the finished file so it shows in media listings.
            MediaScannerConnection.scanFile(this, new String[]{videoFile.getAbsolutePath()}, null, null);
        }
        if (controlsBound)
        {
            unbindService(connection);
            controlsBound = false;
        }
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null makes the service start-only; no client can bind to it.
        return null;
    }
}
