/*
 * A process as a log source: name, display label, its pids and an optional icon, with equals,
 * hashCode and toString over all four fields.
 */
package app.logcat;

import android.graphics.drawable.Drawable;

import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;



public final class LogSource {

   public final String processName;
   public final String label;
   public final Set pids;
   public final Drawable icon;

   public LogSource(String processName, String label, Set pids, Drawable icon) {
      Intrinsics.checkNotNullParameter(processName, "processName");
      Intrinsics.checkNotNullParameter(label, "label");
      Intrinsics.checkNotNullParameter(pids, "pids");
      this.processName = processName;
      this.label = label;
      this.pids = pids;
      this.icon = icon;
   }

   /**
    * Icons are compared with the Drawable's own equals.
    */
   public boolean equals(Object obj) {
      if(this == obj) return true;
      if(!(obj instanceof LogSource)) return false;
      LogSource other = (LogSource)obj;
      return Intrinsics.areEqual(this.processName, other.processName) && Intrinsics.areEqual(this.label, other.label) && Intrinsics.areEqual(this.pids, other.pids) && Intrinsics.areEqual(this.icon, other.icon);
   }

   public final Set getPids() {
      return this.pids;
   }

   /**
    * Returns processName, the same value as getProcessName.
    */
   public final String getProcessTag() {
      return this.processName;
   }

   /**
    * Two lines: the display label, then the process name.
    */
   public final String describe() {
      return this.getDisplayLabel() + "\n" + this.processName;
   }

   public final String getProcessName() {
      return this.processName;
   }

   // Falls back to the process name when the label is blank.
   public final String getDisplayLabel() {
      return StringsKt.isBlank(this.label)?this.processName:this.label;
   }

   public final Drawable getIcon() {
      return this.icon;
   }

   public int hashCode() {
      // Standard 31-multiplier combination; a null icon contributes 0.
      int result = ((this.processName.hashCode() * 31 + this.label.hashCode()) * 31 + this.pids.hashCode()) * 31;
      return result + (this.icon == null?0:this.icon.hashCode());
   }

   public final String getLabel() {
      return this.label;
   }

   public String toString() {
      return "WorkbenchLogSource(processName=" + this.processName + ", label=" + this.label + ", pids=" + this.pids + ", icon=" + this.icon + ")";
   }

   // Sorted pids joined with " | ".
   public final String pidSummary() {
      // A limit of -1 means no truncation, so "..." never appears; pids {42, 7} give "7 | 42".
      return CollectionsKt.joinToString(CollectionsKt.sorted(this.pids), " | ", "", "", -1, "...", null);
   }
}
