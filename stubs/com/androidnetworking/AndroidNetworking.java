// Small replacement for the networking library.
package com.androidnetworking;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class AndroidNetworking {
    private final String url;
    private String body;

    private AndroidNetworking(String url, String body) {
        this.url = url;
        this.body = body;
    }

    public static AndroidNetworking get(String url) {
        return new AndroidNetworking(url, null);
    }

    public static AndroidNetworking post(String url) {
        return new AndroidNetworking(url, "");
    }

    public AndroidNetworking addBodyParameter(String name, String value) {
        body += (body.isEmpty() ? "" : "&") + Uri.encode(name) + "=" + Uri.encode(value);
        return this;
    }

    public AndroidNetworking build() {
        return this;
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.getOutputStream().write(body.getBytes("UTF-8"));
                }
                JSONObject response = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                main.post(() -> listener.onResponse(response));
            } catch (Exception e) {
                // Every failure, including HTTP error statuses and replies that are not JSON,
                // reaches onError as an ANError that holds only the cause, without the library's
                // error code or error body.
                main.post(() -> listener.onError(new ANError(e)));
            }
        }).start();
    }
}
