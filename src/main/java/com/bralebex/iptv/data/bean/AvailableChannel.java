/*
 * Maps one JSON category object through Gson's SerializedName keys: its id and name, the Channel
 * list it contains, a modified flag and an update time. ChannelDetails holds a list of these, so a
 * full reply nests details, then categories, then channels.
 */
package com.bralebex.iptv.data.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AvailableChannel {

    @SerializedName("category_id")
    private String mCategoryId;
    @SerializedName("category_name")
    private String mCategoryName;
    @SerializedName("channels")
    private List<Channel> mChannels;
    @SerializedName("is_modified")
    private int mIsModified;
    /**
     * Declared as Object so Gson accepts whatever JSON value the key carries, such as a String, a
     * number or null; callers must check the runtime type before using it.
     */
    @SerializedName("updated_at")
    private Object mUpdatedAt;

    public String getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(String categoryId) {
        mCategoryId = categoryId;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public void setCategoryName(String categoryName) {
        mCategoryName = categoryName;
    }

    public List<Channel> getChannels() {
        return mChannels;
    }

    public void setChannels(List<Channel> channels) {
        mChannels = channels;
    }

    public int getIsModified() {
        return mIsModified;
    }

    public void setIsModified(int isModified) {
        mIsModified = isModified;
    }

    public Object getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setUpdatedAt(Object updatedAt) {
        mUpdatedAt = updatedAt;
    }

    @Override
    public String toString() {
        return "AvailableChannel{" +
                "mCategoryId='" + mCategoryId + '\'' +
                ", mCategoryName='" + mCategoryName + '\'' +
                ", mChannels=" + mChannels +
                ", mIsModified=" + mIsModified +
                ", mUpdatedAt=" + mUpdatedAt +
                '}';
    }
}
