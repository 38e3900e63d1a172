/*
 * Static entry points for registering the device for push messages and for reading notification
 * payloads back out of intents. buildToken checks its inputs and environment, fetches a
 * registration token over the network and returns it wrapped by PayloadBuilder. getPayload and
 * hasPayload read the extra that GcmIntentService puts on the notification intent. Failures
 * surface as NotificationException with an error code.
 */
package com.cyvevex.digipass.sdk.utils.notification.client;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.platform.services.ServiceAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cyvevex.digipass.sdk.utils.notification.client.exception.NotificationException;
import com.cyvevex.digipass.sdk.utils.utilities.ByteUtils;

import shared.core.base.common.sdk.notification.settings.NotificationSettings;

import java.io.IOException;

public class PushClient {

   private static boolean isNetworkAvailable(Context context) {
      ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
      // A network that is still connecting counts as available.
      return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
   }

   private static boolean isPlayServicesAvailable(Context context) {
      // Only status 0 counts as available; any other value fails buildToken.
      return ServiceAvailability.getStatus(context) == 0;
   }

   private static String fetchToken(Context context, String senderId) throws NotificationException {
      if (!isNetworkAvailable(context)) {
         throw new NotificationException(-5456);
      } else {
         try {
            // register blocks on a network round trip, so buildToken should not be called on the
            // main thread.
            return GoogleCloudMessaging.getInstance(context).register(senderId);
         } catch (IOException e) {
            // An unavailable service is reported with the same code as no network; any other I/O
            // failure gets the general code with the cause attached.
            if (e.getMessage().contains("SERVICE_NOT_AVAILABLE")) {
               throw new NotificationException(-5456);
            } else {
               throw new NotificationException(-5450, e);
            }
         }
      }
   }

   public static String buildToken(Context context, String senderId) {
      try {
         try {
            // The checks run in this order, so the first one that fails decides the error code.
            if (context == null) {
               throw new NotificationException(-5457);
            } else if (ByteUtils.isNullOrEmpty(senderId)) {
               throw new NotificationException(-5458);
            } else if (!NotificationSettings.isConfigured(context)) {
               throw new NotificationException(-5460);
            } else if (!isPlayServicesAvailable(context)) {
               throw new NotificationException(-5459);
            } else {
               String token = fetchToken(context, senderId);
               PayloadBuilder builder = new PayloadBuilder();
               builder.setPayload(token);
               return builder.build();
            }
         } catch (NotificationException e) {
            // Coded exceptions pass through unchanged, so only unexpected exceptions are wrapped
            // with the general code.
            throw e;
         } catch (Exception e) {
            throw new NotificationException(-5450, e);
         }
      } catch (Throwable thrown) {
         // buildToken declares no checked exception, yet the NotificationException still reaches
         // callers, who must catch it as Exception to handle it.
         throw sneakyThrow(thrown);
      }
   }

   public static String getPayload(Intent intent) throws NotificationException {
      if (intent == null) {
         throw new NotificationException(-5454);
      } else {
         String payload = intent.getStringExtra("com.cyvevex.digipass.sdk.utils.notification.VASCO_PAYLOAD");
         // A missing extra gets a different code from a null intent, so callers can tell the two
         // apart.
         if (payload == null) {
            throw new NotificationException(-5455);
         } else {
            return payload;
         }
      }
   }

   public static boolean hasPayload(Intent intent) throws NotificationException {
      try {
         getPayload(intent);
         return true;
      } catch (NotificationException e) {
         // A null intent and a missing extra both give false.
         return false;
      } catch (Exception e) {
         throw new NotificationException(-5450, e);
      }
   }

   // Rethrows a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased and so never fails; the RuntimeException return type only lets
      // call sites write throw.
      throw (T) thrown;
   }
}
