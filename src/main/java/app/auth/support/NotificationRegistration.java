package app.auth.support;

import android.content.Context;

import app.auth.support.notification.NotificationRegistrar;
import app.platform.services.ServiceAvailability;

import com.cyvevex.digipass.sdk.utils.utilities.ByteUtils;
import com.cyvevex.dp4mobile.common.managers.PushRegistration;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class NotificationRegistration extends PushRegistration {
   private final Context context;

   public NotificationRegistration(Context ctx) {
      this.context = ctx;
   }

   /**
    * Makes a new instance the shared instance handler, replacing any earlier one.
    */
   public static void install(Context ctx) {
      instance = new NotificationRegistration(ctx);
   }

   /**
    * Never throws on a missing or unreadable asset. It returns whatever was loaded, possibly
    * nothing, so register() then finds no project number.
    */
   private static Properties loadProperties(Context ctx) {
      Properties properties = new Properties();
      InputStream stream = null;

      try {
         stream = ctx.getAssets().open("vasco-notifications.properties");
         properties.load(stream);
      } catch (IOException e) {
         // Missing or unreadable asset: return what was loaded so far
      } finally {
         if(stream != null) {
            try {
               stream.close();
            } catch (IOException ignored) {
            }
         }

      }

      return properties;
   }

   @Override
   protected void register() {
      Properties properties = loadProperties(this.context);
      String notificationProjectNumber = properties.getProperty("notificationProjectNumber");
      // Registration is skipped when the project number is null or empty, or when the service
      // status is anything other than 0.
      if(!ByteUtils.isNullOrEmpty(notificationProjectNumber) && ServiceAvailability.getStatus(this.context) == 0) {
         NotificationRegistrar registrar = new NotificationRegistrar(this.context, notificationProjectNumber, 500);
         registrar.register(NotificationRegistrar.class.getName(), null, null);
      }

   }
}
