/*
 * Screen extension functions that reach the hosting MainActivity and its application-level
 * services, and that build and show overlay dialogs for errors, resume prompts and favorites. Each
 * accessor chains through getBaseActivity, so it yields null when the activity is not a
 * MainActivity. Error dialogs go through showErrorDialogWithAction, which may set the orientation
 * from the auth config before showing. The resume and favorites dialogs call showDialog directly.
 * getErrorMessage turns a Throwable into display text, and the close helpers return lambdas that
 * fit the dialogs' action fields.
 */
package tv.floatleft.flicore.ui.dialogs

import android.content.pm.ActivityInfo
import android.view.ViewGroup
import com.tortarix.magellan.Screen
import com.tortarix.magellan.ScreenView
import retrofit2.HttpException
import tv.floatleft.flicore.FliApplication
import tv.floatleft.flicore.R
import tv.floatleft.flicore.auth.AuthService
import tv.floatleft.flicore.config.getAuth
import tv.floatleft.flicore.data.domain.Content
import tv.floatleft.flicore.data.domain.ContentRepository
import tv.floatleft.flicore.data.resume.ResumePositionRepository
import tv.floatleft.flicore.ui.base.MainActivity
import tv.floatleft.flicore.ui.custom.dialog.overlay.DialogPresets
import tv.floatleft.flicore.ui.custom.dialog.overlay.OverlayDialogView
import tv.floatleft.flicore.ui.playback.DeviceLimitError
import tv.floatleft.flicore.ui.playback.GenericError
import tv.floatleft.flicore.ui.playback.TransmissionLimitError
import tv.floatleft.flicore.ui.playback.VideoUnavailableError

/**
 * A safe cast, so an activity of any other type gives null and every helper below quietly does
 * nothing.
 */
fun<T> Screen<T>.getBaseActivity(): MainActivity? where T: ViewGroup, T:ScreenView<*> {
    return getActivity() as? MainActivity
}

fun<T> Screen<T>.getScreenState(): FliApplication? where T: ViewGroup, T:ScreenView<*> {
    return this.getBaseActivity()?.flicoreApplication
}

fun<T> Screen<T>.getSessionUser(): ContentRepository? where T: ViewGroup, T:ScreenView<*> {
    return getScreenState()?.contentRepository
}

fun<T> Screen<T>.getRepository(): ResumePositionRepository? where T: ViewGroup, T:ScreenView<*> {
    return this.getScreenState()?.repository
}

fun<T> Screen<T>.getSession(): AuthService? where T: ViewGroup, T:ScreenView<*> {
    return getScreenState()?.authService
}

fun<T> Screen<T>.showDialog(dialog: OverlayDialogView) where T: ViewGroup, T:ScreenView<*> {
    getBaseActivity()?.showDialog(dialog)
}
fun<T> Screen<T>.showErrorDialogWithAction(dialog: OverlayDialogView) where T: ViewGroup, T: ScreenView<*> {
    // Only the exact strings "portrait" and "landscape" change orientation; any other value leaves
    // the current setting alone.
    when(getAuth().errorOrientation){
        "portrait" -> getBaseActivity()?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        "landscape" -> getBaseActivity()?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }
    getBaseActivity()?.showDialog(dialog)
}

/**
 * The default is an empty lambda rather than null, so a dismiss action is always assigned unless
 * the caller passes null.
 */
fun<T> Screen<T>.showNetworkErrorDialog(dismiss: (() -> Unit)? = {}) where T : ViewGroup, T:ScreenView<*> {
    val dialog = DialogPresets.networkErrorDialog(getActivity())
            .setPositiveText(getActivity().resources.getString(R.string.error_ok))
    dialog.dismissAction = dismiss
    showErrorDialogWithAction(dialog)
}

fun<T> Screen<T>.showServiceErrorDialog(action: (() -> Unit)? = {}) where T : ViewGroup, T:ScreenView<*> {
    val dialog = DialogPresets.serviceErrorDialog(getActivity())
            .setPositiveText(getActivity().resources.getString(R.string.error_ok))
    // The same callback is used for the button and for dismissal.
    dialog.positiveButtonAction =  action
    dialog.dismissAction =  action
    showErrorDialogWithAction(dialog)
}

fun<T> Screen<T>.showAuthErrorDialog(errorMessage: String = "", action: (() -> Unit)? = null) where T : ViewGroup, T:ScreenView<*>{
    val dialog = DialogPresets.errorDialog(getActivity())
            .setTitle(getActivity().resources.getString(R.string.auth_error_title))
            .setMessage(if (errorMessage.isBlank()) {
                getActivity().resources.getString(R.string.auth_error_msg)
            } else {
                errorMessage
            })
            .setPositiveText(getActivity().resources.getString(R.string.error_ok))

    dialog.positiveButtonAction =  action
    dialog.dismissAction =  action
    showErrorDialogWithAction(dialog)
}

