/*
 * Drives the app on the Device against the panel from AppTest: it presses keys, lets device time
 * pass, and reads back the playing stream, window texts, the info bar, the app's config and its
 * channel databases. Each test starts from a boot with the account AppTest sets, unless it changes
 * that account or the panel data first. openGrid and playableChannels are shared steps for
 * reaching the channel grid and for reading the channel list back in order.
 */
package com.bralebex.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.bralebex.iptv.activity.player.PlayerActivity;
import com.bralebex.iptv.data.bean.Channel;
import com.bralebex.iptv.database.ChannelHelper;
import com.bralebex.iptv.database.FavChannelHelper;
import com.bralebex.iptv.util.ConfigUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Device;

/** Watching TV on the player. */
public class PlayerTest extends AppTest {

    /**
     * Boots and lets five seconds of device time pass before DPAD_CENTER opens the channel grid.
     */
    private void openGrid() {
        device.boot();
        device.pass(Duration.ofSeconds(5));
        device.press("DPAD_CENTER");
    }

    /**
     * Lists the playable channels as "parentId:name" in the order ChannelHelper returns them, so
     * tests can check both presence and position.
     */
    private List<String> playableChannels() {
        List<String> names = new ArrayList<>();
        for (Channel channel : new ChannelHelper(device.app).getAvailableChannelDataList(false)) {
            names.add(channel.getParentId() + ":" + channel.getName());
        }
        return names;
    }

    @Test
    public void playerPlaysWithTheUserAgentZapsWithWrapAroundAndTellsTheFrontDisplay() {
        device.boot();
        // The stream line must show STARTED and a User-Agent header; the regex accepts any word
        // characters in the variable parts.
        assertTrue(stream(), stream().matches(".*/101 \\[STARTED, User-Agent Lk/\\w*/20250922/\\w+]"));
        assertTrue(infoBar(), infoBar().startsWith("1 | News One | All Channels Package | "));
        assertTrue(infoBar(), infoBar().endsWith("| Live Streams | News One | 24 hours time shift | TIME SHIFT | LIVE"));

        // DOWN from the first channel wraps to the last (106). Then UP wraps from 106 to 101, and
        // UP again reaches 102.
        device.press("DPAD_DOWN");
        assertTrue(stream(), stream().contains("/106 "));
        device.press("DPAD_UP");
        device.press("DPAD_UP");

        assertTrue(stream(), stream().contains("/102 "));
        // The stored index is zero-based (1 for channel 102), while the front display broadcast
        // carries channel number 2.
        assertEquals(1, ConfigUtil.getInstance(device.app).getLastPlayedChannelIndex());
        List<Intent> broadcasts = shadowOf(device.app).getBroadcastIntents();
        Intent led = broadcasts.get(broadcasts.size() - 1);
        assertEquals("vfd.action.set_channel", led.getAction());
        assertEquals(2, led.getIntExtra("channelNumber", 0));
    }

    @Test
    public void playbackErrorsSignInAgainRetrySixTimesThenMoveToTheNextChannel() {
        device.boot();
        // Each of seven errors waits ten seconds. The first six replay /101, and the seventh moves
        // on to /102.
        for (int error = 1; error <= 7; error++) {
            MediaPlayer player = ReflectionHelpers.getField(activity().findViewById(R.id.video_view), "mMediaPlayer");
            shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            device.pass(Duration.ofSeconds(10));
            assertTrue(error + ": " + stream(), stream().contains(error <= 6 ? "/101 " : "/102 "));
        }
        long signIns = device.panel.requests().stream().filter(r -> r.contains("/panel_api.php")).count();
        // Eight sign-ins: the one at boot plus one for each of the seven errors.
        assertEquals(8, signIns);
    }

    @Test
    public void inactiveAccountFoundOnReconnectGivesADialog() {
        device.boot();
        // The account is disabled only after boot, so it is the sign-in after the error that finds
        // it inactive.
        account("Disabled|-200|45.5|2|0|");
        MediaPlayer player = ReflectionHelpers.getField(activity().findViewById(R.id.video_view), "mMediaPlayer");
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        device.settle();
        assertTrue(window(), window().startsWith("Inactive account | The account " + BOX + " is not active"));
    }

    @Test
    public void numberKeysBuildAClampedNumberAndOpenItThreeSecondsLater() {
        device.boot();
        // Typing 1 then 2 gives 12, which is clamped to 6, the highest channel number shown in the
        // selector.
        device.press("1");
        device.press("2");
        View selector = activity().findViewById(R.id.channel_selector);
        assertEquals("6 | Classic Movies", Device.texts(selector));

        // Two seconds in, the old channel still plays; by four seconds the typed number has
        // opened.
        device.pass(Duration.ofSeconds(2));
        assertTrue(stream(), stream().contains("/101 "));
        device.pass(Duration.ofSeconds(2));

        assertTrue(stream(), stream().contains("/106 "));
    }

