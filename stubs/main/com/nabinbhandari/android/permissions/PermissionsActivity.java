/*
 * Stand-in for com.nabinbhandari.android:permissions, which no registry here serves. Written
 * from this app's callers alone: only the members they use.
 */
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.tracing.Trace$$ExternalSyntheticApiModelOutline0;

import java.util.ArrayList;

/**
 * Asks the platform for the missing permissions and tells the handler: granted, denied, or
 * blocked when the platform will not ask again.
 */
public class PermissionsActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 6739;

    static PermissionHandler permissionHandler;

    private ArrayList<String> mPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        ArrayList<String> blocked = new ArrayList<>();
        for (String permission : mPermissions) {
            // A permission that was refused before and has no rationale left is blocked.
            if (getSharedPreferences(EXTRA_PERMISSIONS, MODE_PRIVATE).getBoolean(permission, false)
                    && !Trace$$ExternalSyntheticApiModelOutline0.m_2(this, permission)) {
                blocked.add(permission);
            }
        }
        if (!blocked.isEmpty() && permissionHandler != null
                && !permissionHandler.onBlocked(this, blocked)) {
            permissionHandler.onDenied(this, blocked);
            finish();
            return;
        }
        Trace$$ExternalSyntheticApiModelOutline0.m(this, mPermissions.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> denied = new ArrayList<>();
        ArrayList<String> justBlocked = new ArrayList<>();
        for (String permission : permissions) {
            if (Trace$$ExternalSyntheticApiModelOutline0.m(this, permission) == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            denied.add(permission);
            getSharedPreferences(EXTRA_PERMISSIONS, MODE_PRIVATE).edit().putBoolean(permission, true).apply();
            if (!Trace$$ExternalSyntheticApiModelOutline0.m_2(this, permission)) {
                justBlocked.add(permission);
            }
        }
        PermissionHandler handler = permissionHandler;
        permissionHandler = null;
        finish();
        if (handler == null) {
            return;
        }
        if (denied.isEmpty()) {
            handler.onGranted();
        } else if (!justBlocked.isEmpty()) {
            handler.onJustBlocked(this, justBlocked, denied);
        } else {
            handler.onDenied(this, denied);
        }
    }
}
