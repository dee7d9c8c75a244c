package com.elvelin.inventory.renderer.utils.ui

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.elvelin.inventory.renderer.R

/**
 * Shows a non-cancelable dialog that lets the user skip the current video or resume it.
 *
 * @param context of activity
 * @param onSkip triggered on user hits skip button
 * @param onResume triggered on user hits resume button
 *
 * @return Alert Dialog
 */
internal fun showSkipDialog(
    context: Context,
    onSkip: () -> Unit,
    onResume: () -> Unit
): AlertDialog {
    // The theme wrapper applies the dialog style; plain strings below are still resolved from the
    // caller's context.
    val dialog = AlertDialog.Builder(
        ContextThemeWrapper(
            context,
            R.style.O7RendererTheme_Dialog
        )
    )
        .setTitle(context.getString(R.string.o7renderer_dialog_skip_video_title))
        .setMessage(context.getString(R.string.o7renderer_dialog_skip_video_body))
        .setCancelable(false)
        .setNegativeButton(context.getString(R.string.o7renderer_dialog_skip_video_skip)) { _, _ ->
            onSkip()
        }
        .setPositiveButton(context.getString(R.string.o7renderer_dialog_skip_video_resume)) { _, _ ->
            onResume()
        }.create()
    // Keep the window not focusable while showing so the system bars stay hidden;
    // the flag is cleared again right after the dialog is shown.
    dialog.window?.setFlags(
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    )
    // The dialog must be shown before its window insets and decor can be reconfigured here.
    dialog.show()
    dialog.window?.apply {
        WindowCompat.setDecorFitsSystemWindows(this, false)
    }

    // Focus is restored after showing so the skip and resume buttons can receive input.
    dialog.window?.clearFlags(
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    )
    dialog.window?.let { window ->
        val wic = WindowCompat.getInsetsController(window, window.decorView)
        // Without this the dialog window would bring back the system bars over a fullscreen video.
        wic.hide(WindowInsetsCompat.Type.systemBars())
        wic.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
    // Callers own dismissal; setCancelable(false) means back press and outside taps never close
    // it.
    return dialog
}
