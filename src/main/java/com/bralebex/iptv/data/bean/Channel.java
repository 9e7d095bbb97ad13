/*
 * Describes one playable channel in two layers. Gson fills the private fields from the JSON keys
 * named by SerializedName, while the public url, name, thumbUrl, index and streamId fields, along
 * with parentId, id, favorite and deleted, are set by other code. The class implements Parcelable
 * so a channel can travel between Android components. The Parcel constructor and writeToParcel
 * must read and write the same fields in the same order, and CREATOR is what the platform calls to
 * rebuild instances.
 */
package com.bralebex.iptv.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Class holds the channel details of iptv - each channel is having thumbnail, title and url
 */

public class Channel implements Parcelable{
    /**
     * Without SerializedName, Gson matches these fields by their own names, so a JSON key named
     * url or index would fill them.
     */
    public String url;
    // The JSON "name" field is read into mName; this display name is set by the parsers.
    public transient String name;
    public String thumbUrl;
    public int index;
    /**
     * Int counterpart kept apart from mStreamId: getStreamId returns the String mStreamId, never
     * this field, so code that needs the numeric id must read this public field directly.
     */
    public int streamId;
    @SerializedName("added")
    private String mAdded;
    @SerializedName("category_id")
    private String mCategoryId;
    @SerializedName("category_name")
    private String mCategoryName;
    /**
     * Object because the JSON value may not be a string; it is parceled with writeValue and read
     * back with readValue, which only work for value types that Parcel supports.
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
    /**
     * getName and setName act on this JSON-filled field, not on the transient display name above;
     * transient keeps Gson from reading or writing name, but the parcel code still writes both.
     */
    @SerializedName("name")
    private String mName;
    @SerializedName("num")
    private String mNum;
    @SerializedName("series_no")
    private String mSeriesNo;
    @SerializedName("stream_icon")
    private String mStreamIcon;
    @SerializedName("stream_id")
    private String mStreamId;
    @SerializedName("stream_type")
    private String mStreamType;
    @SerializedName("tv_archive")
    private String mTvArchive;
    @SerializedName("tv_archive_duration")
    private String mTvArchiveDuration;
    @SerializedName("type_name")
    private String mTypeName;
    /**
     * These fields have no SerializedName, so they are filled through setters or from a parcel; id
     * and deleted default to 0 and favorite stays null until set.
     */
    private String parentId;
    private int id;
    private String favorite;
    private int deleted;

    /**
     * Rebuilds a channel from a Parcel in the exact order writeToParcel wrote it: strings with
     * readString, ints with readInt and the Object extension with readValue. Adding or moving a
     * field on one side without the other shifts every later read; for example, swapping index and
     * streamId would put each one's value in the other.
     */
    public Channel(Parcel in) {
        url = in.readString();
        name = in.readString();
        thumbUrl = in.readString();
        index = in.readInt();
        streamId = in.readInt();
        mAdded = in.readString();
        mCategoryId = in.readString();
        mCategoryName = in.readString();
        // readValue needs a class loader to rebuild custom types, so Channel's own loader is
        // passed.
        mContainerExtension = in.readValue(Channel.class.getClassLoader());
        mCustomSid = in.readString();
        mDirectSource = in.readString();
        mEpgChannelId = in.readString();
        mLive = in.readString();
        mName = in.readString();
        mNum = in.readString();
        mSeriesNo = in.readString();
        mStreamIcon = in.readString();
        mStreamId = in.readString();
        mStreamType = in.readString();
        mTvArchive = in.readString();
        mTvArchiveDuration = in.readString();
        mTypeName = in.readString();
        parentId = in.readString();
        id = in.readInt();
        favorite = in.readString();
        deleted = in.readInt();
    }

    /**
     * No-arg constructor lets Gson and callers create an empty channel whose fields are filled
     * afterwards.
     */
    public Channel() {
    }

    /**
     * Prints every field except favorite, for logging; id and deleted appear inside quotes even
     * though they are ints.
     */
    @Override
    public String toString() {
        return "Channel{" +
                "url='" + url + '\'' +
                ", name='" + name + '\'' +
                ", thumbUrl='" + thumbUrl + '\'' +
                ", index=" + index +
                ", streamId=" + streamId +
                ", mAdded='" + mAdded + '\'' +
                ", mCategoryId='" + mCategoryId + '\'' +
                ", mCategoryName='" + mCategoryName + '\'' +
                ", mContainerExtension=" + mContainerExtension +
                ", mCustomSid='" + mCustomSid + '\'' +
                ", mDirectSource='" + mDirectSource + '\'' +
                ", mEpgChannelId='" + mEpgChannelId + '\'' +
                ", mLive='" + mLive + '\'' +
                ", mName='" + mName + '\'' +
                ", mNum='" + mNum + '\'' +
                ", mSeriesNo='" + mSeriesNo + '\'' +
                ", mStreamIcon='" + mStreamIcon + '\'' +
                ", mStreamId='" + mStreamId + '\'' +
                ", mStreamType='" + mStreamType + '\'' +
                ", mTvArchive='" + mTvArchive + '\'' +
                ", mTvArchiveDuration='" + mTvArchiveDuration + '\'' +
                ", mTypeName='" + mTypeName + '\'' +
                ", parentId='" + parentId + '\'' +
                ", id='" + id + '\'' +
                ", deleted='" + deleted + '\'' +
                '}';
    }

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

    /**
     * Returns the JSON name mName, not the public transient name field.
     */
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getNum() {
        return mNum;
    }

    public void setNum(String num) {
        mNum = num;
    }

    public String getSeriesNo() {
        return mSeriesNo;
    }

    public void setSeriesNo(String seriesNo) {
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

    public String getTvArchive() {
        return mTvArchive;
    }

    public void setTvArchive(String tvArchive) {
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

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentId() {
        return parentId;
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the same sequence that the Parcel constructor reads them; the flags
     * argument is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(url);
        parcel.writeString(name);
        parcel.writeString(thumbUrl);
        parcel.writeInt(index);
        parcel.writeInt(streamId);
        parcel.writeString(mAdded);
        parcel.writeString(mCategoryId);
        parcel.writeString(mCategoryName);
        // writeValue tags the value with its type so that readValue can rebuild it; a null
        // extension is written as a null tag and read back as null.
        parcel.writeValue(mContainerExtension);
        parcel.writeString(mCustomSid);
        parcel.writeString(mDirectSource);
        parcel.writeString(mEpgChannelId);
        parcel.writeString(mLive);
        parcel.writeString(mName);
        parcel.writeString(mNum);
        parcel.writeString(mSeriesNo);
        parcel.writeString(mStreamIcon);
        parcel.writeString(mStreamId);
        parcel.writeString(mStreamType);
        parcel.writeString(mTvArchive);
        parcel.writeString(mTvArchiveDuration);
        parcel.writeString(mTypeName);
        parcel.writeString(parentId);
        parcel.writeInt(id);
        parcel.writeString(favorite);
        parcel.writeInt(deleted);
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Required by the Parcelable contract: the platform calls createFromParcel to unmarshal one
     * channel and newArray to allocate a typed array of nulls of the given size.
     */
    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };

    /**
     * Returns the favorite marker as a String despite the "is" prefix; it is null until
     * setFavorite is called or a parcel supplies it.
     */
    public String isFavorite() {
        return favorite;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public int getDeleted() {
        return deleted;
    }
}
