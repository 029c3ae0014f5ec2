/*
 * Single callback an implementer uses to react to being dismissed.
 */
package app.ui2;

public interface Dismissible {
    void onDismiss();
}
