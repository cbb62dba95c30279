package com.mitavik.crimeapp;

import android.util.Log;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Sends form-encoded parameters to the server and parses its answer as one JSON object.
 */
public class JSONParser {

    /**
     * POST sends the parameters as the request body, GET appends them to the URL. Returns null
     * when the server cannot be reached or does not answer with a JSON object.
     */
    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        HttpURLConnection connection = null;
        try {
            String form = encode(params);
            boolean post = "POST".equals(method);
            connection = (HttpURLConnection) new URL(post || form.isEmpty() ? url : url + "?" + form).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return new JSONObject(body.toString("UTF-8"));
        } catch (IOException e) {
            Log.e("JSONParser", "Request failed: " + e);
        } catch (JSONException e) {
            Log.e("JSONParser", "Error parsing data: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    private static String encode(List<NameValuePair> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (NameValuePair pair : params) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
            if (pair.getValue() != null) {
                form.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        }
        return form.toString();
    }
}
