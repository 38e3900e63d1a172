/*
 * Checked exception that carries a numeric error code and an optional cause.
 */
package com.cyvevex.digipass.sdk.utils.notification.client.exception;

public class NotificationException extends Exception {
   private int errorCode;

   public NotificationException(int code) {
      this(code, null);
   }

   public int getErrorCode() {
      return this.errorCode;
   }

   public NotificationException(int code, Throwable cause) {
      super(cause);
      this.errorCode = code;
   }

}
