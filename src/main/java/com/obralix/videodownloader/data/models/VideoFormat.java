/*
 * Plain holder for a format's label, URL and integer type.
 */
package com.obralix.videodownloader.data.models;

public class VideoFormat {

    private String label;
    private String url;
    private int type;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Only type 1 counts as default; 0, the value of an unset type, and every other value do not.
     */
    public boolean isDefaultType() {
        return type == 1;
    }

}
