/*
 * Stand-in for com.nabinbhandari.android:permissions, which no registry here serves. Written
 * from this app's callers alone: only the members they use.
 */
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

/**
 * Result of Permissions.check.
 */
public abstract class PermissionHandler {
    private static final String TAG = "PermissionHandler";

    public abstract void onGranted();

    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
        Log.d(TAG, "Denied: " + deniedPermissions);
    }

    /**
     * Called for permissions the user blocked before; returning false reports them as denied.
     */
    public boolean onBlocked(Context context, ArrayList<String> blockedList) {
        Log.d(TAG, "Blocked: " + blockedList);
        return false;
    }

    /**
     * Called for permissions the user blocked in this request ("don't ask again").
     */
    public void onJustBlocked(Context context, ArrayList<String> justBlockedList,
                              ArrayList<String> deniedPermissions) {
        onDenied(context, deniedPermissions);
    }
}
