/*
 * IOException subtype with a non-null message; the null check runs only after the superclass
 * constructor has stored it.
 */
package app.fastboot;

import java.io.IOException;
import kotlin.jvm.internal.Intrinsics;


public final class FastbootIoException extends IOException {
   public FastbootIoException(String message) {
      super(message);
      Intrinsics.checkNotNullParameter(message, "message");
   }
}
