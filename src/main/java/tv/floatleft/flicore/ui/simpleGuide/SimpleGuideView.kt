/*
 * Screen view for a simple channel guide. It inflates its layout, fills an expandable list through
 * a GuideExpandableAdapter, and reports spinner picks to a CountrySelectionListener by looking up
 * the picked position in menuOptions. When its hosting context implements the matching delegate
 * interfaces, it also asks that context for orientation and system UI modes: sticky immersive
 * while attached, and normal once detached.
 */
package tv.floatleft.flicore.ui.simpleGuide

import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.view.View
import android.widget.AdapterView
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import com.tortarix.magellan.BaseScreenView
import tv.floatleft.flicore.R
import tv.floatleft.flicore.config.getNavigation
import tv.floatleft.flicore.data.domain.Channel2
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequestDelegate
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequester
import tv.floatleft.flicore.ui.requesters.systemui.SystemUiMode
import tv.floatleft.flicore.ui.requesters.systemui.SystemUiVisibilityDelegate
import tv.floatleft.flicore.ui.requesters.systemui.SystemUiVisibilityRequester
import tv.floatleft.flicore.ui.custom.adapters.GuideExpandableAdapter
import tv.floatleft.flicore.ui.custom.dialog.overlay.OverlayDialogView
import tv.floatleft.flicore.util.property.weakReference

class SimpleGuideView(private val ctx: Context, private var content: Channel2, private val delegate: CountrySelectionListener) : BaseScreenView<SimpleGuideScreen>(ctx), OrientationRequester, SystemUiVisibilityRequester
{
    // Both delegates come from the view's own context; the `as?` casts give null when that context
    // does not implement the interface.
    override val orientationRequestDelegate: OrientationRequestDelegate? by weakReference { ctx as? OrientationRequestDelegate }
    override val systemUiVisibilityRequestDelegate: SystemUiVisibilityDelegate? by weakReference { ctx as? SystemUiVisibilityDelegate }
    // Created with no looper argument, so it binds to the looper of the thread that builds the
    // view.
    private var handler = Handler()
    private var landscape: Boolean
    var menuOptions: List<String> = emptyList()
    var dialog: OverlayDialogView? = null

    var guideViewAdapter: GuideExpandableAdapter? = null
    var countryName = ""


    init {
        val resources = resources
        landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

        // The layout must be inflated before any findViewById call below, or those lookups find
        // nothing.
        inflate(ctx, R.layout.simple_guide_view, this)
        applyDefaultOrientation(ctx)

        // Keep the list clear of the navigation menu when it is shown
        val bottomMarginHeight = if(getNavigation().navigationMenu.enabled) ctx.resources.getDimension(R.dimen.nav_menu_item_height).toInt() else 0

        // The cast requires the list's parent in the layout to be a RelativeLayout. Setting the
        // params back afterwards is what makes the new bottom margin take effect. For example,
        // with the navigation menu disabled the margin is 0.
        var params: RelativeLayout.LayoutParams = findViewById<ExpandableListView>(R.id.guide_expandableListView).layoutParams as RelativeLayout.LayoutParams
        params.setMargins(0, 0, 0, bottomMarginHeight)
        findViewById<ExpandableListView>(R.id.guide_expandableListView).layoutParams = params

        // The adapter starts empty; it stays public through guideViewAdapter so callers can fill
        // it.
        guideViewAdapter = GuideExpandableAdapter(ctx)
        findViewById<ExpandableListView>(R.id.guide_expandableListView).setAdapter(guideViewAdapter)

        findViewById<Spinner>(R.id.guide_menu_picker).onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                // Selected items are expected to be non-null strings
                parent.getItemAtPosition(pos) as String
                // pos indexes menuOptions directly, so menuOptions must hold the spinner's entries
                // in the same order, or the lookup is out of bounds.
                countryName = menuOptions[pos]
                delegate.onCountrySelected(countryName)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) { }
        }

    }

    override fun applyDefaultOrientation(context: Context) {
        super.applyDefaultOrientation(context)
    }

    override fun requestOrientation(orientation: Int) {
        super.requestOrientation(orientation)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A null token removes every pending callback and message, so nothing queued runs against
        // a detached view.
        handler.removeCallbacksAndMessages(null)
        // With this step, immersive mode lasts only while the view is attached.
        forwardVisibility(SystemUiMode.Normal.mask)
    }

    override fun onWindowSystemUiVisibilityChanged(visibility: Int) {
        super.onWindowSystemUiVisibilityChanged(visibility)
        // Every system UI visibility change sends the StickyImmersive mask again.
        forwardVisibility(SystemUiMode.StickyImmersive.mask)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Re-applies the default orientation after each configuration change, such as a rotation.
        applyDefaultOrientation(ctx)
    }

    fun showNoGuide() {
        val list = findViewById<ExpandableListView>(R.id.guide_expandableListView)
        // INVISIBLE keeps the list's layout space. Nothing in this class shows the list again once
        // this has run.
        list.visibility = View.INVISIBLE

        val noGuide = findViewById<LinearLayout>(R.id.no_guide)
        noGuide.visibility = View.VISIBLE
    }

    fun setStartIndex(startIndex: Int) {
        // A zero offset puts the item at startIndex flush with the list's top edge.
        findViewById<ExpandableListView>(R.id.guide_expandableListView).setSelectionFromTop(startIndex, 0)
    }

}
