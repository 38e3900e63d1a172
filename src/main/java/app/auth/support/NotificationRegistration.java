package app.auth.support;

import android.content.Context;

import app.auth.support.notification.NotificationRegistrar;
import app.platform.services.ServiceAvailability;

import com.cyvevex.digipass.sdk.utils.utilities.b_2;
import com.cyvevex.dp4mobile.common.managers.j;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class NotificationRegistration extends j {
   private final Context context;

   public NotificationRegistration(Context ctx) {
      this.context = ctx;
   }

   /**
    * Makes a new instance the shared c_4 handler, replacing any earlier one.
    */
   public static void install(Context ctx) {
      c_4 = new NotificationRegistration(ctx);
   }

   /**
    * Never throws on a missing or unreadable asset. It returns whatever was loaded, possibly
    * nothing, so e() then finds no project number.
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
   protected void e() {
      Properties properties = loadProperties(this.context);
      String notificationProjectNumber = properties.getProperty("notificationProjectNumber");
      // Registration is skipped when b_2.e returns true for the project number or when the service
      // status is anything other than 0.
      if(!b_2.e(notificationProjectNumber) && ServiceAvailability.getStatus(this.context) == 0) {
         NotificationRegistrar registrar = new NotificationRegistrar(this.context, notificationProjectNumber, 500);
         registrar.register(NotificationRegistrar.class.getName(), null, null);
      }

   }
}
