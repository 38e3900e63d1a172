package com.cyvevex.digipass.sdk.utils.notification.client;

import com.cyvevex.digipass.sdk.utils.notification.client.exception.NotificationException;
import com.cyvevex.digipass.sdk.utils.utilities.ByteUtils;

import java.io.UnsupportedEncodingException;

public class PayloadBuilder {

   protected int version = 0;
   protected String payload = null;

   /**
    * Only this package or subclasses create builders.
    */
   protected PayloadBuilder() {
   }

   // Hex-encoded TLV: format marker, version field, then the UTF-8 token
   public String build() throws NotificationException {
      // A null or empty token gives -5453.
      if (ByteUtils.isNullOrEmpty(this.payload)) {
         throw new NotificationException(-5453);
      } else {
         StringBuilder payload = new StringBuilder();
         byte tlvEncoded = 1;
         payload.append(String.format("%02X", new Object[]{Byte.valueOf((byte)tlvEncoded)}));
         byte Tversion = 0;
         short Lversion = 1;
         byte Vversion = 1;
         // For the token "ab" the full result is "01" + "00000101" + "020002" + "6162" =
         // "01000001010200026162".
         payload.append(String.format("%02X%04X%02X", new Object[]{Byte.valueOf(Tversion), Short.valueOf(Lversion), Byte.valueOf(Vversion)}));

         byte[] bt = null;
         try {
            bt = this.payload.getBytes("UTF-8");
         } catch (UnsupportedEncodingException e) {
            throw new NotificationException(-5450, e);
         }

         int TpushNotification = 2;
         int LpushNotification = bt.length;
         String VpushNotification = ByteUtils.toHexString(bt);
         // The length is the UTF-8 byte count written as four hex digits, which covers up to 65535
         // bytes.
         payload.append(String.format("%02X%04X", new Object[]{Byte.valueOf((byte)TpushNotification), LpushNotification})).append(VpushNotification);
         return payload.toString();
      }
   }


   public void setPayload(String payload) {
      this.payload = payload;
   }
}
