/*
 * Plays one video full screen in a VideoView, taken either from the library list
 * (VideoLibrary.currentPath at currentIndex) or from the intent data when another app opens a
 * file. onCreate prepares the floating-window params, the ads and the views, then calls
 * setupPlayer, which decides whether to resume from a position saved in the "LastVideoContinue"
 * preferences. A main-looper Handler runs the progress loop (message 1), the auto-hide of the
 * controls (2), the commit of a gesture seek (3) and the hiding of the volume and brightness panel
 * (4), while GestureHandler turns scrolls on the root layout into seeking, volume or brightness
 * changes. Several buttons defer their effect until an ad closes, with pendingAction and
 * clickCount carrying state from the click to the callback. The float button hands the current uri
 * to a separate MediaPlayer drawn in a draggable system overlay window.
 */
package com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.AppCOmpact;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.R;
import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.VideoLibrary;
import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.Services.BackgroundVidService;
import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.Services.VideoViewServices;
import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.util.AdManager;
import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.util.ScreenController;
import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.util.ApiClient;
import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.util.LayoutUtils;
import com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.util.ProfilePreferences;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.core.log.DeviceLog;
import com.unity3d.services.core.misc.Utilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PlayerViewAppCompact extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ScreenController.Listener {


    /**
     * Static, like overlayView, and used by launchFloatingPlayer and its listeners to add, move
     * and remove the floating overlay window after this activity has been told to finish.
     */
    public static WindowManager windowManager;
    /**
     * Inflated once in onCreate from the surface-view layout without a parent; it becomes the
     * whole content of the floating overlay window.
     */
    public static View overlayView;
    /**
     * Self reference, used where ad SDK calls need the activity.
     */
    PlayerViewAppCompact activity;
    /**
     * Frame grabbed by saveScreenshot; it is kept in a field so the SAVE button of the dialog can
     * still write it out later.
     */
    private Bitmap screenshotBitmap = null;
    /**
     * Created in onCreate and used only by the floating overlay; the overlay's buttons stop and
     * release it.
     */
    private MediaPlayer floatingPlayer;
    private VideoView videoView;
    /**
     * Uri of the video now playing, replaced by prev and next; share, screenshot and the floating
     * player all read it.
     */
    public static Uri videoUri;
    /**
     * Its range is set to 0..1000 in onCreate, so progress is in thousandths of the video's
     * duration.
     */
    private SeekBar seekBar;
    private TextView totalTimeText;
    private TextView curTimeText;
    private MediaMetadataRetriever metadataRetriever;
    private ImageView menuButton;
    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView screenshotButton;
    private ImageView dayNightButton;
    private ImageView floatButton;
    private ImageView moreButton;
    private ImageView cropButton;
    /**
     * Title passed in the "title" extra; it is shown only for library videos.
     */
    private String videoTitle;
    /**
     * Layout of the floating overlay window; DragTouchListener moves its x and y while the overlay
     * is dragged.
     */
    private WindowManager.LayoutParams overlayParams;
    private TextView tipText;
    /**
     * Shown only while the controls are locked from the menu button; tapping it unlocks them.
     */
    private ImageView lockButton;
    private ImageView volumeIcon;
    private RelativeLayout loadView;
    /**
     * Panel that shows the volume or brightness percentage during a vertical swipe; message 4
     * hides it again.
     */
    private RelativeLayout voiceLightLayout;
    /**
     * Slides together with floorLayout when the controls are shown or hidden.
     */
    private LinearLayout videoContainer;
    private TextView titleText;
    private LinearLayout toolbar;
    private ImageView backButton;
    private ImageView fullscreenButton;
    private RelativeLayout rootLayout;
    /**
     * forwardText shows the signed number of seconds, such as "+12s", while a horizontal swipe
     * seek is pending.
     */
    private TextView voiceLightText, forwardText;
    private ImageView playPauseButton;
    /**
     * Brightness at the start of the current swipe; -1 means not yet captured, and onTouchReleased
     * resets it.
     */
    private float brightness = -1;
    private AudioManager audioManager;
    /**
     * Highest index of the music stream, used to scale a swipe fraction into a volume step.
     */
    private int maxVolume;
    private ScreenController controller;
    /**
     * Counts the error callbacks; the first six reload the video, and from the seventh on a dialog
     * offers to close the player.
     */
    private int errorCount;
    /**
     * Duration in milliseconds, refreshed on each info event and used to turn seek bar progress
     * into a time.
     */
    private long duration;
    /**
     * One counter shared by the crop, day/night and record buttons, each of which cycles its own
     * states by it, so a tap on one shifts the step the next of the others takes.
     */
    private int clickCount = 0;
    private InterstitialAd interstitialAd;
    /**
     * Static flag set when the floating player is launched and cleared when it is closed or the
     * video can't be opened.
     */
    public static boolean floatingActive;
    /**
     * Aspect modes for applyAspectMode; currentMode is applied again after every configuration
     * change.
     */
    private static final int MODE_ORIGINAL = 0;
    private static final int MODE_4_3 = 1;
    private static final int MODE_16_9 = 2;
    private int currentMode = MODE_16_9;


    private LinearLayout floorLayout;
    /**
     * Milliseconds the controls stay visible before message 2 hides them.
     */
    private int hideDelay = 3000;
    /**
     * Unity placement to show on back; onUnityAdsReady also writes it, but only for the "video"
     * placement.
     */
    String placementId = "video";
    /**
     * True while the seek bar thumb is held; the progress loop and the auto-hide both pause while
     * it is set.
     */
    private boolean isSeeking;
    /**
     * True during a swipe, from the first onScroll until the finger is lifted; it pauses the
     * progress loop and auto-hide like isSeeking.
     */
    private boolean isScrolling = false;
    GestureDetector gestureDetector;
    /**
     * Starts true so the hideControls call in setupPlayer really hides the controls on first load.
     */
    private boolean controlsVisible = true;
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    /**
     * True when the video came from intent data instead of the library; prev and next then do
     * nothing, and share and details use the uri.
     */
    boolean isLocalFile = false;

    private ImageView recordButton;
    /**
     * Set just before leaving for the list screen, so onPause saves the position and stops
     * playback.
     */
    private boolean returningToList = false;
    /**
     * Target of a swipe seek in milliseconds, or -1 when none is pending; message 3 applies it
     * when the finger is lifted.
     */
    private long seekTarget = -1;
    /**
     * Position read back from preferences before seeking on resume.
     */
    private int savedPosition;


    /**
     * Screen size in pixels from LayoutUtils, refreshed by setupPlayer and applyAspectMode.
     */
    private int screenHeight = 0;
    private int screenWidth = 0;
    /**
     * Stream volume at the start of the current swipe; -1 means not yet captured, and
     * onTouchReleased resets it.
     */
    private int startVolume = -1;


    int pendingAction; // 1 = fullscreen, 2 = menu, 3 = screenshot

    /**
     * Index into VideoLibrary.videoList of the video playing, from the "pos" extra with 0 as
     * default; prev and next move it.
     */
    private int currentIndex;
    /**
     * Set as a side effect of wasPaused, savePlaybackPosition and clearPlaybackPosition; the
     * resume dialog reads it later and relies on wasPaused having run first in setupPlayer.
     */
    private SharedPreferences prefs;
    /**
     * StartApp ad shown before each crop step; both its hidden and not-displayed callbacks move
     * the crop cycle forward.
     */
    private StartAppAd startAppAd = new StartAppAd(this);

    /**
     * Builds the screen in a fixed order: window flags and overlay params first, then ads, then
     * views and listeners, and setupPlayer last, because setupPlayer uses the views and the
     * preference state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, which comes later in this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        overlayParams = new WindowManager.LayoutParams();

        // From Android O, apps may only add overlay windows of type TYPE_APPLICATION_OVERLAY;
        // older versions use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            overlayParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            overlayParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        overlayParams.format = PixelFormat.RGBA_8888;
        overlayParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Not focusable and not touch modal, so keys and touches outside the small overlay still
        // reach the windows behind it.
        overlayParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // The overlay opens at 800 by 450 pixels, a 16:9 box, with its top-left corner 300 pixels
        // in from the left and top.
        overlayParams.width = 800;
        overlayParams.height = 450;
        overlayParams.x = 300;
        overlayParams.y = 300;
        floatingPlayer = new MediaPlayer();
        // The player starts in landscape; back and the back button first turn it to portrait
        // before leaving.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        setContentView(R.layout.appcompact_playerview);
        activity = this;


        // The Unity game id comes from ApiClient.appId; the listener records readiness and opens
        // the list when an ad ends or fails.
        String gameId = ApiClient.appId;

        // Create a UnityAdsListener object
        UnityAdsListener listener = new UnityAdsListener();

        // Initialise UnityAds
        UnityAds.initialize(activity, gameId, listener, false);


        // Without a network the interstitial stays null, and the null checks in onClick then run
        // the fullscreen, menu and screenshot actions at once.
        if (AdManager.isNetworkAvailable(this)) {
            // The interstitial placement id is read from the profile preferences, with an empty
            // string as default.
            String interstitial = ProfilePreferences.loadString(PlayerViewAppCompact.this, "FBADSINTERSTITIAL1", "");
            interstitialAd = new InterstitialAd(this, interstitial);
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                    // pendingAction chooses the deferred action: 1 rotates the screen, 2 locks the
                    // controls, and 3 takes a screenshot. Each path loads the next ad
                    // afterwards.
                    if (pendingAction == 1) {

                    // The rotation runs only after the ad is closed, so the ad isn't shown across
                    // a rotation.
                    toggleOrientation();
                        interstitialAd.loadAd();
                    }
                    if (pendingAction == 2) {
                        floorLayout.setVisibility(View.GONE);
                        videoContainer.setVisibility(View.GONE);
                        toolbar.setVisibility(View.GONE);
                        lockButton.setVisibility(View.VISIBLE);
                        volumeIcon.setVisibility(View.GONE);
                        voiceLightText.setVisibility(View.GONE);
                        interstitialAd.loadAd();
                    }
                    if (pendingAction == 3 ) {
                        saveScreenshot(getApplicationContext());
                        interstitialAd.loadAd();
                    }

                }

                @Override
                public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onLoggingImpression(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {

                }
            });

            // The first load; each dismiss path loads the next one, so a later click can show an
            // ad again.
            interstitialAd.loadAd();
        }


        // Inflated here so launchFloatingPlayer can find its surface and buttons later.
        overlayView = LayoutInflater.from(this).inflate(R.layout.playerview_surfaceview, null);

        currentIndex = getIntent().getIntExtra("pos", 0);
        controller = new ScreenController(this);
        controller.setListener(this);

        videoContainer = findViewById(R.id.player_video_view);
        videoTitle = getIntent().getStringExtra("title");
        titleText = findViewById(R.id.textview_title);

        // A blank or literal "null" library path means the player was opened with a uri from
        // another app.
        if (isBlank(VideoLibrary.currentPath)) {
            videoUri = getVideoUri();
            isLocalFile = true;
            // The title for such a uri is its last path segment, taken by getFileName.
            titleText.setText(getFileName(videoUri));
        } else {
            videoUri = Uri.parse(VideoLibrary.currentPath);
            titleText.setText(videoTitle);
        }

        videoView = this.findViewById(R.id.player_video_view_hd);

        dayNightButton = findViewById(R.id.image_view_day_night);
        dayNightButton.setOnClickListener(this);

        floatButton = findViewById(R.id.image_view_float);
        floatButton.setOnClickListener(this);

        recordButton = findViewById(R.id.iv_record);
        recordButton.setOnClickListener(this);

        moreButton = findViewById(R.id.image_view_more);
        moreButton.setOnClickListener(this);

        screenshotButton = findViewById(R.id.image_view_screenshot);
        screenshotButton.setOnClickListener(this);

        cropButton = findViewById(R.id.image_view_crop);
        cropButton.setOnClickListener(this);

        menuButton = findViewById(R.id.imageview_menu);
        menuButton.setOnClickListener(this);

        prevButton = findViewById(R.id.image_view_prev);
        prevButton.setOnClickListener(this);

        nextButton = findViewById(R.id.image_view_next);
        nextButton.setOnClickListener(this);

        lockButton = findViewById(R.id.image_view_nolock);
        lockButton.setOnClickListener(this);

        toolbar = findViewById(R.id.relative_toolbar_text);
        toolbar.setOnClickListener(this);

        rootLayout = findViewById(R.id.rl_allview);
        loadView = findViewById(R.id.relative_load_view);
        voiceLightLayout = findViewById(R.id.voice_light);

        backButton = findViewById(R.id.image_view_back);
        backButton.setOnClickListener(this);

        fullscreenButton = findViewById(R.id.imageview_fullscreen);
        fullscreenButton.setOnClickListener(this);

        playPauseButton = findViewById(R.id.iv_start_pause);
        playPauseButton.setOnClickListener(this);

        volumeIcon = findViewById(R.id.img_voice_light);

        floorLayout = findViewById(R.id.ly_floor);

        // The video view is sized to the full display in pixels before playback starts.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        videoParams.width = metrics.widthPixels;
        videoParams.height = metrics.heightPixels;
        videoParams.leftMargin = 0;
        videoView.setLayoutParams(videoParams);

        tipText = findViewById(R.id.textview_tip);
        voiceLightText = findViewById(R.id.textview_voice_light);
        totalTimeText = findViewById(R.id.tv_time);
        curTimeText = findViewById(R.id.textview_curtime);
        forwardText = findViewById(R.id.textview_forward);
        seekBar = findViewById(R.id.sb_time);
        // Thousandths of the duration; onProgressChanged and updateProgress both scale by 1000.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(this);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The maximum volume index of the music stream differs between devices, so adjustVolume
        // scales by it.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        gestureDetector = new GestureDetector(this, new GestureHandler());
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        // Only logs; the record button checks the service again when tapped.
        if (isServiceRunning(BackgroundVidService.class)) {
            Log.d("SCREENRECORDER_LOG", "service is running");
        }

        rootLayout.setClickable(true);
        // Touches go to the gesture detector first; an up event it doesn't consume, such as the
        // end of a scroll, runs onTouchReleased to commit a pending seek and hide the panel. A
        // single tap consumes its up event, so onTouchReleased is skipped then.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    onTouchReleased();
                }
                return false;
            }
        });


        // Loads the chosen uri and registers the player callbacks; this must follow the view
        // lookups above.
        setupPlayer(videoUri);
    }

    /**
     * True for null, an empty or whitespace-only string, and the text "null" after trimming, so "
     * null " counts as blank.
     */
    public static boolean isBlank(String s) {
        if (s == null || s.trim().equals("null")) {
            return true;
        }
        return s.trim().length() == 0;
    }


    /**
     * The data uri of the launching intent, which may be null when the activity was started
     * without one.
     */
    public Uri getVideoUri() {
        return getIntent().getData();
    }

    String getFileName(Uri uri) {
        return new File(uri.toString()).getName();
    }

    /**
     * Seeks before starting so playback begins at the position instead of at zero.
     */
    private void seekAndPlay(int position, VideoView video) {
        video.seekTo(position);
        video.start();
    }

    /**
     * Asks a library video whether to resume; the dialog can't be cancelled, so one of the two
     * buttons always runs. Start Over clears the saved position and PAUSED flag, so onPrepared
     * won't seek; Resume keeps PAUSED set, so onPrepared seeks to the same saved position again
     * once the new uri is prepared.
     */
    public void showResumeDialog(final String videoFileName, final VideoView videoView) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("Do you wish to resume from where you stopped?");
        alert.setCancelable(false);
        // The title comes from the library list at currentIndex, so this dialog is only reached
        // for library videos.
        alert.setTitle(VideoLibrary.videoList.get(currentIndex).title);
        alert.setPositiveButton("Start Over", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearPlaybackPosition(videoFileName, videoView);
                videoView.setVideoURI(videoUri);
            }
        });

        alert.setNegativeButton("Resume", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                savedPosition = prefs.getInt(videoFileName, 0);
                videoView.setVideoURI(videoUri);
                seekAndPlay(savedPosition, videoView);
            }
        });

        alert.create().show();

    }

    /**
     * Reads one PAUSED flag shared by all videos, not a flag per file; it also assigns prefs,
     * which later readers depend on.
     */
    private boolean wasPaused(String videoFileName, final VideoView videoView) {

        prefs = getSharedPreferences("LastVideoContinue", Context.MODE_PRIVATE);
        return prefs.getBoolean("PAUSED", false);

    }


    /**
     * Stores the current position in milliseconds under the file name and sets the shared PAUSED
     * flag; apply writes in the background.
     */
    public void savePlaybackPosition(String videoFileName, VideoView videoView) {
        prefs = getSharedPreferences("LastVideoContinue", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(videoFileName, videoView.getCurrentPosition());
        editor.putBoolean("PAUSED", true);
        editor.apply();
    }


    /**
     * Resets the position of this file to 0 and clears the shared PAUSED flag, so the next
     * setupPlayer starts without asking.
     */
    public void clearPlaybackPosition(String videoFileName, VideoView videoView) {
        prefs = getSharedPreferences("LastVideoContinue", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(videoFileName, 0);
        editor.putBoolean("PAUSED", false);
        editor.apply();
    }


    /**
     * Sizes the root to the screen, hides the controls and then chooses how to start: no saved
     * state plays from the start, a saved position above 0 makes a local file start at 0 and a
     * library video show the resume dialog. It then registers the prepared, info, completion and
     * error callbacks for this uri.
     */
    private void setupPlayer(final Uri uri) {

        screenWidth = LayoutUtils.getScreenWidth(this);
        screenHeight = LayoutUtils.getScreenHeight(this);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
        lp.height = this.screenHeight;
        lp.width = this.screenWidth;
        rootLayout.setLayoutParams(lp);


        hideControls();

        if (wasPaused(getFileName(uri), videoView)) {

            // prefs was just assigned by wasPaused, so reading from it here is valid.
            savedPosition = prefs.getInt(getFileName(uri), 0);

            if (savedPosition <= 0) {

                videoView.setVideoURI(uri);
            } else {


                // Local files always restart from 0 here, though onPrepared may still seek them to
                // the saved position.
                if (isLocalFile) {

                    videoView.setVideoURI(uri);
                    seekAndPlay(0, videoView);
                } else {
                    showResumeDialog(getFileName(uri), videoView);
                }


            }
        } else {
            videoView.setVideoURI(uri);
        }


        // Runs after every setVideoURI, including the reloads after completion and errors, and
        // seeks to the saved position whenever the shared PAUSED flag is set.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {

                if (wasPaused(getFileName(uri), videoView)) {
                    savedPosition = prefs.getInt(getFileName(uri), 0);
                    videoView.seekTo(savedPosition); // Go to the position.
                    videoView.start(); // Then start.
                }
            }
        });


        // Called before preparing ends; the VideoView remembers the request and starts once the
        // video is prepared.
        videoView.start();
        // Every info event, whatever its code, refreshes the duration and total time, hides the
        // loading view and shows the controls for hideDelay.
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int arg2) {
                Log.d("VideoListviewAppCompact", "setOnInfoListener");
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        tipText.setText("loading");
                        loadView.setVisibility(View.VISIBLE);
                        updatePlayButton();
                        break;
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        break;
                }
                duration = videoView.getDuration();
                totalTimeText.setText(LayoutUtils.formatDuration(duration));
                loadView.setVisibility(View.GONE);
                showControls(hideDelay);
                updatePlayButton();
                return false;
            }
        });
        // On completion the player is stopped and the same uri set again, so the video is prepared
        // anew and onPrepared decides where it starts.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d("VideoListviewAppCompact", "onCompletion");
                loadView.setVisibility(View.VISIBLE);
                updatePlayButton();

                videoView.stopPlayback();
                mp.release();


                videoView.setVideoURI(uri);
            }
        });
        // The count is checked before it is incremented: for errors 1 to 6 (count 0 to 5) the uri
        // is reloaded and any exception ignored; from the seventh the dialog's button closes the
        // activity.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (errorCount > 5) {
                    new AlertDialog.Builder(PlayerViewAppCompact.this)
                            .setMessage("error.....")
                            .setPositiveButton(R.string.VideoView_error_button, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    finish();
                                }
                            }).setCancelable(false).show();
                } else {
                    try {
                        videoView.stopPlayback();
                        mp.release();

                        videoView.setVideoURI(uri);
                    } catch (Exception e) {
                    }
                }
                errorCount++;
                return false;
            }
        });
    }

    /**
     * Acts only while the controls are visible, so repeated calls don't replay the animations; the
     * toolbar slides up and the two bottom bars slide down.
     */
    private void hideControls() {

        if (controlsVisible) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            hideToolbar(toolbar);
            hideFloor(floorLayout);
            hideFloor(videoContainer);
            controlsVisible = false;
        }

    }

    /**
     * Shows the controls, starts the progress loop with message 1 and replaces any pending
     * auto-hide with a new one after timeout; a timeout of 0 keeps them shown.
     */
    private void showControls(int timeout) {
        if (!controlsVisible) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            showToolbar(toolbar);
            showFloor(floorLayout);
            showFloor(videoContainer);
            controlsVisible = true;

            handler.sendEmptyMessage(1);
            handler.removeMessages(2);

            if (timeout != 0) {
                handler.sendMessageDelayed(handler.obtainMessage(2), timeout);
            }
        }
    }

    /**
     * Slides a bottom bar up into place over 400 ms, from an offset of 55 dp plus, on KitKat and
     * later, the status bar height.
     */
    public void showFloor(View viewSlideUp) {
        ValueAnimator valueAnimator;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            valueAnimator = ValueAnimator.ofFloat((float) (LayoutUtils.dpToPx(this, 55.0f) + LayoutUtils.getStatusBarHeight(this)), 0f);
        } else {
            valueAnimator = ValueAnimator.ofFloat((float) (LayoutUtils.dpToPx(this, 55.0f)), 0f);
        }
        valueAnimator.setTarget(viewSlideUp);
        valueAnimator.setDuration(400).start();

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                final float translationY = (float) valueAnimator.getAnimatedValue();
                viewSlideUp.setTranslationY(translationY);
            }
        });
    }

    /**
     * Slides a bottom bar down by 55 dp plus, on KitKat and later, the status bar height, moving
     * it below the screen edge.
     */
    private void hideFloor(View viewSlideDown) {

        ValueAnimator valueAnimator;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            valueAnimator = ValueAnimator.ofFloat(0f, (float) (LayoutUtils.dpToPx(this, 55.0f)
                    + LayoutUtils.getStatusBarHeight(this)));
        } else {
            valueAnimator = ValueAnimator.ofFloat(0f, (float) (LayoutUtils.dpToPx(this, 55.0f)));
        }
        valueAnimator.setTarget(viewSlideDown);
        valueAnimator.setDuration(400).start();

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                final float translationY = (float) valueAnimator.getAnimatedValue();
                viewSlideDown.setTranslationY(translationY);
            }
        });
    }


    /**
     * The animated value is negated, so the toolbar comes down from above over 500 ms, from -(55
     * dp plus status bar) to 0.
     */
    public void showToolbar(View viewSlideUp) {

        ValueAnimator valueAnimator;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            valueAnimator = ValueAnimator.ofFloat((float) (LayoutUtils.dpToPx(this, 55.0f) + LayoutUtils.getStatusBarHeight(this)), 0f);
        } else {
            valueAnimator = ValueAnimator.ofFloat((float) (LayoutUtils.dpToPx(this, 55.0f)), 0f);
        }

        valueAnimator.setTarget(viewSlideUp);
        valueAnimator.setDuration(500).start();

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                final float translationY = (float) valueAnimator.getAnimatedValue();
                viewSlideUp.setTranslationY(-translationY);


            }
        });
    }


    /**
     * The negated value moves the toolbar up out of view over 400 ms.
     */
    private void hideToolbar(View viewSlideDown) {

        ValueAnimator valueAnimator;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            valueAnimator = ValueAnimator.ofFloat(0f, (float) (LayoutUtils.dpToPx(this, 55.0f)
                    + LayoutUtils.getStatusBarHeight(this)));
        } else {
            valueAnimator = ValueAnimator.ofFloat(0f, (float) (LayoutUtils.dpToPx(this, 55.0f)));
        }

        valueAnimator.setTarget(viewSlideDown);
        valueAnimator.setDuration(400).start();

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                final float translationY = (float) valueAnimator.getAnimatedValue();
                viewSlideDown.setTranslationY(-translationY);
            }
        });
    }


    /**
     * Looks for the class name among the running services; on newer Android versions this list
     * only holds the app's own services, which is enough for BackgroundVidService.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Dispatches every button of the player by view id; several cases wait for an ad to close
     * before acting.
     */
    @Override
    @SuppressLint("ResourceAsColor")
    @TargetApi(Build.VERSION_CODES.M)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_view_more:
                // The menu offers details (the "rename" item) and share.
                PopupMenu popup = new PopupMenu(this.getApplicationContext(), view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.video_player_menu, popup.getMenu());
                popup.show();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.rename:
                                showVideoDetails();
                                break;

                            case R.id.share:
                                shareVideo();
                                break;

                        }
                        return true;
                    }

                    // An empty VM policy turns off the StrictMode VM checks, which include the
                    // check on file uris sent to other apps through Uri.fromFile.
                    private void shareVideo() {
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());

                        // A video opened from another app has no library path; its own uri is shared.
                        File file = isLocalFile ? null : new File(VideoLibrary.currentPath);
                        Uri videoUri;
                        if (isLocalFile) {
                            videoUri = PlayerViewAppCompact.videoUri;
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            videoUri = FileProvider.getUriForFile(
                                    getApplicationContext(),
                                    getPackageName() + ".provider", file);
                        } else {
                            videoUri = Uri.fromFile(file);
                        }
                        Intent videoShare = new Intent();
                        videoShare.setAction(Intent.ACTION_SEND);
                        videoShare.setType("video/*");
                        videoShare.putExtra(Intent.EXTRA_STREAM, videoUri);
                        // NEW_TASK lets the chooser start from this context without a task of its
                        // own.
                        videoShare.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(Intent.createChooser(videoShare, ""));
                    }

                    private void showVideoDetails() {
                        // The title shown follows prev and next; a video opened from another app
                        // has no library item, so its uri and file stand in.
                        String title = titleText.getText().toString();
                        String data = isLocalFile ? String.valueOf(videoUri) : VideoLibrary.currentPath;
                        // For a uri from another app, File.length returns 0 when the path names no
                        // file, so the size then shows as zero bytes.
                        long size = isLocalFile ? new File(videoUri.getPath()).length() : VideoLibrary.videoList.get(currentIndex).size;
                        String videoSize = Formatter.formatFileSize(PlayerViewAppCompact.this, size);
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PlayerViewAppCompact.this);
                        View dialogView = getLayoutInflater().inflate(R.layout.video_details_dailog, null);
                        dialogBuilder.setView(dialogView);

                        nameTextView = dialogView.findViewById(R.id.textview_Name_Detail_video);
                        pathTextView = dialogView.findViewById(R.id.textview_Path_Detail_video);
                        sizeTextView = dialogView.findViewById(R.id.textview_Size_Detail_video);

                        // Concatenating with "" prints a null value as "null" instead of throwing.
                        pathTextView.setText("" + data);
                        nameTextView.setText("" + title);
                        sizeTextView.setText("" + videoSize);

                        dialogBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        });

                        dialogBuilder.create().show();

                    }

                });

                break;
            case R.id.image_view_crop:


                // Each crop tap shows a StartApp ad and moves the cycle once the ad is hidden or
                // fails: count 1 stretches, 2 fits the screen, 3 crops and resets the count to 0.
                // With the counter shared, one earlier day/night tap leaves it at 1, so the next
                // crop tap goes straight to fit.
                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        clickCount++;

                        if (clickCount == 1) {

                            cropButton.setImageResource(R.drawable.screen_strech);
                            stretchToFit();
                            Toast.makeText(PlayerViewAppCompact.this, "STRETCH", Toast.LENGTH_SHORT).show();


                        } else if (clickCount == 2) {

                            cropButton.setImageResource(R.drawable.fit_screen_size);
                            fitToScreen();
                            Toast.makeText(PlayerViewAppCompact.this, "FIT TO SCREEN", Toast.LENGTH_SHORT).show();


                        } else {
                            cropButton.setImageResource(R.drawable.video_crop_icon);
                            cropVideo(videoView);
                            Toast.makeText(PlayerViewAppCompact.this, "CROP", Toast.LENGTH_SHORT).show();
                            clickCount = 0;
                        }
                    }

                    @Override
                    public void adDisplayed(Ad ad) {

                    }

                    @Override
                    public void adClicked(Ad ad) {
                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        // If I'm here, the ad was not shown. For example, when failed to load ad.
                        clickCount++;

                        if (clickCount == 1) {

                            cropButton.setImageResource(R.drawable.screen_strech);
                            stretchToFit();
                            Toast.makeText(PlayerViewAppCompact.this, "STRETCH", Toast.LENGTH_SHORT).show();


                        } else if (clickCount == 2) {

                            cropButton.setImageResource(R.drawable.fit_screen_size);
                            fitToScreen();
                            Toast.makeText(PlayerViewAppCompact.this, "FIT TO SCREEN", Toast.LENGTH_SHORT).show();


                        } else {
                            cropButton.setImageResource(R.drawable.video_crop_icon);
                            cropVideo(videoView);
                            Toast.makeText(PlayerViewAppCompact.this, "CROP", Toast.LENGTH_SHORT).show();
                            clickCount = 0;
                        }

                    }


                });


                break;


            case R.id.imageview_fullscreen:
                // pendingAction records what to run once the interstitial is dismissed. When no
                // interstitial is loaded, the action runs now instead.
                pendingAction = 1;
                // Fullscreen toggles the orientation, now or after the interstitial closes.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    toggleOrientation();   // Continue flow
                }

                break;

            // The screenshot is grabbed now or after the interstitial closes, so the frame is the
            // position at that moment.
            case R.id.image_view_screenshot:

                pendingAction = 3;

                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    saveScreenshot(getApplicationContext());  // Continue flow
                }
                break;


            // When a Unity ad is ready it is shown and onUnityAdsFinish opens the list; otherwise
            // landscape turns to portrait, and portrait saves the position and closes the player.
            // Both paths save the position.
            case R.id.image_view_back:


                if (UnityAds.isReady(placementId)) {
                    UnityAds.show(activity, placementId);
                } else {
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        savePlaybackPosition(getFileName(videoUri), videoView);
                    } else {
                        savePlaybackPosition(getFileName(videoUri), videoView);
                        finish();
                    }
                }


                break;

            // Toggles playback and updates the icon right after, since isPlaying already reflects
            // the call.
            case R.id.iv_start_pause:

                if (videoView.isPlaying()) {

                    videoView.pause();
                    updatePlayButton();
                } else {
                    videoView.start();
                    updatePlayButton();
                }

                break;


            // Offline the mode changes at once; online it changes after the AdManager ad closes.
            // Count 1 selects night mode, any other count selects day mode and resets it.
            case R.id.image_view_day_night:
                if (!AdManager.isNetworkAvailable(this)) {

                    clickCount++;

                    if (clickCount == 1) {

                        rootLayout.setBackgroundColor(getResources().getColor(R.color.night));
                        videoView.setBackgroundColor(getResources().getColor(R.color.day));
                        Toast.makeText(PlayerViewAppCompact.this, "Night Mode", Toast.LENGTH_SHORT).show();


                    } else {

                        rootLayout.setBackgroundColor(getResources().getColor(R.color.night));
                        videoView.setBackgroundColor(android.R.color.transparent);
                        Toast.makeText(PlayerViewAppCompact.this, "Day Mode", Toast.LENGTH_SHORT).show();
                        clickCount = 0;
                    }
                } else {
                    AdManager.getInstance().showAd(PlayerViewAppCompact.this, new AdManager.AdClosedCallback() {
                        @Override
                        public void onAdClosed() {
                            clickCount++;

                            if (clickCount == 1) {

                                rootLayout.setBackgroundColor(getResources().getColor(R.color.night));
                                videoView.setBackgroundColor(getResources().getColor(R.color.day));
                                Toast.makeText(PlayerViewAppCompact.this, "Night Mode", Toast.LENGTH_SHORT).show();


                            } else {

                                rootLayout.setBackgroundColor(getResources().getColor(R.color.night));
                                videoView.setBackgroundColor(android.R.color.transparent);
                                Toast.makeText(PlayerViewAppCompact.this, "Day Mode", Toast.LENGTH_SHORT).show();
                                clickCount = 0;
                            }

                        }
                    });
                }


                break;
            // launchFloatingPlayer calls finish itself; the list is then opened behind the overlay
            // and finish is called once more.
            case R.id.image_view_float:

                launchFloatingPlayer();
                startActivity(new Intent(PlayerViewAppCompact.this, VideoListviewAppCompact.class));
                this.finish();


                break;
            // First tap: with no projection and no recording service, asks for screen capture
            // permission under request code 1003, and onActivityResult then starts the service;
            // second tap stops recording and resets the count.
            case R.id.iv_record:

                clickCount++;

                if (clickCount == 1) {


                    if (mediaProjection == null && !isServiceRunning(BackgroundVidService.class)) {
                        startActivityForResult(projectionManager.createScreenCaptureIntent(),
                                1003);
                    } else if (isServiceRunning(BackgroundVidService.class)) {

                        Toast.makeText(this, "Screen already recording", Toast.LENGTH_SHORT).show();
                    }


                    recordButton.setImageResource(R.drawable.start_recording);
                    Toast.makeText(PlayerViewAppCompact.this, "record start..", Toast.LENGTH_SHORT).show();


                } else {

                    stopRecording();
                    recordButton.setImageResource(R.drawable.recording_vides);
                    Toast.makeText(PlayerViewAppCompact.this, "record stop..", Toast.LENGTH_SHORT).show();
                    clickCount = 0;
                }


                break;
            // Lock hides every control and shows only the lock button, now or after the
            // interstitial closes.
            case R.id.imageview_menu:

                pendingAction = 2;

                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    // Continue flow
                    floorLayout.setVisibility(View.GONE);
                    videoContainer.setVisibility(View.GONE);
                    toolbar.setVisibility(View.GONE);
                    lockButton.setVisibility(View.VISIBLE);
                    volumeIcon.setVisibility(View.GONE);
                    voiceLightText.setVisibility(View.GONE);

                }

                break;
            // Unlock restores the controls hidden by lock, after the AdManager ad when online.
            case R.id.image_view_nolock:

                if (!AdManager.isNetworkAvailable(this)) {
                    floorLayout.setVisibility(View.VISIBLE);
                    videoContainer.setVisibility(View.VISIBLE);
                    toolbar.setVisibility(View.VISIBLE);
                    lockButton.setVisibility(View.GONE);
                    volumeIcon.setVisibility(View.VISIBLE);
                    voiceLightText.setVisibility(View.VISIBLE);

                } else {
                    AdManager.getInstance().showAd(PlayerViewAppCompact.this, new AdManager.AdClosedCallback() {
                        @Override
                        public void onAdClosed() {

                            floorLayout.setVisibility(View.VISIBLE);
                            videoContainer.setVisibility(View.VISIBLE);
                            toolbar.setVisibility(View.VISIBLE);
                            lockButton.setVisibility(View.GONE);
                            volumeIcon.setVisibility(View.VISIBLE);
                            voiceLightText.setVisibility(View.VISIBLE);

                        }
                    });
                }


                break;
            // Only library videos can step; the current position is saved under the old file name
            // before the index changes.
            case R.id.image_view_prev:

                if (!isLocalFile) {

                    if (currentIndex > 0) {

                        savePlaybackPosition(getFileName(videoUri), videoView);
                        currentIndex--;
                        loadPreviousVideo(currentIndex);

                    }
                }
                break;


            // Stops at the last item of the library list, so the index never passes its end.
            case R.id.image_view_next:

                if (!isLocalFile) {

                    if (currentIndex < VideoLibrary.videoList.size() - 1) {

                        savePlaybackPosition(getFileName(videoUri), videoView);
                        currentIndex++;
                        loadNextVideo(currentIndex);

                    }
                }
                break;


        }


    }

    /**
     * Tracks the Unity ad shown on back: ready records the placement on the UI thread, and finish
     * and error both go to the list with returningToList set so onPause saves the position.
     */
    private class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(final String placementId) {
            DeviceLog.debug("onUnityAdsReady: " + placementId);

            Utilities.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the "video" placement is recorded; other ids are ignored.
                    switch (placementId) {
                        case "video":
                            PlayerViewAppCompact.this.placementId = placementId;

                            break;

                    }
                }
            });

            logEvent("Ready", placementId);
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            DeviceLog.debug("onUnityAdsStart: " + placementId);

            logEvent("Start", placementId);
        }

        @Override
        public void onUnityAdsFinish(String
                                             placementId, UnityAds.FinishState
                                             finishState) {
            DeviceLog.debug("onUnityAdsFinish: " + placementId + " - " + finishState);

            returningToList = true;
            startActivity(new Intent(PlayerViewAppCompact.this, VideoListviewAppCompact.class));
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError
                                            unityAdsError, String message) {
            DeviceLog.debug("onUnityAdsError: " + unityAdsError + " - " + message);

            returningToList = true;
            startActivity(new Intent(PlayerViewAppCompact.this, VideoListviewAppCompact.class));
        }

        private void logEvent(String event, String value) {
        }
    }

    /**
     * Marks the floating player active and calls finish, which only schedules closing, so the rest
     * still runs. With overlay permission it attaches dragging, plays the uri in floatingPlayer
     * once prepared and adds the overlay window; without it no window is added.
     */
    private void launchFloatingPlayer() {

        floatingActive = true;
        finish();
        if (Settings.canDrawOverlays(this)) {
            overlayView.setOnTouchListener(new DragTouchListener());
            floatingPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            VideoView surfaceView = overlayView.findViewById(R.id.video_display_surfaceview);
            ImageView closeButton = overlayView.findViewById(R.id.imageview_close);
            // The float image stops the overlay and reopens the full player; the close button only
            // closes it and clears floatingActive.
            View floatImage = overlayView.findViewById(R.id.imageview_float);
            // The float button stops the overlay and reopens the full player. The close button
            // only closes it and clears floatingActive.
            floatImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    floatingPlayer.stop();
                    floatingPlayer.release();
                    windowManager.removeView(overlayView);
                    Toast.makeText(PlayerViewAppCompact.this, "stop", Toast.LENGTH_SHORT).show();

                    startActivity(new Intent(getApplicationContext(), PlayerViewAppCompact.class));
                    finish();

                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    floatingActive = false;
                    floatingPlayer.stop();
                    floatingPlayer.release();
                    windowManager.removeView(overlayView);
                }
            });
            SurfaceHolder surfaceHolder = surfaceView.getHolder();

            // The display is attached when the surface is created, which happens only after
            // addView below puts the overlay on screen.
            surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                public void surfaceCreated(SurfaceHolder surfaceHolder) {
                    floatingPlayer.setDisplay(surfaceHolder);
                }

                public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

                }

                public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

                }
            });

            floatingPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mediaPlayer) {
                    floatingPlayer.start();
                }
            });
            try {
                floatingPlayer.setDataSource(this, videoUri);
                // Prepares in the background; onPrepared above starts playback.
                floatingPlayer.prepareAsync();
            } catch (IOException e) {
                floatingActive = false;
                Toast.makeText(this, "Can't play this video", Toast.LENGTH_SHORT).show();
                return;
            }

            // Added last, so a uri that fails to open never leaves an empty window on screen.
            windowManager.addView(overlayView, overlayParams);
        }

        // A tap on the overlay, passed on by DragTouchListener, stops the player, removes the
        // window and opens the full player in a new task.
        overlayView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                floatingPlayer.stop();
                floatingPlayer.release();
                windowManager.removeView(overlayView);

                Intent intent = new Intent(getApplicationContext(), PlayerViewAppCompact.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }


    /**
     * Code 1003 is the only request started here; a cancelled capture request shows a toast and
     * closes the player, and any other result hands its code and data to BackgroundVidService with
     * the start-recording action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_CANCELED && requestCode == 1003) {
            Toast.makeText(this, getString(R.string.screen_recording_permission_denied),
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Intent intent = new Intent(this, BackgroundVidService.class);
        intent.setAction("com.Videoplayer.screenrecorder.services.action.startrecording");
        intent.putExtra("recorder_intent_data", data);
        intent.putExtra("recorder_intent_result", resultCode);
        startService(intent);
    }


    /**
     * Drags the overlay by raw screen coordinates; lastX and lastY hold the previous point for
     * each move step, downX and downY the start of the touch for tap detection.
     */
    private class DragTouchListener implements View.OnTouchListener {
        private int lastX;
        private int lastY;
        private int downX;
        private int downY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.lastX = (int) event.getRawX();
                    this.lastY = (int) event.getRawY();
                    this.downX = this.lastX;
                    this.downY = this.lastY;
                    break;
                case MotionEvent.ACTION_UP:
                    // A touch that ends within 10 pixels of where it went down is a tap, not a drag.
                    if (Math.abs((int) event.getRawX() - this.downX) <= 10 && Math.abs((int) event.getRawY() - this.downY) <= 10) {
                        v.performClick();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Each move adds the change since the last event, so a finger going from x 500
                    // to 512 moves the window 12 pixels right.
                    int moveX = ((int) event.getRawX()) - this.lastX;
                    int moveY = ((int) event.getRawY()) - this.lastY;
                    this.lastX = (int) event.getRawX();
                    this.lastY = (int) event.getRawY();
                    overlayParams.x += moveX;
                    overlayParams.y += moveY;
                    // The window manager must be told of the new params for the overlay to move.
                    windowManager.updateViewLayout(v, overlayParams);
                    break;
                default:
                    break;
            }
            // Returning true for every event, including the first down, keeps the move events
            // coming to this listener; a tap is passed on to the click listener above.
            return true;
        }
    }


    /**
     * Starts VideoViewServices and closes the player, but only while that service's static
     * isRunning flag is false.
     */
    public void startFloatingVideoService(View view) {
        if (!VideoViewServices.isRunning) {
            startService(new Intent(this, VideoViewServices.class));
            finish();
        }
    }


    /**
     * Grabs the frame at the current position and, when one comes back, shows it in a dialog whose
     * SAVE button writes it out as a PNG. Errors while grabbing are ignored, and no dialog appears
     * when no frame comes back.
     */
    public void saveScreenshot(final Context context) {

        metadataRetriever = new MediaMetadataRetriever();
        // The uri form also opens content uris from other apps.
        metadataRetriever.setDataSource(context, videoUri);

        try {
            // getFrameAtTime takes microseconds, so a position of 12,345 ms becomes 12,345,000;
            // the one-argument form returns the nearest sync frame.
            screenshotBitmap = metadataRetriever.getFrameAtTime(getCurrentPosition() * 1000);
            metadataRetriever.release();
        } catch (Exception ex) {
        }
        if (screenshotBitmap != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Save Screenshot");
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.screensort_dailogbox, null);
            ImageView img = dialogView.findViewById(R.id.screenshot_imageview);
            img.setImageBitmap(screenshotBitmap);
            builder.setView(dialogView);
            builder.setCancelable(false);
            builder.setNegativeButton("CANCEL", null);
            builder.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Screenshots go to VideoPlayer/ plus the folder name from resources, under
                    // the root of external storage.
                    final String folderLocation = Environment.getExternalStorageDirectory().getAbsolutePath();
                    final String screenshotFolderName = context.getString(R.string.screenshot_folder_name);
                    final File myDir = new File(folderLocation + "/" + "VideoPlayer" + "/" + screenshotFolderName);

                    if (!myDir.exists()) {
                        myDir.mkdirs();
                    }

                    String timeStamp = getTimestamp();
                    // The name follows the pattern FFyyyy-MM-dd-HH-mm-ss.png, so two saves in the
                    // same second use the same name.
                    String fileName = "FF" + timeStamp + ".png";
                    final File file = new File(myDir, fileName);

                    // An older file of the same name is deleted, so the new frame replaces it.
                    if (file.exists()) file.delete();

                    try {
                        FileOutputStream out = new FileOutputStream(file);

                        // PNG is lossless, so the quality value of 85 has no effect.
                        screenshotBitmap.compress(Bitmap.CompressFormat.PNG, 85, out);
                        try {
                            out.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Scanning adds the file to the media store, so gallery apps can list it.
                        scanMediaFile(file, context);
                    } catch (FileNotFoundException e) {
                        Toast.makeText(PlayerViewAppCompact.this, "Screenshot not saved", Toast.LENGTH_LONG).show();
                        return;
                    }

                    Toast.makeText(PlayerViewAppCompact.this, "Save Screenshot Successfully!", Toast.LENGTH_LONG).show();

                }
            });

            builder.show();
        }
    }

    /**
     * Local time with second resolution, used in screenshot file names.
     */
    @SuppressLint("SimpleDateFormat")
    private String getTimestamp() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        Calendar calendar = Calendar.getInstance();

        return dateFormat.format(calendar.getTime());
    }

    private long getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    /**
     * A null mime type lets the scanner infer the type from the file extension.
     */
    private void scanMediaFile(File file, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    /**
     * Assigned each time the details dialog is built, from the dialog's own layout.
     */
    public TextView nameTextView;
    public TextView pathTextView;
    public TextView sizeTextView;

    /**
     * Sizes the video view to the full display in pixels, as onCreate does at start.
     */
    private void fitToScreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();

        lp.width = metrics.widthPixels;
        lp.height = metrics.heightPixels;
        lp.leftMargin = 0;
        videoView.setLayoutParams(lp);

    }


    /**
     * Compares the view's width-to-height ratio with the screen's in whole numbers (1920 by 1080
     * gives 1), then lets the width wrap the content while the height fills the parent.
     */
    private void stretchToFit() {
        ViewGroup.LayoutParams viewParams = videoView.getLayoutParams();
        Display display = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);

        // Calculate the aspect ratio of the SurfaceView and the screen
        int aspectRatioSurfaceView = viewParams.width / viewParams.height;
        int aspectRatioScreen = screenSize.x / screenSize.y;

        if (aspectRatioSurfaceView > aspectRatioScreen) {
            // Video is wider relative to the screen
            viewParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            viewParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            // Video is taller relative to the screen
            viewParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            viewParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        videoView.setLayoutParams(viewParams);
    }


    /**
     * Sends the stop action to the recording service; startService delivers it to the running
     * instance.
     */
    private void stopRecording() {
        Intent intent = new Intent(this, BackgroundVidService.class);
        intent.setAction("com.Videoplayer.screenrecorder.services.action.stoprecording");
        startService(intent);
    }

    /**
     * Saves and stops only when leaving for the list or when the view is disabled. stopPlayback
     * releases the player, resume reopens the same uri and pause keeps it from playing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (returningToList || !videoView.isEnabled()) {
            savePlaybackPosition(getFileName(videoUri), videoView);
            videoView.stopPlayback();
            videoView.resume();
            videoView.pause();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress loop reposts itself, so it ends with the screen.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * VideoView.resume reopens the video, so playback returns after the screen comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        videoView.resume();
    }

    /**
     * Both orientations size the root to the new screen size and set the same icon; portrait also
     * sets the fullscreen flag again. applyAspectMode then resizes the video for the new
     * orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The parent is a FrameLayout, so RelativeLayout params can't be used
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
            // Fit the video to the full screen
            params.height = LayoutUtils.getScreenHeight(this);
            params.width = LayoutUtils.getScreenWidth(this);
            rootLayout.setLayoutParams(params);
            fullscreenButton.setImageResource(R.drawable.screen_rotate);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
            params.height = LayoutUtils.getScreenHeight(this);
            params.width = LayoutUtils.getScreenWidth(this);
            rootLayout.setLayoutParams(params);
            fullscreenButton.setImageResource(R.drawable.screen_rotate);
        }
        applyAspectMode(currentMode);
    }

    /**
     * Matches the icon to the real playback state instead of tracking it separately.
     */
    private void updatePlayButton() {
        if (videoView.isPlaying()) {
            playPauseButton.setImageResource(R.drawable.video_pause);
        } else {
            playPauseButton.setImageResource(R.drawable.play_video);
        }
    }

    /**
     * Decides from the requested orientation, not the current one, so it alternates between the
     * two requests.
     */
    private void toggleOrientation() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }


    /**
     * Uses the same ratio test as stretchToFit on the given view and leaves the width wrapping the
     * content and the height filling the parent.
     */
    private void cropVideo(VideoView videoView) {
        ViewGroup.LayoutParams viewParams = videoView.getLayoutParams();
        Display display = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);

        int aspectRatioSurfaceView = viewParams.width / viewParams.height;
        int aspectRatioScreen = screenSize.x / screenSize.y;

        if (aspectRatioSurfaceView > aspectRatioScreen) {
            viewParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            viewParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            viewParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            viewParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        videoView.setLayoutParams(viewParams);
    }


    public void loadNextVideo(int index) {

        // The prev and next buttons keep the index inside the library's list. The cursor also holds
        // the rows of missing files, so the path and title come from the list.
        if (VideoLibrary.cursor.moveToPosition(index)) {
            // setupPlayer then runs the full start sequence for the new uri, including the resume
            // check.
            VideoLibrary.currentPath = VideoLibrary.videoList.get(index).path;
            titleText.setText(VideoLibrary.videoList.get(index).title);
            videoUri = Uri.parse(VideoLibrary.currentPath);
            setupPlayer(videoUri);
        }

    }

    /**
     * Mirrors loadNextVideo; the prev button keeps the index at 0 or above.
     */
    public void loadPreviousVideo(int index) {
        if (VideoLibrary.cursor.moveToPosition(index)) {
            VideoLibrary.currentPath = VideoLibrary.videoList.get(index).path;
            titleText.setText(VideoLibrary.videoList.get(index).title);
            videoUri = Uri.parse(VideoLibrary.currentPath);
            setupPlayer(videoUri);
        }
    }

    /**
     * Only touches by the user seek; progress set by the loop is ignored. Progress 250 with a
     * duration of 120,000 ms seeks to 30,000 ms.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (fromUser) {
            Log.d("sqqqq", "onProgressChanged");
            int time = (int) (1.0 * progress * duration / 1000);
            videoView.seekTo(time);
            curTimeText.setText(LayoutUtils.formatDuration(time));
        }
    }

    /**
     * Muting during the drag keeps each seek from playing a burst of sound, and isSeeking stops
     * the progress loop moving the thumb.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeeking = true;
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }

    /**
     * Unmutes, schedules the auto-hide and restarts the progress loop a second later.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        isSeeking = false;
        handler.sendMessageDelayed(handler.obtainMessage(2), hideDelay);
        handler.sendEmptyMessageDelayed(1, 1000);

    }

    /**
     * Runs on the main looper, so every case may touch views.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    updateProgress();
                    // The loop reposts itself each second only while no seek or swipe is in
                    // progress; those paths restart it with a new message 1.
                    if (!isSeeking && !isScrolling) {
                        sendMessageDelayed(obtainMessage(1), 1000);
                        updatePlayButton();
                    }
                    break;
                case 2:
                    // A hide that arrives during a seek or swipe is dropped; the release paths
                    // schedule a new one.
                    if (!isSeeking && !isScrolling) {
                        hideControls();
                    }
                    break;
                // Applies the swipe target, clears the label, resumes playback and marks no seek
                // pending.
                case 3:
                    forwardText.setText("");
                    videoView.seekTo((int) seekTarget);
                    videoView.start();
                    seekTarget = -1;
                    break;
                // Returns at once; nothing else follows for this message.
                case 4:
                    voiceLightLayout.setVisibility(View.GONE);
                    loadView.setVisibility(View.GONE);
                    return;
                default:
                    break;
            }
        }
    };

    /**
     * Clears the swipe baselines so the next swipe reads fresh values. A pending swipe seek is
     * committed now, replacing any earlier commit, with the hide timer and progress loop
     * restarted; the panel hides after 500 ms.
     */
    private void onTouchReleased() {

        isScrolling = false;
        startVolume = -1;
        brightness = -1f;
        if (seekTarget >= 0) {
            handler.removeMessages(3);
            handler.sendEmptyMessage(3);

            handler.sendMessageDelayed(handler.obtainMessage(2), hideDelay);
            handler.sendEmptyMessageDelayed(1, 1000);
        }
        handler.removeMessages(4);
        handler.sendEmptyMessageDelayed(4, 500);
    }

    /**
     * Returns 0 without touching the bar during a seek or swipe. Otherwise position 30,000 of
     * 120,000 ms gives progress 250, and the buffer percentage of 0 to 100 is scaled by 10 to
     * match the 0..1000 range.
     */
    private long updateProgress() {

        if (isSeeking || isScrolling) return 0;
        long position = videoView.getCurrentPosition();
        long duration = videoView.getDuration();
        if (seekBar != null) {
            if (duration > 0) {
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
            int percent = videoView.getBufferPercentage();
            seekBar.setSecondaryProgress(percent * 10);
        }
        curTimeText.setText(LayoutUtils.formatDuration(position));
        return position;
    }


    /**
     * Landscape keeps the screen height and derives the width: with a height of 1080, 4:3 gives
     * (1080 / 3) * 4 = 1440 and 16:9 gives (1080 / 9) * 16 = 1920. Portrait keeps the width: 1080
     * gives 810 for 4:3 and 607 for 16:9. MODE_ORIGINAL reuses the view's present size.
     */
    public void applyAspectMode(int mode) {

        screenWidth = LayoutUtils.getScreenWidth(this);
        screenHeight = LayoutUtils.getScreenHeight(this);

        int targetWidth = 0;
        // an unmatched mode keeps its own value as the height
        int targetHeight = mode;

        // LANDSCAPE
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

            if (mode == MODE_ORIGINAL) {

                 targetWidth = videoView.getWidth();
                 targetHeight = videoView.getHeight();

            } else if (mode == MODE_4_3) {

                 targetHeight = screenHeight;
                 // Dividing first drops the remainder: a height of 1000 gives 333 * 4 = 1332
                 // rather than 1333.
                 targetWidth = (screenHeight / 3) * 4;

            } else if (mode == MODE_16_9) {

                targetHeight = screenHeight;
                targetWidth = (screenHeight / 9) * 16;

            }

        } else {
            if (mode == MODE_ORIGINAL) {

                targetWidth = videoView.getWidth();
                targetHeight = videoView.getHeight();

            } else if (mode == MODE_4_3) {

                targetWidth = screenWidth;
                targetHeight = (screenWidth * 3) / 4;

            } else if (mode == MODE_16_9) {

                targetWidth = screenWidth;
                targetHeight = (screenWidth * 9) / 16;

            }


        }

        // An unknown mode leaves the width at 0, and a view not yet laid out reports 0, so both
        // leave the size as it is.
        if (targetWidth > 0 && targetHeight > 0) {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) videoView.getLayoutParams();

            params.width = targetWidth;
            params.height = targetHeight;
            videoView.setLayoutParams(params);
        }
    }


    /**
     * In landscape, back only turns the screen to portrait. In portrait it shows a ready Unity ad
     * or opens the list, and super.onBackPressed then finishes the player in both cases.
     */
    @Override
    public void onBackPressed() {

        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else{

            if (UnityAds.isReady(placementId)) {
                UnityAds.show(activity, placementId);
            } else {
                returningToList = true;
                startActivity(new Intent(PlayerViewAppCompact.this, VideoListviewAppCompact.class));

            }


            super.onBackPressed();
        }

    }

    /**
     * The ScreenController callbacks need no action here.
     */
    @Override
    public void onShowRequested() {

    }

    @Override
    public void onDismissRequested() {

    }


    /**
     * Turns taps and swipes on the root layout into control toggling, seeking, volume and
     * brightness. The kind of swipe is chosen once per touch at the first onScroll and kept until
     * the next down event.
     */
    public class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        private boolean firstScroll;

        private boolean horizontalScroll;
        private boolean rightHalf;

        /**
         * Consuming the double tap keeps it from toggling the controls twice.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            isScrolling = false;
            return true;
        }

        /**
         * Marks the next scroll as the first of this touch, so its direction and side are chosen
         * again.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            isScrolling = false;
            firstScroll = true;
            return super.onDown(e);
        }

        /**
         * A tap toggles the controls; when shown this way they hide again after hideDelay.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            isScrolling = false;
            if (controlsVisible) {
                hideAllControls();
            } else {
                showControlsDelayed(hideDelay);
            }

            return true;
        }

        /**
         * Same steps as showControls, but the toolbar animation starts from a negative value
         * without negating it later.
         */
        public void showControlsDelayed(int timeout) {
            if (!controlsVisible) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                showToolbar2(toolbar);
                showFloor2(floorLayout);
                showFloor2(videoContainer);
                controlsVisible = true;

                handler.sendEmptyMessage(1);
                handler.removeMessages(2);

                if (timeout != 0) {
                    handler.sendMessageDelayed(handler.obtainMessage(2), timeout);
                }
            }
        }

        public void showFloor2(View viewSlideUp) {
            ValueAnimator valueAnimator;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                valueAnimator = ValueAnimator.ofFloat((float) (LayoutUtils.dpToPx(PlayerViewAppCompact.this, 55.0f) + LayoutUtils.getStatusBarHeight(PlayerViewAppCompact.this)), 0f);
            } else {
                valueAnimator = ValueAnimator.ofFloat((float) (LayoutUtils.dpToPx(PlayerViewAppCompact.this, 55.0f)), 0f);
            }
            valueAnimator.setTarget(viewSlideUp);
            valueAnimator.setDuration(400).start();

            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    final float translationY = (float) valueAnimator.getAnimatedValue();
                    viewSlideUp.setTranslationY(translationY);
                }
            });
        }

        public void showToolbar2(View viewSlideUp) {

            ValueAnimator valueAnimator;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Runs from minus the toolbar offset to 0, so the toolbar drops into place from
                // above over 500 ms.
                valueAnimator = ValueAnimator.ofFloat(-(float) (LayoutUtils.dpToPx(PlayerViewAppCompact.this, 55.0f)
                        + LayoutUtils.getStatusBarHeight(PlayerViewAppCompact.this)), 0f);
            } else {
                valueAnimator = ValueAnimator.ofFloat(-(float) (LayoutUtils.dpToPx(PlayerViewAppCompact.this, 55.0f)), 0f);
            }

            valueAnimator.setTarget(viewSlideUp);
            valueAnimator.setDuration(500).start();

            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    final float translationY = (float) valueAnimator.getAnimatedValue();
                    viewSlideUp.setTranslationY(translationY);
                }
            });
        }

        /**
         * Same as hideControls; called on every volume step so the controls don't cover the panel.
         */
        public void hideAllControls() {

            if (controlsVisible) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                hideToolbar(toolbar);
                hideFloor(floorLayout);
                hideFloor(videoContainer);
                controlsVisible = false;
            }

        }

        /**
         * The fraction of the view height swiped is added to the volume captured at the start of
         * the swipe. With a maximum of 15, a start of 5 and a swipe of 0.2 upwards, the index is 3
         * + 5 = 8 and the label shows 53%; results are clamped to 0..maximum, and 0 shows "off".
         */
        private void adjustVolume(float percent) {
            if (startVolume == -1) {
                startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (startVolume < 0)
                    startVolume = 0;
            }
            hideAllControls();
            int index = (int) (percent * maxVolume) + startVolume;
            if (index > maxVolume)
                index = maxVolume;
            else if (index < 0)
                index = 0;

            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);


            int vol = (int) ((double) index / maxVolume * 100);


            String text = String.valueOf(vol) + "%";
            if (vol == 0) {
                text = "off";
            }
            volumeIcon.setImageResource(vol == 0 ? R.drawable.mute_volume_icon : R.drawable.full_volume_icon);

            voiceLightText.setText(text);
            voiceLightLayout.setVisibility(View.VISIBLE);
            loadView.setVisibility(View.GONE);
        }

        /**
         * A window brightness of 0 or below, including -1 for following the system setting, starts
         * the swipe from 0.5. Starting at 0.5, a swipe of 0.3 upwards gives 0.8 and "80%"; the
         * result is clamped between 0.01 and 1.0.
         */
        private void adjustBrightness(float percent) {
            if (brightness < 0) {
                brightness = getWindow().getAttributes().screenBrightness;
                if (brightness <= 0.00f) {
                    brightness = 0.50f;
                } else if (brightness < 0.01f) {
                    brightness = 0.01f;
                }
            }
            voiceLightLayout.setVisibility(View.VISIBLE);
            loadView.setVisibility(View.GONE);

            WindowManager.LayoutParams lpa = getWindow().getAttributes();
            lpa.screenBrightness = brightness + percent;
            if (lpa.screenBrightness > 1.0f) {
                lpa.screenBrightness = 1.0f;
            } else if (lpa.screenBrightness < 0.01f) {
                lpa.screenBrightness = 0.01f;
            }
            voiceLightText.setText(String.valueOf((int) (lpa.screenBrightness * 100)) + "%");
            volumeIcon.setImageResource(R.drawable.brightness_icon);
            getWindow().setAttributes(lpa);

        }

        /**
         * The fraction of the width swiped times the duration is added to the current position:
         * with 600,000 ms, a swipe of 0.1 to the right from 100,000 ms targets 160,000 ms and
         * shows "+60s". The target is clamped to 0..duration, and at 0 the label shows the whole
         * distance back to the start.
         */
        private void seekByGesture(float percent) {
            long position = videoView.getCurrentPosition();
            long duration = videoView.getDuration();
            long time = (long) (duration * percent);
            seekTarget = time + position;
            if (seekTarget > duration) {
                seekTarget = duration;
            } else if (seekTarget <= 0) {
                seekTarget = 0;
                time = -position;
            }

            // The cast applies to time before dividing; a change under one second gives 0, so
            // nothing is shown or paused, though seekTarget is still set and committed on release.
            int showDelta = (int) time / 1000;
            if (showDelta != 0) {
                if (seekBar != null) {
                    if (duration > 0) {
                        long pos = 1000L * seekTarget / duration;
                        seekBar.setProgress((int) pos);
                    }
                    int percents = videoView.getBufferPercentage();
                    seekBar.setSecondaryProgress(percents * 10);
                }
                // Playback pauses while the swipe is in progress; message 3 seeks and starts it
                // again on release.
                videoView.pause();
                String text = showDelta > 0 ? ("+" + showDelta) : "" + showDelta;
                forwardText.setText(text + "s");
                curTimeText.setText(LayoutUtils.formatDuration(seekTarget));
                totalTimeText.setText(LayoutUtils.formatDuration(duration));
            }
        }

        /**
         * Measures the total distance from the start of the touch, not the per-event deltas, so
         * each call sets an absolute amount for the swipe. Horizontal swipes seek, vertical ones
         * on the right half change volume and on the left half brightness.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            isScrolling = true;
            float startX = e1.getX(), startY = e1.getY();
            float x = e2.getX();
            float y = e2.getY();
            float xDistance = startX - x;
            float yDistance = startY - y;
            // Dragging right gives a positive fraction; dragging up gives a positive yPercent
            // because screen y grows downwards.
            float xPercent = -xDistance / videoView.getWidth();
            float yPercent = yDistance / videoView.getHeight();
            if (firstScroll) {
                // The direction comes from the first scroll event's deltas, so a swipe that turns
                // later keeps its first kind.
                horizontalScroll = Math.abs(distanceX) >= Math.abs(distanceY);
                rightHalf = startX > getResources().getDisplayMetrics().widthPixels * 0.5f;
                firstScroll = false;
            }

            if (horizontalScroll) {
                seekByGesture(xPercent);
            } else if (rightHalf) {
                adjustVolume(yPercent);
            } else {
                adjustBrightness(yPercent);
            }
            // The base listener returns false, so scrolls aren't reported as consumed, and the up
            // event still reaches onTouchReleased.
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }


}
