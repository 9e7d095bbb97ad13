/*
 * Pairs a package name with an int image resource value; the constructor sets both fields, and
 * there is no no-argument constructor.
 */
package com.bralebex.iptv.data.bean;

public class PackageData {
    private String name;
    private int imageResourcePath;

    public PackageData(String name, int imageResourcePath) {
        this.name = name;
        this.imageResourcePath = imageResourcePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImageResourcePath() {
        return imageResourcePath;
    }

    public void setImageResourcePath(int imageResourcePath) {
        this.imageResourcePath = imageResourcePath;
    }
}
