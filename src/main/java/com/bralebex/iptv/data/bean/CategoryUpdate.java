package com.bralebex.iptv.data.bean;

/**
 * One line of the channel sync summary: a category (isCategory) or a channel, with isDeleted 0
 * for kept, 1 for added and 2 for deleted.
 */
public class CategoryUpdate {
    private final boolean isCategory;
    private final String id;
    private final String name;
    private final String detail;
    private final int isDeleted;

    public CategoryUpdate(boolean isCategory, String id, String name, String detail, int isDeleted) {
        this.isCategory = isCategory;
        this.id = id;
        this.name = name;
        this.detail = detail;
        this.isDeleted = isDeleted;
    }

    public boolean getIsCategory() {
        return isCategory;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIsDeleted() {
        return isDeleted;
    }
}
