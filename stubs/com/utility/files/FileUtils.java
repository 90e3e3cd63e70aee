package com.utility.files;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stands in for the maker's com.utility FileUtils: a readable file size and a file's date.
 */
public class FileUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static String convertSizeFile(long size) {
        if (size <= 0) {
            return "0 B";
        }
        int unit = Math.min((int) (Math.log10(size) / Math.log10(1024)), UNITS.length - 1);
        return new DecimalFormat("#,##0.##").format(size / Math.pow(1024, unit)) + " " + UNITS[unit];
    }

    /**
     * The file's last-modified time, which is the nearest to a creation time that java.io.File
     * gives.
     */
    public static String getTimeCreateFile(String path, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(new File(path).lastModified()));
    }
}
