/*
 * Wraps a push registration token in a hex string: callers set the token with setPayload, then
 * call build.
 */
package com.cyvevex.digipass.sdk.utils.notification.client;

import com.cyvevex.digipass.sdk.utils.notification.client.exception.NotificationException;
import com.cyvevex.digipass.sdk.utils.utilities.ByteUtils;

import java.io.UnsupportedEncodingException;

public class PayloadBuilder {

   protected int version = 0;
   protected String payload = null;

   protected PayloadBuilder() {
   }

   // Hex-encoded TLV: format marker, version field, then the UTF-8 token
   public String build() throws NotificationException {
      // A null or empty token fails before any output is produced.
      if (ByteUtils.isNullOrEmpty(this.payload)) {
         throw new NotificationException(-5453);
      } else {
         StringBuilder hex = new StringBuilder();
         byte format = 1;
         hex.append(String.format("%02X", format));
         byte versionTag = 0;
         short versionLength = 1;
         byte versionValue = 1;
         // The prefix never varies: "01" then "00", "0001", "01", giving "0100000101".
         hex.append(String.format("%02X%04X%02X", versionTag, versionLength, versionValue));

         byte[] tokenBytes;
         try {
            tokenBytes = this.payload.getBytes("UTF-8");
         } catch (UnsupportedEncodingException e) {
            throw new NotificationException(-5450, e);
         }

         byte tokenTag = 2;
         // The length field counts UTF-8 bytes, not characters, in four hex digits; for token "ab"
         // this appends "020002" and then the hex of bytes 0x61 0x62.
         hex.append(String.format("%02X%04X", tokenTag, tokenBytes.length)).append(ByteUtils.toHexString(tokenBytes));
         return hex.toString();
      }
   }


   public void setPayload(String payload) {
      this.payload = payload;
   }
}
