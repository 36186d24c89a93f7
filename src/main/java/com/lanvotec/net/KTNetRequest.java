/*
 * Runs one HTTP exchange per instance on a shared pool. Parameters are collected first, then
 * execute() hands the request to a worker thread whose run() builds the URL or JSON body, reads
 * the whole answer and checks its code. Results and caught exceptions go through deliver(), which
 * posts to the main thread and drops them when the request was cancelled or has no listener.
 */
package com.lanvotec.net;

import android.os.Handler;
import android.os.Looper;

import com.elmetia.model.JsonModel;
import com.elmetia.open.KTError;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One HTTP call on a background thread: GET with a query string (method 0) or POST with a JSON body
 * of the parameters. The answer {"code":0,"data":{..}} reaches the listener on the main thread as
 * the model class's instance (or the data JSONObject); another code, or a failed connection (code
 * -1), as a KTError. A cancelled request never calls back.
 */
public class KTNetRequest implements Runnable {

    /**
     * Daemon threads do not keep the process alive; the cached pool reuses idle threads and
     * creates new ones as needed.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "KTNet");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final String url;
    private final KTNetRequestListener listener;
    /**
     * Insertion order is kept, so parameters appear in the query and body in the order added; a
     * repeated name overwrites its value in place.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private int httpMethod = 1;
    private Class<?> modelClass;
    private int tag;
    /**
     * Written by cancel() on the caller's thread and read on the worker and main threads, hence
     * volatile.
     */
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    public KTNetRequest(String url, KTNetRequestListener listener) {
        this.url = url;
        this.listener = listener;
    }

    /** A null value is left out. */
    public void addParameter(String name, String value) {
        if (value != null) {
            params.put(name, value);
        }
    }

    public void setHttpMethod(int method) {
        httpMethod = method;
    }

    public void setModelClass(Class<?> modelClass) {
        this.modelClass = modelClass;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    public void execute() {
        EXECUTOR.execute(this);
    }

    /** Hands the listener this error without sending anything. */
    public void fail(KTError error) {
        deliver(false, null, error);
    }

    @Override
    public void run() {
        try {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                // For a="x y" and b="1" the query becomes a=x+y&b=1, since URLEncoder turns spaces
                // into plus signs.
                query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            boolean get = httpMethod == 0;
            // A GET URL already holding "?v=1" gets "&a=x+y&b=1" appended, one without "?" gets
            // "?a=x+y&b=1"; a POST or an empty query uses the URL unchanged.
            HttpURLConnection c = (HttpURLConnection) new URL(get && query.length() > 0
                    ? url + (url.indexOf('?') < 0 ? "?" : "&") + query : url).openConnection();
            // Stored before any I/O so cancel() can disconnect a call still in progress; any
            // exception this causes is caught below, and its delivery is dropped because the flag
            // is already set.
            connection = c;
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            if (!get) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = c.getOutputStream();
                // The POST body is the parameters as a flat JSON object, for example {"a":"x
                // y","b":"1"}.
                out.write(new JSONObject(params).toString().getBytes("UTF-8"));
                out.close();
            }
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + c.getResponseCode());
            }
            JSONObject answer = new JSONObject(read(c.getInputStream()));
            c.disconnect();
            // A missing or non-numeric code reads as -1 and is reported as a failure with the
            // answer's message.
            int code = answer.optInt("code", -1);
            if (code != 0) {
                deliver(false, null, error(code, answer.optString("message")));
            } else if (modelClass != null) {
                // The model class needs a no-argument constructor and must be a JsonModel;
                // otherwise the exception becomes a code -1 error.
                Object model = modelClass.getDeclaredConstructor().newInstance();
                ((JsonModel) model).fromJSON(answer.optJSONObject("data"), null);
                deliver(true, model, null);
            } else {
                deliver(true, answer.opt("data"), null);
            }
        } catch (Exception e) {
            deliver(false, null, error(-1, e.toString()));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static KTError error(int code, String message) {
        KTError error = new KTError(message, message, null);
        error.code = code;
        return error;
    }

    private void deliver(final boolean success, final Object data, final KTError error) {
        if (cancelled || listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread because cancel() may run between posting and
                // delivery.
                if (!cancelled) {
                    listener.onNetRequestComplete(KTNetRequest.this, success, data, error);
                }
            }
        });
    }
}
