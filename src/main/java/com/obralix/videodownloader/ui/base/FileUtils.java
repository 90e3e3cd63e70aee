package com.obralix.videodownloader.ui.base;

import java.io.File;

public class FileUtils {

    /**
     * The extension with its dot, as the picker's Item keys write it (".mp3"); "" for none.
     */
    public static String getExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot) : "";
    }
}
