/*
 * Sends a RequestBean as a form-encoded HTTP POST to the address configured under its name and
 * hands the JSON object reply to a ResponseListener. request starts a new thread for each call,
 * and post resolves the address through ConfigManager, writes the body and reads the whole reply.
 * Every outcome, including failures in lookup, encoding, network or JSON parsing, is delivered
 * through the main-thread handler.
 */
package com.android.thinkive.framework.network;

import android.os.Handler;
import android.os.Looper;

import com.android.thinkive.framework.config.AddressConfigBean;
import com.android.thinkive.framework.config.ConfigManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

public class NetWorkService {

    private volatile static NetWorkService sInstance;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private NetWorkService() {

    }

    public static NetWorkService getInstance() {
        if (null == sInstance) {
            synchronized (NetWorkService.class) {
                if (null == sInstance) {
                    sInstance = new NetWorkService();
                }
            }
        }
        return sInstance;
    }

    // posts the params form-encoded on a background thread; the listener hears on the main thread
    public void request(final RequestBean requestBean, final ResponseListener<JSONObject> listener) {
        new Thread(() -> {
            try {
                // A reply that is not a JSON object makes the constructor throw, which the catch
                // turns into onErrorResponse.
                JSONObject response = new JSONObject(post(requestBean));
                mMainHandler.post(() -> listener.onResponse(response));
            } catch (Exception e) {
                mMainHandler.post(() -> listener.onErrorResponse(e));
            }
        }).start();
    }

    private String post(RequestBean requestBean) throws IOException {
        AddressConfigBean bean = ConfigManager.getInstance().getAddressConfigBean(requestBean.getUrlName());
        if (bean == null) {
            throw new IOException("no address for " + requestBean.getUrlName());
        }
        // the priority address, else the first one
        String address = bean.getPriorityValue() != null ? bean.getPriorityValue() : bean.getValue().get(0);
        StringBuilder body = new StringBuilder();
        // Pairs are joined with & in the HashMap's iteration order, so {q=a b} gives q=a+b. A null
        // value or a null param map throws inside the try and ends in onErrorResponse.
        for (Map.Entry<String, String> entry : requestBean.getParam().entrySet()) {
            body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        try {
            // Enabling output makes HttpURLConnection send a POST.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.toString().getBytes("UTF-8"));
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " from " + address);
            }
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body; an empty body throws NoSuchElementException.
            return new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        } finally {
            conn.disconnect();
        }
    }
}
