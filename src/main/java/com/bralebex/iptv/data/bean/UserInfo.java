/*
 * Plain holder for the account fields of the panel's user info. The creation and expiry values are
 * kept as unparsed strings. Every field stays null until its setter is called.
 */
package com.bralebex.iptv.data.bean;

/**
 * The user_info part of the panel's answers.
 */
public class UserInfo {
    private String username;
    private String message;
    private String createdAt;
    private String expDate;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }
}
