/*
 * Fetches a page and scans its body for fixed keywords to decide whether the network reaches real
 * content. Any failure on the way, including a non-200 status or a page without the keywords,
 * yields -1.
 */
package com.bralebex.iptv.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class HttpUtils {
    /**
     * @return 0 if the page at the address mentions one of the known hosts, otherwise -1.
     */
    public static int pingInternet(String urlAddress) {
        // Defaults to -1, so every path that does not find a keyword reports failure.
        int result = -1;
        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(urlAddress);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // Connecting and reading each have their own 5-second limit, so a stalled server can
            // hold the caller for up to about 10 seconds plus any wait between lines.
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setReadTimeout(5000);
            int responseCode = httpURLConnection.getResponseCode();
            // Only HTTP 200 is scanned; redirects the connection does not follow and error pages
            // count as failure.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                        httpURLConnection.getInputStream()));
                String line;
                while ((line = bufferedReader.readLine()) !=null) {
                    // Lower-casing with Locale.ENGLISH keeps the match independent of the device
                    // locale; the first line holding any of the three keywords ends the scan.
                    if (line.toLowerCase(Locale.ENGLISH).contains("google") ||
                            line.toLowerCase(Locale.ENGLISH).contains("baidu") ||
                            line.toLowerCase(Locale.ENGLISH).contains("cscsmartiptv")) {
                        result = 0;
                        break;
                    }
                }
                bufferedReader.close();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, so the connection is released even when reading throws.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        Log.v("INTERNET", "pingInternet: "+result);
        return result;
    }
}
