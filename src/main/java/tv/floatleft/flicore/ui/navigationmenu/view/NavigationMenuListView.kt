/*
 * Shows the configured navigation menu as a RecyclerView inside a FrameLayout, and keeps its
 * highlighted row, live dot and visibility in step with the screen returned by
 * SingleActivity.c().a(). updateSelection matches that screen's simple class name against the menu
 * entries to choose selectedIndex, then selects only the matching child. A ScreenLifecycleListener
 * stores isMenuAllowed's result in the presenter's shouldShowMenu. The nested adapter binds each
 * entry's label and icon and forwards clicks to the presenter.
 */
package tv.floatleft.flicore.ui.navigationmenu.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.tortarix.magellan.support.SingleActivity
import com.tortarix.magellan.Screen as n
import com.tortarix.magellan.ScreenLifecycleListener
import tv.floatleft.flicore.R
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.util.Localization
import tv.floatleft.flicore.ui.navigationmenu.presenter.NavigationMenuContract

/** A menu item's live dot. */
private val View.live_indicator_dot: View get() = findViewById(R.id.live_indicator_dot)

open class NavigationMenuListView @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(ctx, attrs, defStyleAttr), NavigationMenuView {

    // Index of the highlighted row, starting at 0; it keeps its previous value when no entry
    // matches the active screen.
    private var selectedIndex: Int = 0
    // Looked up by id on every access, so it depends on the inflate in init having run.
    private val navigationMenuList get() = findViewById<RecyclerView>(R.id.navigationMenuList)

    override var presenter: NavigationMenuContract? = null

    final override fun updateSelection() {
        navigationMenuList.visibility = View.VISIBLE

        val activeScreen = SingleActivity.c().a()
        val simpleName = activeScreen.javaClass.simpleName

        // Uses an exact equals against the simple class name, so a config entry must hold that
        // exact name to match.
        val liveScreenList = navigationMenuItems.filter {
            it.value.screen.equals(simpleName) }

        // With duplicates the last match wins: entries at 1 and 3 that both name the screen give
        // selectedIndex 3.
        selectedIndex = if (liveScreenList.isNotEmpty()) navigationMenuItems.indexOf(liveScreenList.last()) else selectedIndex

        // Child i is compared with selectedIndex directly, so the order of attached children is
        // treated as the order of navigationMenuItems.
        for (i in 0 until navigationMenuList.childCount) {
            val child = navigationMenuList.getChildAt(i)
            child.isSelected = i == this.selectedIndex
        }
    }

    final override fun hideMenu() {
        navigationMenuList.visibility = View.GONE
    }

    final override fun setLiveIndicatorVisible(visible: Boolean) {
        // The live row's position comes from the config's live.index; if no child is at that
        // position, nothing changes.
        val view = navigationMenuList.getChildAt(FLIConfig.instance.live.index) ?: return
        if (visible) {
            view.live_indicator_dot.visibility = View.VISIBLE
        } else {
            view.live_indicator_dot.visibility = View.GONE
        }
    }

    private val listener: ScreenLifecycleListener = object : ScreenLifecycleListener() {
        // Recomputes menu permission for the given screen; with no presenter, the result is
        // dropped.
        override fun a(activeScreen: n<*>?) {
            presenter?.shouldShowMenu = isMenuAllowed(activeScreen)
        }
    }

    var navigationMenuItems: ArrayList<Map.Entry<String, FLIConfigModel.MenuItem>> = arrayListOf()

    var adapter: NavigationMenuAdapter? = null

    init {
        inflate(ctx, R.layout.navigation_menu_view, this)
        SingleActivity.c().a(listener)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registered once, also when the view comes back after a detach.
        SingleActivity.c().removeLifecycleListener(listener)
        SingleActivity.c().a(listener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The navigator outlives the activity, so a menu that is gone no longer listens to it.
        SingleActivity.c().removeLifecycleListener(listener)
    }

    class NavigationMenuAdapter(private val context: Context,
                                val items: ArrayList<Map.Entry<String, FLIConfigModel.MenuItem>>,
                                private val presenter: NavigationMenuContract?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


        /**
         * Captures the position at bind time; a click sends that entry to showOption, then sets
         * shouldShowMenu to true.
         */
        inner class ItemClickListener(private val position: Int) : View.OnClickListener {

            override fun onClick(view: View) {
                presenter?.let {
                    it.showOption(items[position])
                    it.shouldShowMenu = true
                }


            }

        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
            val holder = viewHolder as ItemViewHolder
            // Any exception from the label lookup or icon lookup is swallowed, and the row keeps
            // whatever text and image it already had.
            try {
                holder.itemView.findViewById<TextView?>(R.id.navigationMenuItemText)?.let {
                    it.text = Localization.getString(context, items[i].value.labelResource)
                }
                holder.itemView.findViewById<ImageView?>(R.id.navigationMenuItemIcon)?.let {
                    // getIdentifier turns the configured icon name into a drawable id in the app
                    // package, and yields 0 for an unknown name.
                    it.setImageResource(context.resources.getIdentifier(items[i].value.icon, "drawable", context.packageName))
                }
            } catch (e: Exception) {}

            holder.itemView.setOnClickListener(ItemClickListener(i))

            // The presenter's refresh runs once for each row bound, not once for the whole list.
            presenter?.refresh()
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(context).inflate(R.layout.navigation_menu_item, viewGroup, false)
            return ItemViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        private class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v)

    }

    // Assigns true only when the flag already reads true, so the setter runs again with the same
    // value; a false flag is left alone.
    final override fun onResumed() {
        this.presenter?.let {
            if (it.shouldShowMenu)
                presenter?.shouldShowMenu = true
        }
    }

    companion object {
        fun isMenuAllowed(screen: n<*>?): Boolean {
            // A null screen or navigator falls through to the check on the active screen's simple
            // class name.
            return if (screen?.navigator?.b() == true) {
                true
            } else SingleActivity.c().a().javaClass.simpleName == "SecondHomeScreen"
        }
    }
}
