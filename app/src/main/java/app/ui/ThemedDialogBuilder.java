package app.ui;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

/**
 * The app's dialog builder. Its positive button can keep the dialog open, so the click handler
 * decides whether to dismiss (for example after checking the input).
 */
public class ThemedDialogBuilder extends AlertDialog.Builder {
    private DialogInterface.OnClickListener positiveNoDismiss;

    public ThemedDialogBuilder(@NonNull Context context) {
        super(context);
    }

    public ThemedDialogBuilder setPositiveButtonNoDismiss(CharSequence text, DialogInterface.OnClickListener listener) {
        setPositiveButton(text, null);
        positiveNoDismiss = listener;
        return this;
    }

    @NonNull
    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        if (positiveNoDismiss != null) {
            DialogInterface.OnClickListener listener = positiveNoDismiss;
            dialog.setOnShowListener(shown -> dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setOnClickListener(v -> listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE)));
        }
        return dialog;
    }
}
