/*
 * Performs the app's blocking HTTP calls through one shared OkHttpClient and turns the response
 * bodies into beans through the parsers. Most request methods build a parameter map and send it
 * through one of three helpers: get for plain requests, post for form-encoded bodies, or postData
 * for a JSON body. Each helper throws IOException on a non-2xx status and otherwise returns the
 * body text. Calls run on the caller's thread, so the remote sources wrap them in Observables.
 */
package com.bralebex.iptv.data.source.remote;

import android.util.Log;

import com.bralebex.iptv.data.bean.AccountStatus;
import com.bralebex.iptv.data.bean.AppVersion;
import com.bralebex.iptv.data.bean.ChannelDetails;
import com.bralebex.iptv.data.bean.MessagePOJO;
import com.bralebex.iptv.data.bean.ServerResult;
import com.bralebex.iptv.data.bean.User;
import com.bralebex.iptv.util.M3UParser;
import com.bralebex.iptv.util.UserParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package-private, so only the remote sources in this package can reach it.
 */
class ApiClient {

    public static final String TAG = ApiClient.class.getSimpleName();

    private static ApiClient sInstance;
    private OkHttpClient mOkHttpClient;

    private static final String LOGIN_URL = "http://media-portal.example:25461/panel_api.php";
    
    /**
     * Format template with two placeholders, filled in order with the user name and then the
     * password.
     */
    private static final String CONTENT ="http://media-portal.example:25461/player_api.php?username=%s&password=%s";

    private static final String RENEW_URL = "http://media-portal.example:25500/app_api.php";

    /**
     * Renewal, channel list and account-status requests all go to the same endpoint and are told
     * apart by their "action" field.
     */
    private static final String CHANNELS_MESSAGE_URL = RENEW_URL;

    private static final String CHANNELS_URL = "http://media-portal.example:25461/get.php";

    // This is the request which gives version & download URL
    private static final String UPDATE_URL = "http://version-server.example/version";

