/*
 * Maps one stream entry of a JSON reply through Gson, using the same keys as Channel but with
 * plain getters and setters only and no Parcelable support, so it can be parsed but not passed
 * between components as a Parcel. Several keys get different Java types here than in Channel: num
 * and tv_archive are Long, and series_no is Object.
 */
package com.bralebex.iptv.data.bean;

import com.google.gson.annotations.SerializedName;

public class ChannelData {
    @SerializedName("added")
    private String mAdded;
    @SerializedName("category_id")
    private String mCategoryId;
    @SerializedName("category_name")
    private String mCategoryName;
    /**
     * Object lets Gson accept any JSON type for this key; the result may be a String, a number, a
     * map, a list or null, so callers must check its runtime type.
     */
    @SerializedName("container_extension")
    private Object mContainerExtension;
    @SerializedName("custom_sid")
    private String mCustomSid;
    @SerializedName("direct_source")
    private String mDirectSource;
    @SerializedName("epg_channel_id")
    private String mEpgChannelId;
    @SerializedName("live")
    private String mLive;
    @SerializedName("name")
    private String mName;
    /**
     * Boxed Long, so a missing key leaves null; Gson fails the parse if the value cannot be read
     * as a long number.
     */
    @SerializedName("num")
    private Long mNum;
    /**
     * Same open typing as the container extension; Channel keeps this key as a String.
     */
    @SerializedName("series_no")
    private Object mSeriesNo;
    @SerializedName("stream_icon")
    private String mStreamIcon;
    /**
     * The stream id stays a String; converting it to a number is left to the caller.
     */
    @SerializedName("stream_id")
    private String mStreamId;
    @SerializedName("stream_type")
    private String mStreamType;
    /**
     * Also a Long where Channel uses a String; the duration beside it stays a String.
     */
    @SerializedName("tv_archive")
    private Long mTvArchive;
    @SerializedName("tv_archive_duration")
    private String mTvArchiveDuration;
    @SerializedName("type_name")
    private String mTypeName;

    public String getAdded() {
        return mAdded;
    }

    public void setAdded(String added) {
        mAdded = added;
    }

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

    public Object getContainerExtension() {
        return mContainerExtension;
    }

    public void setContainerExtension(Object containerExtension) {
        mContainerExtension = containerExtension;
    }

    public String getCustomSid() {
        return mCustomSid;
    }

    public void setCustomSid(String customSid) {
        mCustomSid = customSid;
    }

    public String getDirectSource() {
        return mDirectSource;
    }

    public void setDirectSource(String directSource) {
        mDirectSource = directSource;
    }

    public String getEpgChannelId() {
        return mEpgChannelId;
    }

    public void setEpgChannelId(String epgChannelId) {
        mEpgChannelId = epgChannelId;
    }

    public String getLive() {
        return mLive;
    }

    public void setLive(String live) {
        mLive = live;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * May return null; unboxing the result into a long throws NullPointerException when num was
     * absent.
     */
    public Long getNum() {
        return mNum;
    }

    public void setNum(Long num) {
        mNum = num;
    }

    public Object getSeriesNo() {
        return mSeriesNo;
    }

    public void setSeriesNo(Object seriesNo) {
        mSeriesNo = seriesNo;
    }

    public String getStreamIcon() {
        return mStreamIcon;
    }

    public void setStreamIcon(String streamIcon) {
        mStreamIcon = streamIcon;
    }

    public String getStreamId() {
        return mStreamId;
    }

    public void setStreamId(String streamId) {
        mStreamId = streamId;
    }

    public String getStreamType() {
        return mStreamType;
    }

    public void setStreamType(String streamType) {
        mStreamType = streamType;
    }

    public Long getTvArchive() {
        return mTvArchive;
    }

    public void setTvArchive(Long tvArchive) {
        mTvArchive = tvArchive;
    }

    public String getTvArchiveDuration() {
        return mTvArchiveDuration;
    }

    public void setTvArchiveDuration(String tvArchiveDuration) {
        mTvArchiveDuration = tvArchiveDuration;
    }

    public String getTypeName() {
        return mTypeName;
    }

    public void setTypeName(String typeName) {
        mTypeName = typeName;
    }
}
