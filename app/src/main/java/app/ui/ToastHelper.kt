/*
 * Toasts are built on the application context rather than on the context passed in.
 */
package app.ui

import android.content.Context
import android.widget.Toast

/**
 * 统一的提示入口：文字较长时使用长提示。
 */
object ToastHelper {

    fun makeToast(context: Context, text: CharSequence, duration: Int): Toast =
        Toast.makeText(context.applicationContext, text, duration)

    fun showToast(context: Context, text: CharSequence) {
        // Exactly 24 characters gives a short toast, and 25 or more give a long one.
        makeToast(context, text, if (text.length > 24) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }
}
