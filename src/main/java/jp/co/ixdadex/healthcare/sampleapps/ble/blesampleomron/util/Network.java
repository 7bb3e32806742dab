package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.util;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Send;

/**
 * Posts measurement submissions as JSON to the web platform, off the calling thread. The callback
 * runs on that background thread.
 */
public class Network {

    /**
     * The platform's measurements URL. By default the platform stand-in on this machine; the
     * system property platform.url, or a test, points it elsewhere.
     */
    public static String measurementsUrl = System.getProperty("platform.url", "http://localhost:8000/api/measurements/");

    public interface HttpCallback {
        void onSuccess(String response);

        /**
         * errorResponse and statusCode come from a non-2xx answer; throwable, with a null
         * errorResponse and status 0, from a request that got no answer.
         */
        void onFailure(String errorResponse, int statusCode, Throwable throwable);
    }

    public static void sendData(Send send, HttpCallback callback) {
        post(new Gson().toJson(send), callback);
    }

    public static void sendData(JSONObject send, HttpCallback callback) {
        post(send.toString(), callback);
    }

    private static void post(final String json, final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status;
                String body;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(measurementsUrl).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    connection.setRequestProperty("Accept", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(json.getBytes(StandardCharsets.UTF_8));
                    }
                    status = connection.getResponseCode();
                    body = read(status / 100 == 2 ? connection.getInputStream() : connection.getErrorStream());
                    connection.disconnect();
                } catch (IOException e) {
                    callback.onFailure(null, 0, e);
                    return;
                }
                if (status / 100 == 2) {
                    callback.onSuccess(body);
                } else {
                    callback.onFailure(body, status, null);
                }
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
