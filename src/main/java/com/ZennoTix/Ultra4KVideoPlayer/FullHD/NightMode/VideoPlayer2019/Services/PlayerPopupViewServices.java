/*
 * Runs a draggable overlay window with stop, pause and resume buttons that control recording in
 * BackgroundVidService by sending it action intents. onStartCommand inflates the layout and sizes
 * the window from a dp preference. It also installs a touch listener that moves the window on a
 * drag and, on a plain tap, collapses or expands the button strip with a width animation. A bound
 * client gets this instance through LocalBinder and calls updateButtons to keep pause and resume
 * in step with the recording state. The service stops itself when its clients unbind and removes
 * its window in onDestroy.
 */
package com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.Services;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.R;
import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.util.PlayerStates;

public class PlayerPopupViewServices extends Service implements View.OnClickListener
{
    private WindowManager windowManager;
    private LinearLayout rootView;
    /**
     * The button strip whose width is animated; whether it is INVISIBLE is what a tap checks to
     * decide between showing and hiding it.
     */
    private View controls;
    private ImageButton pauseButton, resumeButton;

    /**
     * Handed to bound clients so they can reach this instance, for example to call updateButtons.
     */
    private IBinder binder = new LocalBinder();

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public int onStartCommand(Intent  intent, int flags, int startId)
    {
        // The views and listeners are built here on each start command rather than in onCreate,
        // and updateButtons relies on the button references assigned here.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        rootView = (LinearLayout) inflater.inflate(R.layout.services_player_popupview, null);
        controls = rootView.findViewById(R.id.controls);

        ImageButton stopButton = controls.findViewById(R.id.stop);
        pauseButton = controls.findViewById(R.id.pause);
        resumeButton = controls.findViewById(R.id.resume);
        // Resume starts disabled, so the initial state matches the RECORDING case in
        // updateButtons.
        resumeButton.setEnabled(false);


        stopButton.setOnClickListener(this);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        //Hide pause and resume on Android M and below
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            pauseButton.setVisibility(View.GONE);
            resumeButton.setVisibility(View.GONE);
            controls.findViewById(R.id.divider1).setVisibility(View.GONE);
            controls.findViewById(R.id.divider2).setVisibility(View.GONE);
        } else
        {
            pauseButton.setOnClickListener(this);
            resumeButton.setOnClickListener(this);
        }

        // The window wraps its content in width. Its height is the stored size preference in dp,
        // default 100, turned into pixels. FLAG_NOT_FOCUSABLE lets key input keep going to the app
        // underneath.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                toPixels(preferences.getInt(getString(R.string.preference_floating_control_size_key), 100)),
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // TYPE_APPLICATION_OVERLAY exists only from Android O, so older releases fall back to
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // With START and TOP gravity, x and y are offsets from the top-left corner, so the window
        // opens at the left edge, 100 pixels down.
        params.gravity = Gravity.START | Gravity.TOP;
        params.x = 0;
        params.y = 100;

        windowManager.addView(rootView, params);

        try {
            // Dragging moves the window by the finger's total travel from where it went down. Raw
            // screen coordinates are used because the view itself moves under the finger.
            rootView.setOnTouchListener(new View.OnTouchListener() {
                private int startX;
                private int startY;
                private float downRawX;
                private float downRawY;

                private WindowManager.LayoutParams layoutParams = params;
                // Set once the finger strays more than 10 pixels on either axis, so a small jitter
                // still counts as a tap.
                boolean moved = false;

                @Override
                public boolean onTouch(View view, MotionEvent event)
                {
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                            moved = false;
                            startX = layoutParams.x;
                            startY = layoutParams.y;
                            downRawX = event.getRawX();
                            downRawY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_UP:
                            // A release without a drag toggles the controls.
                            if (!moved)
                            {
                                if (controls.getVisibility() != View.INVISIBLE) hideControls();
                                else showControls();
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Example: the finger goes down at raw (200, 400) with the window at
                            // (0, 100), then moves to (230, 405). That gives diffX 30 and diffY 5,
                            // so the window goes to (30, 105) and the touch is marked as moved.
                            int diffX = (int) (event.getRawX() - downRawX);
                            int diffY = (int) (event.getRawY() - downRawY);
                            layoutParams.x = startX + diffX;
                            layoutParams.y = startY + diffY;
                            if (Math.abs(diffX) > 10 || Math.abs(diffY) > 10)
                            {
                                moved = true;
                            }
                            windowManager.updateViewLayout(rootView, layoutParams);
                            break;
                    }

                    return false;
                }
            });
        }catch (Exception e){}

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    private void showControls()
    {
        controls.setVisibility(View.VISIBLE);

        // Measuring with UNSPECIFIED specs yields the strip's natural width, even when an earlier
        // hide left its layout width at 0.
        controls.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        ValueAnimator animator = createWidthAnimator(0, controls.getMeasuredWidth());
        animator.start();
    }

