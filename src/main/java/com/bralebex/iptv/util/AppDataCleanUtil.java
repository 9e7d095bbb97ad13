package com.bralebex.iptv.util;

import android.content.Context;

import java.io.File;

/**
 * Removes the app's data: caches, databases, preferences and files.
 */
public class AppDataCleanUtil {

    public static void cleanAppData(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
        for (String database : context.databaseList()) {
            context.deleteDatabase(database);
        }
        File prefsDir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        String[] prefs = prefsDir.list();
        if (prefs != null) {
            for (String pref : prefs) {
                context.deleteSharedPreferences(pref.replaceFirst("\\.xml$", ""));
            }
        }
        deleteContents(context.getFilesDir());
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteContents(child);
            child.delete();
        }
    }
}
