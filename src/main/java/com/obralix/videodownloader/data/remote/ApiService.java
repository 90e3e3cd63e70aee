/*
 * Declares the Retrofit endpoints and builds the two clients that serve them: one parses JSON with
 * Gson, the other turns a plain suggestion response into a FormatList through a custom converter.
 * Both clients use a 3-second connect and read timeout and log full request and response bodies.
 * Endpoint methods return RxJava 2 Observables, so a request starts only when something
 * subscribes.
 */
package com.obralix.videodownloader.data.remote;

import android.os.Build;
import android.text.Html;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obralix.videodownloader.data.models.FormatList;
import com.obralix.videodownloader.data.models.MoreAppInfo;
import com.obralix.videodownloader.data.models.VideoFormat;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.Retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

public interface ApiService {
    /**
     * The absolute URL overrides the Retrofit base URL, so this request goes to the suggestion
     * service whichever client runs it; q carries the typed text.
     */
    @GET("https://www.google.com/complete/search?output=toolbar")
    io.reactivex.Observable<FormatList> searchSuggestions(@Query("q") String query);

    /**
     * A relative path resolved against the client's base URL; each map entry becomes a query
     * parameter.
     */
    @GET("moreapp.php")
    io.reactivex.Observable<MoreAppInfo> fetchMoreApps(@QueryMap Map<String, String> arguments);

    class ApiClients {
        public static Retrofit createLinkApi() {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // BODY level logs the headers and full bodies of every call.
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);

            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(logging)
                    .connectTimeout(3, TimeUnit.SECONDS)
                    .readTimeout(3, TimeUnit.SECONDS)
                    .build();

            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:SSS'Z'")
                    .create();

            return new Retrofit.Builder()
                    .baseUrl("http://linkapp.example/")
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                    .client(client)
                    .build();
        }

        public static Retrofit createSuggestApi() {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);

            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(logging)
                    .connectTimeout(3, TimeUnit.SECONDS)
                    .readTimeout(3, TimeUnit.SECONDS)
                    .build();

            return new Retrofit.Builder()
                    .baseUrl("http://linkapp.example/")
                    .addConverterFactory(new SuggestionConverterFactory())
                    .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                    .client(client)
                    .build();
        }
    }

    class SuggestionConverterFactory extends retrofit2.Converter.Factory {
        @Override
        public retrofit2.Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // The same converter is returned for every response type, so every call made through
            // the suggestion client is parsed as a list of suggestions.
            return SuggestionConverter.INSTANCE;
        }

        final static class SuggestionConverter implements retrofit2.Converter<ResponseBody, FormatList> {
            static final SuggestionConverter INSTANCE = new SuggestionConverter();

            @Override
            public FormatList convert(ResponseBody value) throws IOException {
                List<VideoFormat> suggesstions = new ArrayList<>();
                String val = value.string();

                // Non-greedy: each match is the shortest text between a pair of quotes, so a="x"
                // b="y" yields x and y rather than one long span.
                String pat = "\"(.+?)\"";
                Pattern pattern = Pattern.compile(pat);
                Matcher matcher = pattern.matcher(val);
                while (matcher.find()) {
                    String result = matcher.group(1);
                    VideoFormat videoFormat = new VideoFormat();
                    videoFormat.setType(1);
                    // API 24 added the flag-taking fromHtml; older devices use the single-argument
                    // form. Either way entities are decoded, so a&amp;b becomes a&b.
                    if (Build.VERSION.SDK_INT >= 24) {
                        videoFormat.setLabel(Html.fromHtml(result, Html.FROM_HTML_MODE_COMPACT).toString());
                    } else {
                        videoFormat.setLabel(Html.fromHtml(result).toString());
                    }

                    suggesstions.add(videoFormat);
                }

                // The first quoted value found is dropped, so for the body a="x" b="y" the result
                // holds only y; the size check keeps an empty body from failing here.
                if (suggesstions.size() > 0) {
                    suggesstions.remove(0);
                }

                return new FormatList(suggesstions);
            }
        }
    }
}
