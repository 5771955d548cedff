/*
 * Receives JPush callbacks. It logs arrived notifications, and turns each custom message into a
 * local notification. On a custom message it builds a notification for the channel with id
 * channel0, then makes sure the shared NotificationManager exists and, on Android 8.0 and later,
 * that the channel is registered. It posts under the fixed id 8, so each new message replaces the
 * previous notification instead of adding another. The manager is cached in a static field shared
 * by all instances of the receiver.
 */
package com.melrarel.cloudhome.jpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.melrarel.cloudhome.R;

public class MyPushReceiver extends JPushMessageReceiver {
    /**
     * Static, so it is fetched once and then reused by every receiver instance; null until the
     * first custom message arrives.
     */
    private static NotificationManager notificationManager;
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
        Log.e("----onMessage", customMessage.toString());
        // The title and text are fixed strings, and nothing from customMessage goes into the
        // notification; the message content is only logged.
        Notification notification = new NotificationCompat.Builder(context, "channel0")
                .setAutoCancel(true)
                .setContentTitle("报警类型")
                .setContentText("你猜啥类型")
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .build();
        // Must run before notify: it fills the static manager, which would otherwise still be null
        // on the first message, and registers channel0 so that on Android 8.0 and later the
        // notification is not dropped for lacking a channel.
        initNotificationManager(context);
        notificationManager.notify(8, notification);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageArrived(context, notificationMessage);
        Log.e("----MessageArrived", notificationMessage.toString());
    }

    private void initNotificationManager(Context context){
        if(notificationManager==null){
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        //大于8.0的系统需要设置ChannelId
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context,"channel0","报警信息", NotificationManager.IMPORTANCE_HIGH);
        }
    }
    /**
     * Called only behind the SDK check, because NotificationChannel exists only from API 26. It
     * runs on every custom message with the same id, registering channel0 again each time.
     */
    private void createNotificationChannel(Context context,String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        notificationManager.createNotificationChannel(channel);
    }
}
