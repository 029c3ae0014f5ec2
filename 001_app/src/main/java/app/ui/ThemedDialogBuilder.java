package app.ui;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

/**
 * 应用统一的对话框构建器（UiUtils.createDialogBuilder 创建）。
 * setPositiveButtonNoDismiss 设置的确定按钮点击后不关闭对话框，由监听自行决定何时关闭。
 */
public class ThemedDialogBuilder extends AlertDialog.Builder {
    private DialogInterface.OnClickListener noDismissListener;

    public ThemedDialogBuilder(@NonNull Context context) {
        super(context);
    }

    public ThemedDialogBuilder setPositiveButtonNoDismiss(CharSequence text, DialogInterface.OnClickListener listener) {
        setPositiveButton(text, null);
        noDismissListener = listener;
        return this;
    }

    @NonNull
    @Override
    public AlertDialog show() {
        AlertDialog dialog = super.show();
        DialogInterface.OnClickListener listener = noDismissListener;
        if (listener != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
        }
        return dialog;
    }
}
