/*
 * Puts app-level calls in front of the two ApiService instances: more-apps requests go to the link
 * client with a fixed app id, and suggestion lookups go to the suggestion client.
 */
package com.obralix.videodownloader.data.remote;

import io.reactivex.Observable;

import com.obralix.videodownloader.data.prefs.AppPreferences;
import com.obralix.videodownloader.data.models.FormatList;
import com.obralix.videodownloader.data.models.MoreAppInfo;

import java.util.HashMap;
import java.util.Map;

public class VideoRepository {
    private ApiService linkApi;
    private ApiService suggestionApi;
    private AppPreferences preferences;

    public VideoRepository(ApiService linkApi, ApiService suggestionApi, AppPreferences preferences) {
        this.linkApi = linkApi;
        this.suggestionApi = suggestionApi;
        this.preferences = preferences;
    }

    public Observable<MoreAppInfo> fetchMoreApps() {
        Map<String, String> arguments = new HashMap<>();
        // The app id is the only query parameter sent.
        arguments.put("app_id", "com.obralix.videodownloader.pro");

        return linkApi.fetchMoreApps(arguments);
    }

    public Observable<FormatList> fetchSuggestions(String value) {
        // Returns a cold Observable; nothing is sent until it is subscribed.
        return suggestionApi.searchSuggestions(value);
    }
}
