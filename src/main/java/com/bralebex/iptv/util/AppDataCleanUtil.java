/*
 * Deletes the app's stored data in this order: the internal and external cache directories through
 * PlayerActivity.deleteDir, every database the context lists, each preferences file found in
 * shared_prefs, and last the files directory.
 */
package com.bralebex.iptv.util;

import android.content.Context;

import com.bralebex.iptv.activity.player.PlayerActivity;

import java.io.File;

/**
 * Removes the app's data: caches, databases, preferences and files.
 */
public class AppDataCleanUtil {

    public static void cleanAppData(Context context) {
        PlayerActivity.deleteDir(context.getCacheDir());
        File externalCache = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is not available, and that case is
        // skipped.
        if (externalCache != null) {
            PlayerActivity.deleteDir(externalCache);
        }
        for (String database : context.databaseList()) {
            context.deleteDatabase(database);
        }
        File prefsDir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        String[] prefs = prefsDir.list();
        if (prefs != null) {
            for (String pref : prefs) {
                // deleteSharedPreferences takes a name without its extension, so a trailing ".xml"
                // is stripped; for example, "settings.xml" becomes "settings".
                context.deleteSharedPreferences(pref.replaceFirst("\\.xml$", ""));
            }
        }
        PlayerActivity.deleteDir(context.getFilesDir());
    }
}
