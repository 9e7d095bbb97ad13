/*
 * Runs under Robolectric without the app harness and checks parts of the app one at a time. The
 * first test drives AppUpdateService through ShadowDownloadManager. It queues a download,
 * completes it with a file that is not a package, and checks that no installer opens and the
 * service stops itself. Two tests call each platform API wrapper with real framework objects and
 * compare the result with what the platform or its shadow reports. The last test checks that both
 * DialogBuilder buttons reach the callback in click order.
 */
package com.bralebex.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.ContextThemeWrapper;
import android.widget.ListPopupWindow;

import androidx.activity.ComponentDialog;
import androidx.activity.ComponentDialogExternalSyntheticApiModelOutline0;
import androidx.appcompat.widget.SearchView;
import androidx.tracing.Trace$$ExternalSyntheticApiModelOutline0;

import com.bralebex.iptv.service.AppUpdateService;
import com.bralebex.iptv.util.DialogBuilder;
import com.nabinbhandari.android.permissions.PermissionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/** The update service, the platform API wrappers and DialogBuilder. */
@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {
    /**
     * The Robolectric application, used as the context in every test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void updateServiceDownloadsThroughDownloadManagerAndOpensNoInstallerForAForeignFile() throws Exception {
        String url = "http://version-server.example/iptv.apk";
        // startCommand(0, 1) delivers the start intent once with start id 1, which should queue
        // exactly one download.
        ServiceController<AppUpdateService> service = Robolectric.buildService(AppUpdateService.class,
                AppUpdateService.createStartIntent(app, url)).create().startCommand(0, 1);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // The download id is read from the service's mID field. It is needed to find the request
        // and to address the completion broadcast.
        long id = org.robolectric.util.ReflectionHelpers.getField(service.get(), "mID");
        DownloadManager.Request request = downloads.getRequest(id);
        assertEquals(url, shadowOf(request).getUri().toString());

        // Writes the destination file so a finished download exists, but its bytes are not a
        // package.
        File apk = new File(shadowOf(request).getDestination().getPath());
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), "not a package".getBytes());
        // The request is marked successful before the completion broadcast for this id is sent.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Runs the main looper so the broadcast is handled before the assertions.
        ShadowLooper.idleMainLooper();

        // No started activity means no installer was opened for the file.
        assertNull(shadowOf((android.app.Application) app).getNextStartedActivity());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // A sticky restart after the process was killed brings no intent.
        service.get().onStartCommand(null, 0, 2);
        // The restart with a null intent must not queue a second request, so the count stays at 1.
        assertEquals(1, downloads.getRequestCount());
    }

    @Test
    public void componentDialogWrappersCallThePlatformApis() {
        // Each wrapper call is made with a real object, and the test checks its effect rather than
        // only that it returns.
        assertNotNull(ComponentDialogExternalSyntheticApiModelOutline0.createRenderNode("node"));
        assertNotNull(ComponentDialogExternalSyntheticApiModelOutline0.createMediaSession(app, "tag", null).getSessionToken());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ComponentDialog dialog = new ComponentDialog(activity);
        // The wrapper must return the dialog's own dispatcher, the same instance.
        assertSame(dialog.getOnBackInvokedDispatcher(),
                ComponentDialogExternalSyntheticApiModelOutline0.getOnBackInvokedDispatcher(dialog));
        Configuration configuration = new Configuration();
        ComponentDialogExternalSyntheticApiModelOutline0.setColorMode(configuration, Configuration.COLOR_MODE_HDR_YES);
        assertEquals(Configuration.COLOR_MODE_HDR_YES, configuration.colorMode);
        SearchView.SearchAutoComplete box = new SearchView.SearchAutoComplete(
                new ContextThemeWrapper(activity, androidx.appcompat.R.style.Theme_AppCompat));
        ComponentDialogExternalSyntheticApiModelOutline0.setInputMethodMode(box, ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
        assertEquals(ListPopupWindow.INPUT_METHOD_NOT_NEEDED, box.getInputMethodMode());
        // The refresh returns nothing to compare, so it passes as long as it does not throw.
        ComponentDialogExternalSyntheticApiModelOutline0.refreshAutoCompleteResults(box);
    }

    @Test
    public void traceWrappersCallThePlatformApis() {
        ArrayList<String> permissions = new ArrayList<>(Collections.singletonList(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // PermissionsActivity is started with a permissions extra listing the storage permission,
        // which it reads when set up.
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class,
                new Intent().putStringArrayListExtra("permissions", permissions)).setup().get();

        Trace$$ExternalSyntheticApiModelOutline0.m(activity, new String[]{Manifest.permission.INTERNET}, 7);
        // Request code 7, as recorded by the shadow, shows the request was forwarded.
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Robolectric grants no permission by default, so the check reports denied.
        assertEquals(PackageManager.PERMISSION_DENIED,
                Trace$$ExternalSyntheticApiModelOutline0.m(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // The rationale flag is set on the shadow package manager, and the wrapper must report it
        // back as true.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        assertTrue(Trace$$ExternalSyntheticApiModelOutline0.m_2(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        Comparator<Integer> reverse = Comparator.reverseOrder();
        // The wrapper builds an object whose comparator must be the very one passed in.
        assertSame(reverse, Trace$$ExternalSyntheticApiModelOutline0.m(reverse).comparator());
        ClassLoader parent = getClass().getClassLoader();
        // The class loader the wrapper builds must have the given parent.
        assertSame(parent, Trace$$ExternalSyntheticApiModelOutline0.m("", parent).getParent());
    }

    @Test
    public void dialogBuilderButtonsReachTheCallback() {
        // Clicks are appended in order, so "yes no" proves both buttons fired, positive first.
        StringBuilder clicks = new StringBuilder();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = new DialogBuilder(activity).setTitle("Title").setMessage("Message")
                .setPositiveButtonText("Yes").setNegativeButtonText("No")
                .setCallback(new DialogBuilder.DialogCallback() {
                    @Override
                    public void onPositiveButtonClick() {
                        clicks.append("yes ");
                    }

                    @Override
                    public void onNegativeButtonClick() {
                        clicks.append("no");
                    }
                }).build();
        // The dialog is shown first, so getButton finds created buttons.
        dialog.show();

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so click handling posted there runs.
        ShadowLooper.idleMainLooper();
        // Shown again because the positive click closed it.
        dialog.show();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("yes no", clicks.toString());
    }
}
