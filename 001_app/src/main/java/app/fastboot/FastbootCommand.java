package app.fastboot;

import n5.k_2;

public final class FastbootCommand {
   public final String wireCommand;
   public final String displayCommand;
   public final ConfirmLevel risk;

   public FastbootCommand(String wireCommand, String displayCommand, ConfirmLevel risk) {
      k_2.e(wireCommand, "wireCommand");
      k_2.e(displayCommand, "displayCommand");
      k_2.e(risk, "risk");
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
