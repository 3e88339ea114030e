/*
 * Builds the Cast framework configuration. It reads a receiver app ID from a string resource and
 * falls back to the default media receiver when that resource is blank. It also sends both the
 * media notification and the expanded controller to CastControllerActivity.
 */
package tv.floatleft.flicore.cast

import android.content.Context
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.NotificationOptions
import tv.floatleft.flicore.R

class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions {
        val receiverId = context.getString(R.string.chromecast_receiver_id)
        // A blank resource, such as "" or "  ", selects the default media receiver; otherwise the
        // resource is read again and used as the ID.
        val receiverAppId = if (receiverId.isNullOrBlank()) {
            CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID
        } else {
            context.getString(R.string.chromecast_receiver_id)
        }
        val notifyOpts = NotificationOptions.Builder()
                .setTargetActivityClassName(CastControllerActivity::class.java.name)
                .build()
        val opts = CastMediaOptions.Builder()
                .setNotificationOptions(notifyOpts)
                .setExpandedControllerActivityClassName(CastControllerActivity::class.java.name)
                .build()
        return CastOptions.Builder()
                .setReceiverApplicationId(receiverAppId)
                .setCastMediaOptions(opts)
                .build()
    }

    /**
     * Null supplies no session providers besides the Cast framework's own.
     */
    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? = null
}
