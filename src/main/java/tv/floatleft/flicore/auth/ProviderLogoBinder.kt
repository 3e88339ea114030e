package tv.floatleft.flicore.auth

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.koushikdutta.ion.Ion
import tv.floatleft.flicore.config.getAuth
import tv.floatleft.flicore.data.domain.MvpdProvider

/**
 * Logo binding for MVPD provider logos
 *
 *
 * Handles resolution and binding of a provider logo and redirecting on click
 */
object ProviderLogoBinder {

    /**
     * Hides the logo unless a listed provider matches the selection by case-insensitive id.
     * Otherwise it merges the selected fields over the listed ones.
     */
    fun bindLogo(
        providers: List<MvpdProvider>?,
        selectedProvider: MvpdProvider?,
        authAppLogo: ImageView,
        activity: Activity
    ) {
        // find the listed provider matching the selection
        val provider = providers?.firstOrNull { it.id.toLowerCase() == selectedProvider?.id?.toLowerCase() }

        // no data for this provider
        if (provider == null) {
            // A null provider list or a null selection also lands here, since neither can match.
            authAppLogo.visibility = View.GONE
            return
        }

        // update for any static logos
        val providerId = selectedProvider?.id ?: provider.id
        val displayName = selectedProvider?.displayName ?: provider.displayName
        val logoUrl = when {
            // Each fallback chain ends in an empty string, so the logo URL passed on is never
            // null.
            selectedProvider?.id == "COMCAST_SSO" -> getAuth().comcastLogoUrl ?: provider.logoUrl ?: ""
            selectedProvider?.id == "Spectrum" -> getAuth().spectrumLogoUrl ?: provider.logoUrl ?: ""
            else -> {
                when {
                    selectedProvider?.logoUrl?.trim() == "http://entitlement.auth.adobe.com/entitlement/noLogo.png" -> provider.logoUrl ?: ""
                    else -> selectedProvider?.logoUrl ?: provider.logoUrl ?: ""
                }
            }
        }

        val redirectUrl = selectedProvider?.redirectUrl ?: provider.redirectUrl

        // cobble together what we have
        val logoProvider = MvpdProvider(
            providerId, displayName, logoUrl, redirectUrl
        )

        // set up the ui
        authAppLogo.visibility = View.VISIBLE
        Ion.with(authAppLogo).load(logoProvider.logoUrl)
        // The redirect comes from the selection first, then the listed provider.
        authAppLogo.setOnClickListener(UrlClickListener(logoProvider.redirectUrl, activity))
    }

    private class UrlClickListener(private val url: String?, private val activity: Activity) :
        View.OnClickListener {

        override fun onClick(v: View) {
            url?.let {
                // A null URL makes the click a no-op. startActivity throws
                // ActivityNotFoundException if no app handles the URL.
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
            }
        }
    }
}
