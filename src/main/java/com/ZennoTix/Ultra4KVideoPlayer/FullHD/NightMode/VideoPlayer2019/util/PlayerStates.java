/*
 * Recording states; the popup's updateButtons reacts only to PAUSED and RECORDING.
 */
package com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.util;

public class PlayerStates
{
    public enum RecordingState
    {
        RECORDING, PAUSED, STOPPED
    }
}
