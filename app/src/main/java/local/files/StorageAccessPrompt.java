/*
 * Immutable value holding the texts for a storage-access prompt: the constructor checks each
 * argument for null and stores it, the getters and label read the fields back, and equals and
 * hashCode compare by value, so two prompts with the same texts are interchangeable in
 * collections.
 */
package local.files;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the four texts of the storage permission prompt. None of them may be null.
 */
public final class StorageAccessPrompt {
    public final String actionLabel;
    public final String entryLabel;
    public final String message;
    public final String title;

    /**
     * Each check runs before any field is assigned, so a null argument fails the constructor with
     * no object left half filled.
     */
    public StorageAccessPrompt(String title, String message, String actionLabel, String entryLabel) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(actionLabel, "actionLabel");
        Intrinsics.checkNotNullParameter(entryLabel, "entryLabel");
        this.title = title;
        this.message = message;
        this.actionLabel = actionLabel;
        this.entryLabel = entryLabel;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getActionLabel() {
        return this.actionLabel;
    }

    public final String getEntryLabel() {
        return this.entryLabel;
    }

    /** The text of the files page's storage-access entry. */
    public final String label() {
        // Reads the same field as getEntryLabel, so the two always return the same text.
        return this.entryLabel;
    }

    public String toString() {
        // The label printed here is "LocalStorageAccessPrompt", not the class name.
        return "LocalStorageAccessPrompt(title=" + this.title + ", message=" + this.message + ", actionLabel=" + this.actionLabel + ", entryLabel=" + this.entryLabel + ")";
    }

    /**
     * The texts are folded in title, message, actionLabel, entryLabel order with a factor of 31,
     * matching the fields that equals compares.
     */
    public int hashCode() {
        // Equality and hashing use all four texts.
        return (((((this.title.hashCode() * 31) + this.message.hashCode()) * 31) + this.actionLabel.hashCode()) * 31) + this.entryLabel.hashCode();
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // This check also returns false for null.
        if (!(other instanceof StorageAccessPrompt)) {
            return false;
        }
        StorageAccessPrompt storageAccessPrompt = (StorageAccessPrompt) other;
        // Fields are compared in the same order as in hashCode, stopping at the first text that
        // differs.
        if (!Intrinsics.areEqual(this.title, storageAccessPrompt.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.message, storageAccessPrompt.message)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.actionLabel, storageAccessPrompt.actionLabel)) {
            return false;
        }
        return Intrinsics.areEqual(this.entryLabel, storageAccessPrompt.entryLabel);
    }
}
