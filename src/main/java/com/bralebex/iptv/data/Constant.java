package com.bralebex.iptv.data;

/**
 * Class file holds the constant values of the whole app
 */
public class Constant {
    /**
     * Holds the base url of iptv
     */

    public static final String BASE_URL = "http://iptv-server.example:25461/";
    /**
     * URL of the panel api used for login
     */
    public static final String LOGIN_URL = BASE_URL + "panel_api.php";
    /**
     * URL used to load channel url
     */
    public static final String CHANNEL_URL_URL = BASE_URL + "get.php";
    /*
     * Stream url: live/USERNAME/PASSWORD/1.ts
     */
    public static final String FORMAT_REPORT_USER_URL = BASE_URL.substring(0, BASE_URL.length() - 1) + "/live/%1$s/%2$s/1.ts";

    public static final String PACKAGE_IMAGE_BASE_URL = BASE_URL + "images/";
    public static final String MESSAGE_API_URL = BASE_URL + "player_api.php?";
    public static final String APP_BASE_URL = "http://iptv-server.example:25500/app_api.php";
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String PING_INTERNET_URL = "http://www.bing.com";
    public static final String UPDATE_URL = "http://update-server.example/version";

}
