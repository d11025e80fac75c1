/*
 * Posts high-priority alarm notifications that reopen the app when tapped, and plays a ringtone
 * through a MediaPlayer that the caller owns. sendNoticationMsg creates the alarm channel on first
 * use on Android 8.0 and later, then builds and posts the notification with the push type as its
 * id. PlayRingtoneUri takes the player from reset through prepare to start.
 */
package com.dalleren.zhihuichao.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dalleren.zhihuichao.R;

import java.io.IOException;

/**
 * 报警通知与铃声播放
 */
public class XKUtil {

    /** 报警通知渠道，MainActivity 的报警通知也发到这里 */
    private static final String ALARM_CHANNEL = "zhc-alarm";

    /**
     * 发一条报警通知，同一种推送（type）的新通知替换旧的
     *
     * @param type 推送类型，如 93 门锁报警、71 移动报警
     * @param text 通知内容
     */
    public static void sendNoticationMsg(int type, String text, Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        // Channels exist only from Android 8.0; this one is created once, since code cannot change
        // settings such as importance after creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && notificationManager.getNotificationChannel(ALARM_CHANNEL) == null) {
            NotificationChannel channel = new NotificationChannel(ALARM_CHANNEL, "报警消息", NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
        }
        // 点击通知回到应用
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // type serves as both this request code and the notification id, so there is one
        // PendingIntent per type, and FLAG_UPDATE_CURRENT refreshes it when reused; if the app has
        // no launch activity, tapping opens nothing.
        PendingIntent pendingIntent = intent == null ? null
                : PendingIntent.getActivity(context, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context, ALARM_CHANNEL)
                .setContentTitle("报警消息")
                .setContentText(text)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        notificationManager.notify(type, notification);
    }

    /**
     * 用 mediaPlayer 播放铃声；播放器先复位，所以用过的空闲播放器也可以再传进来
     */
    public static void PlayRingtoneUri(Uri uri, MediaPlayer mediaPlayer, Context context) throws IOException {
        mediaPlayer.reset();
        // setDataSource is allowed only in the idle state that reset gives, and it throws
        // IOException if the Uri cannot be opened.
        mediaPlayer.setDataSource(context, uri);
        // Audio attributes must be set before prepare to take effect; here they route playback as
        // a ringtone.
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build());
        // prepare is synchronous and blocks the calling thread until the source is ready; it also
        // throws IOException for media it cannot read.
        mediaPlayer.prepare();
        mediaPlayer.start();
    }
}
