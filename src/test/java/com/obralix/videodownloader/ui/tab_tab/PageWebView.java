package com.obralix.videodownloader.ui.tab_tab;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Test shadow: a "javascript:" address runs in the page that is shown and does not navigate, as in
 * a real WebView (Robolectric's shadow takes it for a new page). Scripts are kept in order.
 */
@Implements(WebView.class)
public class PageWebView extends ShadowWebView {
    final List<String> scripts = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        if (url != null && url.startsWith("javascript:")) {
            scripts.add(url);
        } else {
            super.loadUrl(url);
        }
    }
}
