/*
 * Holds one public static int that is not final, so any code can reassign it.
 */
package com.bralebex.iptv.util;

public class Constants {
    public static int KEY_MOVE_CHANNEL = 36;
}
