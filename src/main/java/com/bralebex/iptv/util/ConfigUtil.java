/*
 * Keeps the app's persisted settings in one private SharedPreferences file behind a single shared
 * instance. Each key has a typed getter and setter pair. Getters return a fixed default when the
 * key was never written: "" for strings, 0 for ints and false for the boolean. Setters commit with
 * apply(), so a read right after a write sees the new value even before it reaches disk.
 */
package com.bralebex.iptv.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class ConfigUtil {

    private static final String TAG = ConfigUtil.class.getName();
    /**
     * All keys below live in this one file, so clearAppPrefs empties every setting at once.
     */
    private static final String SP_FILE_NAME = "sports_iptv_config";

    /**
     * Built lazily by the first getInstance call and never reset.
     */
    private static ConfigUtil sInstance;
    private SharedPreferences mSharedPreferences;

    private static final String KEY_LAST_PLAYED_CHANNEL_INDEX = "last_played_channel_index";
    private static final String KEY_CREATED_DATE = "created_date";
    private static final String KEY_RUNNING_DATE = "running_date";
    private static final String KEY_EXPIRY_DATE = "expiry_date";
    private static final String KEY_LAST_UPDATED_AT = "last_updated_at";
    private static final String KEY_LAST_MSG = "lastmsgtxt";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_CURRENT_PACKAGE = "current_package";
    /**
     * The only boolean-valued key; the date keys hold plain strings.
     */
    private static final String CONFIG_ACCOUNT_RENEW = "account_renew";

    private ConfigUtil(Context context) {
        // Only the SharedPreferences handle is kept, not the Context itself.
        mSharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
    }
    /**
     * The context matters only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static ConfigUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ConfigUtil(context);
        }
        return sInstance;
    }

    public int getLastPlayedChannelIndex() {
        // Returns 0 when no index has been stored yet.
        return mSharedPreferences.getInt(KEY_LAST_PLAYED_CHANNEL_INDEX, 0);
    }

    public void setLastPlayedChannelIndex(int lastPlayedChannelIndex) {
        // apply() updates the in-memory copy at once and writes to disk in the background, without
        // reporting a write failure to the caller.
        mSharedPreferences.edit().putInt(KEY_LAST_PLAYED_CHANNEL_INDEX, lastPlayedChannelIndex)
                .apply();
    }

    public String getCreatedDate() {
        // Dates are stored as opaque strings with no format check, and "" means never set, so
        // callers must treat an empty result as absent.
        return mSharedPreferences.getString(KEY_CREATED_DATE, "");
    }

    public void setCreatedDate(String createdDate) {
        Log.e(TAG,"setCreatedDate: "+createdDate);
        mSharedPreferences.edit().putString(KEY_CREATED_DATE, createdDate).apply();
    }

    public String getRunDate() {
        return mSharedPreferences.getString(KEY_RUNNING_DATE, "");
    }

    public void setRunDate(String runDate) {
        Log.e(TAG,"setCreatedDate: "+runDate);
        mSharedPreferences.edit().putString(KEY_RUNNING_DATE, runDate).apply();
    }

    public String getLastChannelUpdatedAt() {
        return mSharedPreferences.getString(KEY_LAST_UPDATED_AT, "");
    }

    public void setLastChannelUpdatedAt(String lastUpdatedAt) {
        mSharedPreferences.edit().putString(KEY_LAST_UPDATED_AT, lastUpdatedAt).apply();
    }
    public String getExpDate() {
        return mSharedPreferences.getString(KEY_EXPIRY_DATE, "");
    }

    public void setExpDate(String expDate) {
        Log.e(TAG,"setExpDate: "+expDate);
        mSharedPreferences.edit().putString(KEY_EXPIRY_DATE, expDate).apply();
    }
    public int getChannelPosition() {
        // Kept under its own key, separate from the last played index; both default to 0.
        return mSharedPreferences.getInt(KEY_CHANNEL, 0);
    }
    public void setChannelPosition(int channelposition) {
        mSharedPreferences.edit().putInt(KEY_CHANNEL, channelposition).apply();
    }
    public String getCurrentPackage() {
        return mSharedPreferences.getString(KEY_CURRENT_PACKAGE, "");
    }

    public void setCurrentPackage(String currentPackage) {
        mSharedPreferences.edit().putString(KEY_CURRENT_PACKAGE, currentPackage).apply();
    }
    public boolean getIsAccountRenew() {
        // Stays false until setAccountRenew(true) has been called.
        return mSharedPreferences.getBoolean(CONFIG_ACCOUNT_RENEW, false);
    }

    public void setAccountRenew(boolean accountRenew) {
        mSharedPreferences.edit().putBoolean(CONFIG_ACCOUNT_RENEW, accountRenew).apply();
    }
    public String getLastMessage() {
        return mSharedPreferences.getString(KEY_LAST_MSG, "");
    }

    public void setMessage(String message) {
        mSharedPreferences.edit().putString(KEY_LAST_MSG, message).apply();
    }

    /**
     * Package-private; removes every key in the file, after which every getter returns its
     * default.
     */
    void clearAppPrefs() {
        mSharedPreferences.edit().clear().apply();
    }
}
