/*
 * Holds one bookmark, a named link with its row id and creation time, plus state used only on
 * screen: a selection flag, a thumbnail bitmap and whether that thumbnail has been loaded.
 * Parceling carries only the row id, name, link and creation time. A BookmarkItem rebuilt from a
 * parcel therefore has no thumbnail, thumbnailLoaded false and selected false.
 */
package com.obralix.videodownloader.data.models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class BookmarkItem implements Parcelable {

    public static final Parcelable.Creator<BookmarkItem> CREATOR =
            new Parcelable.Creator<BookmarkItem>() {
                @Override
                public BookmarkItem createFromParcel(Parcel source) {
                    return new BookmarkItem(source);
                }

                @Override
                public BookmarkItem[] newArray(int size) {
                    return new BookmarkItem[size];
                }
            };
    public Long rowId;
    public String name;
    public String link;
    public Long createdAt;
    /**
     * Marked transient and never written to the parcel, so the bitmap stays with the instance that
     * loaded it.
     */
    public transient Bitmap thumbnail;
    public boolean selected;
    public transient boolean thumbnailLoaded = false;

    public BookmarkItem() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them; readValue pairs with writeValue so
     * a null rowId or createdAt survives the trip.
     */
    protected BookmarkItem(Parcel in) {
        rowId = (Long) in.readValue(Long.class.getClassLoader());
        name = in.readString();
        link = in.readString();
        createdAt = (Long) in.readValue(Long.class.getClassLoader());
    }

    public BookmarkItem(Long rowId, String name, String link, Long createdAt, boolean selected) {
        this.rowId = rowId;
        this.name = name;
        this.link = link;
        this.createdAt = createdAt;
        this.selected = selected;
    }

    /**
     * Leaves rowId and name null and selected false.
     */
    public BookmarkItem(String link, Long createdAt) {
        this.link = link;
        this.createdAt = createdAt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(rowId);
        dest.writeString(name);
        dest.writeString(link);
        dest.writeValue(createdAt);
    }

    public Long getRowId() {
        return rowId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public boolean isSelected() {
        return selected;
    }
}