    @Test
    public void channelsWithoutAnIconShowInTheSelectorAndThePicker() {
        // Adds a seventh channel, number 7, named No Icon, before boot.
        device.panel.data.setProperty("channel.107", "1|No Icon|0|");
        device.boot();
        device.press("7");
        assertEquals("7 | No Icon", Device.texts(activity().findViewById(R.id.channel_selector)));
        device.pass(Duration.ofSeconds(8));
        assertTrue(stream(), stream().contains("/107 "));

        // In the grid, U adds channel 107 to favourites, and the picker steps after T add one
        // more, so two favourites remain.
        device.press("DPAD_CENTER");
        device.press("U");
        device.press("T");
        device.press("DPAD_RIGHT");
        device.press("DPAD_RIGHT");
        device.press("DPAD_CENTER");
        device.press("DPAD_CENTER");
        assertEquals(2, new FavChannelHelper(device.app).getFavChannelDataList().size());
    }

    @Test
    public void channelGridPlaysTheSelectionAndSwitchesPackages() {
        openGrid();
        // The window lists the package tabs, then the first channel, and shows a 1/1 page count.
        assertTrue(window(), window().startsWith("All Channels | News | Sports | Movies | Favourites | 1  News One"));
        assertTrue(window(), window().contains("1/1"));

        // In the grid, DPAD_RIGHT plays the next channel at once, while PAGE_DOWN only moves the
        // view.
        device.press("DPAD_RIGHT");
        assertTrue(stream(), stream().contains("/102 "));
        device.press("PAGE_DOWN");
        assertTrue(window(), window().contains("6  Classic Movies"));
        assertTrue(stream(), stream().contains("/102 "));
        // R followed by two DOWNs switches the package to Sports, which plays 103 and is stored by
        // name in the config.
        device.press("R");
        device.press("DPAD_DOWN");
        device.press("DPAD_DOWN");

        assertTrue(stream(), stream().contains("/103 "));
        assertEquals("Sports", ConfigUtil.getInstance(device.app).getCurrentPackage());
        device.press("DPAD_CENTER");
        device.press("DPAD_RIGHT");
        assertTrue(stream(), stream().contains("/104 "));
        device.press("R");
        device.press("DPAD_DOWN");
        assertEquals("News", ConfigUtil.getInstance(device.app).getCurrentPackage());
    }

    @Test
    public void channelGridOpensOnThePlayingChannelWithoutSwitching() {
        device.boot();
        // Channel 4 is chosen by number and opened after the wait. The grid then shows it without
        // changing the stream.
        device.press("4");
        device.pass(Duration.ofSeconds(5));

        device.press("DPAD_CENTER");
        device.pass(Duration.ofSeconds(1));

        assertTrue(window(), window().contains("4  Football TV"));
        assertTrue(stream(), stream().contains("/104 "));
    }

    @Test
    public void zappingInFavouritesSkipsTheAddTileAndThePackageIsRemembered() {
        openGrid();
        // Adds 101 and 102 to favourites, then leaves the picker with BACK. Zapping in the
        // favourites package moves between those two only, never onto the add tile.
        device.press("U");
        device.press("DPAD_RIGHT");
        device.press("U");
        device.press("T");
        device.press("BACK");
        device.press("DPAD_DOWN");
        assertTrue(stream(), stream().contains("/102 "));
        device.press("DPAD_UP");
        assertTrue(stream(), stream().contains("/101 "));
        device.press("DPAD_DOWN");

        // A second boot must restore both the last channel (102) and the Favourites package.
        device.boot();

        assertTrue(stream(), stream().contains("/102 "));
        assertTrue(infoBar(), infoBar().startsWith("2 | World News | Favourites Package"));
    }

    @Test
    public void favouritesAreAddedOnceAndToggledInThePicker() {
        openGrid();
        device.press("U");
        assertEquals("Added to Favourites", Device.toastText());
        // A second U on the same channel gives the already-there toast instead of adding a
        // duplicate.
        device.press("U");
        assertEquals("Already in Favourites", Device.toastText());

        device.press("T");
        assertTrue(window(), window().contains("1  News One"));
        device.press("DPAD_RIGHT");
        device.press("DPAD_RIGHT");
        // In the picker, the second CENTER toggles News One out, leaving no favourites. RIGHT then
        // U adds World News.
        device.press("DPAD_CENTER");
        device.press("DPAD_CENTER");
        assertEquals("Removed from Favourites", Device.toastText());
        assertEquals(0, new FavChannelHelper(device.app).getFavChannelDataList().size());
        device.press("DPAD_RIGHT");
        device.press("U");

        assertEquals("Added to Favourites", Device.toastText());
        assertEquals("World News", new FavChannelHelper(device.app).getFavChannelDataList().get(0).getName());
    }

