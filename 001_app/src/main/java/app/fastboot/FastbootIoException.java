package app.fastboot;

import java.io.IOException;

import n5.k_2;

public final class FastbootIoException extends IOException {
   public FastbootIoException(String message) {
      super(message);
      k_2.e(message, "message");
   }
}
