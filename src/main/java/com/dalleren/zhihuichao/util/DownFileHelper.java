/*
 * Downloads a file from a URL on a background thread into the public Downloads directory, shows
 * progress in a system notification, and reports state to the caller's Handler. downFile stores
 * the file name in MainApplication's apkName, posts the first notification and message, then
 * starts the thread. The thread reuses the same builder and notification id for every update. The
 * Handler receives -5 at start, -4 with the percentage after each chunk, -3 when done and -1 on
 * any failure.
 */
package com.dalleren.zhihuichao.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;

public class DownFileHelper {
    private Handler handler;
    private Context mContext;
    /**
     * The manager, builder and notification are set in downFile and then updated from the download
     * thread, so one instance drives one notification at a time.
     */
    private NotificationManager notificationManager;
    private Notification notification;
    private Notification.Builder builder;

    public DownFileHelper(Context context, Handler handler) {
        this.handler = handler;
        this.mContext = context;
    }


    public void downFile(final String url) {
        // The name is the text after the last '/', so a URL ending in "/app.apk" gives "app.apk".
        // A URL with no '/' gives -1 + 1 = 0, so the whole URL becomes the name. This shared field
        // is read again when the thread creates the output file.
        MainApplication.getInstance().apkName = url.substring(url.lastIndexOf("/") + 1);
        LogUtil.i("DownFileHelper/downFile-->" + url);
        LogUtil.i("DownFileHelper/downFile-->" + MainApplication.getInstance().apkName);
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
        // From API 26 a notification must name a channel, so channel "1" is registered and the
        // builder is bound to it. Older releases use the constructor without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("1",
                    "Channel1", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new Notification.Builder(mContext, "1");
        } else {
            builder = new Notification.Builder(mContext);
        }

        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(bmp)
                .setTicker("正在下载")
                .setContentTitle("智慧巢")
                .setAutoCancel(true);
        // Below API 16 getNotification is the way to obtain the notification; from API 16 build()
        // replaces it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.getNotification();
        } else {
            notification = builder.build();
        }
        // Id 1 is reused for every progress update, so each notify replaces this notification
        // instead of adding a new one.
        notificationManager.notify(1, notification);

        // -5 is posted before the thread starts, so the handler sees it ahead of any progress
        // message.
        handler.sendEmptyMessage(-5);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL myURL = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
                    conn.setReadTimeout(5 * 1000);
                    conn.setConnectTimeout(5 * 1000);
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.setRequestMethod("GET");
                    LogUtil.i("DownFileHelper/run-->" + conn.getResponseCode());
                    // HttpURLConnection does not itself follow redirects between http and https,
                    // so a 302 is followed by hand using its Location header. Only one hop is
                    // followed.
                    if (conn.getResponseCode() == 302) {
                        String location = conn.getHeaderField("Location");
                        LogUtil.i("DownFileHelper/run-->" + location);
                        conn = (HttpURLConnection) new URL(location).openConnection();
                        conn.setRequestMethod("GET");
                        conn.setConnectTimeout(5 * 1000);
                    }
                    // Only a 200 reaches the copy loop; any other code, including a second
                    // redirect, ends in message -1.
                    if (conn.getResponseCode() == 200) {
                        //下载文件的总长度
                        int countLength = conn.getContentLength();
                        InputStream is = conn.getInputStream();
                        FileOutputStream fileOutputStream = null;
                        if (is != null) {
                            File file = new File(
                                    Environment.getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_DOWNLOADS).getPath(),
                                    MainApplication.getInstance().apkName);
                            LogUtil.i("DownFileHelper/downFile-->" + file.getPath());
                            fileOutputStream = new FileOutputStream(file);
                            byte[] buf = new byte[1024];
                            int len;
                            //当前下载的大小
                            int curentLength = 0;
                            NumberFormat nt = NumberFormat.getInstance();
                            nt.setMaximumFractionDigits(2);//设置保留多少位小数
                            // Reads up to 1024 bytes per pass until read returns -1. The
                            // notification and the handler are updated after every chunk.
                            while ((len = is.read(buf)) != -1) {
                                //可以在这里更新进度条
                                fileOutputStream.write(buf, 0, len);
                                curentLength += len;
                                //百分比计数
                                float percent = (float) curentLength / countLength * 100;
                                // Example: 341,333 of 1,024,000 bytes gives 33.3333, which the
                                // two-digit formatter shows as "33.33".
                                String rate = nt.format(percent);
                                builder.setContentText("下载进度：" + rate + "%");
                                // The bar's maximum is the total length and its position is the
                                // bytes copied so far; false makes it a determinate bar.
                                builder.setProgress(countLength, curentLength, false);
                                notification = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? builder.getNotification() : builder.build();
                                notificationManager.notify(1, notification);
                                //把百分比发给handler
                                Message msg = handler.obtainMessage();
                                msg.what = -4;
                                // Rounds to two decimals: 33.3333 × 100 = 3333.33, which rounds to
                                // 3333 and divided by 100f gives 33.33, sent as a Float in
                                // msg.obj.
                                msg.obj = Float.valueOf(Math.round(percent * 100) / 100f);
                                handler.sendMessage(msg);
                            }

                        }
                        // The stream stays null when getInputStream returned null; then nothing is
                        // written, but completion is still reported.
                        if (fileOutputStream != null) {
                            fileOutputStream.flush();
                            fileOutputStream.close();
                        }
                        builder.setProgress(countLength, countLength, false);
                        builder.setContentText("已经下载完成");
                        notificationManager.notify(1, notification);
                        // cancelAll removes every notification this app has posted, including the
                        // download one, before -3 tells the handler the download is complete.
                        notificationManager.cancelAll();
                        handler.sendEmptyMessage(-3);
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                } catch (MalformedURLException e) {
                    LogUtil.i("DownFileHelper/MalformedURLException-->" + e.getMessage());
                    handler.sendEmptyMessage(-1);
                    e.printStackTrace();
                } catch (IOException e) {
                    LogUtil.i("DownFileHelper/IOException-->" + e.getMessage());
                    handler.sendEmptyMessage(-1);
                    e.printStackTrace();
                }
            }


        }).start();
    }
}