/**
 * Uses showDialog rather than showErrorDialogWithAction, so no orientation change happens here.
 */
fun<T> Screen<T>.showResumeConfirmDialog(action: ((isResumed: Boolean) -> Unit)?, dismiss: (() -> Unit)? = {}) where T : ViewGroup, T:ScreenView<*>{
    val dialog = DialogPresets.resumeDialog(getActivity())
            .setPositiveText(getActivity().resources.getString(R.string.resume_confirm))
    // A null action leaves both buttons with no effect.
    dialog.positiveButtonAction = {action?.invoke(true)}
    val confirmDialog = dialog.setNegativeText(getActivity().resources.getString(R.string.resume_cancel))
    confirmDialog.negativeButtonAction = {action?.invoke(false)}
    confirmDialog.dismissAction = dismiss

    showDialog(confirmDialog)

}

/**
 * For example, isFavorite true and title "X" give the title Remove "X" from My Favorites?, and
 * false gives Add "X" to My Favorites?. A null d puts the word null into the title through Kotlin
 * string templating.
 */
fun <T> Screen<T>.showFavoriteDialog(d: Content?, isFavorite: Boolean, action: ((Boolean) -> Unit)?) where T : ViewGroup, T:ScreenView<*> {
    val actionString = if (isFavorite) { "Remove" } else { "Add" }
    val directionString = if (isFavorite) { "from" } else { "to" }
    val title = "$actionString \"${d?.title}\" $directionString My Favorites?"
    val dialog = DialogPresets.createDialog(getActivity(), R.layout.favorites_dialog)
            .setTitle(title)
            .setMessage(title)
            .setPositiveText(actionString)
            .setNegativeText(getActivity()?.resources?.getString(R.string.cancel))
            .setPositiveText(actionString)

    dialog.positiveButtonAction = { action?.invoke(true) }
    dialog.negativeButtonAction = { action?.invoke(false) }
    // No dismiss callback is set, so dismissing reports neither true nor false to action.
    dialog.dismissAction = null
    showDialog(dialog)
}

fun <T> Screen<T>.showErrorMessageDialog(msg: String, dismiss: (() -> Unit)?) where T : ViewGroup, T: ScreenView<*> {
    val dialog = DialogPresets.errorDialog(getActivity())
            .setTitle(getActivity().resources.getString(R.string.authorization_error_title))
            .setMessage(getActivity().resources.getString(R.string.authorization_error_msg))
            .setMessage(msg)
            .setPositiveText(getActivity().resources.getString(R.string.error_ok))

    dialog.dismissAction =  dismiss

    showErrorDialogWithAction(dialog)
}

/**
 * Falls through three checks in order: a known playback error type, then an HTTP status, then a
 * generic fallback.
 */
fun <T> Screen<T>.getErrorMessage(error: Throwable): String where T : ViewGroup, T: ScreenView<*> {
    var msg: String? = null
    when (error) {
        is GenericError -> msg = error.message
        is VideoUnavailableError -> {
            msg = getActivity().getString(R.string.geo_restricted_error_msg)
        }
        is DeviceLimitError -> {
            msg = getActivity().getString(R.string.max_registered_devices_error_msg)
        }
        is TransmissionLimitError -> {
            msg = getActivity().getString(R.string.max_concurrent_stream_error_msg)
        }
    }
    // A missing response counts as code 0. A 404 with no earlier match gets the video error text,
    // while a null response skips to the fallback.
    if (msg == null && error is HttpException && (error.response()?.code() ?: 0) >= 400) {
        msg = getActivity().getString(R.string.video_error_msg)
    }
    if (msg == null) {
        msg = getActivity().getString(R.string.authorization_error_msg)
    }
    return msg
}

fun <T> Screen<T>.closeAppAction(doOnClose: (() -> Unit)? = null): () -> Unit where T : ViewGroup, T: ScreenView<*> {
    return {
        // The caller's hook runs before finishAffinity closes this activity and the ones below it
        // in the same task.
        doOnClose?.invoke()
        getBaseActivity()?.finishAffinity()
    }
}

fun <T> Screen<T>.closeScreenAction(doOnClose: (() -> Unit)? = null): () -> Unit where T : ViewGroup, T: ScreenView<*> {
    return {
        doOnClose?.invoke()
        // Any Exception from the navigator call makes the action close the whole app instead.
        // closeAppAction is built without a hook, so doOnClose does not run a second time.
        try {
            getNavigator().c()
        } catch (e: Exception) {
            closeAppAction().invoke()
        }
    }
}
