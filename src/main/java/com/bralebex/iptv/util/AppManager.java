package com.bralebex.iptv.util;

/**
 * Ends the app, as after its data was cleared.
 */
public class AppManager {
    private static AppManager sInstance;

    public static AppManager getAppManager() {
        if (sInstance == null) {
            sInstance = new AppManager();
        }
        return sInstance;
    }

    public void exitApp() {
        Utility.exitApp();
    }
}
