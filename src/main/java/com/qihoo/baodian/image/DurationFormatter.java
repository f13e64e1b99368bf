/*
 * Turns a millisecond duration into a clock-style string after rounding up to whole seconds,
 * choosing mm:ss or hh:mm:ss by size.
 */
package com.qihoo.baodian.image;

public final class DurationFormatter {

    public static String formatDuration(long duration) {
        String result = null;
        // Rounds up, so 1001 ms gives 2 seconds and 0 stays 0.
        long seconds = (duration + 999L) / 1000L;

        if (seconds < 60L) {
            result = String.format("00:%02d", seconds);
        } else if (seconds < 60L * 60L) {
            result = String.format("%02d:%02d", seconds / 60L, seconds % 60L);
        } else if (seconds <= 60L * 60L * 24L) {
            result = String.format("%02d:%02d:%02d", seconds / 3600L,
                    seconds % 3600L / 60L, seconds % 3600L % 60L);
        }
        return result;
    }
}
