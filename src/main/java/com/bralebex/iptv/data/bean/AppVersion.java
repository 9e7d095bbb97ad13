package com.bralebex.iptv.data.bean;

/**
 * Version published on the version server: the version code and where its APK is downloaded.
 */
public class AppVersion {
    public int version;
    public String downloadUrl;

    public AppVersion() {
    }

    public AppVersion(int version, String downloadUrl) {
        this.version = version;
        this.downloadUrl = downloadUrl;
    }
}