    @Test
    public void deletingFromThePlayerKeepsTheChannelOutOfLaterSyncs() {
        device.boot();
        device.press("I");
        assertTrue(window(), window().startsWith("Alert | Delete the channel News One? | [Yes] | [No]"));

        device.click("Yes");

        assertTrue(stream(), stream().contains("/102 "));
        assertFalse(playableChannels().contains("1:News One"));
        // A new boot syncs channels from the panel again, and the deleted channel must stay out.
        device.boot();
        assertFalse(playableChannels().contains("1:News One"));
        assertTrue(stream(), stream().contains("/102 "));
    }

    @Test
    public void deletingFromTheGridsFavouritesRemovesOnlyTheFavourite() {
        openGrid();
        device.press("U");
        device.press("T");
        device.press("DPAD_RIGHT");
        // Deleting inside the grid's favourites removes only the favourite, and the channel itself
        // stays playable.
        device.press("I");
        assertTrue(window(), window().startsWith("Alert | Delete the channel News One?"));

        device.click("Yes");

        assertEquals(0, new FavChannelHelper(device.app).getFavChannelDataList().size());
        assertTrue(playableChannels().contains("1:News One"));
    }

    @Test
    public void movingAChannelSwapsItWithTheTargetAndPlaysIt() {
        openGrid();
        device.press("PAGE_DOWN");
        device.press("36");
        device.press("DPAD_RIGHT");
        device.press("DPAD_CENTER");
        device.pass(Duration.ofMillis(500));

        // After the move, 106 plays and the two channels have traded places: Classic Movies is
        // first, and News One is at index 5.
        assertTrue(stream(), stream().contains("/106 "));
        List<String> channels = playableChannels();
        assertEquals("1:Classic Movies", channels.get(0));
        assertEquals("1:News One", channels.get(5));
    }

    @Test
    public void timeShiftStepsOnA24HourBarAndReturnsToLive() {
        device.boot();
        // Each LEFT steps back one minute, so two give -2 on the time-shift URL for stream 101.
        // MEDIA_PREVIOUS steps five minutes, so the label reads -7.
        device.press("DPAD_LEFT");
        device.press("DPAD_LEFT");
        assertTrue(stream(), stream().contains("/streaming/timeshift.php?username=" + BOX + "&password=" + BOX + "&stream=101&start="));
        TextViewText live = new TextViewText(R.id.livetime_textview);
        assertEquals("TS -00:02hr", live.get());
        device.press("MEDIA_PREVIOUS");
        assertEquals("TS -00:07hr", live.get());

        // NEXT brings it back to -2, and two RIGHTs reach zero, which returns to the live /101
        // stream. A further RIGHT hits the limit toast with the 24-hour bar shown.
        device.press("MEDIA_NEXT");
        device.press("DPAD_RIGHT");
        device.press("DPAD_RIGHT");
        assertTrue(stream(), stream().contains("/101 "));
        device.press("DPAD_RIGHT");
        assertEquals("Beyond The Limit!", Device.toastText());
        assertTrue(window(), window().contains("24:00 hr"));

        // The bar closes after 12 seconds without keys. After UP zaps, RIGHT reports that there is
        // no time shift.
        device.pass(Duration.ofSeconds(12));
        assertEquals("", window());
        device.press("DPAD_UP");
        device.press("DPAD_RIGHT");
        assertEquals("No time shift", Device.toastText());
    }

    @Test
    public void fiveMinuteStepsAloneReturnToLive() {
        device.boot();
        device.press("MEDIA_PREVIOUS");
        assertTrue(stream(), stream().contains("timeshift.php"));
        device.press("MEDIA_NEXT");
        assertTrue(stream(), stream().contains("/101 "));

        // Five one-minute steps forward from -5 also end on the live stream.
        device.press("MEDIA_PREVIOUS");
        for (int minute = 0; minute < 5; minute++) {
            device.press("DPAD_RIGHT");
        }
        assertTrue(stream(), stream().contains("/101 "));
    }

    @Test
    public void playPauseKeyPausesWithThePausedImage() {
        device.boot();
        // The same key toggles the stream between PAUSED and STARTED and shows or hides pausedImg
        // to match.
        device.press("MEDIA_PLAY_PAUSE");
        assertTrue(stream(), stream().contains("[PAUSED"));
        assertEquals(View.VISIBLE, activity().findViewById(R.id.pausedImg).getVisibility());

        device.press("MEDIA_PLAY_PAUSE");

        assertTrue(stream(), stream().contains("[STARTED"));
        assertEquals(View.GONE, activity().findViewById(R.id.pausedImg).getVisibility());
    }

