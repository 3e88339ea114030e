package tv.floatleft.flicore.ui.custom.dialog.overlay

import android.content.Context
import tv.floatleft.flicore.AppResources
import tv.floatleft.flicore.R

/** The dialog builders, called as DialogPresets.x(context). */
object DialogPresets {

    /** Creates an error dialog. */
    fun errorDialog(context: Context?) = createDialog(context, AppResources.Layout.error_dialog)
        .setPositiveText(context?.resources?.getString(AppResources.StringRes.error_ok))
        .setNegativeText(null)

    /** Creates a confirm dialog. */
    fun confirmDialog(context: Context?) = createDialog(context, AppResources.Layout.confirm_dialog)

    /** Creates a dialog from the given layout resource. */
    fun createDialog(context: Context?, layout: Int) = OverlayDialogView(context, layout)

    /** Creates a new dialog to communicate network errors. */
    fun networkErrorDialog(context: Context?) = errorDialog(context)
        .setTitle(context?.resources?.getString(AppResources.StringRes.network_error_title))
        .setMessage(context?.resources?.getString(AppResources.StringRes.network_error_msg))

    /** Creates a new dialog to communicate service errors. */
    fun serviceErrorDialog(ctx: Context) = errorDialog(ctx)
        .setTitle(ctx.resources.getString(AppResources.StringRes.service_error_title))
        .setMessage(ctx.resources.getString(AppResources.StringRes.service_error_msg))

    /** Creates a new dialog to communicate content loading errors. */
    fun contentErrorDialog(context: Context?) = errorDialog(context)
        .setTitle(context?.resources?.getString(AppResources.StringRes.content_error_title))
        .setMessage(context?.resources?.getString(AppResources.StringRes.content_error_msg))

    /** Creates a new dialog to communicate video errors. */
    fun videoErrorDialog(ctx: Context) = errorDialog(ctx)
        .setTitle(ctx.resources.getString(AppResources.StringRes.video_error_title))
        .setMessage(ctx.resources.getString(AppResources.StringRes.video_error_msg))
        .setPositiveText(ctx.resources.getString(AppResources.StringRes.error_ok))

    /** Creates a new dialog to ask for the resume intent. */
    fun resumeDialog(context: Context?) = confirmDialog(context)
        .setTitle(context?.resources?.getString(AppResources.StringRes.resume_title))
        .setMessage(context?.resources?.getString(AppResources.StringRes.resume_text))
        .setPositiveText(context?.resources?.getString(AppResources.StringRes.resume_confirm))
        .setNegativeText(context?.resources?.getString(AppResources.StringRes.resume_cancel))
}
