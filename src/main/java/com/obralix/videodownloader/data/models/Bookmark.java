/*
 * Holds a saved link (title, link, creation time and an optional row id) and lets Android carry it
 * in a Parcel. writeToParcel and the Parcel constructor must agree field by field, and CREATOR is
 * what the platform calls to rebuild instances from that stream.
 */
package com.obralix.videodownloader.data.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Bookmark implements Parcelable {
    /**
     * Null until a caller assigns it; the two constructors without an id parameter leave it null.
     */
    Long id;
    private String title;
    private String link;
    private Long createAt;

    public Bookmark(String title, String link, Long createAt) {
        this.title = title;
        this.link = link;
        this.createAt = createAt;
    }

    public Bookmark(Long id, String title, String link, Long createAt) {
        this.id = id;
        this.title = title;
        this.link = link;
        this.createAt = createAt;
    }

    public Bookmark() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(Long createAt) {
        this.createAt = createAt;
    }

    @Override
    public String toString() {
        return "Bookmark{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", link='" + link + '\'' +
                ", createAt=" + createAt +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A marker byte precedes each nullable Long because writeLong cannot carry null: id 5 is
        // written as byte 1 then long 5, and a null id as a single byte 0.
        if (this.id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.id);
        }
        dest.writeString(this.title);
        dest.writeString(this.link);
        if (this.createAt == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.createAt);
        }
    }

    /**
     * Reads in exactly the order writeToParcel wrote: id marker, id, title, link, createAt marker,
     * createAt. Adding or reordering a field on one side only shifts every later read onto the
     * wrong bytes.
     */
    protected Bookmark(Parcel in) {
        if (in.readByte() == 0) {
            this.id = null;
        } else {
            this.id = in.readLong();
        }
        this.title = in.readString();
        this.link = in.readString();
        if (in.readByte() == 0) {
            this.createAt = null;
        } else {
            this.createAt = in.readLong();
        }
    }

    /**
     * Used by the platform to unparcel single Bookmarks and to size arrays of them.
     */
    public static final Parcelable.Creator<Bookmark> CREATOR = new Parcelable.Creator<Bookmark>() {
        @Override
        public Bookmark createFromParcel(Parcel source) {
            return new Bookmark(source);
        }

        @Override
        public Bookmark[] newArray(int size) {
            return new Bookmark[size];
        }
    };
}
