/*
 * Top-level shape of a channel-list reply parsed by Gson: a status code and message, a
 * last-updated time string, and the categories, each an AvailableChannel with its own channel
 * list.
 */
package com.bralebex.iptv.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChannelDetails {
    /**
     * Null when the reply has no available_channels key; Gson does not create an empty list for a
     * missing key.
     */
    @SerializedName("available_channels")
    private List<AvailableChannel> mAvailableChannels;
    @SerializedName("last_updated_time")
    private String mLastUpdatedTime;
    @SerializedName("message")
    private String mMessage;
    /**
     * Primitive int, so an absent status key reads as 0 and cannot be told apart from a real 0.
     */
    @SerializedName("status")
    private int mStatus;
    public List<AvailableChannel> getAvailableChannels() {
        return mAvailableChannels;
    }

    public void setAvailableChannels(List<AvailableChannel> availableChannels) {
        mAvailableChannels = availableChannels;
    }

    public String getLastUpdatedTime() {
        return mLastUpdatedTime;
    }

    public void setLastUpdatedTime(String lastUpdatedTime) {
        mLastUpdatedTime = lastUpdatedTime;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    @Override
    public String toString() {
        return "ChannelDetails{" +
                "mAvailableChannels=" + mAvailableChannels +
                ", mLastUpdatedTime='" + mLastUpdatedTime + '\'' +
                ", mMessage='" + mMessage + '\'' +
                ", mStatus=" + mStatus +
                '}';
    }
}
