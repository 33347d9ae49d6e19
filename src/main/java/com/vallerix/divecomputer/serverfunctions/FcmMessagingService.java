/*
 * Turns each incoming cloud message into a system notification that opens InitialActivity.
 * onMessageReceived reads routing extras from the data payload and takes the title and body
 * localization keys from the notification block, or failing that from the data. It resolves those
 * keys through getLocalizedString against the app's string resources and picks the icon and accent
 * colour by matching the title key. On Android O and later it posts through a fixed channel under
 * one notification ID; earlier versions get an ID hashed from the title key.
 */
package com.vallerix.divecomputer.serverfunctions;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.untilogin.InitialActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FcmMessagingService extends FirebaseMessagingService {

    @Override
    public void onSendError(String tag, Exception e) {
        super.onSendError(tag, e);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /**
     * Resolves a string resource by its name rather than its ID, so a key sent in a message maps
     * to the app's translation for the current locale. getIdentifier returns 0 when no string of
     * that name exists, and getString(0) then throws Resources.NotFoundException, so every key a
     * message sends has to match a string resource.
     */
    public final String getLocalizedString(String key) {
        String pn = getPackageName();
        int id = getResources().getIdentifier(key, "string", pn);
        String str = getString(id);
        return(str);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Get Desired Extra Data
        long notificationID = 0;
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String, String> data = remoteMessage.getData();
        try {
            // A missing or non-numeric notificationID makes parseLong throw; the empty catch then
            // leaves the ID at 0, which is still handed to the activity as an extra.
            notificationID = Long.parseLong(data.get("notificationID"));
        }
        catch (Exception e){
        }
        String senderID = data.get("senderID");
        String adList = data.get("adlist");

        // A data-only message has no notification block; its fields then come from the data.
        String title = notification != null ? notification.getTitleLocalizationKey() : null;
        String body = notification != null ? notification.getBodyLocalizationKey() : null;
        String clickAction = notification != null ? notification.getClickAction() : null;
        // Fields in the notification block take precedence, and each missing one is filled
        // separately from its matching data key, so one message may mix both sources.
        if(title == null)
            title = data.get("title_loc_key");
        if(body == null)
            body = data.get("body_loc_key");
        if(clickAction == null)
            clickAction = data.get("click_action");
        // Icon Selector
        int resourceID;
        int customColor;
        final Intent intent = new Intent(this , InitialActivity.class);
        // The title here is still a localization key, not the shown text. Checks run in order and
        // the first matching substring wins: a key containing both "buddy" and "album" gets the
        // buddy icon, and a key with none of the three words falls through to the notice icon.
        if(title.contains("buddy")) {

            resourceID = R.mipmap.ic_notification_buddy;
            customColor = Color.parseColor("#FFc700");
        }
        else if(title.contains("marine")) {
            resourceID = R.mipmap.ic_notification_marine;
            customColor = Color.parseColor("#0071BC");
        }
        else if(title.contains("album")) {
            resourceID = R.mipmap.ic_notification_image;
            customColor = Color.parseColor("#00A99D");
        }
        else {
            resourceID = R.mipmap.ic_notification_notice;
            customColor = Color.parseColor("#C1272D");
        }
        // CLEAR_TOP together with SINGLE_TOP brings an existing InitialActivity forward and hands
        // it this intent instead of stacking a new copy; NEW_TASK lets the launch happen from
        // outside any activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setAction(clickAction);
        intent.putExtra("notificationID", notificationID);
        intent.putExtra("senderID", senderID);
        intent.putExtra("adlist", adList);
        // Android matches PendingIntents by request code plus the intent's action and component,
        // ignoring extras. Because the code is fixed, FLAG_UPDATE_CURRENT makes a new message with
        // the same click action overwrite the extras held by an earlier notification, and tapping
        // the older one then delivers the newer IDs.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this , 18234 , intent , PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel =new NotificationChannel("DIVEROID_FCM_Channel", "DIVEROID_MSG", NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            notificationChannel.setDescription("DIVEROID MSG Notification");
            notificationChannel.setLightColor(Color.parseColor("#FFc700"));
            notificationChannel.canShowBadge();
            notificationChannel.setShowBadge(true);
            // Creating a channel whose ID already exists is allowed and does not reset the user's
            // settings for it, so this runs on every message.
            notificationManager.createNotificationChannel(notificationChannel);

            Uri soundUri = android.media.RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Notification builtNotification;
            builtNotification = new NotificationCompat.Builder(this , "DIVEROID_FCM_Channel")
                    .setContentTitle(getLocalizedString(title))
                    .setContentText(getLocalizedString(body))
                    .setSmallIcon(resourceID)
                    .setChannelId("DIVEROID_FCM_Channel")
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_diveroid_shadow))
                    .setColor(customColor)
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setContentIntent(pendingIntent)
                    .build();
            // The ID is always 1 on this path, so each new message replaces the notification left
            // by the previous one.
            notificationManager.notify(1 , builtNotification);
        }
        else {
            Uri soundUri = android.media.RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setContentTitle(getLocalizedString(title))
                    .setContentText(getLocalizedString(body))
                    .setSmallIcon(resourceID)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_diveroid_shadow))
                    .setColor(customColor)
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setContentIntent(pendingIntent);
            // The pre-O notification ID is a base-31 hash of the title key seeded with 7, wrapping
            // on int overflow. For example, "ab" gives 7*31+97=314, then 314*31+98=9832. Messages
            // with the same key replace each other, while different keys usually stay as separate
            // notifications.
            int hash = 7;
            for (int i = 0; i < title.length();i++)
                hash = hash *31 + title.charAt(i);
            notificationManager.notify(hash, builder.build());
        }
    }

}
