/*
 * Keeps one long-lived HTTP stream to a push server and turns each line into callbacks on the main
 * thread. Call prepare, then connect on a background thread, then comet to start a reader thread;
 * status moves from READY to CONNECTED to COMET. If the stream ends while still COMET, the reader
 * thread itself retries every 5 seconds. On success it leaves status CONNECTED with no reader
 * running, so comet must be called again. stopComet and stopConnect change status before closing,
 * which keeps the closed stream from triggering a reconnect.
 */
package com.dalleren.zhihuichao.comet;

import android.os.Handler;
import android.os.Looper;

import com.dalleren.zhihuichao.comet.message.Message;
import com.dalleren.zhihuichao.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * 推送客户端：长连接订阅通道，服务器每行推送一条json消息
 * {"type":"data","cname":..,"seq":..,"content":"<Content的json>"}；
 * 连接断开后每5秒重连，从收到的下一条序号继续。
 */
public class ICometClient {

    public static final int STATE_NEW = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_COMET = 3;
    public static final int STATE_STOP_PENDING = 4;
    public static final int STATE_STOP = 5;
    public static final int STATE_DISCONNECT = 6;

    /**
     * Milliseconds waited before each reconnect attempt.
     */
    private static final int RECONNECT_DELAY = 5000;

    private static ICometClient instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private ICometConf conf;
    private Channel channel;
    /**
     * volatile because the reader thread, the thread calling connect, and callers of the stop
     * methods all read and write it without a common lock.
     */
    private volatile int status = STATE_NEW;
    private HttpURLConnection connection;
    private BufferedReader reader;

    private ICometClient() {
    }

    public static synchronized ICometClient getInstance() {
        if (instance == null) {
            instance = new ICometClient();
        }
        return instance;
    }

    public int currStatus() {
        return status;
    }

    public void prepare(ICometConf conf) {
        this.conf = conf;
        // The channel is fetched once here; reconnects reuse it with its advanced seq.
        channel = conf.channelAllocator.allocate();
        status = STATE_READY;
    }

    /**
     * 建立连接(阻塞，在后台线程调用)，成功后回调onSuccess
     */
    public void connect() {
        try {
            open();
            status = STATE_CONNECTED;
            mainHandler.post(() -> conf.iConnCallback.onSuccess());
        } catch (IOException e) {
            status = STATE_DISCONNECT;
            final String msg = e.getMessage();
            mainHandler.post(() -> conf.iConnCallback.onFail(msg));
        }
    }

    private synchronized void open() throws IOException {
        String url = "http://" + conf.host + ":" + conf.port + "/" + conf.url
                + "?cname=" + URLEncoder.encode(channel.cname, "UTF-8")
                + "&seq=" + channel.seq
                + "&token=" + URLEncoder.encode(channel.token == null ? "" : channel.token, "UTF-8");
        LogUtil.i("ICometClient/open-->" + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        // 0 means reads never time out, so the stream waits for its next line indefinitely.
        conn.setReadTimeout(0);
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("HTTP " + conn.getResponseCode());
        }
        connection = conn;
        // connection and reader are assigned only after a 200 response, so a failed attempt
        // doesn't set them.
        reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
    }

    /**
     * 开始接收推送
     */
    public void comet() {
        final BufferedReader in;
        synchronized (this) {
            // Without an open reader, or while one is already reading, the call does nothing, so
            // no second reader thread starts for the same stream.
            if (reader == null || status == STATE_COMET) {
                return;
            }
            in = reader;
            status = STATE_COMET;
        }
        new Thread(() -> read(in), "ICometClient").start();
    }

    private void read(BufferedReader in) {
        try {
            String line;
            while ((line = in.readLine()) != null) {
                dispatch(line);
            }
        } catch (IOException e) {
            LogUtil.i("ICometClient/read-->" + e.getMessage());
        }
        // A stop method has already moved status off COMET, so only an unexpected end of stream
        // leads to reconnecting.
        if (status == STATE_COMET) {
            status = STATE_DISCONNECT;
            mainHandler.post(() -> conf.iConnCallback.onDisconnect());
            // This runs on the reader thread, which then ends; reading does not resume here.
            reconnect();
        }
    }

    private void dispatch(String line) {
        // Blank lines are skipped.
        if (line.trim().isEmpty()) {
            return;
        }
        final Message message;
        try {
            message = gson.fromJson(line, Message.class);
        } catch (JsonSyntaxException e) {
            mainHandler.post(() -> conf.iCometCallback.onMsgFormatError());
            return;
        }
        if (message == null || message.type == null) {
            mainHandler.post(() -> conf.iCometCallback.onMsgFormatError());
            return;
        }
        // Every well-formed message is reported first, then handled by its type.
        mainHandler.post(() -> conf.iCometCallback.onMsgArrived(message));
        switch (message.type) {
            case "data":
                // This sets the resume point for the next open: after data with seq 41, the URL
                // asks for seq=42.
                channel.seq = message.seq + 1;
                final Message.Content content;
                try {
                    // content is itself a JSON string and is parsed a second time. seq has already
                    // advanced even if this parse fails.
                    content = gson.fromJson(message.content, Message.Content.class);
                } catch (JsonSyntaxException e) {
                    mainHandler.post(() -> conf.iCometCallback.onMsgFormatError());
                    return;
                }
                mainHandler.post(() -> conf.iCometCallback.onDataMsgArrived(content));
                break;
            case "noop":
                break;
            default:
                mainHandler.post(() -> conf.iCometCallback.onErrorMsgArrived(message));
                break;
        }
    }

    private void reconnect() {
        // sequence counts attempts from 1, and the loop ends as soon as status leaves DISCONNECT.
        for (int sequence = 1; status == STATE_DISCONNECT; sequence++) {
            try {
                Thread.sleep(RECONNECT_DELAY);
            } catch (InterruptedException e) {
                return;
            }
            // onReconnect is called directly on this thread, not posted. Returning true ends
            // retrying with status still DISCONNECT, and a stop during the sleep ends it too.
            if (status != STATE_DISCONNECT || conf.iConnCallback.onReconnect(sequence)) {
                return;
            }
            try {
                open();
                status = STATE_CONNECTED;
                final int attempt = sequence;
                mainHandler.post(() -> conf.iConnCallback.onReconnectSuccess(attempt));
                return;
            } catch (IOException e) {
                LogUtil.i("ICometClient/reconnect-->" + e.getMessage());
            }
        }
    }

    /**
     * 停止接收推送
     */
    public void stopComet() {
        // Set before closing, so the reader loop sees a non-COMET status and doesn't reconnect.
        status = STATE_STOP_PENDING;
        close();
    }

    /**
     * 断开连接
     */
    public void stopConnect() {
        status = STATE_STOP;
        close();
        if (conf != null) {
            // onStop is posted only once prepare has supplied a conf.
            mainHandler.post(() -> conf.iConnCallback.onStop());
        }
    }

    private synchronized void close() {
        if (connection != null) {
            // Closing the connection ends the stream the reader thread is reading.
            connection.disconnect();
            connection = null;
        }
        reader = null;
    }
}
