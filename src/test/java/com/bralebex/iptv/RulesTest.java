/*
 * Checks the JSON and playlist parsers, the expiry date arithmetic and the two channel tables,
 * each on literal input, under Robolectric so the tables get a real application context. The
 * parser tests feed complete, partial, wrongly shaped and null input and pin the default each
 * field falls back to. The storage test writes rows through ChannelHelper and FavChannelHelper and
 * reads them back to show that deletion is by stream and that favourites match by stream alone.
 */
package com.bralebex.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bralebex.iptv.data.bean.AccountStatus;
import com.bralebex.iptv.data.bean.Channel;
import com.bralebex.iptv.data.bean.ChannelDetails;
import com.bralebex.iptv.data.bean.User;
import com.bralebex.iptv.database.ChannelHelper;
import com.bralebex.iptv.database.FavChannelHelper;
import com.bralebex.iptv.util.M3UParser;
import com.bralebex.iptv.util.UserParser;
import com.bralebex.iptv.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

/** The parsing, expiry and storage rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Shared user_info fields spliced into several login answers, so that the status and auth
     * values are the only differences between the cases.
     */
    private static final String USER_INFO = "\"username\":\"BOX\",\"max_connections\":\"2\",\"active_cons\":\"1\","
            + "\"created_at\":\"1\",\"exp_date\":\"2\"";

    @Test
    public void panelLoginReadsChannelsOnlyForAuthorizedActiveAccounts() {
        // The two channels come back in their JSON order, and the second, keyed "9", gets index 2,
        // so index counts from one, not from the list position.
        User user = UserParser.parse("{\"user_info\":{\"auth\":1,\"status\":\"Active\"," + USER_INFO + "},"
                + "\"available_channels\":{\"7\":{\"name\":\"A\",\"stream_icon\":\"i\",\"stream_id\":7},"
                + "\"9\":{\"name\":\"B\",\"stream_icon\":\"\",\"stream_id\":9}}}");
        assertTrue(user.authorized && user.active);
        assertEquals(1, user.activeConn);
        assertEquals(2, user.channels.size());
        assertEquals("B", user.channels.get(1).name);
        assertEquals(2, user.channels.get(1).index);

        // Status "active" in lower case reads as inactive, so the comparison is case-sensitive,
        // and channels stay null rather than becoming an empty list.
        User inactive = UserParser.parse("{\"user_info\":{\"auth\":1,\"status\":\"active\"," + USER_INFO + "}}");
        assertFalse(inactive.active);
        assertNull(inactive.channels);
        // With auth 0 nothing else is read, so even the name stays null.
        User unauthorized = UserParser.parse("{\"user_info\":{\"auth\":0}}");
        assertFalse(unauthorized.authorized);
        assertNull(unauthorized.name);
        // An array in place of the keyed object still gives a non-null but empty list.
        User listed = UserParser.parse("{\"user_info\":{\"auth\":1,\"status\":\"Active\"," + USER_INFO + "},"
                + "\"available_channels\":[]}");
        assertTrue(listed.channels.isEmpty());
    }

    @Test
    public void accountStatusReadsTheResultOnlyFor200() {
        // A 200 answer fills the result, and keys the JSON lacks (is_trial, message) read as empty
        // strings, not null.
        AccountStatus ok = UserParser.parseAccountStatus("{\"status\":200,\"result\":{\"created_at\":\"5\","
                + "\"exp_date\":\"9\",\"current_date\":\"2026-01-01 10:00:00\"}}");
        assertEquals("9", ok.mResult.mExpDate);
        assertEquals("", ok.mResult.mIsTrial);
        assertEquals("", ok.mMessage);

        // Any other status keeps the message but drops the result, even though the JSON has one.
        AccountStatus unknown = UserParser.parseAccountStatus("{\"status\":204,\"message\":\"Unknown box\","
                + "\"result\":{\"exp_date\":\"9\"}}");
        assertEquals(204L, (long) unknown.mStatus);
        assertEquals("Unknown box", unknown.mMessage);
        assertNull(unknown.mResult);
        // An empty object gives status 0, while null input gives no object at all.
        assertEquals(0L, (long) UserParser.parseAccountStatus("{}").mStatus);
        assertNull(UserParser.parseAccountStatus(null));
    }

    @Test
    public void channelSyncTakesNameAndParentFromTheCategoryAndFallsBackToEmptyOnMissingKeys() {
        // The category's name and id are copied onto each of its channels: the category id becomes
        // the parent id, and the channel keeps its own category_id.
        ChannelDetails details = UserParser.parseChannels("{\"status\":200,\"last_updated_time\":\"t\","
                + "\"available_channels\":[{\"category_id\":\"3\",\"category_name\":\"Sports\",\"is_modified\":1,"
                + "\"channels\":[{\"name\":\"S\",\"stream_type\":\"live\",\"type_name\":\"L\",\"stream_id\":\"5\","
                + "\"stream_icon\":\"i\",\"tv_archive\":\"0\",\"category_id\":\"8\",\"live\":\"1\"}]}]}");
        Channel channel = details.getAvailableChannels().get(0).getChannels().get(0);
        assertEquals("Sports", channel.getCategoryName());
        assertEquals("3", channel.getParentId());
        assertEquals("8", channel.getCategoryId());
        // Archive duration and favourite read "0" though neither key is in the channel JSON.
        assertEquals("0", channel.getTvArchiveDuration());
        assertEquals("0", channel.isFavorite());
        assertEquals(1, details.getAvailableChannels().get(0).getIsModified());

        // An empty category array leaves the whole result at its defaults, so even the status
        // reads 0 rather than the 200 in the input.
        ChannelDetails broken = UserParser.parseChannels("{\"status\":200,\"available_channels\":[]}");
        assertEquals(0, broken.getStatus());
        assertNull(broken.getAvailableChannels());
    }

    @Test
    public void messagesAndCouponAnswersAreReadWithDefaults() {
        // The message text is kept exactly, '#' included, and without a message key the user info
        // is null.
        assertEquals("Hi#BOX", UserParser.parseMessageResponse("{\"user_info\":{\"username\":\"BOX\","
                + "\"message\":\"Hi#BOX\"}}").getUserInfo().getMessage());
        assertNull(UserParser.parseMessageResponse("{\"user_info\":{\"username\":\"BOX\"}}").getUserInfo());
        // Coupon answers keep the message for a non-200 status and default the status to 0.
        assertEquals("Used", UserParser.parseRenewCoupon("{\"status\":204,\"message\":\"Used\"}").mMessage);
        assertEquals(0L, (long) UserParser.parseRenewCoupon("{}").mStatus);
    }

    @Test
    public void playlistMapsEachNameAfterItsLastCommaToTheNextUrl() {
        // CRLF and LF endings are both read, the comma inside the quoted attribute is passed over
        // because only the last comma counts, " One" is trimmed, and the EXTVLCOPT line is skipped
        // on the way to the URL.
        Map<String, String> urls = M3UParser.parseChannelUrl("#EXTM3U\r\n#EXTINF:-1 tvg-name=\"a,b\",News, One\r\n"
                + "#EXTVLCOPT:http-user-agent=x\r\nhttp://s/1.ts\r\n#EXTINF:-1,Sport\nhttp://s/2.ts\n");
        assertEquals("http://s/1.ts", urls.get("One"));
        assertEquals("http://s/2.ts", urls.get("Sport"));
        assertEquals(2, urls.size());
        // Null input gives an empty map, not null.
        assertTrue(M3UParser.parseChannelUrl(null).isEmpty());
    }

    @Test
    public void expiryArithmeticTruncatesDaysAndGivesNoMinutesOncePast() {
        // 90_061_000 ms is 86_400_000 + 3_600_000 + 60_000 + 1_000, one day, hour, minute and
        // second, so the day count truncates to 1.
        Date now = new Date(1_000_000_000_000L);
        Date later = new Date(now.getTime() + 90_061_000L);
        assertEquals(1, Utility.getDateDifference(later, now));
        assertEquals(1 + 60 + 1 + 3600, Utility.getDateDifferenceInMin(later, now));
        // Three days back gives -3 days, yet the minute count floors at 0 once the date is past.
        Date earlier = new Date(now.getTime() - 3 * 86_400_000L);
        assertEquals(-3, Utility.getDateDifference(earlier, now));
        assertEquals(0, Utility.getDateDifferenceInMin(earlier, now));
        // Unparseable text gives null rather than an exception.
        assertNull(Utility.formatDate("yyyy-MM-dd HH:mm:ss", "not a date"));
    }

    @Test
    public void deletedChannelsStayStoredAsDeletedInEveryCategoryAndFavouritesMatchByStream() {
        Context context = RuntimeEnvironment.getApplication();
        ChannelHelper channels = new ChannelHelper(context);
        // Stream 5 is stored under parents 1 and 3, and stream 6 under parent 1.
        channels.insert(Arrays.asList(channel("1", "5"), channel("3", "5"), channel("1", "6")));
        Channel deleted = channels.getAvailableChannelDataList(false).get(0);

        // Deleting one row marks every row of its stream: one of three stays playable, yet all
        // three remain stored, as the true flag shows.
        channels.deleteChannel(deleted);

        assertEquals(1, channels.getAvailableChannelDataList(false).size());
        assertEquals(3, channels.getAvailableChannelDataList(true).size());
        assertEquals(2, channels.getDeletedChannels("1").size());
        // Updating by the stored id makes only that one row playable again, so two are playable.
        channels.updateChannel(channels.getChannelId(deleted), deleted);
        assertEquals(2, channels.getAvailableChannelDataList(false).size());

        FavChannelHelper favourites = new FavChannelHelper(context);
        // The favourite is stored under parent 1234 but is looked up by stream 6, and it is
        // removed through a channel with a different parent, so only the stream id matters.
        favourites.insert(channel("1234", "6"));
        assertTrue(favourites.isChannelAlreadyExists(6));
        assertFalse(favourites.isChannelAlreadyExists(5));
        favourites.deleteFavChannel(channel("1", "6"));
        assertFalse(favourites.isChannelAlreadyExists(6));
    }

    /**
     * Builds the minimal channel the tables accept, with archive and favourite set to "0" as the
     * parsers produce them.
     */
    private static Channel channel(String parentId, String streamId) {
        Channel channel = new Channel();
        channel.setParentId(parentId);
        channel.setStreamId(streamId);
        channel.setName("Channel " + streamId);
        channel.setTvArchiveDuration("0");
        channel.setFavorite("0");
        return channel;
    }
}