    @Test
    public void deviceInfoShowsAccountDatesAndFirmwareFor15Seconds() {
        device.boot();
        // F shows the account, start and expiry dates and firmware, and the window closes after 15
        // seconds.
        device.press("F");
        assertTrue(window(), window().matches("Device info \\| Account: " + BOX
                + " Start date: \\d{4}-\\d\\d-\\d\\d Expiry date: \\d{4}-\\d\\d-\\d\\d Firmware: \\w+"));

        device.pass(Duration.ofSeconds(15));

        assertEquals("", window());
    }

    @Test
    public void clearCacheRemovesTheDataBroadcastsARestartAndExits() {
        device.boot();
        // PROG_RED asks before clearing. Yes deletes every database, broadcasts the restart action
        // and exits the device.
        device.press("PROG_RED");
        assertTrue(window(), window().startsWith("Warning | Clear the cache? The app will restart. | [Yes] | [No]"));

        device.click("Yes");

        assertEquals(0, device.app.databaseList().length);
        assertTrue(shadowOf(device.app).getBroadcastIntents().stream()
                .anyMatch(intent -> "com.bralebex.iptv.iptvautorestart".equals(intent.getAction())));
        assertTrue(device.exited);
    }

    @Test
    public void operatorMessagesShowOnceAndOnlyOnTheBoxTheyName() {
        // The message is shown once after boot. After BACK, twenty more seconds of polling must
        // not show it again.
        account("Active|-200|45.5|2|0|Maintenance tonight");
        device.boot();
        device.pass(Duration.ofSeconds(2));
        assertEquals("Message from your service provider | Maintenance tonight | [OK]", window());
        device.press("BACK");
        device.pass(Duration.ofSeconds(20));
        assertEquals("", window());

        // A message ending in "#" and another box's id is not shown, while one naming this box
        // shows its text before the "#".
        account("Active|-200|45.5|2|0|For another box#0THERB0X");
        device.pass(Duration.ofSeconds(20));
        assertEquals("", window());
        account("Active|-200|45.5|2|0|Your box is renewed#" + BOX);
        device.pass(Duration.ofSeconds(20));

        assertEquals("Message from your service provider | Your box is renewed | [OK]", window());
        // A 500 answer from player_api.php raises the connection error dialog at the next poll.
        device.panel.data.setProperty("fail.media-portal.example/player_api.php", "500");
        device.pass(Duration.ofSeconds(20));
        assertTrue(window(), window().startsWith("Connection error | The server could not be reached"));
    }

    @Test
    public void noInteractionFor3HoursCountsDownThenClosesThePlayerUnlessAKeyCancels() {
        device.boot();
        // After three idle hours a countdown appears, and any key hides it and restarts the idle
        // time.
        device.pass(Duration.ofHours(3));
        View countDown = activity().findViewById(R.id.tv_count_down);
        assertEquals(View.VISIBLE, countDown.getVisibility());
        device.press("DPAD_CENTER");
        assertEquals(View.GONE, countDown.getVisibility());

        // Three hours and 31 seconds after that key press covers the idle time and the countdown,
        // so the player has closed.
        device.pass(Duration.ofHours(3).plusSeconds(31));

        assertTrue(activity() == null || !(activity() instanceof PlayerActivity));
    }

    @Test
    public void lostConnectivityWhileWatchingShowsADialog() {
        device.boot();
        ConnectivityManager manager = (ConnectivityManager) device.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected network gives exactly one "No internet" dialog. A null active network
        // then gives "No connection".
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        activity().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        device.settle();
        assertTrue(window(), window().startsWith("No internet"));
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());

        shadowOf(manager).setActiveNetworkInfo(null);
        activity().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        device.settle();

        assertTrue(window(), window().startsWith("No connection"));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheApp() {
        device.boot();
        // The first BACK only shows a toast and stays on the player. A second BACK within two
        // seconds leaves the app.
        device.press("BACK");
        assertEquals("Press back again to exit", Device.toastText());
        assertTrue(activity() instanceof PlayerActivity);

        device.press("BACK");

        assertNull(activity());
        // The poll count taken after exit must not grow over 40 seconds, so leaving the app stops
        // polling.
        long polls = device.panel.requests().stream().filter(r -> r.contains("/player_api.php")).count();
        device.pass(Duration.ofSeconds(40));
        assertEquals(polls, device.panel.requests().stream().filter(r -> r.contains("/player_api.php")).count());
    }

    private class TextViewText {
        private final int id;

        TextViewText(int id) {
            this.id = id;
        }

        /**
         * Looks the view up on every call, so it follows the current activity.
         */
        String get() {
            return ((android.widget.TextView) activity().findViewById(id)).getText().toString();
        }
    }
}