    private ApiClient() {
        // With these limits, a stalled server surfaces as an IOException after 15 seconds for
        // connecting, or 20 seconds for a read or a write.
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Lazily creates the single client on first call, so every request shares one OkHttpClient and
     * its connection pool.
     */
    static ApiClient getInstance() {
        if(sInstance == null) {
            sInstance = new ApiClient();
        }
        return sInstance;
    }

    /**
     * Reads the integer "version" and the string "downloadUrl" from the JSON reply. A body that is
     * not JSON, or that lacks either key, raises a JSONException, which is caught and turned into
     * a default AppVersion. Only transport and HTTP-status failures therefore reach the caller as
     * an IOException.
     */
    AppVersion getAppVersion() throws IOException {
        try {
            Log.e(TAG, "getAppVersion: URL: "+ UPDATE_URL );

            JSONObject json = new JSONObject(get(UPDATE_URL));
            Log.e(TAG, "getAppVersion: JSON: "+ json.toString());

            AppVersion version = new AppVersion(json.getInt("version"), json.getString("downloadUrl"));
            Log.i("tg", "remote appVersion111 string: " + version);
            return version;
        } catch (JSONException e) {
            return new AppVersion();
        }

    }

    /**
     * Sends the credentials as form fields and leaves it to UserParser to decide what the reply
     * means.
     */
    User getUser(String name,String pass) throws IOException {
        Map<String, String> args = new HashMap<>();
        args.put("username", name);
        args.put("password", pass);

        Log.e(TAG, "USER_NAME: "+name);



        return UserParser.parse(post(LOGIN_URL, args));
    }

    /**
     * Sends a JSON body whose action is "user-create", together with the coupon code. The reply is
     * parsed as a coupon-renewal result.
     */
    ServerResult renewUser(String name, String pass, String code) throws IOException {
        Map<String, String> args = new HashMap<>();
        args.put("action", "user-create");
        args.put("user_name", name);
        args.put("password", pass);
        args.put("coupon_code", code);

        Log.e(TAG, "USER_NAME: "+name);

        return UserParser.parseRenewCoupon(postData(RENEW_URL, args));
    }

    /**
     * The caller's request_time is sent unchanged as "last_request_at".
     */
    ChannelDetails getChannelList(String name, String password, String request_time) throws IOException {

        Map<String, String> args = new HashMap<>();
        args.put("action", "get-channels");
        args.put("user_name", name);
        args.put("password", password);
        args.put("last_request_at", request_time);

        Log.e(TAG, "USER_NAME: "+name);


        return UserParser.parseChannels(postData(CHANNELS_MESSAGE_URL, args));
    }

    /**
     * Besides the credentials, this sends the caller-supplied IP address as "user_ip".
     */
    AccountStatus accountStatus(String name, String password, String ipAddress) throws IOException {

        Map<String, String> args = new HashMap<>();
        args.put("action", "account-status");
        args.put("user_name", name);
        args.put("password", password);
        args.put("user_ip", ipAddress);

        Log.e(TAG, "USER_NAME: "+name);
        Log.e(TAG, "IP: "+ipAddress);

        return UserParser.parseAccountStatus(postData(CHANNELS_MESSAGE_URL, args));
    }

    /**
     * Requests the playlist in m3u format with ts output. The parsed result is a map that
     * getChannelsUrl looks up by channel name.
     */
    Map<String, String> getChannelUrls(String name,  String pass) throws IOException {
        Map<String, String> args = new HashMap<>();
        args.put("username", name);
        args.put("password", pass);
        args.put("type", "m3u");
        args.put("output", "ts");



        return M3UParser.parseChannelUrl(post(CHANNELS_URL, args));
    }

    /**
     * Returns true only when a GET of a fixed public page gets a 2xx status. Any exception,
     * including a timeout, yields false, so this method never throws.
     */
    boolean isInternetAvailable() {


        try {
            Response response = mOkHttpClient.newCall(new Request.Builder().url("http://www.bing.com").build()).execute();
            final boolean ok = response.isSuccessful();
            // Closing the response releases the pooled connection, since its body is never read.
            response.close();
            return ok;
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Runs a blocking GET. On a non-2xx status it closes the response and throws, and otherwise
     * returns the whole body read as one string.
     */
    private String get(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();

        Response response = mOkHttpClient.newCall(request).execute();
        if(!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected response code: "+ response.code());
        } else {
            String json = response.body().string();
            response.body().close();
            return json;
        }
    }

    /**
     * Works the same way as get, except that it POSTs the arguments as a form-encoded body built
     * by createRequestBody.
     */
    private String post(String url, Map<String, String> args) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .post(createRequestBody(args))
                .build();

        Response response = mOkHttpClient.newCall(request).execute();
        if(!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected response code: "+ response.code());
        } else {
            String json = response.body().string();
            response.body().close();
            return json;
        }
    }



    /**
     * Media type given to the JSON bodies that postData builds.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Serialises the arguments into a JSON object and POSTs it. For example, the channel request
     * becomes {"action":"get-channels","user_name":…,"password":…,"last_request_at":…}. Only the
     * key names are logged, not the values.
     */
    private String postData(String url, Map<String, String> args) throws IOException {

        Log.e(TAG, "LOGIN_URL: "+url);
        Log.e(TAG, "PARAMS: "+args.keySet().toString());

        RequestBody body = RequestBody.create(JSON, new JSONObject(args).toString());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Content-Type", "text/json")
                .build();

        Response response = mOkHttpClient.newCall(request).execute();
        if(!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected response code: "+ response.code());
        } else {
            String json = response.body().string();
            response.body().close();
            return json;
        }
    }

    /**
     * Adds each map entry as a form field. The field order follows the map's iteration order,
     * which for a HashMap is unspecified.
     */
    private RequestBody createRequestBody(Map<String, String> args) {
        FormBody.Builder builder = new FormBody.Builder();

        for(Map.Entry<String, String> entry : args.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }

        return builder.build();
    }

    /**
     * Fills both placeholders of the template with the same userName, fetches the result with a
     * GET, and parses it as a message response.
     */
    public MessagePOJO getMessageAPIResponse(String userName) throws IOException {
        return UserParser.parseMessageResponse(get(String.format(CONTENT, userName, userName)));
    }
}
