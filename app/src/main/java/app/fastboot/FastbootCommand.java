/*
 * Immutable holder pairing the text sent to the device with the text shown to the user and the
 * confirmation level the command needs. The constructor rejects a null for any of the three
 * values.
 */
package app.fastboot;

import kotlin.jvm.internal.Intrinsics;


public final class FastbootCommand {
   public final String wireCommand;
   public final String displayCommand;
   public final ConfirmLevel risk;

   public FastbootCommand(String wireCommand, String displayCommand, ConfirmLevel risk) {
      Intrinsics.checkNotNullParameter(wireCommand, "wireCommand");
      Intrinsics.checkNotNullParameter(displayCommand, "displayCommand");
      Intrinsics.checkNotNullParameter(risk, "risk");
      this.wireCommand = wireCommand;
      this.displayCommand = displayCommand;
      this.risk = risk;
   }

   public final String getDisplayCommand() {
      return this.displayCommand;
   }

   public final ConfirmLevel getRisk() {
      return this.risk;
   }

   public final String getWireCommand() {
      return this.wireCommand;
   }
}