    private void hideControls()
    {
        // Collapses from the current width to 0 and only then marks the strip INVISIBLE, which is
        // the state the next tap checks to expand it again.
        ValueAnimator animator = createWidthAnimator(controls.getWidth(), 0);

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator)
            {
                controls.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });

        animator.start();
    }

    /**
     * Each animation frame writes the animated value into the strip's layout width and reapplies
     * the params, so the window re-lays out as the strip grows or shrinks.
     */
    private ValueAnimator createWidthAnimator(int from, int to)
    {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = controls.getLayoutParams();
                layoutParams.width = val;
                controls.setLayoutParams(layoutParams);
            }
        });

        return animator;
    }

    @Override
    public void onClick(View view)
    {
        // Every click routed here ends with a 100 ms vibration, including a view whose id matches
        // none of the three buttons.
        int id = view.getId();

        // Each button only sends an action intent to BackgroundVidService. The recording state
        // changes there, and this window learns of it through updateButtons.
        if (id == R.id.pause)
        {
            pauseRecording();
        }
        else if (id == R.id.resume)
        {
            resumeRecording();
        } else if (id == R.id.stop)
        {
           stopRecording();
        }
        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(100);
    }

    private void resumeRecording()
    {
        Intent intent = new Intent(this, BackgroundVidService.class);
        intent.setAction("com.Videoplayer.screenrecorder.services.action.resumerecording");
        startService(intent);
    }

    private void pauseRecording()
    {
        Intent intent = new Intent(this, BackgroundVidService.class);
        intent.setAction("com.Videoplayer.screenrecorder.services.action.pauserecording");
        startService(intent);
    }

    private void stopRecording()
    {
        Intent intent = new Intent(this, BackgroundVidService.class);
        intent.setAction("com.Videoplayer.screenrecorder.services.action.stoprecording");
        startService(intent);
    }

    /**
     * Called by a bound client. It touches the buttons set up in onStartCommand, so onStartCommand
     * must have run first. STOPPED matches neither case and leaves the buttons as they are.
     */
    public void updateButtons(PlayerStates.RecordingState state)
    {
        switch (state)
        {
            case PAUSED:
                pauseButton.setEnabled(false);
                resumeButton.setEnabled(true);
                break;
            case RECORDING:
                pauseButton.setEnabled(true);
                resumeButton.setEnabled(false);
                break;
        }
    }

    @Override
    public void onDestroy()
    {
        // rootView is null if no start command ever ran, and then there is no window to remove.
        if (rootView != null)
        {
            windowManager.removeView(rootView);
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        Log.d("SCREENRECORDER_LOG", "Binding successful!");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        Log.d("SCREENRECORDER_LOG", "Unbinding and stopping service");
        // Android calls onUnbind once every bound client has gone, so the service ends itself at
        // that point.
        stopSelf();
        return super.onUnbind(intent);
    }

    /**
     * Example: 100 dp on a display with density 2.75 gives 275.0, which rounds to 275 pixels.
     */
    private int toPixels(int dps)
    {
        Resources r = getResources();
        float px = dps * r.getDisplayMetrics().density;
        return Math.round(px);
    }

    /**
     * Lets a client in the same process get this service object directly from the binder.
     */
    public class LocalBinder extends Binder
    {
        public PlayerPopupViewServices getService()
        {
            return PlayerPopupViewServices.this;
        }
    }
}
