/*
 * Static helpers that read the screen size and status bar height from the platform, turn dp into
 * pixels, and format a millisecond duration as a clock string.
 */
package com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.Locale;

public class LayoutUtils
{
    public static int getScreenWidth(Context context)
    {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context)
    {
        return getDisplayMetrics(context).heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics(Context context)
    {
        // Filled from the default display through WindowManager rather than from the app's
        // resources.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * The platform's status bar height in pixels, or 0 where the platform has no such dimension.
     */
    public static int getStatusBarHeight(Context context)
    {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the name is not found, so any positive id is a real
        // dimension.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static int dpToPx(Context context, float dp)
    {
        // Math.round gives the nearest pixel; for example, 16 dp at density 2.75 is 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * m:ss below an hour and h:mm:ss from an hour up. For example, 65000 gives 1:05 and 3725000
     * gives 1:02:05.
     */
    public static String formatDuration(long ms)
    {
        // Integer division drops the sub-second part, so 999 ms shows as 0:00.
        long totalSeconds = ms / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds / 60) % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device locale.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        // Below an hour the minutes stay unpadded, so 5000 ms gives 0:05 and 600000 ms gives
        // 10:00.
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
