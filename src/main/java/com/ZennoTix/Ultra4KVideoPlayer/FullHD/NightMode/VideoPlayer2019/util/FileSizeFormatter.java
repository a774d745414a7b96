/*
 * Formats a byte count by dividing by 1024 until the value is under 512. For example, 1048576
 * gives "1.00 MB", and sizes of 512 TB or more give an empty string.
 */
package com.ZennoTix.Ultra4KVideoPlayer.FullHD.NightMode.VideoPlayer2019.util;

public class FileSizeFormatter
{
    public static String formatFileSize(long sizeBytes)
    {
        String[] units = new String[]{"KB", "MB", "GB", "TB"};

        double newVal = sizeBytes;
        for (int i = 0; i < units.length; i++) {
            newVal = newVal / 1024d;
            if (newVal < 512d) {
                return String.format("%.2f", newVal) + " " + units[i];
            }
        }

        return "";
    }
}
