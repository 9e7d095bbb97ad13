package com.bralebex.iptv.util;

public class DoubleClickHelper {

    /**
     * Shared by every caller, so clicks on two different buttons within 2000 ms also count as a
     * double click.
     */
    private static long sCurrentTime;
    private static final int THRESHOLD = 2000;      //ms

    /**
     *
     * @return true indicate double clicked on the button, otherwise single clicked.
     */
    public static boolean isDoubleClicked() {
        long now = System.currentTimeMillis();
        // On the first call the stored time is 0, so it returns false. A second call 1500 ms later
        // returns true.
        boolean isDoubleClicked = (now - sCurrentTime < THRESHOLD);
        sCurrentTime = now;
        return isDoubleClicked;
    }
}
