/*
 * Lists known video file extensions and resolution labels, and finds which extension a URL
 * mentions.
 */
package com.obralix.videodownloader.util;

public class VideoFormats {

    public static final String[] VIDEO_EXTENSIONS = {"mkv", "flv", "vob", "ogv", "avi", "mov", "wmv", "amv", "mp4", "m4p", "m4v",
            "mpg", "mpeg", "mpe", "mpv", "m2v", "svi", "3gp", "3gpp", "3g2", "ts"};

    /**
     * Same entries in the same order as VIDEO_EXTENSIONS, each with a leading dot.
     */
    public static final String[] VIDEO_EXTENSIONS_DOTTED = {".mkv", ".flv", ".vob", ".ogv", ".avi", ".mov", ".wmv", ".amv", ".mp4",
            ".m4p", ".m4v", ".mpg", ".mpeg", ".mpe", ".mpv", ".m2v", ".svi", ".3gp", ".3gpp", ".3g2", ".ts"};

    public static final String[] VIDEO_RESOLUTIONS = {"144", "240", "360", "480", "720", "1080"};

    /**
     * Returns the first entry, in array order, found anywhere in the lowercased URL, not only at
     * its end, or null if none matches; for "Clip.MP4?x=1" it returns ".mp4".
     */
    public static String findDottedExtension(String URL) {
        for (int i = 0; i < VIDEO_EXTENSIONS_DOTTED.length; i++) {
            if (URL.toLowerCase().contains(VIDEO_EXTENSIONS_DOTTED[i])) {
                return VIDEO_EXTENSIONS_DOTTED[i];
            }
        }
        return null;
    }

    public static String findExtension(String URL) {
        for (int i = 0; i < VIDEO_EXTENSIONS.length; i++) {
            if (URL.toLowerCase().contains(VIDEO_EXTENSIONS[i])) {
                return VIDEO_EXTENSIONS[i];
            }
        }
        return null;
    }
}
