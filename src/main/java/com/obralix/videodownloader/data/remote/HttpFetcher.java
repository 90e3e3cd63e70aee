/*
 * Downloads a URL's body as one string with a blocking GET over HttpURLConnection, recording the
 * HTTP status in a field. fetchUrl opens and connects, then hands the stream to readStream, which
 * joins the lines. Any failure is printed and yields null.
 */
package com.obralix.videodownloader.data.remote;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFetcher {
    private int responseCode;

    public HttpFetcher() {
    }

    public String fetchUrl(String urlString) {
        String myData = null;
        InputStream in = null;
        HttpURLConnection co = null;

        try {
            URL url = new URL(urlString);

            co = (HttpURLConnection) (url.openConnection());
            co.setRequestMethod("GET");

            co.connect();
            // Saved before the body is read, so it survives a later failure such as getInputStream
            // throwing on an error status.
            responseCode = co.getResponseCode();
            in = co.getInputStream();

            myData = readStream(in);

            Log.d("response", myData);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // When a stream was opened, the connection is disconnected and the stream closed;
            // errors here are printed, not rethrown.
            if (in != null) {
                try {
                    co.disconnect();
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return myData;
    }

    private String readStream(InputStream in) throws Exception {
        BufferedReader reader = null;
        StringBuilder data = new StringBuilder(in.available());

        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line;

            while ((line = reader.readLine()) != null) {
                // Line breaks are dropped: the body "a\nb" becomes "ab".
                data.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data.toString();
    }
}
