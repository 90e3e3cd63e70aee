package com.obralix.videodownloader.util;

public class FileUrlChecker {

    // Web pages, plain text and images are shown by the WebView itself; other files go to an app.
    public static boolean canOpenInWebView(String url) {
        String mimeType = MediaUtils.getMimeType(url);
        return mimeType.startsWith("text/") || mimeType.startsWith("image/")
                || mimeType.equals("application/xhtml+xml");
    }
}
