package com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.util;

import android.app.Activity;

/**
 * Holds the screen that owns the player controls and the listener that is told when they are to be
 * shown or dismissed.
 */
public class ScreenController
{
    public interface Listener
    {
        void onShowRequested();

        void onDismissRequested();
    }

    private final Activity activity;
    private Listener listener;

    public ScreenController(Activity activity)
    {
        this.activity = activity;
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }
}
