/*
 * Turns server JSON responses into the app's account, coupon, message and channel beans, mostly
 * through Gson's tree model with org.json used in a few places. Each public entry point takes the
 * raw response string, creates a fresh bean, passes the parsed root object to a private helper
 * that fills it, and returns that bean. The entry points that test for null input return null in
 * that case. The helpers read fixed keys, so when a required key is missing, get() returns null
 * and the next call throws. Most entry points catch any Exception and return the empty or partly
 * filled bean, while parse catches only JSONException.
 */
package com.bralebex.iptv.util;

import android.util.Log;

import com.bralebex.iptv.data.bean.AccountStatus;
import com.bralebex.iptv.data.bean.AvailableChannel;
import com.bralebex.iptv.data.bean.Category;
import com.bralebex.iptv.data.bean.Channel;
import com.bralebex.iptv.data.bean.ChannelDetails;
import com.bralebex.iptv.data.bean.MessagePOJO;
import com.bralebex.iptv.data.bean.PanelAPIData;
import com.bralebex.iptv.data.bean.Result;
import com.bralebex.iptv.data.bean.ServerResult;
import com.bralebex.iptv.data.bean.User;
import com.bralebex.iptv.data.bean.UserInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UserParser {
    private static final String TAG = UserParser.class.getName();

    /**
     * Builds a User from a login response: user_info is read first, and the channel list is filled
     * only when the account is both authorized and active. The Gson parse happens before the try,
     * so text that Gson rejects, or a root that is not an object, throws out of this method
     * instead of being caught.
     */
    public static User parse(String json) {
        JsonParser parser = new JsonParser();
        User user = new User();
        JsonObject root = (JsonObject) parser.parse(json);
        try {
            // The text is parsed a second time with org.json and the result is thrown away; if
            // this throws JSONException, both steps below are skipped and the bare User is
            // returned.
            new JSONObject(json);


            parseUserInfo(root, user);
            // authorized is tested first because parseUserInfo returns before setting active when
            // auth is not 1.
            if (user.authorized && user.active) {
                // Calls the private JsonObject overload, which returns a flat indexed list, not
                // the public String overload that returns grouped ChannelDetails.
                user.channels = parseChannels(root);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }


    /**
     * Copies only created_at and exp_date, both as strings, and both keys are required: a missing
     * one makes get() return null and getAsString throw.
     */
    private static UserInfo setUserInfo(JsonObject userJson) {
        UserInfo userInfo = new UserInfo();
        userInfo.setCreatedAt(userJson.get("created_at").getAsString());
        userInfo.setExpDate(userJson.get("exp_date").getAsString());
        return userInfo;
    }

    /**
     * Null input gives null; otherwise an AccountStatus is returned even when parsing fails,
     * because every Exception is caught and the fields set before the failure are kept.
     */
    public static AccountStatus parseAccountStatus(String json) {
        if (json != null) {

            Log.e(TAG, "parseAccountStatus: " + json);

            JsonParser parser = new JsonParser();

            AccountStatus accountStatus = new AccountStatus();

            try {
                JsonObject root = (JsonObject) parser.parse(json);
                parseAccountStatus(root, accountStatus);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return accountStatus;
        }
        return null;
    }


    /**
     * Follows the same pattern as parseAccountStatus but reads only status and message, through
     * parseRenewDetails. A failed parse returns a ServerResult with whatever fields were set
     * before the error.
     */
    public static ServerResult parseRenewCoupon(String json) {
        if (json != null) {

            Log.e(TAG, "parseRenewCoupon: " + json);

            JsonParser parser = new JsonParser();

            ServerResult serverResult = new ServerResult();

            try {
                JsonObject root = (JsonObject) parser.parse(json);
                parseRenewDetails(root, serverResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return serverResult;
        }
        return null;
    }

    /**
     * Public String overload that delegates to parseChannel. If any required key is missing, the
     * exception is caught and the empty ChannelDetails created here is returned, because the
     * assignment from parseChannel never completes.
     */
    public static ChannelDetails parseChannels(String json) {
        if (json != null) {

            Log.e(TAG, "parseChannels: " + json);

            JsonParser parser = new JsonParser();

            ChannelDetails channelsDetails = new ChannelDetails();

            try {
                JsonObject root = (JsonObject) parser.parse(json);
                channelsDetails = parseChannel(root);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return channelsDetails;
        }
        return null;
    }

    /**
     * Null input gives null; on any error the fresh MessagePOJO is returned without its UserInfo
     * ever being set.
     */
    public static MessagePOJO parseMessageResponse(String json) {
        if (json != null) {

            JsonParser parser = new JsonParser();
            MessagePOJO messageApi = new MessagePOJO();
            try {
                JsonObject root = (JsonObject) parser.parse(json);
                messageApi = parseMessageApi(root);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return messageApi;
        }
        return null;
    }

    /**
     * Requires user_info to contain both username and message; a missing key throws, and
     * parseMessageResponse catches that.
     */
    private static MessagePOJO parseMessageApi(JsonObject root) {
        MessagePOJO messageApi = new MessagePOJO();
        UserInfo userInfo = new UserInfo();
        JsonObject userInfoJson = root.get("user_info").getAsJsonObject();
        userInfo.setUsername(userInfoJson.get("username").getAsString());
        userInfo.setMessage(userInfoJson.get("message").getAsString());
        messageApi.setUserInfo(userInfo);

        return messageApi;
    }

    private static ArrayList<Category> parseCategoryData(JSONObject data) {
        {
            PanelAPIData panelAPIData = new PanelAPIData();
            ArrayList<Category> categories = new ArrayList<>();
            try {
                JSONObject category = data.getJSONObject("categories");
                boolean isFavouritesPending = true;
                Iterator<String> categoryTypeName = category.keys();

                while (categoryTypeName.hasNext()) {
                    String name = categoryTypeName.next();
                    System.out.println(name);

                    Object object = category.get(name);
                    if (object instanceof JSONArray) {
                        JSONArray categoryTypeValues = (JSONArray) category.get(name);
                        JSONObject jsonObject = (JSONObject) categoryTypeValues.get(0);
                        Log.e(TAG, "instance initializer: " + jsonObject.toString());
                        Category categoryObject = new Category();
                        categoryObject.setCategoryId(jsonObject.getString("category_id"));
                        categoryObject.setCategoryName(jsonObject.getString("category_name"));
                        categoryObject.setCategoryType(name);
                        categoryObject.setParentId(jsonObject.getInt("parent_id"));
                        categories.add(categoryObject);
                    }
                    // the favourites entry is appended once, after the first category type
                    if (isFavouritesPending) {
                        isFavouritesPending = false;
                        Category categoryObject = new Category();
                        categoryObject.setCategoryId("1234");
                        categoryObject.setCategoryName("Favourites");
                        categoryObject.setCategoryType("Favourites");
                        categoryObject.setParentId(123);

                        int position = categories.size();
                        categories.add(position, categoryObject);

                    }
                }
                panelAPIData.setCategoryList(categories);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return categories;
        }
    }

    /**
     * Fills the User in place. auth must equal 1 for the user to count as authorized; otherwise
     * the method returns before reading anything else, so name, status and the connection counts
     * keep their defaults.
     */
    private static void parseUserInfo(JsonObject data, User user) {
        JsonObject userInfoJson = data.getAsJsonObject("user_info");
        user.authorized = userInfoJson.get("auth").getAsInt() == 1;

        if (!user.authorized) {
            return;
        }

        user.name = userInfoJson.get("username").getAsString();
        // active is true only for the exact, case-sensitive status string Active.
        user.active = userInfoJson.get("status").getAsString().equals("Active");
        user.maxConn = userInfoJson.get("max_connections").getAsInt();
        user.activeConn = userInfoJson.get("active_cons").getAsInt();
        user.userInfo = setUserInfo(userInfoJson);
    }

    /**
     * Every key is optional here: a missing status becomes 0 and a missing string becomes empty.
     * The nested result object is read only when status is exactly 200, so any other status leaves
     * mResult as it was.
     */
    private static void parseAccountStatus(JsonObject root, AccountStatus accountStatus) {

        {
            accountStatus.mStatus = root.has("status") ? root.get("status").getAsLong() : 0L;
            accountStatus.mMessage = root.has("message") ? root.get("message").getAsString() : "";

            if (accountStatus.mStatus == 200) {
                JsonObject resultJson = root.has("result") ? root.getAsJsonObject("result") : null;
                if (resultJson != null) {
                    Result result = new Result();
                    result.mId = resultJson.has("id") ? resultJson.get("id").getAsString() : "";
                    // has() is true for a key holding JSON null, and get() then returns JsonNull
                    // rather than null, so the inner null test always passes. toString() gives the
                    // raw JSON text: a string value abc is stored with its quotes as "abc", and a
                    // JSON null is stored as the text null.
                    result.mSubscribeAt = resultJson.has("subscribe_at") ? resultJson.get("subscribe_at") != null ? resultJson.get("subscribe_at").toString() : "" : "";
                    result.mCreatedAt = resultJson.has("created_at") ? resultJson.get("created_at").getAsString() : "";
                    result.mExpDate = resultJson.has("exp_date") ? resultJson.get("exp_date").getAsString() : "";
                    result.mIsTrial = resultJson.has("is_trial") ? resultJson.get("is_trial").getAsString() : "";
                    result.mMaxConnections = resultJson.has("max_connections") ? resultJson.get("max_connections").getAsString() : "";
                    result.mStatus = resultJson.has("status") ? resultJson.get("status").getAsString() : "";
                    // Uses the same raw toString() handling as subscribe_at, unlike the
                    // neighbouring fields, which are read with getAsString.
                    result.mExpireAt = resultJson.has("expire_at") ? resultJson.get("expire_at") != null ? resultJson.get("expire_at").toString() : "" : "";
                    result.mCurrentDate = resultJson.has("current_date") ? resultJson.get("current_date").getAsString() : "";

                    accountStatus.mResult = result;
                }
            }

        }
    }

    private static void parseRenewDetails(JsonObject root, ServerResult serverResult) {

        {
            // A missing status defaults to 0 and a missing message to an empty string; no other
            // key is read.
            serverResult.mStatus = root.has("status") ? root.get("status").getAsLong() : 0L;
            serverResult.mMessage = root.has("message") ? root.get("message").getAsString() : "";

        }
    }

    /**
     * Builds the grouped channel list: each element of available_channels becomes an
     * AvailableChannel holding its own channels, both kept in response order. Every key read here
     * is required, both at the root and in each group and channel object.
     */
    private static ChannelDetails parseChannel(JsonObject root) {

        ChannelDetails channelDetails = new ChannelDetails();
        AvailableChannel availableChannel;
        Channel channel;
        List<AvailableChannel> availableChannels = new ArrayList<>();
        channelDetails.setStatus(root.get("status").getAsInt());
        channelDetails.setLastUpdatedTime(root.get("last_updated_time").getAsString());
        JsonArray availableChannelJson = root.getAsJsonArray("available_channels");

        for (int i = 0; i < availableChannelJson.size(); i++) {

            availableChannel = new AvailableChannel();
            JsonObject availableChannelObj = availableChannelJson.get(i).getAsJsonObject();
            availableChannel.setCategoryId(availableChannelObj.get("category_id").getAsString());
            availableChannel.setIsModified(availableChannelObj.get("is_modified").getAsInt());
            availableChannel.setCategoryName(availableChannelObj.get("category_name").getAsString());
            JsonArray channelJsonArray = availableChannelObj.get("channels").getAsJsonArray();
            List<Channel> channels = new ArrayList<>();
            for (int j = 0; j < channelJsonArray.size(); j++) {
                JsonObject channelJson = channelJsonArray.get(j).getAsJsonObject();
                channel = new Channel();
                channel.setName(channelJson.get("name").getAsString());
                channel.setStreamType(channelJson.get("stream_type").getAsString());
                channel.setTypeName(channelJson.get("type_name").getAsString());
                channel.setStreamId(channelJson.get("stream_id").getAsString());
                channel.setStreamIcon(channelJson.get("stream_icon").getAsString());
                channel.setTvArchiveDuration(channelJson.get("tv_archive").getAsString());
                // The channel's category name and parent id come from the enclosing group, while
                // its category_id comes from the channel object itself, so the two ids can differ.
                channel.setCategoryName(availableChannelObj.get("category_name").getAsString());
                channel.setCategoryId(channelJson.get("category_id").getAsString());
                channel.setLive(channelJson.get("live").getAsString());
                channel.setParentId(availableChannelObj.get("category_id").getAsString());
                // The response carries no favourite flag, so each parsed channel starts as "0".
                channel.setFavorite("0");
                channels.add(channel);
            }

            availableChannel.setChannels(channels);
            availableChannels.add(availableChannel);
        }
        channelDetails.setAvailableChannels(availableChannels);

        return channelDetails;
    }

    /**
     * Builds the flat list used by parse: each entry of the available_channels object becomes a
     * Channel with a name, an icon URL and a numeric stream id. available_channels must be
     * present, because toString() is called on it without a check, and only JSONException is
     * caught here.
     */
    private static ArrayList<Channel> parseChannels(JsonObject root) {
        JsonObject each;
        Channel channel;

        ArrayList<Channel> channels = new ArrayList<>();

        // index is 1-based and follows the entry order of the Gson object, which keeps the
        // response's key order: three entries get indexes 1, 2 and 3.
        int i = 1;
        JsonElement element = root.get("available_channels");
        try {
            // org.json's tokener re-reads the element only to learn whether it is an object or an
            // array; the actual values are read from the Gson tree.
            JSONTokener tokener = new JSONTokener(element.toString());
            Object obj = tokener.nextValue();

            // only an object keyed by stream is read; anything else yields an empty list
            if (obj instanceof JSONObject) {
                Set<Map.Entry<String, JsonElement>> entrySet = root.getAsJsonObject("available_channels").entrySet();

                for (Map.Entry<String, JsonElement> entry : entrySet) {
                    each = (JsonObject) entry.getValue();

                    channel = new Channel();

                    channel.name = each.get("name").getAsString();
                    channel.thumbUrl = each.get("stream_icon").getAsString();
                    // getAsInt also accepts a numeric string, but a non-numeric value throws
                    // NumberFormatException, which the JSONException catch does not handle.
                    channel.streamId = each.get("stream_id").getAsInt();
                    channel.index = i;

                    channels.add(channel);

                    i++;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return channels;
    }

}
