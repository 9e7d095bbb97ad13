/*
 * Groups a user's name, flags, connection counts, info, category list and two channel lists;
 * toString prints only the name, the flags and the two counts.
 */
package com.bralebex.iptv.data.bean;

import java.util.ArrayList;

public class User {
    public String name;
    public boolean active;
    public boolean authorized;
    public UserInfo userInfo;
    public int activeConn;
    public int maxConn;
    public ArrayList<Category> categoryList;
    public ArrayList<Channel> ChannelList;
    public ArrayList<Channel> channels;


    @Override
    public String toString() {
        return ("user: " + name + ", authorized: " + authorized + ", active: " + active+
                ", activeConn: "+activeConn + ", maxConn: "+ maxConn);
    }
}
