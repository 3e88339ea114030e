package tv.floatleft.flicore.ui.custom.dialog.overlay

import android.content.Context
import tv.floatleft.flicore.R

/** The dialog builders, called as DialogPresets.x(context). */
object DialogPresets {

    /** Creates an error dialog. */
    fun errorDialog(context: Context?) = createDialog(context, R.layout.error_dialog)
        .setPositiveText(context?.resources?.getString(R.string.error_ok))
        .setNegativeText(null)

    /** Creates a confirm dialog. */
    fun confirmDialog(context: Context?) = createDialog(context, R.layout.confirm_dialog)

    /** Creates a dialog from the given layout resource. */
    fun createDialog(context: Context?, layout: Int) = OverlayDialogView(context, layout)

    /** Creates a new dialog to communicate network errors. */
    fun networkErrorDialog(context: Context?) = errorDialog(context)
        .setTitle(context?.resources?.getString(R.string.network_error_title))
        .setMessage(context?.resources?.getString(R.string.network_error_msg))

    /** Creates a new dialog to communicate service errors. */
    fun serviceErrorDialog(ctx: Context) = errorDialog(ctx)
        .setTitle(ctx.resources.getString(R.string.service_error_title))
        .setMessage(ctx.resources.getString(R.string.service_error_msg))

    /** Creates a new dialog to communicate content loading errors. */
    fun contentErrorDialog(context: Context?) = errorDialog(context)
        .setTitle(context?.resources?.getString(R.string.content_error_title))
        .setMessage(context?.resources?.getString(R.string.content_error_msg))

    /** Creates a new dialog to communicate video errors. */
    fun videoErrorDialog(ctx: Context) = errorDialog(ctx)
        .setTitle(ctx.resources.getString(R.string.video_error_title))
        .setMessage(ctx.resources.getString(R.string.video_error_msg))
        .setPositiveText(ctx.resources.getString(R.string.error_ok))

    /** Creates a new dialog to ask for the resume intent. */
    fun resumeDialog(context: Context?) = confirmDialog(context)
        .setTitle(context?.resources?.getString(R.string.resume_title))
        .setMessage(context?.resources?.getString(R.string.resume_text))
        .setPositiveText(context?.resources?.getString(R.string.resume_confirm))
        .setNegativeText(context?.resources?.getString(R.string.resume_cancel))
}
