/*
 * Downloads an update APK with the system DownloadManager and, when the download finishes, offers
 * to install it only if the file is the same package signed with the same certificates as the
 * running app. A caller starts the service with the intent from createStartIntent. onStartCommand
 * registers a completion receiver, then enqueues the download and keeps its id in mID. The
 * receiver ignores broadcasts for other downloads, and on a final status it unregisters itself and
 * stops the service.
 */
package com.bralebex.iptv.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

public class AppUpdateService extends Service {

public static final String TAG = AppUpdateService.class.getSimpleName();

public static final String EXTRA_DOWNLOAD_URL = "extra_download_url";

/**
 * Id returned by enqueue for the current download. Completion broadcasts carrying any other id are
 * ignored.
 */
private long mID;
private DownloadManager mDownloadManager;

/**
 * Builds the intent that onStartCommand expects, with the URL stored under EXTRA_DOWNLOAD_URL.
 */
public static Intent createStartIntent(Context context, String downloadUrl) {
  Intent intent = new Intent(context, AppUpdateService.class);
  intent.putExtra(EXTRA_DOWNLOAD_URL, downloadUrl);

  return intent;
}

@Override
public IBinder onBind(Intent intent) {
  // Started-only service, so binding is not supported.
  return null;
}

@Override
public void onCreate() {
  super.onCreate();
  mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
}

@Override
public int onStartCommand(Intent intent, int flags, int startId) {
  Log.e(TAG, "updateApp: Test 2");
  // An empty or missing URL, or a sticky restart without an intent, starts no download and
  // registers no receiver.
  String downloadUrl = intent == null ? null : intent.getStringExtra(EXTRA_DOWNLOAD_URL);
  if (TextUtils.isEmpty(downloadUrl)) {
    return START_STICKY;
  }

  // Registered before the download is enqueued, so the completion broadcast cannot arrive while
  // nothing is listening.
  registerReceiver(new BroadcastReceiver() {
    @Override
    public void onReceive(Context ctx, Intent intent) {
      long completeID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
      if (completeID == mID) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(completeID);
        Cursor cursor = mDownloadManager.query(query);
        String uriString;
        if (cursor.moveToFirst()) {
          int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
          int status = cursor.getInt(columnIndex);
          if (status == DownloadManager.STATUS_SUCCESSFUL) {
            Log.e(TAG, "APK Downloaded");
            int uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
            uriString = cursor.getString(uriIndex);
            Uri apkUri = uriString == null ? null : Uri.parse(uriString);
            // The install prompt opens only for an APK whose package name and signatures match
            // this app. Anything else is logged and left where the download put it.
            if (apkUri != null && isSignedAsThisApp(apkUri.getPath())) {
              Intent promptInstall = new Intent(Intent.ACTION_VIEW)
                      .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                      .setDataAndType(apkUri,
                              "application/vnd.android.package-archive");
              startActivity(promptInstall);
            } else {
              Log.e(TAG, "APK package or signature does not match this app");
            }
          }
          cursor.close();

          // Success and failure are final, so the receiver is removed and the service stops. For
          // any other status the receiver stays registered and keeps waiting.
          if (status == DownloadManager.STATUS_FAILED || status == DownloadManager.STATUS_SUCCESSFUL) {
            unregisterReceiver(this);
            stopSelf();
          }
        } else {
          // The download's row is gone, so no status will ever arrive for it.
          cursor.close();
          unregisterReceiver(this);
          stopSelf();
        }
      }
    }
  }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

  startDownload(downloadUrl);
  return START_STICKY;
}

private void startDownload(String url) {
  Log.e(TAG, "updateApp: Test 3");
  DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
  request.setMimeType("application/vnd.android.package-archive");
  request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "A-IPTV.apk");
  mID = mDownloadManager.enqueue(request);

}

/**
 * Returns false for a null path, an archive the package manager cannot parse, an archive with no
 * signatures, a different package name, or when this app's own package info cannot be read. The
 * two signature arrays must be equal element by element, in the same order.
 */
private boolean isSignedAsThisApp(String apkPath) {
  if (apkPath == null) {
    return false;
  }
  PackageManager pm = getPackageManager();
  PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
  if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
    return false;
  }
  try {
    PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
    return getPackageName().equals(archive.packageName)
            && Arrays.equals(archive.signatures, own.signatures);
  } catch (PackageManager.NameNotFoundException e) {
    return false;
  }
}

}
