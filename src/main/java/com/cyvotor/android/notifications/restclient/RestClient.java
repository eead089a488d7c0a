/*
 * Builds and runs one blocking HttpURLConnection request. Parameters and headers are collected in
 * insertion order, execute sends them, and the status and body are stored for getResponseCode and
 * getResponse. Cookie values are gathered by name and joined into a single Cookie header at send
 * time. IO failures become RestException 0, and statuses of 400 or more throw after the body has
 * been stored; 3xx and lower codes return normally, so callers can check for 302. An instance can
 * be executed again with the same parameters and headers, which the session retry in
 * MessagesAsynTask relies on.
 */
package com.cyvotor.android.notifications.restclient;

import android.text.TextUtils;

import com.cyvotor.android.notifications.RestException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One plain HTTP request to the API: query or form parameters, headers, and the answer's code and
 * body. Redirects are not followed, so the caller sees a 302 (session expired) itself.
 */
public class RestClient {

    public enum RequestMethod {
        GET, POST
    }

    /**
     * Thirty seconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    private final String url;
    /**
     * Insertion ordered, so parameters are encoded in the order they were added; adding a name
     * twice keeps its first position and the last value.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Cookie headers are kept one per cookie name, so setting JSESSIONID does not drop AWSALB.
     */
    private final Map<String, String> cookies = new LinkedHashMap<>();

    private int responseCode;
    private String response;

    public RestClient(String url) {
        this.url = url;
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    public void resetHeader(String name, String value) {
        if ("Cookie".equalsIgnoreCase(name)) {
            int nameEnd = value.indexOf('=');
            // The key is the text before the first '=': "a=1" is keyed "a", so a later "a=2"
            // replaces it. A value with no '=', or one starting with '=', is keyed by the whole
            // text.
            cookies.put(nameEnd > 0 ? value.substring(0, nameEnd) : value, value);
        } else {
            headers.put(name, value);
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponse() {
        return response;
    }

    /**
     * GET sends the parameters in the query string, POST as a form. A code of 400 or more throws,
     * with the server's errorMessage for a 500.
     */
    public void execute(RequestMethod method) throws RestException, UnsupportedEncodingException {
        String encodedParams = encodeParams();
        HttpURLConnection connection = null;
        try {
            // GET appends the encoded parameters as a query string only when there are any; POST
            // keeps the bare url and writes them to the body.
            String requestUrl = (method == RequestMethod.GET && encodedParams.length() > 0) ? url + "?" + encodedParams : url;
            connection = (HttpURLConnection) new URL(requestUrl).openConnection();
            // A followed redirect would return the target's status instead of the 302 that callers
            // look for.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(method.name());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (!cookies.isEmpty()) {
                // All cookies go in one header joined by "; ", for example "a=1; b=2".
                connection.setRequestProperty("Cookie", TextUtils.join("; ", cookies.values()));
            }
            if (method == RequestMethod.POST) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                // URLEncoder output is ASCII, so writing it as UTF-8 bytes matches the declared
                // charset.
                out.write(encodedParams.getBytes("UTF-8"));
                out.close();
            }
            responseCode = connection.getResponseCode();
            // For 400 and up the body comes from the error stream, which can be null; the body
            // then reads as empty.
            InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            response = in != null ? read(in) : "";
        } catch (UnsupportedEncodingException e) {
            throw e;
        } catch (IOException e) {
            // Status 0 means no usable answer arrived, for example after a timeout, a refused
            // connection or an unknown host.
            throw new RestException(0, e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Checked after the connection is closed and the body is stored, so getResponse still
        // returns the error body after the throw.
        if (responseCode == 500) {
            throw new RestException(responseCode, errorMessage(response));
        } else if (responseCode >= 400) {
            throw new RestException(responseCode, response);
        }
    }

    private String encodeParams() throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return builder.toString();
    }

    private static String errorMessage(String body) {
        try {
            // A JSON object without errorMessage, or a body that is not a JSON object, falls back
            // to the raw text; for {"errorMessage":"x"} the message is "x".
            return new JSONObject(body).optString("errorMessage", body);
        } catch (JSONException e) {
            return body;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        // Bytes are collected before decoding, so a multi-byte character split across two
        // 4096-byte reads is decoded whole.
        return out.toString("UTF-8");
    }
}
