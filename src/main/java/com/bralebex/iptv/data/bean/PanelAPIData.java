/*
 * Holds the category list from a panel answer, returned as it was set and null before
 * setCategoryList is called.
 */
package com.bralebex.iptv.data.bean;

import java.util.List;

/**
 * Categories read from the panel API.
 */
public class PanelAPIData {
    private List<Category> categoryList;

    public List<Category> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<Category> categoryList) {
        this.categoryList = categoryList;
    }
}
