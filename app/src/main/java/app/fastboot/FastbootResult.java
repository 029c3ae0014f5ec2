/*
 * Base type of two outcome classes. Accepted wraps the user action that went through, and Rejected
 * carries an error code together with a message. Both nested types are value classes whose
 * equality and hashing use only their own fields, so results can be compared directly.
 */
package app.fastboot;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;


public abstract class FastbootResult {
   // Marker overload used by the nested result types.
   public FastbootResult(DefaultConstructorMarker marker) {
      this();
   }

   public FastbootResult() {
   }

   public static final class Accepted extends FastbootResult {
      public final FastbootUserAction action;

      public Accepted(FastbootUserAction action) {
         // Passing null selects the marker overload, which only delegates to the no-argument
         // constructor.
         super(null);
         Intrinsics.checkNotNullParameter(action, "action");
         this.action = action;
      }

      public final FastbootUserAction getAction() {
         return this.action;
      }

      @Override
      public String toString() {
         return "Accepted(action=" + this.action + ")";
      }

      @Override
      public int hashCode() {
         // The action is checked non-null in the constructor, so its hash is used directly as the
         // result's hash.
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
            if (!Intrinsics.areEqual(this.action, other.action)) {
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
         Intrinsics.checkNotNullParameter(reason, "reason");
         Intrinsics.checkNotNullParameter(message, "message");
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
         // Both fields are non-null after construction, so the hash is reason times 31 plus the
         // message hash, with no null guards.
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
            // reason is compared by identity rather than equals, so two Rejected values match only
            // when they hold the same code instance and equal messages.
            if (this.reason != other.reason) {
               return false;
            } else {
               return Intrinsics.areEqual(this.message, other.message);
            }
         }
      }
   }
}
