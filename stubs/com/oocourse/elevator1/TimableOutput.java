// Stands in for the setting's input/output library, com.oocourse.elevator1, which no registry serves.
package com.oocourse.elevator1;

import java.util.Locale;

/**
 * Prints lines stamped with the seconds since initStartTimestamp, e.g. [   1.2345]ARRIVE-F2-1.
 */
public class TimableOutput {
    private static long startTime = System.currentTimeMillis();

    public static synchronized void initStartTimestamp() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Synchronized, so lines from several threads neither interleave nor go back in time.
     * Returns the time of the print in System.currentTimeMillis() terms.
     */
    public static synchronized long println(Object obj) {
        long now = System.currentTimeMillis();
        System.out.println(String.format(Locale.ROOT, "[%9.4f]%s", (now - startTime) / 1000.0, obj));
        return now;
    }
}
