package com.obralix.videodownloader.ui.tab_tab;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.obralix.videodownloader.data.DataManager;
import com.obralix.videodownloader.data.models.RecentItem;
import com.obralix.videodownloader.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

/**
 * Test helper: opens the app's launcher screen and reaches its browser page (page 0). WebView
 * loads nothing under Robolectric, so {@link #pageLoad} reports a load through the clients the app
 * registered, in the order a WebView calls them.
 */
final class Browser {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final TabTabFragment page;

    private Browser(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
        ShadowLooper.idleMainLooper();
        TabTabFragment found = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TabTabFragment) {
                found = (TabTabFragment) fragment;
            }
        }
        this.page = found;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.getActiveTab() != null;
            }
        });
    }

    static Browser open() {
        return new Browser(Robolectric.buildActivity(MainActivity.class).setup());
    }

    TabTabChildView tab() {
        return page.getActiveTab();
    }

    /** The tab's WebView as the test sees it (needs {@code @Config(shadows = PageWebView.class)}). */
    static PageWebView web(TabTabChildView tab) {
        return Shadow.extract(tab.webView);
    }

    /**
     * Started, title, finished, as a WebView reports a page; a page the app did not load itself
     * (a link followed inside the page) is first put in the WebView's history. The shadow's title
     * is its address. Returns once the visit is in the history (written on an io thread).
     */
    static void pageLoad(TabTabChildView tab, final String url) {
        WebView view = tab.webView;
        ShadowWebView web = web(tab);
        if (!url.equals(view.getUrl())) {
            web.pushEntryToHistory(url);
        }
        web.getWebViewClient().onPageStarted(view, url, null);
        web.getWebChromeClient().onReceivedTitle(view, view.getTitle());
        web.getWebViewClient().onPageFinished(view, url);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (RecentItem visit : DataManager.getInstance().getRepository().fetchRecents().blockingFirst()) {
                    if (url.equals(visit.getLink())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** Runs the main looper until the condition holds (Rx work on io threads gets the time it needs). */
    static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 60_000L;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("timed out waiting");
                }
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }
}
