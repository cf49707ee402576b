/*
 * Stand-in for the maker's client library (not served): asks the update-check server whether a
 * version of the app is still allowed, over HTTP (the JVM's proxy setting leads to the stand-in).
 */
package com.afrogleap.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.afrogleap.android.rest.RestException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class AflUpdateChecker {

    private static final String CHECK_URL = "http://updates.example/v1/check";

    private final Context context;
    private final String appId;
    private final String appSecret;
    private final String packageName;

    public AflUpdateChecker(Context context, String appId, String appSecret, String packageName) {
        this.context = context;
        this.appId = appId;
        this.appSecret = appSecret;
        this.packageName = packageName;
    }

    /**
     * @param versionName the version to check; null checks the installed version
     */
    public AflUpdateStatus check(String versionName) throws PackageManager.NameNotFoundException, RestException, JSONException {
        if (versionName == null) {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        String url = Uri.parse(CHECK_URL).buildUpon()
                .appendQueryParameter("package", packageName)
                .appendQueryParameter("version", versionName)
                .build().toString();
        JSONObject answer = new JSONObject(get(url));
        return new AflUpdateStatus(AflUpdateStatus.State.valueOf(answer.getString("state")),
                answer.optString("action", null), answer.optString("message", null));
    }

    private String get(String url) throws RestException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("appid", appId);
            connection.setRequestProperty("secret", appSecret);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new RestException("Status: " + connection.getResponseCode(), null);
            }
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
            }
        } catch (IOException e) {
            throw new RestException(e.getMessage(), e);
        }
    }
}
