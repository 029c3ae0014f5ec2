/*
 * Models the two clipboard messages that ControlReader decodes: text content, and an
 * acknowledgement carrying a sequence number. Both are immutable value types whose equals and
 * hashCode look only at their single field. They can therefore be compared, or used as keys, by
 * content rather than identity.
 */
package app.control;

import kotlin.jvm.internal.Intrinsics;

public interface ClipboardMessage {

    public final class ClipboardAck implements ClipboardMessage {
        public final long sequence;

        public ClipboardAck(long sequence) {
            this.sequence = sequence;
        }

        public final long getSequence() {
            return this.sequence;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ClipboardAck)) {
                return false;
            }
            // Two acknowledgements are equal exactly when their sequences match; for example,
            // ack(7) equals a separately built ack(7).
            return this.sequence == ((ClipboardAck) other).sequence;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(this.sequence);
        }

        @Override
        public String toString() {
            return "ClipboardAcknowledged(sequence=" + this.sequence + ")";
        }
    }

    public final class ClipboardText implements ClipboardMessage {
        public final String text;

        public ClipboardText(String text) {
            // Null text is rejected at construction, so equals, hashCode and toString can
            // dereference it without checks.
            Intrinsics.checkNotNullParameter(text, "text");
            this.text = text;
        }

        public final String getText() {
            return this.text;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ClipboardText)) {
                return false;
            }
            return Intrinsics.areEqual(this.text, ((ClipboardText) other).text);
        }

        @Override
        public int hashCode() {
            return this.text.hashCode();
        }

        @Override
        public String toString() {
            return "ClipboardText(text=" + this.text + ")";
        }
    }
}
