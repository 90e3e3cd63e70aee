package com.obralix.videodownloader.util;

import android.app.Activity;
import android.content.Intent;
import android.webkit.URLUtil;
import android.webkit.WebView;

import java.net.URISyntaxException;

// Opens links the WebView cannot load (market:, tel:, app schemes) in the app that handles them.
public class ExternalLinkHandler {

    private final Activity activity;

    public ExternalLinkHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean handleUrl(WebView view, String url) {
        // A local file the WebView can show (FileUrlChecker) is shown in the tab itself
        if (URLUtil.isFileUrl(url)) {
            view.loadUrl(url);
            return true;
        }
        Intent intent;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            return false;
        }
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
            activity.startActivity(intent);
            return true;
        }
        // No app for it: load the page the link names as its web fallback, if any
        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
        if (fallbackUrl != null) {
            view.loadUrl(fallbackUrl);
            return true;
        }
        return false;
    }
}
