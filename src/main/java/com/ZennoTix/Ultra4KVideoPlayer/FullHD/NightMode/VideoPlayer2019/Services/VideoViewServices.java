/*
 * Plays a video in a small floating window over other apps. onCreate prepares fixed window
 * parameters and one MediaPlayer. The first start command inflates the window, attaches the player
 * to the VideoView's surface, prepares PlayerViewAppCompact's video URI asynchronously and adds
 * the window. DragTouchListener moves the window and turns short taps into clicks, which close the
 * overlay and reopen PlayerViewAppCompact. The close button ends the service, while the float icon
 * only stops playback.
 */
package com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.Services;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.AppCOmpact.PlayerViewAppCompact;
import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.R;

import java.io.IOException;

public class VideoViewServices extends Service
{
    /**
     * Static so other code can check whether the floating player exists. It is set in onCreate and
     * cleared on close and in onDestroy.
     */
    public static boolean isRunning = false;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private MediaPlayer mediaPlayer;

    private View floatView;
    ImageView floatImage;
    @Override
    public void onCreate()
    {
        super.onCreate();
        isRunning = true;

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY needs Android O, so earlier releases use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        else
        {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT|Gravity.TOP;
        // NOT_FOCUSABLE together with NOT_TOUCH_MODAL lets touches outside the small window reach
        // whatever lies below it.
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // The window starts at a fixed 800 by 450 pixels, placed 300 pixels from the left and the
        // top; DragTouchListener changes x and y later.
        layoutParams.width = 800;
        layoutParams.height = 450;
        layoutParams.x = 300;
        layoutParams.y = 300;

        // One MediaPlayer lives for the whole service and is released in onDestroy.
        mediaPlayer = new MediaPlayer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A start while the window is up leaves it as it is
        if (floatView == null) showFloatingView();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean stopService(Intent name)
    {
        return super.stopService(name);
    }

    private void showFloatingView()
    {
        // Without overlay permission nothing is inflated or added, and the service stays up with
        // no window.
        if (Settings.canDrawOverlays(this))
        {
            floatView = LayoutInflater.from(this).inflate(R.layout.playerview_surfaceview, null);
            floatView.setOnTouchListener(new DragTouchListener());

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The VideoView serves only as a surface; playback runs through the separate
            // MediaPlayer attached to its holder.
            VideoView videoView = floatView.findViewById(R.id.video_display_surfaceview);

            ImageView closeButton = floatView.findViewById(R.id.imageview_close);
            floatImage = floatView.findViewById(R.id.imageview_float);

            // The float icon only stops playback and leaves the window open.
            floatImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaPlayer.stop();
                    Toast.makeText(VideoViewServices.this, "stop", Toast.LENGTH_SHORT).show();
                }
            });

            // Close clears the running flag, stops playback, removes the window and ends the
            // service.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isRunning = false;
                    mediaPlayer.stop();
                    windowManager.removeView(floatView);
                    stopSelf();
                }
            });

            final SurfaceHolder surfaceHolder = videoView.getHolder();

            // The surface exists only once the window is attached, so the player gets its display
            // when surfaceCreated fires after addView.
            surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    mediaPlayer.setDisplay(surfaceHolder);
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {

                }
            });

            // prepareAsync returns at once, and playback starts here when preparation completes.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });

            // If setting the source throws an IOException, the service shows a toast, stops itself
            // and returns before the window is added.
            try {
                mediaPlayer.setDataSource(this, PlayerViewAppCompact.videoUri);
                mediaPlayer.prepareAsync();
            } catch (IOException ex){
                Toast.makeText(this, "Can't play this video", Toast.LENGTH_SHORT).show();
                stopSelf();
                return;
            }

            windowManager.addView(floatView, layoutParams);
        }

        // Without overlay permission no view has been inflated yet
        if (floatView != null)
        {
            // Tapping the window body stops playback, closes the overlay and opens
            // PlayerViewAppCompact. The new-task flag is needed because the start comes from a
            // Service context.
            floatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    mediaPlayer.stop();
                    windowManager.removeView(floatView);
                    stopSelf();

                    Intent i = new Intent(getApplicationContext(), PlayerViewAppCompact.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            });
        }
    }

    @Override
    public void onDestroy()
    {
        // Releases the player; only the close and tap handlers remove the overlay view itself.
        super.onDestroy();
        isRunning = false;
        mediaPlayer.release();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not offered, so the service is driven only through start commands.
        return null;
    }

    /**
     * Moves the window by the change since the last event rather than since the finger went down.
     * The down point is kept only to tell a tap from a drag.
     */
    private class DragTouchListener implements View.OnTouchListener
    {
        private int lastRawX;
        private int lastRawY;
        private int downRawX;
        private int downRawY;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            switch (motionEvent.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    lastRawX = (int) motionEvent.getRawX();
                    lastRawY = (int) motionEvent.getRawY();
                    downRawX = lastRawX;
                    downRawY = lastRawY;
                    break;
                case MotionEvent.ACTION_UP:
                    // A touch that ends within 10 pixels of where it went down is a tap, not a drag
                    if (Math.abs(motionEvent.getRawX() - downRawX) <= 10 && Math.abs(motionEvent.getRawY() - downRawY) <= 10)
                    {
                        view.performClick();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int newX = (int) motionEvent.getRawX();
                    int newY = (int) motionEvent.getRawY();

                    // Example: with the last point at (100, 200) and a new point at (112, 195),
                    // the window moves 12 pixels right and 5 pixels up.
                    int diffX = newX - lastRawX;
                    int diffY = newY - lastRawY;

                    lastRawX = newX;
                    lastRawY = newY;

                    layoutParams.x += diffX;
                    layoutParams.y += diffY;

                    windowManager.updateViewLayout(view, layoutParams);
                    break;
            }

            // Returning true consumes every event, so the view's own click detection never runs;
            // taps reach the click listener only through performClick above.
            return true;
        }
    }
}
