package com.bralebex.iptv.data.bean;

/**
 * Answer of the message API: the operator message lies in its user info.
 */
public class MessagePOJO {
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
