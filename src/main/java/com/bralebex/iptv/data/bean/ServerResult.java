/*
 * Holds a status number and message from a server reply; status is a boxed Long and is null until
 * set, so unboxing it needs a null check.
 */
package com.bralebex.iptv.data.bean;

public class ServerResult {
    public String mMessage;
    public Long mStatus;

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public Long getStatus() {
        return mStatus;
    }

    public void setStatus(Long status) {
        mStatus = status;
    }

    @Override
    public String toString() {
        return "ServerResult{" +
                "mMessage='" + mMessage + '\'' +
                ", mStatus=" + mStatus +
                '}';
    }
}
