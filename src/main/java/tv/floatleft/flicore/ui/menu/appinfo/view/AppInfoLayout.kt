/*
 * Renders the app info page from the presenter's calls. Its init inflates the layout and shows or
 * hides the footer and its separator by a config flag. After that, showVersion, showReleaseDate
 * and showFooter each set one TextView's text and apply the default font.
 */
package tv.floatleft.flicore.ui.menu.appinfo.view

import android.content.Context
import tv.floatleft.flicore.AppResources
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import org.joda.time.DateTime
import tv.floatleft.flicore.R
import tv.floatleft.flicore.BuildInfo
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.ui.menu.appinfo.presenter.AppInfoPresenterHost
import tv.floatleft.flicore.vast.applyDefaultFont

/**
 *  Display BuildInfo information on the AppInfo Page screen
 */
internal class AppInfoLayout(ctx: Context) : RelativeLayout(ctx), AppInfoContract {

    override var presenter: AppInfoPresenterHost? = null

    /**
     * Inflates the layout and shows the footer only when the config enables the launcher logo
     */
    init {
        // Inflates with this layout as parent, so the findViewById calls below resolve against the
        // inflated children.
        View.inflate(ctx, AppResources.Layout.app_info_view, this)

        // The footer and its separator are toggled together, so the separator is not left showing
        // without the footer.
        if (FLIConfig.getInstance().showFlicastBranding) {
            findViewById<LinearLayout>(AppResources.Id.app_info_footer).visibility = View.VISIBLE
            findViewById<View>(AppResources.Id.footer_separator).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(AppResources.Id.app_info_footer).visibility = View.GONE
            findViewById<View>(AppResources.Id.footer_separator).visibility = View.GONE
        }
    }

    override fun showVersion(appVersion: String) {
        findViewById<TextView>(AppResources.Id.app_info_build_txt).run {
            text = appVersion
            this.applyDefaultFont()
        }
    }


    override fun showReleaseDate() {
        // BuildInfo.releaseTime becomes a Joda DateTime in the default time zone. The text is
        // month/day/year without zero padding, so single-digit months and days stay one digit.
        val releaseTime = DateTime(BuildInfo.releaseTime)
        val releaseDate = "${releaseTime.monthOfYear}/${releaseTime.dayOfMonth}/${releaseTime.year}"
        findViewById<TextView>(AppResources.Id.app_info_release_date_txt).run {
            text = releaseDate
            this.applyDefaultFont()
        }
    }

    override fun showFooter(footer: String) {
        findViewById<TextView>(AppResources.Id.app_info_footer_text).run {
            text = footer
            this.applyDefaultFont()
        }
    }
}
