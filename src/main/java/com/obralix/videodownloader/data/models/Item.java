package com.obralix.videodownloader.data.models;

/**
 * A file extension and the icon shown for files that have it.
 */
public class Item {
    private String extension;
    private int iconResId;

    public Item(String extension, int iconResId) {
        this.extension = extension;
        this.iconResId = iconResId;
    }

    public String getExtension() {
        return extension;
    }

    public int getIconResId() {
        return iconResId;
    }
}
