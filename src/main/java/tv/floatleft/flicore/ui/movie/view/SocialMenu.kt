/*
 * A menu of social actions that starts hidden and shows or hides itself on each toggle. Tapping
 * any of its four text actions, or the menu's own area, flips its visibility. Subscribe, favorites
 * and flag actions are also passed to the optional delegate.
 */
package tv.floatleft.flicore.ui.movie.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import tv.floatleft.flicore.R

/**
 * Menu of actions for the social interactions on movie screen
 */

class SocialMenu @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(ctx, attrs, defStyleAttr) {

    var delegate: SocialMenuDelegate? = null

    init {
        View.inflate(ctx, R.layout.social_menu, this)

        findViewById<TextView>(R.id.subscribe).setOnClickListener { handleClick(it) }
        findViewById<TextView>(R.id.favorites).setOnClickListener { handleClick(it) }
        findViewById<TextView>(R.id.flag_content).setOnClickListener { handleClick(it) }
        findViewById<TextView>(R.id.cancel).setOnClickListener { handleClick(it) }

        // Starts hidden, so the first toggle shows the menu.
        visibility = View.GONE

        setOnClickListener { toggle() }
    }

    private fun handleClick(view: View?) : Unit {
        toggle()

        // Cancel matches no branch, so it only closes the menu; with no delegate set, every action
        // just toggles.
        when(view?.id) {
            R.id.subscribe -> delegate?.onSubscribe()
            R.id.favorites -> delegate?.onFavorites()
            R.id.flag_content -> delegate?.onFlagContent()
        }
    }

    fun toggle() : Unit {
        visibility = if (visibility == View.GONE) View.VISIBLE else View.GONE
    }
}
