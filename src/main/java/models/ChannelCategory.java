/*
 * Holds a category's id, its display name and a sortOrder that StreamDataHelper.load sets to the
 * category's list index.
 */
package models;

public final class ChannelCategory {
    public String categoryId;
    public String categoryName;
    public int sortOrder;

    public ChannelCategory(String categoryId, String categoryName, int sortOrder) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.sortOrder = sortOrder;
    }
}
