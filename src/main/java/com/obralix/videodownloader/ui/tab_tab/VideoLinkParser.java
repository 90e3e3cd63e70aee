/*
 * Finds downloadable media for a web page and measures file sizes, running network work on
 * RxJava's io scheduler and delivering results through callbacks on the Android main thread.
 * findVideoLinks first asks an external conversion service for a JSON list of URLs. Certain error
 * replies send it to Dailymotion or Vimeo player metadata, or to HTML scraping. When that step is
 * skipped or yields nothing, it probes each candidate link's content type and builds items from
 * video, audio or HLS playlist responses. fetchFileSize and processItems read sizes from
 * Content-Length. An error in findVideoLinks restarts the whole lookup with a higher retry count.
 */
package com.obralix.videodownloader.ui.tab_tab;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.obralix.videodownloader.data.models.DownloadItem;
import com.obralix.videodownloader.data.models.StringPairHolder;
import com.obralix.videodownloader.util.LogUtils;
import com.obralix.videodownloader.util.VideoFormats;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class VideoLinkParser {
    /**
     * Orders items by how many digits their suffix holds, breaking ties by case-insensitive text
     * order; for example "480p" and "720p" both have three digits, so compareToIgnoreCase puts
     * "480p" first. A suffix without digits counts as zero and sorts ahead of every numbered one.
     */
    private static int compareByQuality(final DownloadItem a, final DownloadItem b) {
        // The longer number is the higher quality: "720p" comes before "1080p"
        int digits = a.suffix.replaceAll("[^0-9]", "").length() - b.suffix.replaceAll("[^0-9]", "").length();
        return digits != 0 ? digits : a.suffix.compareToIgnoreCase(b.suffix);
    }

    /**
     * Receives one size in bytes, or -1 when the length could not be read, or an error message.
     */
    public interface SizeCallback {
        void onSize(int size);

        void onError(String error);
    }

    /**
     * onItem fires once per item as its size arrives, then onComplete(true, null) follows after
     * all items; onComplete's item argument is always null here.
     */
    public interface ItemCallback<T> {
        void onItem(T item);

        void onError(String error);

        void onComplete(boolean status, DownloadItem item);
    }

    /**
     * Receives the found items once, possibly as an empty list, or the last error once the retries
     * are used up.
     */
    public interface LinksCallback {
        void onSuccess(List<DownloadItem> items);

        void onError(String error);
    }

    /**
     * Reads the URL's Content-Length on the io scheduler and hands it to the callback on the main
     * thread; a null callback drops the result silently.
     */
    public static void fetchFileSize(final String url, SizeCallback callback) {
        Observable.create(emitter -> emitContentLength(url, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object _size) {
                        deliverSize((Integer) _size);
                    }

                    void deliverSize(Integer size) {
                        if (callback != null) {
                            callback.onSize(size);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onError(e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private static void emitContentLength(String url, ObservableEmitter _emitter) throws Exception {
        // Stays -1 when the connection fails or the server sends no usable length, and -1 is still
        // emitted as a normal value rather than as an error.
        int size = -1;

        try {
            URL requestUrl = new URL(url);
            URLConnection urlConnection = requestUrl.openConnection();
            size = urlConnection.getContentLength();
            // The stream is opened and closed at once, so the body is never read.
            InputStream inputStream = urlConnection.getInputStream();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // IO failures, including a malformed URL, still end here with one emission, so onError is
        // reached only by exceptions that are not IOExceptions.
        _emitter.onNext(size);
        _emitter.onComplete();
    }

    /**
     * Measures all items concurrently: each item gets its own observable on the io scheduler, and
     * flatMap merges them, so the callback order follows completion order, not list order. The
     * callback must not be null, and there is no retry.
     */
    public static void processItems(List<DownloadItem> downloadItems, ItemCallback<DownloadItem> callback) {
        Observable.fromIterable(downloadItems)
                .flatMap(VideoLinkParser::fetchItemSize)
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object _item) {
                        deliverItem((DownloadItem) _item);
                    }

                    void deliverItem(DownloadItem item) {
                        callback.onItem(item);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        callback.onComplete(true, null);
                    }
                });
    }

    /**
     * Wraps one size lookup so it runs on the io scheduler and emits the same item, now carrying
     * its size, on the main thread.
     */
    private static ObservableSource fetchItemSize(DownloadItem item) throws Exception {
        return Observable.create(emitter -> emitItemWithSize(item, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    private static void emitItemWithSize(DownloadItem item, ObservableEmitter _emitter) throws Exception {
        String url = item.getDownloadUrl();

        // -1 marks an unknown size; any exception, including a missing or non-numeric
        // Content-Length header that makes Integer.valueOf throw, leaves it at -1.
        int size = -1;

        try {
            // On Android P and later the size comes from a jsoup HEAD request, which asks for
            // headers only; older versions open a plain URLConnection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                size = Integer.valueOf(org.jsoup.Jsoup.connect(url)
                        .method(org.jsoup.Connection.Method.HEAD)
                        .ignoreContentType(true)
                        .validateTLSCertificates(true)
                        .execute()
                        .header("Content-Length"));
            } else {
                URL requestUrl = new URL(url);
                URLConnection urlConnection = requestUrl.openConnection();
                size = urlConnection.getContentLength();
                InputStream inputStream = urlConnection.getInputStream();
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The item is changed in place and then emitted, so the list the caller passed in holds
        // the sizes as well.
        item.size = size;

        _emitter.onNext(item);
        _emitter.onComplete();
    }

    /**
     * Hands the player metadata JSON to the parser for the site name chosen in findVideoLinks; any
     * other name yields an empty list.
     */
    private static List<DownloadItem> parseSiteResponse(String siteName, String pageUrl, JSONObject jsonObject) {
        switch (siteName) {
            case "dailymotion":
                return parseDailymotionJson(pageUrl, jsonObject);
            case "vimeo":
                return parseVimeoJson(pageUrl, jsonObject);
        }
        return new ArrayList<>();
    }

    /**
     * Builds one item per entry of request.files.progressive, each sharing the video's title,
     * thumbnail base and duration, with the entry's quality as suffix and its mime type passed
     * through findExtension. It expects the video, thumbs, request, files and progressive objects
     * to be present; a missing one throws, which sends the attempt to the retry path of
     * findVideoLinks.
     */
    @NonNull
    private static List<DownloadItem> parseVimeoJson(String pageUrl, JSONObject jsonObject) {
        JSONObject videoJson = jsonObject.optJSONObject("video");

        JSONObject thumbsJson = videoJson.optJSONObject("thumbs");
        String thumbnail = thumbsJson.optString("base");

        String title = videoJson.optString("title");

        JSONObject requestJson = jsonObject.optJSONObject("request");
        JSONObject filesJson = requestJson.optJSONObject("files");
        JSONArray progressiveJson = filesJson.optJSONArray("progressive");

        List<DownloadItem> urls = new ArrayList<>();
        for (int i = 0; i < progressiveJson.length(); i++) {
            JSONObject entryJson = progressiveJson.optJSONObject(i);

            DownloadItem downloadItem = new DownloadItem();
            downloadItem.setName(title);
            // The page URL goes through setMimeType and the thumbnail into pageUrl;
            // parseDailymotionJson and parseHtmlVideos fill these fields the same way.
            downloadItem.setMimeType(pageUrl);
            downloadItem.hasVideo = true;
            downloadItem.totalSize = videoJson.optLong("duration");
            downloadItem.pageUrl = thumbnail;
            downloadItem.suffix = entryJson.optString("quality");
            downloadItem.streamUrl = VideoFormats.findExtension(entryJson.optString("mime"));
            String url = entryJson.optString("url");
            downloadItem.setDownloadUrl(url);
            downloadItem.fillDefaults();
            urls.add(downloadItem);
        }

        return urls;
    }

    /**
     * Collects each quality key's stream list as type and URL pairs, then makes one item per
     * quality with the shared title, 480 poster and duration, passing that quality's pairs to
     * applyFormats.
     */
    private static List<DownloadItem> parseDailymotionJson(String pageUrl, JSONObject playerJson) {
        JSONObject postersJson = playerJson.optJSONObject("posters");
        String poster480 = postersJson.optString("480");

        String title = playerJson.optString("title");

        JSONObject qualitiesJson = playerJson.optJSONObject("qualities");
        Iterator<String> iterator = qualitiesJson.keys();
        // A Hashtable returns its keys in no fixed order, so findVideoLinks sorts the result
        // afterwards.
        Hashtable<String, List<StringPairHolder.StringPair>> qualitiesMap = new Hashtable<String, List<StringPairHolder.StringPair>>();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // The "auto" key is skipped; every other key becomes one item whose suffix is that
            // key.
            if (key.equals("auto")) {
                continue;
            }
            JSONArray qualityJson = qualitiesJson.optJSONArray(key);
            List<StringPairHolder.StringPair> values = new ArrayList<>();
            for (int i = 0; i < qualityJson.length(); i++) {
                JSONObject entryJson = qualityJson.optJSONObject(i);
                String type = entryJson.optString("type");
                String url = entryJson.optString("url");
                values.add(new StringPairHolder.StringPair(type, url));
            }
            qualitiesMap.put(key, values);
        }
        List<DownloadItem> urls = new ArrayList<>();

        for (String key : qualitiesMap.keySet()) {
            DownloadItem downloadItem = new DownloadItem();
            downloadItem.setName(title);
            downloadItem.setMimeType(pageUrl);
            downloadItem.hasVideo = true;
            downloadItem.totalSize = playerJson.optLong("duration");
            downloadItem.pageUrl = poster480;
            downloadItem.suffix = key;
            List<StringPairHolder.StringPair> streams = qualitiesMap.get(key);
            downloadItem.applyFormats(streams);
            downloadItem.fillDefaults();
            urls.add(downloadItem);
        }
        return urls;
    }


    /**
     * On error the whole lookup restarts with retryCount + 1 until it reaches 5, so a call
     * starting at 0 makes up to six attempts before the callback sees the error. Every attempt
     * repeats all the requests, including the conversion service call.
     */
    public static void findVideoLinks(final int retryCount, final String pageId, final String name, final List<String> links, final String pageUrl, LinksCallback callback) {
        Observable.create(new ObservableOnSubscribe<List<DownloadItem>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<DownloadItem>> _emitter) throws Exception {
                        List<DownloadItem> videoItems = new ArrayList<>();


                        // Pages on the listed hosts skip the conversion service and go straight to
                        // probing the links.
                        if (!pageUrl.contains("veoh.com") && !pageUrl.contains("tubidy.mobi") && !pageUrl.contains("62.75.254.41")) {

                            // The page URL is URL-encoded into the service's query string, and the
                            // reply is expected to be JSON.
                            String saveOfflineUrl = String.format("https://www.saveitoffline.com/process/?url=%1$s&type=json", URLEncoder.encode(pageUrl, "UTF-8"));

                            Request request = new Request.Builder()
                                    .url(saveOfflineUrl)
                                    .build();

                            // On Android P and later the client uses createHttpClient's socket
                            // factory; older versions use a stock client.
                            OkHttpClient client = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? createHttpClient() : new OkHttpClient();
                            Response response = client.newCall(request).execute();

                            // A failed HTTP status skips all of the service handling and falls
                            // through to link probing.
                            if (response.isSuccessful()) {
                                // A body that is not JSON throws here, which fails the attempt and
                                // starts a retry.
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                // With no "error" key, getString throws, error keeps its initial
                                // value and none of the checks below match, so the reply is read
                                // as a URL list.
                                String error = "";
                                try {
                                    error = jsonObject.getString("error");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                // These error replies start the site-specific fallback, which runs
                                // only when pageId is non-empty and occurs in pageUrl, because
                                // pageId is spliced into the metadata URLs.
                                if (error.contains("not-supported") || error.contains("no_media_found") || error.contains("miss")) {
                                    if (!TextUtils.isEmpty(pageUrl) && !TextUtils.isEmpty(pageId) && pageUrl.contains(pageId)) {
                                        String siteName = "";
                                        String siteUrl = null;
                                        String url = pageUrl;

                                        // Host detection is a substring test on the lower-cased
                                        // page URL, tried in this order; an unmatched URL leaves
                                        // siteName empty, so the switch does nothing.
                                        if (url.toLowerCase().contains("dailymotion")) {
                                            siteName = "dailymotion";
                                            siteUrl = String.format("https://www.dailymotion.com/player/metadata/video/%1$s?embedder=https://www.dailymotion.com/video/%2$s", pageId, pageId);
                                        } else if (url.toLowerCase().contains("vimeo")) {
                                            siteName = "vimeo";
                                            siteUrl = String.format("https://player.vimeo.com/video/%s/config", pageId);
                                        } else if (url.toLowerCase().contains("liveleak.com")) {
                                            siteName = "liveleak.com";
                                            siteUrl = url;
                                        }

                                        switch (siteName) {
                                            case "liveleak.com": {
                                                // This host is scraped from the page HTML instead of
                                                // fetched as JSON.
                                                videoItems = parseHtmlVideos(url, name);
                                                break;
                                            }

                                            case "dailymotion":
                                            case "vimeo": {
                                                Request playerRequest = new Request.Builder()
                                                        .url(siteUrl)
                                                        .build();

                                                // The same client is reused, so the TLS setup chosen
                                                // above applies here too.
                                                Response playerResponse = client.newCall(playerRequest).execute();

                                                if (playerResponse.isSuccessful()) {
                                                    JSONObject playerJson = new JSONObject(playerResponse.body().string());
                                                    videoItems = parseSiteResponse(siteName, pageUrl, playerJson);

                                                    Collections.sort(videoItems, VideoLinkParser::compareByQuality);
                                                }

                                                break;
                                            }
                                        }

                                        // Only a non-empty list ends the attempt here; an empty
                                        // one falls through to link probing, which appends to the
                                        // same list.
                                        if (!videoItems.isEmpty()) {
                                            _emitter.onNext(videoItems);
                                            _emitter.onComplete();
                                            return;
                                        }
                                    }
                                } else {
                                    try {
                                        // A reply missing thumbnail, title or urls throws
                                        // JSONException, which is caught here so the attempt goes
                                        // on to link probing.
                                        videoItems = parseJsonUrls(jsonObject);

                                        if (!videoItems.isEmpty()) {
                                            _emitter.onNext(videoItems);
                                            _emitter.onComplete();
                                            return;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        // Each candidate link is opened and sorted by its content-type header:
                        // video or audio goes to createVideoItem, the two HLS playlist types go to
                        // createM3u8Item, and anything else is only logged.
                        for (String link : links) {
                            DownloadItem item = null;
                            URLConnection c = null;
                            try {
                                URL url = new URL(link);
                                c = url.openConnection();
                                // If creating the URL or opening the connection fails, c stays
                                // null and the link is skipped.
                                c.connect();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            if (c != null) {
                                try {
                                    String type = c.getHeaderField("content-type");
                                    if (type != null) {
                                        type = type.toLowerCase();
                                        if (type.contains("video") || type.contains("audio")) {
                                            item = createVideoItem(c, pageUrl, name, type);
                                        } else if (type.equals("application/x-mpegurl")
                                                || type.equals("application/vnd.apple.mpegurl")) {
                                            item = createM3u8Item(c, pageUrl, name, type);
                                        } else {
                                            Log.i("TAG", "Not a video. Content type = " + type);
                                        }
                                    } else {
                                        Log.i("TAG", "no content type");
                                    }
                                    // The stream is opened and closed without reading it. Any
                                    // exception in this block is ignored, and item keeps whatever
                                    // value it had when the exception was thrown.
                                    InputStream inputStream = c.getInputStream();
                                    inputStream.close();
                                } catch (Exception e) {
                                }
                            }

                            if (item != null && !TextUtils.isEmpty(item.getDownloadUrl())) {
                                    Log.e("TAG", "link : " + link);
                                // On Dailymotion pages only an item whose URL contains ".ts" is
                                // kept, and the first such item ends the loop; other pages keep
                                // every item that has a URL.
                                if (pageUrl.contains("dailymotion.com")) {
                                    if (item.getDownloadUrl().contains(".ts")) {
                                        videoItems.add(item);
                                        break;
                                    }
                                } else {
                                    videoItems.add(item);
                                }
                            }
                        }

                        // The list is emitted even when empty, so finding nothing reaches
                        // onSuccess, not onError.
                        _emitter.onNext(videoItems);
                        _emitter.onComplete();
                    }
                }
        )
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object _items) {
                        deliverItems((List<DownloadItem>) _items);
                    }

                    void deliverItems(List<DownloadItem> items) {
                        if (callback != null) {
                            callback.onSuccess(items);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (retryCount < 5) {
                            findVideoLinks(retryCount + 1, pageId, name, links, pageUrl, callback);
                        } else {
                            if (callback != null) {
                                callback.onError(e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    /**
     * Fetches the page with jsoup and turns each source element under a .videocontent video into
     * an item, with the source's label as suffix, its type passed to findExtension and the first
     * video's poster as thumbnail. When no such video exists the source selector also matches
     * nothing, so the null videoEle is never read. An IOException goes up to the caller and fails
     * the attempt.
     */
    @NonNull
    private static List<DownloadItem> parseHtmlVideos(String pageUrl, String videoName) throws IOException {
        List<DownloadItem> videoItems = new ArrayList<>();

        Document doc = org.jsoup.Jsoup.connect(pageUrl).get();
        LogUtils.logLongError(doc.html());

        Element videoEle = doc.selectFirst(".videocontent > video");

        for (Element s : doc.select(".videocontent > video > source")) {
            DownloadItem downloadItem = new DownloadItem();
            downloadItem.setName(videoName);
            downloadItem.setMimeType(pageUrl);
            downloadItem.hasVideo = true;
            downloadItem.pageUrl = videoEle.attr("poster");
            downloadItem.suffix = s.attr("label");
            downloadItem.streamUrl = VideoFormats.findExtension(s.attr("type"));
            downloadItem.setDownloadUrl(s.attr("src"));
            videoItems.add(downloadItem);
        }
        return videoItems;
    }


    /**
     * Every field is read with a throwing getter, so one missing key in any entry discards the
     * whole reply.
     */
    @NonNull
    private static List<DownloadItem> parseJsonUrls(JSONObject json) throws JSONException {
        List<DownloadItem> videoItems = new ArrayList<>();

        String thumbnail = json.getString("thumbnail");
        String title = json.getString("title");
        JSONArray urls = json.getJSONArray("urls");
        for (int i = 0; i < urls.length(); i++) {
            DownloadItem downloadItem = new DownloadItem();
            JSONObject urlJSON = urls.getJSONObject(i);
            String label = urlJSON.getString("label");
            // The suffix keeps the raw label, while the file name and extension use the rewritten
            // one; a label "(audio - no video) webm" becomes "mp3", giving the file name "<title>
            // - mp3".
            downloadItem.suffix = label;
            if (label.contains("(audio - no video) webm")) {
                label = label.replace("(audio - no video) webm", "mp3");
            }
            downloadItem.setName(title);
            String name = title + " - " + label;
            downloadItem.setFileName(name);
            // The entry's "id" field serves as the download URL.
            downloadItem.setDownloadUrl(urlJSON.getString("id"));
            downloadItem.hasVideo = true;
            downloadItem.streamUrl = VideoFormats.findExtension(label);
            downloadItem.pageUrl = thumbnail;
            videoItems.add(downloadItem);
        }
        return videoItems;
    }


    /**
     * Builds an item from an open video or audio connection. The URL is the Location header when
     * present, otherwise the connection's final URL, and host-specific rules then trim or template
     * it. Returns null only when an IOException occurs, for example from a malformed pageUrl.
     */
    private static DownloadItem createVideoItem(URLConnection c, String pageUrl, String name, String type) {

        DownloadItem item = null;
        try {
            String length = c.getHeaderField("content-length");
            String url = c.getHeaderField("Location");
            if (url == null) {
                url = c.getURL().toString();
            }

            URL pUrlObj = new URL(pageUrl);
            String site = pUrlObj.getHost();
            // A given name gets an "[AUDIO ONLY]" prefix for audio; without one the name is just
            // "audio" or "video".
            if (name != null) {
                if (type.contains("audio")) {
                    name = "[AUDIO ONLY]" + name;
                }
            } else {
                if (type.contains("audio")) {
                    name = "audio";
                } else {
                    name = "video";
                }
            }

            if (site.contains("youtube.com") || new URL(url).getHost().contains("googlevideo.com")) {
                // Everything from the last "&range" on is dropped, so
                // ".../videoplayback?id=1&range=0-1000" becomes ".../videoplayback?id=1". The
                // shortened URL is then opened again to read its content-length.
                int pos = url.lastIndexOf("&range");
                if (pos > 0) {
                    url = url.substring(0, pos);
                }
                URL urlObj = new URL(url);
                URLConnection urlConnection = urlObj.openConnection();
                urlConnection.connect();
                length = urlConnection.getHeaderField("content-length");
                if (site.contains("youtube.com")) {
                    // For youtube.com pages the title comes from the oEmbed JSON; if that fails
                    // the earlier name stays. Either way a prefix marking video or audio is added.
                    URL oembedURL = new URL("http://www.youtube.com/oembed?url=" + pageUrl + "&format=json");
                    try {
                        InputStream stream = oembedURL.openStream();
                        InputStreamReader reader = new InputStreamReader(stream, Charset.defaultCharset());
                        StringBuilder builder = new StringBuilder();
                        char[] buffer = new char[1024];
                        int read;
                        while ((read = reader.read(buffer)) != -1) {
                            builder.append(buffer, 0, read);
                        }
                        String response = builder.toString();
                        JSONObject json = new JSONObject(response);
                        name = json.getString("title");
                    } catch (JSONException | IOException je) {
                        je.printStackTrace();
                    }
                    if (type.contains("video")) {
                        name = "[VIDEO ONLY]" + name;
                    } else if (type.contains("audio")) {
                        name = "[AUDIO ONLY]" + name;
                    }
                }
            } else if (site.contains("dailymotion.com")) {
                // Each "frag(N)" becomes the FRAGMENT marker and the length is cleared, so
                // ".../frag(3)/video.ts" becomes ".../FRAGMENT/video.ts".
                url = url.replaceAll("(frag\\()+(\\d+)+(\\))", "FRAGMENT");
                length = null;
            } else if (site.contains("vimeo.com") && url.endsWith("m4s")) {
                // For .m4s URLs, "segment-" and its digits become SEGMENT, so "segment-12.m4s"
                // turns into "SEGMENT.m4s", and the length is cleared.
                url = url.replaceAll("(segment-)+(\\d+)", "SEGMENT");
                length = null;
            }

            // The length is only logged; the item carries the URL, the file name and the page URL.
            item = new DownloadItem();
            item.setDownloadUrl(url);
            item.setFileName(name);
            item.setMimeType(pageUrl);

            Log.i("TAG", "name:" + name + "\nlink:" + url + "\ntype:" + type + "\nsize:" + length);

        } catch (IOException e) {
            Log.e("parserTest", "Exception in adding video to list");
            return item;
        }

        return item;
    }

    /**
     * Handles HLS playlist responses for the three hosts tested below; for any other host it only
     * logs and returns null. A base URL is chosen per host and joined to the first playlist line
     * ending in ".m3u8". For the third host the connection URL itself becomes the item, and the
     * playlist is not read.
     */
    private static DownloadItem createM3u8Item(URLConnection c, String pageUrl, String name, String type) {
        DownloadItem item = null;
        try {
            URL pUrlObj = new URL(pageUrl);
            String site = pUrlObj.getHost();
            if (site.contains("twitter.com")
                    || site.contains("metacafe.com")
                    || site.contains("myspace.com")) {

                InputStream input = c.getInputStream();
                InputStreamReader isr = new InputStreamReader(input);
                BufferedReader reader = new BufferedReader(isr);
                String line;
                String url = null;

                // Without a given name the file name falls back to "video".
                if (name == null) {
                    name = "video";
                }

                if (site.contains("twitter.com")) {
                    // Playlist lines are appended to this fixed host, so a line "/a/b.m3u8"
                    // becomes a full address on it.
                    url = "https://video.twimg.com";
                } else if (site.contains("metacafe.com")) {
                    String destUrl = c.getURL().toString();
                    int index = destUrl.lastIndexOf("/") + 1;
                    url = destUrl.substring(0, index);
                } else if (site.contains("myspace.com")) {
                    url = c.getURL().toString();
                    item = new DownloadItem();
                    item.setDownloadUrl(url);
                    item.setFileName(name);
                    item.setMimeType(pageUrl);

                    Log.i("TAG", "name:" + name + "\nlink:" + url + "\ntype:" + type + "\nsize: null");

                    return item;
                }

                // The first playlist line ending in .m3u8 is joined to the base url
                while ((line = reader.readLine()) != null) {
                    if (line.endsWith(".m3u8")) {
                        url = url + line;
                        item = new DownloadItem();
                        item.setDownloadUrl(url);
                        item.setFileName(name);
                        item.setMimeType(pageUrl);
                        return item;
                    }
                }
            } else {
                Log.i("parserTest", "Content type is " + type + " but site is not supported");
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // Null comes back when no line ends in .m3u8, when reading fails or when the host is not
        // one of the three.
        return item;
    }

    /**
     * Builds an OkHttpClient whose TLS socket factory comes from an SSLContext set up with the
     * platform default trust managers. Any setup failure is rethrown unchecked; inside
     * findVideoLinks that fails the attempt and starts a retry.
     */
    public static OkHttpClient createHttpClient() {
        try {
            // The platform's default trust manager validates certificate chains
            final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            // Install the default trust manager
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());

            // Create an ssl socket factory with the default manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            // Host names keep OkHttp's default verifier
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager)trustManagers[0]);

            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
