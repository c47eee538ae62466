/*
 * Queues timestamped log lines and uploads them as JSON batches, and runs single HTTP requests on
 * worker threads. Each log call queues its entry, then moves up to 30 of the oldest entries into
 * one POST to AppInfo.logUrl. If that URL is unset, entries stay queued until a later call. The
 * static queue and sequence counter are shared by every caller in the process. Network outcomes
 * reach ResultCallback on the worker thread; empty-URL outcomes reach it on the calling thread.
 */
package com.obrobex.tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends HTTP requests on fresh background threads and batches log lines to the URL held in
 * AppInfo.logUrl. Callback codes: 101 empty URL, 102 exception, 201 non-success status (GET only),
 * 200 with the body.
 */
public class RemoteLogger {

    /**
     * Incremented before each formatted line, so the first line sent carries 10001. As a static
     * field it restarts at 10000 in each new process.
     */
    private static int logSeq = 10000;
    /**
     * Ordered oldest first: log appends at the end and the batch loop takes from index 0.
     */
    public static List<LogEntry> pendingLogs = new ArrayList<>();

    /**
     * The callback is used without a null check, so callers must pass one.
     */
    public static void httpGet(final String url, final ResultCallback callback) {
        if (url == null || url.length() == 0) {
            callback.onResult(101, "");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient okHttpClient = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(url)
                            .build();

                    Response response = okHttpClient.newCall(request).execute();
                    if (!response.isSuccessful()) {
                        // Only the failure branch closes explicitly; on success, reading the body
                        // with string() consumes and closes it.
                        response.close();
                        callback.onResult(201, "error");
                    } else {
                        String resString = response.body().string();
                        callback.onResult(200, resString);
                    }
                } catch ( Exception e1) {
                    callback.onResult(102, "error");
                } // try
            } // run
        }).start();
    } //httpGet


    public static void httpPostJson(final String url, final String json, final ResultCallback callback) {
        if (url == null || url.length() == 0) {
            if (callback != null) {
                callback.onResult(101, "");
            }
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient okHttpClient = new OkHttpClient();
                    // The media type already sets the body's content type; the added header
                    // repeats it for the server.
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
                    Request request = new Request.Builder()
                            .addHeader("Content-type", "application/json")
                            .url(url)
                            .post(requestBody)
                            .build();
                    Response response = okHttpClient.newCall(request).execute();

                    // The status is never checked here, so a server error page also reaches the
                    // callback as code 200 with its text.
                    String resString = response.body().string();
                    callback.onResult(200, resString);
                } catch (Exception e1) {
                    callback.onResult(102, "error");
                } // try
            } // run
        }).start();
    } //httpPostJson

    public static void log(int type, String message) {
        // The time is taken when the entry is queued, not when it is sent. Locale.US keeps the
        // digits ASCII on any device locale.
        String timeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        LogEntry logEntry = new LogEntry(type, message, timeStr);
        // Every entry is queued first. When no upload URL is set, entries stay queued and go out
        // on a later call once AppInfo.logUrl is filled.
        pendingLogs.add(logEntry);

        // 要发送到服务器的日志
        if (AppInfo.logUrl == null || AppInfo.logUrl.isEmpty()) {
            return;
        }

        int cursor = 0;
        List<String> sendingLogs = new ArrayList<>();
        // Batch cap: with 45 entries queued, this call sends the 30 oldest and leaves 15. The next
        // log call adds one, making 16, and sends all of them.
        int sendingCount = 30;
        while (cursor < sendingCount && pendingLogs.size() > 0) {
            logSeq += 1;
            LogEntry nextItem = pendingLogs.get(0);
            // Fields are time, sequence, type and message, joined by semicolons, for example
            // <time>;10001;3;hello. The message comes last, so semicolons inside it do not shift
            // the earlier fields.
            String itemLine = nextItem.time + ";" + logSeq + ";" + nextItem.type + ";" + nextItem.message;
            sendingLogs.add(itemLine);
            // Each entry leaves the queue as soon as it is formatted. The empty callback below
            // ignores the post outcome, so nothing is put back.
            pendingLogs.remove(0);
            cursor++;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // putOpt does nothing for a null value, so any AppInfo field that is still null is
            // left out of the payload.
            jsonObject.putOpt("app", AppInfo.gameAppId);
            jsonObject.putOpt("realtime", 1);
            jsonObject.putOpt("uid", AppInfo.userId);
            // Built as appVersion(versionName.versionCode), so a single string carries all three
            // version parts.
            jsonObject.putOpt("ver", AppInfo.appVersion + "(" + AppInfo.versionName + "." + AppInfo.versionCode + ")");
            jsonObject.putOpt("channel", AppInfo.getChannel());
            jsonObject.putOpt("uuid", AppInfo.uniqueId);
            jsonObject.putOpt("logs", new JSONArray(sendingLogs));

            httpPostJson(AppInfo.logUrl, jsonObject.toString(), new ResultCallback() {
                @Override
                public void onResult(int code, String message) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static interface ResultCallback {
        public void onResult(int code, String rsp);
    }

    private static class LogEntry {
        // type
        public int type;
        // log message
        public String message;
        // timestamp
        public String time;

        public LogEntry(int type, String msg, String time) {
            this.type = type;
            this.message = msg;
            this.time = time;
        }
    }
}
