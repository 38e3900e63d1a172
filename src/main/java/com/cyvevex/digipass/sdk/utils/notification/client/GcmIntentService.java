/*
 * Receives push messages and turns each one that carries a title, a subject and a payload into a
 * system notification. onMessageReceived pulls the three fields and hands them, with the package
 * name as channel id, to showNotification. showNotification reads the icon, color, MIME type and
 * channel text from the shared NotificationSettings instance, creating the channel first on
 * Android O and later. Tapping the notification starts an ACTION_VIEW activity matched by the
 * configured MIME type, and the payload rides along as the extra that PushClient.getPayload reads
 * back.
 */
package com.cyvevex.digipass.sdk.utils.notification.client;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

import shared.core.base.common.sdk.notification.settings.NotificationSettings;

import java.util.UUID;

public class GcmIntentService extends GcmListenerService {

   @Override
   public void onMessageReceived(String from, Bundle data) {
      String title = data.getString("title");
      String message = data.getString("subject");
      String payload = data.getString("vascoPayload");
      // Bundle.getString returns null for an absent key, so a message missing any of the three
      // fields is dropped without a notification.
      if (title != null && message != null && payload != null) {
         Context context = this.getBaseContext();
         // Using the package name as the channel id puts every notification from this app on one
         // channel.
         String channelId = this.getPackageName();
         this.showNotification(context, title, message, payload, channelId);
      }
   }

   private void showNotification(Context context, String title, String message, String payload, String channelId) {
      Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      String mimeType = NotificationSettings.getInstance(context).getMimeType();
      // A random id gives every message its own notification and its own PendingIntent request
      // code, so a new message never replaces an earlier one. The cast keeps only the low 32
      // bits of the UUID's high half.
      int notificationId = (int) UUID.randomUUID().getMostSignificantBits();
      NotificationCompat.Builder builder;
      // On O and later, a notification posted to a channel that does not exist is not shown, so
      // the channel is registered before building; registering an existing id again does not
      // create a second channel.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         this.createNotificationChannel(context, channelId);
         builder = new NotificationCompat.Builder(context, channelId);
      } else {
         // Builders before O have no channel argument.
         builder = new NotificationCompat.Builder(context);
      }

      builder.setSmallIcon(this.getNotificationIcon(context));
      builder.setContentTitle(title);
      builder.setSound(defaultUri);
      NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
      bigTextStyle.bigText(message);
      builder.setStyle(bigTextStyle);
      builder.setContentText(message);
      builder.setColor(NotificationSettings.getInstance(context).getColor());
      // The notification is removed once the user taps it.
      builder.setAutoCancel(true);
      Intent intent = new Intent();
      // The intent names no component, so it resolves to any activity whose filter accepts
      // ACTION_VIEW with this MIME type.
      intent.setType(mimeType);
      // This key must match the one PushClient.getPayload reads, or the payload is never found.
      intent.putExtra("com.cyvevex.digipass.sdk.utils.notification.VASCO_PAYLOAD", payload);
      intent.setAction(Intent.ACTION_VIEW);
      // The unique request code keeps each notification's payload extra separate.
      PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
      builder.setContentIntent(pendingIntent);
      NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
      notificationManager.notify(notificationId, builder.build());

   }

   private int getNotificationIcon(Context context) {
      int icon = NotificationSettings.getInstance(context).getIcon();
      int iconLollipop = NotificationSettings.getInstance(context).getLollipopIcon();
      boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
      // The Lollipop icon is used only from API 21 on and only when set, since 0 means no
      // resource; for example, with icon A and Lollipop icon 0 on API 23, A is returned.
      return isLollipop && iconLollipop != 0 ? iconLollipop : icon;
   }

   @TargetApi(Build.VERSION_CODES.O)
   private void createNotificationChannel(Context context, String channelId) {
      NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
      String name = NotificationSettings.getInstance(context).getChannelName();
      String description = NotificationSettings.getInstance(context).getChannelDescription();
      NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
      channel.setDescription(description);
      channel.enableVibration(true);
      notificationManager.createNotificationChannel(channel);
   }
}
