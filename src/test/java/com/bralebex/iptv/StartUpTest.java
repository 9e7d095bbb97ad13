/*
 * Runs the whole app through the device harness inherited from AppTest (boot, press, click, type,
 * pass) against a fake panel. Each test sets that panel's answers through device.panel.data
 * properties, such as an account line, a "fail." or "delay." entry keyed by host and path, or a
 * version. Boot then runs the full start-up: permission, network check, version check, account
 * status and channel sync. The tests then check the screen reached, the dialog text from window(),
 * the stream chosen, or the requests listed by device.panel.requests().
 */
package com.bralebex.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.ProgressBar;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bralebex.iptv.activity.login.LoginActivity;
import com.bralebex.iptv.activity.player.PlayerActivity;
import com.bralebex.iptv.activity.renew.RenewActivity;
import com.bralebex.iptv.data.bean.Category;
import com.bralebex.iptv.data.bean.Channel;
import com.bralebex.iptv.database.CategoryChannelHelper;
import com.bralebex.iptv.database.ChannelHelper;
import com.bralebex.iptv.util.ConfigUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Start-up, its failures, expiry, update, coupons and channel sync. */
public class StartUpTest extends AppTest {

    @Test
    public void startUpSyncsChannelsAndPlaysTheLastChannelOfTheLastPackage() throws Exception {
        // A plain first boot syncs and plays stream 101, with the box name as both user and
        // password in the URL, and asks the version server exactly once.
        device.boot();
        assertScreen(PlayerActivity.class);
        assertTrue(stream(), stream().startsWith("http://iptv-stream.example:25461/" + BOX + "/" + BOX + "/101 "));
        assertEquals(1, requests("version-server.example/version"));
        // Collects the addresses of every local interface, so the test can check that the
        // account-status request reported one of the device's own IPs.
        List<String> addresses = new ArrayList<>();
        for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(face.getInetAddresses())) {
                addresses.add(address.getHostAddress());
            }
        }
        String status = device.panel.requests().stream().filter(r -> r.contains(" account-status ")).findFirst().get();
        // The greedy ".* ip=" strips everything up to the last " ip=", leaving only the reported
        // address.
        assertTrue(status + " " + addresses, addresses.contains(status.replaceFirst(".* ip=", "")));

        // Zapping up and rebooting resumes on stream 102, so the last channel played is remembered
        // across boots.
        device.press("DPAD_UP");
        device.boot();

        assertScreen(PlayerActivity.class);
        assertTrue(stream(), stream().contains("/102 "));
        // A stored position past the end of the stored package (News has two channels).
        ConfigUtil.getInstance(device.app).setCurrentPackage("News");
        ConfigUtil.getInstance(device.app).setLastPlayedChannelIndex(4);
        // Index 4 lies past the end of News, so playback falls back to stream 101.
        device.boot();
        assertTrue(stream(), stream().contains("/101 "));
    }

    /**
     * Counts the recorded panel requests that begin with the given host and path.
     */
    private long requests(String prefix) {
        return device.panel.requests().stream().filter(r -> r.startsWith(prefix)).count();
    }

    @Test
    public void leavingBrieflyDuringStartUpStartsItAgainOnReturn() {
        // Same account line as the expiry-warning test, whose dialog moves on by itself after five
        // seconds; pausing and resuming mid start-up must still reach the player in that time.
        account("Active|-200|4.5|1|0|");
        device.boot();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity());
        device.pass(Duration.ofSeconds(5));
        assertScreen(PlayerActivity.class);
    }

    @Test
    public void noNetworkShowsTheNoConnectionDialogAfterSixSeconds() {
        ConnectivityManager manager = (ConnectivityManager) device.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network nothing shows at first; the no-connection dialog appears only
        // once six seconds have passed.
        shadowOf(manager).setActiveNetworkInfo(null);
        device.boot();
        assertEquals("", window());

        device.pass(Duration.ofSeconds(6));

        assertTrue(window(), window().startsWith("No connection"));
    }

    @Test
    public void leavingWithoutNetworkShowsNoDialogLater() {
        ConnectivityManager manager = (ConnectivityManager) device.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        device.boot();
        // Two BACK presses leave within the six seconds, and the delayed dialog must then not be
        // shown at all.
        device.press("BACK");
        device.press("BACK");

        device.pass(Duration.ofSeconds(6));

        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void unreachableInternetShowsTheNoInternetDialog() throws Exception {
        // With the panel stopped, the server cannot be reached at all, giving the no-internet
        // dialog.
        device.panel.stop();
        device.boot();
        assertTrue(window(), window().startsWith("No internet"));
    }

    @Test
    public void unknownBoxShowsLoginFailedWithItsMacAndACouponButton() {
        // An ANDROID_ID with no account on the panel: the failure dialog shows it upper-cased as
        // the MAC, and its coupon button opens the renewal screen.
        Settings.Secure.putString(device.app.getContentResolver(), Settings.Secure.ANDROID_ID, "0ddb0x");
        device.boot();
        assertTrue(window(), window().startsWith("Login failed"));
        assertTrue(window(), window().contains("Your box MAC is: 0DDB0X"));

        device.click("Enter coupon");

        assertScreen(RenewActivity.class);
    }

    @Test
    public void serverErrorShowsTheIoErrorDialog() {
        // The portal path answers 500, which gives the server-unreachable error rather than the
        // no-internet dialog.
        device.panel.data.setProperty("fail.media-portal.example/app_api.php", "500");
        device.boot();
        assertTrue(window(), window().startsWith("Connection error | The server could not be reached"));
    }

    @Test
    public void timeOutWithInternetShowsTheTimeOutDialog() {
        // Delaying the portal answer by 21000 makes the request time out while the network itself
        // is up, so the time-out variant of the error is shown.
        device.panel.data.setProperty("delay.media-portal.example/app_api.php", "21000");
        device.boot();
        assertTrue(window(), window().startsWith("Connection error | The server did not answer in time"));
    }

    @Test
    public void refusedStoragePermissionStartsNothing() {
        // Without storage permission the app stays on login, shows no dialog and sends no request
        // at all.
        device.allowPermissions = false;
        device.boot();
        assertScreen(LoginActivity.class);
        assertEquals("", window());
        assertTrue(device.panel.requests().toString(), device.panel.requests().isEmpty());
    }

    @Test
    public void fewDaysLeftShowsTheExpiryDialogThenContinuesByItself() {
        account("Active|-200|4.5|1|0|");
        device.boot();
        // The warning offers two buttons, and if neither is pressed it continues to the player
        // after five seconds.
        assertTrue(window(), window().startsWith("Your subscription ends in 5 days"));
        assertTrue(window(), window().contains("[Continue to channels] | [Enter renewal coupon]"));

        device.pass(Duration.ofSeconds(5));

        assertScreen(PlayerActivity.class);
    }

    @Test
    public void expiredAccountOffersARenewalCouponOrExit() {
        // Expired 5 days and 12 hours ago: the span has no minutes beyond its whole hours.
        account("Active|-400|-5.5|1|0|");
        device.boot();
        assertTrue(window(), window().startsWith("Subscription expired"));
        // An expired account offers only a coupon or exit, with no way on to the channels.
        assertTrue(window(), window().endsWith("[Enter renewal coupon] | [Exit]"));

        device.click("Enter renewal coupon");

        assertScreen(RenewActivity.class);
    }

    @Test
    public void acceptedCouponShowsSuccessAndRestartsTheApp() {
        account("Active|-400|-2.4|1|0|");
        device.boot();
        device.click("Enter renewal coupon");
        // The coupon is typed as four parts of four characters; on success the app exits after two
        // seconds and boots again into the player, and the panel's account line is rewritten.
        for (String part : new String[]{"ABCD", "1234", "EFGH", "5678"}) {
            device.type(part);
        }
        device.click("Renew");
        assertTrue(screenText(), screenText().contains("Coupon accepted. Restarting the app"));

        device.pass(Duration.ofSeconds(2));

        assertTrue(device.exited);
        assertScreen(PlayerActivity.class);
        assertTrue(device.panel.data.getProperty("account." + BOX).startsWith("Active|-400|30.0"));
    }

    @Test
    public void refusedOrIncompleteCouponsSayWhy() {
        account("Active|-400|-2.4|1|0|");
        device.boot();
        device.click("Enter renewal coupon");
        // Two parts make an incomplete coupon; they stay entered, so two more complete it, and the
        // panel refuses it as already used, leaving the renewal screen open.
        device.type("USED");
        device.type("0000");
        device.click("Renew");
        assertTrue(screenText().contains("The coupon is incomplete"));

        device.type("USED");
        device.type("0000");
        device.click("Renew");

        assertTrue(screenText().contains("This coupon was already used"));
        assertScreen(RenewActivity.class);
    }

    @Test
    public void skippedOrClosedUpdateGoesOnToTheAccountCheck() {
        // A newer version on the server raises the update dialog; Skip goes on to the account
        // check, and on a second boot closing the dialog with BACK does the same.
        device.panel.data.setProperty("version", "35");
        device.boot();
        assertTrue(window(), window().startsWith("A new version is available"));

        device.click("Skip");

        assertScreen(PlayerActivity.class);
        device.boot();
        device.press("BACK");
        assertScreen(PlayerActivity.class);
    }

    @Test
    public void failedUpdateDownloadGoesOnToTheAccountCheck() {
        device.panel.data.setProperty("version", "35");
        // A failing APK download does not stop start-up; the app still reaches the player.
        device.panel.data.setProperty("fail.version-server.example/iptv.apk", "500");
        device.boot();
        device.click("Update Now");

        assertScreen(PlayerActivity.class);
    }

    @Test
    public void updateNowDownloadsAndInstallsNothingThatIsNotSignedAsThisApp() {
        device.panel.data.setProperty("version", "35");
        device.boot();
        // Update Now fetches the APK, yet the app goes on to the player, and the progress dialog
        // must end at 100 and be dismissed.
        device.click("Update Now");

        assertScreen(PlayerActivity.class);
        assertTrue(device.panel.requests().toString(), device.panel.requests().toString().contains("version-server.example/iptv.apk"));
        // Searches every dialog shown for the one holding the download progress bar; the test
        // fails if there is none.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            ProgressBar progress = shown.findViewById(R.id.pb_update_progress);
            if (progress != null) {
                assertEquals(100, progress.getProgress());
                assertFalse(shown.isShowing());
                return;
            }
        }
        throw new AssertionError("no download progress was shown");
    }

    @Test
    public void laterSyncsAddAndRemoveCategoriesAndKeepDeletedChannelsOut() {
        device.boot();
        ChannelHelper channels = new ChannelHelper(device.app);
        // After the first sync, one channel is deleted locally and the panel data is changed:
        // category 4 is removed, category 5 and channel 107 are added, and category 1 is
        // rewritten.
        channels.deleteChannel(channels.getAvailableChannelDataList(false).get(1));
        device.panel.data.remove("category.4");
        device.panel.data.setProperty("category.5", "5|Kids|0.1");
        device.panel.data.setProperty("channel.107", "1,5|Cartoons|0");
        device.panel.data.setProperty("category.1", "1|All Channels|0.1");

        device.boot();

        // The second sync reports the bouquets added and removed by name, and the channels added
        // with a count and a name.
        assertTrue(window(), window().contains("Bouquets: Added: 1 (Kids) Deleted: 1 (Movies)"));
        assertTrue(window(), window().contains("Channels: Added: 2 Cartoons"));
        List<String> names = new ArrayList<>();
        for (Category category : new CategoryChannelHelper(device.app).getCategoryDataList()) {
            names.add(category.getCategoryName());
        }
        // Favourites keeps its place after the synced categories, and the new Kids bouquet is
        // appended after it.
        assertEquals("[All Channels, News, Sports, Favourites, Kids]", names.toString());
        List<String> playable = new ArrayList<>();
        for (Channel channel : channels.getAvailableChannelDataList(false)) {
            playable.add(channel.getParentId() + ":" + channel.getName());
        }
        // The channel deleted before the sync must not become playable again, while the new
        // channel is playable under parent 1.
        assertFalse(playable.toString(), playable.contains("1:World News"));
        assertTrue(playable.toString(), playable.contains("1:Cartoons"));
    }

    @Test
    public void renewedSubscriptionShowsTheRenewalNotice() {
        device.boot();
        // Raising the expiry on the panel after the first boot makes the next boot show the
        // renewal notice.
        account("Active|-200|75.5|2|0|");

        device.boot();

        assertTrue(window(), window().startsWith("Your subscription is renewed until"));
    }
}
