/*
 * Wraps a list of VideoFormat entries; the no-argument constructor leaves the list null.
 */
package com.obralix.videodownloader.data.models;

import java.util.List;

public class FormatList {

    private List<VideoFormat> formats;

    public FormatList() {

    }

    public FormatList(List<VideoFormat> formats) {
        this.formats = formats;
    }

    public List<VideoFormat> getFormats() {
        return formats;
    }
}
