/*
 * Holds one channel category as plain fields with getters and setters. id has a getter but no
 * setter here, so its value only comes from outside this class. toString shows categoryId, name,
 * type and parentId, and leaves out id and isModified.
 */
package com.bralebex.iptv.data.bean;

/**
 * A package (bouquet) of channels.
 */
public class Category {
    /**
     * No method in this class assigns id, so getId returns 0 unless something outside sets the
     * field.
     */
    private int id;
    private String categoryId;
    private String categoryName;
    private String categoryType;
    private int parentId;
    private int isModified;

    public int getId() {
        return id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getIsModified() {
        return isModified;
    }

    public void setIsModified(int isModified) {
        this.isModified = isModified;
    }

    @Override
    public String toString() {
        // id and isModified are not part of this text.
        return "Category{categoryId='" + categoryId + "', categoryName='" + categoryName
                + "', categoryType='" + categoryType + "', parentId=" + parentId + '}';
    }
}
