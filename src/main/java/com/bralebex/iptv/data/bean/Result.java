/*
 * Carries account details as strings: creation, subscription, expiry and current dates, the id,
 * the trial flag, the maximum connection count and the status. No field is converted, so parsing
 * dates or numbers is left to callers. Fields are public, and the getters and setters just read
 * and write them.
 */
package com.bralebex.iptv.data.bean;

public class Result {
    public String mCreatedAt;
    public String mExpDate;
    public String mExpireAt;
    public String mId;
    public String mIsTrial;
    /**
     * Kept as text; a caller that needs a count must parse it and handle null or non-numeric
     * input.
     */
    public String mMaxConnections;
    /**
     * A String here, unlike the Long status on AccountStatus and ServerResult, so comparisons must
     * be textual.
     */
    public String mStatus;
    public String mSubscribeAt;
    public String mCurrentDate;

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(String mCreatedAt) {
        this.mCreatedAt = mCreatedAt;
    }

    public String getExpDate() {
        return mExpDate;
    }

    public void setExpDate(String mExpDate) {
        this.mExpDate = mExpDate;
    }

    public String getExpireAt() {
        return mExpireAt;
    }

    public void setExpireAt(String mExpireAt) {
        this.mExpireAt = mExpireAt;
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getIsTrial() {
        return mIsTrial;
    }

    public void setIsTrial(String mIsTrial) {
        this.mIsTrial = mIsTrial;
    }

    public String getMaxConnections() {
        return mMaxConnections;
    }

    public void setMaxConnections(String mMaxConnections) {
        this.mMaxConnections = mMaxConnections;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public String getSubscribeAt() {
        return mSubscribeAt;
    }

    public void setSubscribeAt(String mSubscribeAt) {
        this.mSubscribeAt = mSubscribeAt;
    }

    /**
     * The accessors for mCurrentDate keep the m prefix in their names, unlike the other getters
     * and setters.
     */
    public String getmCurrentDate() {
        return mCurrentDate;
    }

    public void setmCurrentDate(String mCurrentDate) {
        this.mCurrentDate = mCurrentDate;
    }

    @Override
    public String toString() {
        return "Result{" +
                "mCreatedAt='" + mCreatedAt + '\'' +
                ", mExpDate='" + mExpDate + '\'' +
                ", mExpireAt='" + mExpireAt + '\'' +
                ", mId='" + mId + '\'' +
                ", mIsTrial='" + mIsTrial + '\'' +
                ", mMaxConnections='" + mMaxConnections + '\'' +
                ", mStatus='" + mStatus + '\'' +
                ", mSubscribeAt='" + mSubscribeAt + '\'' +
                ", mCurrentDate='" + mCurrentDate + '\'' +
                '}';
    }
}
