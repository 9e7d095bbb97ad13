/*
 * Holds an account-check reply: a numeric status, a message and a nested Result with the account's
 * dates and limits. Fields are public and are also reached through plain getters and setters.
 */
package com.bralebex.iptv.data.bean;

public class AccountStatus {
    public Result mResult;
    public Long mStatus;
    public String mMessage;

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public Result getResult() {
        return mResult;
    }

    public void setResult(Result mResult) {
        this.mResult = mResult;
    }

    public Long getStatus() {
        return mStatus;
    }

    public void setStatus(Long mStatus) {
        this.mStatus = mStatus;
    }

    @Override
    public String toString() {
        return "AccountStatus{" +
                "mMessage='" + mMessage + '\'' +
                ", mResult=" + mResult +
                ", mStatus=" + mStatus +
                '}';
    }
}
