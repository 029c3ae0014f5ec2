/*
 * Turns per-event lists of Pointer samples into Touch records, and keeps the set of tracked
 * pointer ids between calls. dispatchPointers is the entry point. Start and stop actions add or
 * remove one pointer's id and each emit a single Touch. Action 2 emits a Touch for each listed
 * pointer that is tracked, and action 3 does the same and then empties the set. All Touches come
 * from toTouch, which clamps pressure to 0..1. Clear also empties the set, and any later action 2
 * or 3 yields nothing until a start action adds an id again.
 */
package app.control;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;




public final class PointerTracker {
    public static final Companion Companion = new Companion(null);

    /**
     * Holds boxed localId values in insertion order, shared by every dispatchPointers call. Adding
     * an id that is already present leaves one entry, so a repeated start for the same pointer is
     * harmless.
     */
    public final LinkedHashSet trackedIds = new LinkedHashSet();

    public final void clear() {
        this.trackedIds.clear();
    }

    public final List dispatchPointers(int i, int i2, List list) {
        Intrinsics.checkNotNullParameter(list, "pointers");
        // i is the action and i2 the index of the pointer it concerns. When this lookup yields
        // null, tracking is left unchanged and CollectionsKt.emptyList() is returned.
        Pointer pointer = (Pointer) CollectionsKt.getOrNull(list, i2);
        // Actions 0 and 5 start tracking a pointer, 1 and 6 stop tracking it.
        if (i == 0 || i == 5) {
            if (pointer == null) {
                return CollectionsKt.emptyList();
            }
            this.trackedIds.add(pointer.getLocalId());
            // Passing mask 2 makes toTouch$default take the pointer's own pressure, which is then
            // clamped. For example, a reading of 1.4 becomes 1.0.
            return CollectionsKt.listOf(toTouch$default(this, pointer, 0, 0.0f, 2, null));
        }
        if (i == 1 || i == 6) {
            if (pointer == null) {
                return CollectionsKt.emptyList();
            }
            // The id is removed even if it was never tracked, and a Touch is still emitted in that
            // case.
            this.trackedIds.remove(pointer.getLocalId());
            // The ending Touch always carries pressure 0, not the pointer's reading.
            return CollectionsKt.listOf(toTouch(pointer, 1, 0.0f));
        }
        // Untracked pointers in the list are dropped, and output order follows the input list, not
        // the set. For example, with {3} tracked and ids [1, 3] listed, one Touch results, for id
        // 3 with action 2.
        if (i == 2) {
            ArrayList arrayList = new ArrayList();
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                if (this.trackedIds.contains(((Pointer) next).getLocalId())) {
                    arrayList.add(next);
                }
            }
            // Sizes the result from the filtered list, so no capacity is wasted on dropped
            // pointers.
            ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
            Iterator it2 = arrayList.iterator();
            while (it2.hasNext()) {
                arrayList2.add(toTouch$default(this, (Pointer) it2.next(), 2, 0.0f, 2, null));
            }
            return arrayList2;
        }
        if (i == 3) {
            ArrayList arrayList3 = new ArrayList();
            Iterator it3 = list.iterator();
            while (it3.hasNext()) {
                Object next2 = it3.next();
                if (this.trackedIds.contains(((Pointer) next2).getLocalId())) {
                    arrayList3.add(next2);
                }
            }
            ArrayList arrayList4 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList3, 10));
            Iterator it4 = arrayList3.iterator();
            while (it4.hasNext()) {
                // Touches for action 3 all carry pressure 0, as with the stop actions.
                arrayList4.add(toTouch((Pointer) it4.next(), 3, 0.0f));
            }
            // The set is cleared only after the filter has run, so the returned list still covers
            // every pointer that was tracked.
            this.trackedIds.clear();
            return arrayList4;
        }
        // Any other action code leaves tracking unchanged.
        return CollectionsKt.emptyList();
    }

    /**
     * The int id is widened to long, and f is clamped into 0..1, so -0.2 becomes 0.0.
     */
    public final Touch toTouch(Pointer pointer, int i, float f) {
        return new Touch(i, (long) pointer.getLocalId(), pointer.getX(), pointer.getY(), RangesKt.coerceIn(f, 0.0f, 1.0f));
    }

    /**
     * i2 is a bitmask, and when bit value 2 is set the given f is ignored in favour of
     * pointer.getPressure(). obj is not read.
     */
    public static Touch toTouch$default(PointerTracker pointerTracker, Pointer pointer, int i, float f, int i2, Object obj) {
        if ((i2 & 2) != 0) {
            f = pointer.getPressure();
        }
        return pointerTracker.toTouch(pointer, i, f);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * An immutable sample of one pointer. equals and hashCode compare floats by Float.compare and
     * floatToIntBits, so NaN equals NaN while 0.0 and -0.0 differ.
     */
    public static final class Pointer {
        public final int localId;
        public final float pressure;
        public final float x;
        public final float y;

        /**
         * Arguments arrive in the order id, x, y, pressure, even though the fields are declared in
         * a different order.
         */
        public Pointer(int i, float f, float f2, float f3) {
            this.localId = i;
            this.x = f;
            this.y = f2;
            this.pressure = f3;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Pointer)) {
                return false;
            }
            Pointer pointer = (Pointer) obj;
            return this.localId == pointer.localId && Float.compare(this.x, pointer.x) == 0 && Float.compare(this.y, pointer.y) == 0 && Float.compare(this.pressure, pointer.pressure) == 0;
        }

        public final int getLocalId() {
            return this.localId;
        }

        public final float getPressure() {
            return this.pressure;
        }

        public final float getX() {
            return this.x;
        }

        public final float getY() {
            return this.y;
        }

        @Override
        public int hashCode() {
            return (((((this.localId * 31) + Float.floatToIntBits(this.x)) * 31) + Float.floatToIntBits(this.y)) * 31) + Float.floatToIntBits(this.pressure);
        }

        @Override
        public String toString() {
            return "Pointer(localId=" + this.localId + ", x=" + this.x + ", y=" + this.y + ", pressure=" + this.pressure + ')';
        }
    }

    /**
     * The output record, whose action is the code passed to toTouch: 0, 1, 2 or 3.
     */
    public static final class Touch {
        public final int action;
        public final long pointerId;
        public final float pressure;
        public final float x;
        public final float y;

        /**
         * Arguments arrive in the order action, pointerId, x, y, pressure.
         */
        public Touch(int i, long j, float f, float f2, float f3) {
            this.action = i;
            this.pointerId = j;
            this.x = f;
            this.y = f2;
            this.pressure = f3;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Touch)) {
                return false;
            }
            Touch touch = (Touch) obj;
            return this.action == touch.action && this.pointerId == touch.pointerId && Float.compare(this.x, touch.x) == 0 && Float.compare(this.y, touch.y) == 0 && Float.compare(this.pressure, touch.pressure) == 0;
        }

        public final int getAction() {
            return this.action;
        }

        public final long getPointerId() {
            return this.pointerId;
        }

        public final float getPressure() {
            return this.pressure;
        }

        public final float getX() {
            return this.x;
        }

        public final float getY() {
            return this.y;
        }

        @Override
        public int hashCode() {
            return (((((((this.action * 31) + Long.hashCode(this.pointerId)) * 31) + Float.floatToIntBits(this.x)) * 31) + Float.floatToIntBits(this.y)) * 31) + Float.floatToIntBits(this.pressure);
        }

        @Override
        public String toString() {
            return "Touch(action=" + this.action + ", pointerId=" + this.pointerId + ", x=" + this.x + ", y=" + this.y + ", pressure=" + this.pressure + ')';
        }
    }
}
