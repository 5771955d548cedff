// Stand-in for JPush's JPushMessageReceiver (cn.jpush.android, served by no registry): the
// receiver the manifest names. A broadcast with action MESSAGE_RECEIVED (the RECEIVE_MESSAGE action
// the manifest's receiver declares) or NOTIFICATION_RECEIVED
// (extras "title", "message", "extra", "msgId") arrives as onMessage or onNotifyMessageArrived, as
// a message from the push server would.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String MESSAGE_RECEIVED = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (MESSAGE_RECEIVED.equals(intent.getAction())) {
            CustomMessage message = new CustomMessage();
            message.messageId = intent.getStringExtra("msgId");
            message.title = intent.getStringExtra("title");
            message.message = intent.getStringExtra("message");
            message.extra = intent.getStringExtra("extra");
            onMessage(context, message);
        } else if (NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            NotificationMessage message = new NotificationMessage();
            message.msgId = intent.getStringExtra("msgId");
            message.notificationTitle = intent.getStringExtra("title");
            message.notificationContent = intent.getStringExtra("message");
            message.notificationExtras = intent.getStringExtra("extra");
            onNotifyMessageArrived(context, message);
        }
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
    }
}
