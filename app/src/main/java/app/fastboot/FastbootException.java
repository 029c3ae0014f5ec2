/*
 * IOException subtype with a non-null message, thrown by the update parser to reject packages or
 * entries.
 */
package app.fastboot;

import java.io.IOException;
import kotlin.jvm.internal.Intrinsics;


public final class FastbootException extends IOException {
   public FastbootException(String message) {
      super(message);
      Intrinsics.checkNotNullParameter(message, "message");
   }
}
