/*
 * Turns incoming Firebase data messages into system notifications. onMessageReceived reads the
 * text from "body" or "message", along with the title, push type and notice id from the data map.
 * When no text is found, it tries a nested "data" JSON object instead, then hands the values to
 * showNotification. That method builds a tap intent for ActivityIntro, marks notice pushes with
 * their id, and posts the notification under the given request code. On Oreo and later it creates
 * the channel first.
 */
package com.norvofen.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norvofen.arpayoerjp.ActivityIntro;
import com.norvofen.arpayoerjp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * requestCode serves as both the PendingIntent request code and the notification id, so a
     * repeated code replaces the earlier notification and its intent extras.
     */
    public void showNotification(int requestCode
            , String title
            , String msg
            , String push_type
            , int masterNoticeId) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, ActivityIntro.class);

        // 푸시타입이 notice 일때 처리
        if (push_type != null && push_type.equalsIgnoreCase("notice") && masterNoticeId != 0) {
            // Only notice pushes with a nonzero id reach this point, so every other push opens
            // ActivityIntro without these extras.
            intent.putExtra(getString(R.string.push_valueYn), true);
            intent.putExtra(getString(R.string.push_value), masterNoticeId);
        }

        // FLAG_UPDATE_CURRENT makes a matching pending intent with the same request code take the
        // new extras instead of keeping the old ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Oreo에서의 Notification 사용
        NotificationCompat.Builder notifyBuilder;
        // The channel id set here must match the channel created below, because Oreo and later
        // need that channel to display the notification.
        notifyBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setColor(Color.WHITE)
                .setSubText(msg)
                .setAutoCancel(true)
                .setContentText(msg)
                .setChannelId("arpayoer");

        notifyBuilder.setContentIntent(pendingIntent);
        Notification notification = notifyBuilder.build();

        // Oreo 버전용
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Creating a channel whose id already exists does not fail, so running this on every
            // push is allowed.
            String NOTIFICATION_CHANNEL_ID = "arpayoer";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "\uc54c\ud30c \uc810\uc8fc\uc6a9", NotificationManager.IMPORTANCE_LOW);

            // Configure the notification channel.
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(requestCode, notification);
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.e("MyFirebaseMsgService", " == From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.e("MyFirebaseMsgService", "Message data payload: == " + remoteMessage.getData());

            // The text comes from "body", else "message"; if both are missing, the nested JSON
            // fallback below is tried.
            String msg = remoteMessage.getData().get("body");
            if (msg == null) {
                msg = remoteMessage.getData().get("message");
            }

            String title = remoteMessage.getData().get("title");
            String push_type = remoteMessage.getData().get("push_type");
            String masterNoticeId = remoteMessage.getData().get("master_notice_id");

            if (msg == null) {
                String message = remoteMessage.getData().toString();
                JSONObject json;
                try {
                    json = new JSONObject(message);
                    // Reached only when neither text key is present; the payload must hold a
                    // "data" object with title, message and push_type.
                    json = json.getJSONObject("data");

                    // These assignments run in order, so if a later getString throws, the earlier
                    // fields keep their new values while msg stays null and the method returns
                    // below.
                    title = json.getString("title");
                    msg = json.getString("message");
                    push_type = json.getString("push_type");
                    // A null master_notice_id in the JSON keeps the value read from the top-level
                    // map.
                    masterNoticeId = json.isNull("master_notice_id") ? masterNoticeId : json.getString("master_notice_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Nothing is shown when no text was found by either route.
            if (msg == null)
                return;

            if (push_type == null || push_type.isEmpty()) {
                // The notice id, else the message text's hash, serves as both notification id and
                // request code, so only pushes of the same notice or text replace each other's notification.
                showNotification(msg.hashCode(), title, msg, "", 0);
            } else if (push_type.equalsIgnoreCase("notice") && masterNoticeId != null && !masterNoticeId.isEmpty()) {
                // A non-numeric id throws NumberFormatException here, and it is not caught. For
                // example, "42" gives 42 as both request code and notice extra.
                int noticeId = Integer.valueOf(masterNoticeId);
                showNotification(noticeId, title, msg, push_type, noticeId);
            } else {
                // Any other push type, or a notice without an id, is shown as a plain push with no
                // extras.
                showNotification(msg.hashCode(), title, msg, "", 0);
            }
        }

        if (remoteMessage.getNotification() != null) {
        }
    }


}
