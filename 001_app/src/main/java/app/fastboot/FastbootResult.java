package app.fastboot;

import n5.k_2;

public abstract class FastbootResult {
   // Marker overload used by the nested result types.
   public FastbootResult(n5.g_2 marker) {
      this();
   }

   public FastbootResult() {
   }

   public static final class Accepted extends FastbootResult {
      public final FastbootProtocol action;

      public Accepted(FastbootProtocol action) {
         super(null);
         k_2.e(action, "action");
         this.action = action;
      }

      public final FastbootProtocol getAction() {
         return this.action;
      }

      @Override
      public String toString() {
         return "Accepted(action=" + this.action + ")";
      }

      @Override
      public int hashCode() {
         return this.action.hashCode();
      }

      @Override
      public boolean equals(Object o) {
         if (this == o) {
            return true;
         } else if (!(o instanceof Accepted)) {
            return false;
         } else {
            FastbootResult.Accepted other = (FastbootResult.Accepted) o;
            if (!k_2.a(this.action, other.action)) {
               return false;
            } else {
               return true;
            }
         }
      }
   }

   public static final class Rejected extends FastbootResult {
      public final FastbootErrorCode reason;
      public final String message;

      public Rejected(FastbootErrorCode reason, String message) {
         super(null);
         k_2.e(reason, "reason");
         k_2.e(message, "message");
         this.reason = reason;
         this.message = message;
      }

      public final String getMessage() {
         return this.message;
      }

      @Override
      public String toString() {
         return "Rejected(reason=" + this.reason + ", message=" + this.message + ")";
      }

      @Override
      public int hashCode() {
         return this.reason.hashCode() * 31 + this.message.hashCode();
      }

      @Override
      public boolean equals(Object o) {
         if (this == o) {
            return true;
         } else if (!(o instanceof Rejected)) {
            return false;
         } else {
            FastbootResult.Rejected other = (FastbootResult.Rejected) o;
            if (this.reason != other.reason) {
               return false;
            } else {
               return k_2.a(this.message, other.message);
            }
         }
      }
   }
}
