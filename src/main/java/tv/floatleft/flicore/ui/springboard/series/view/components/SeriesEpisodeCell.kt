/*
 * Shows one episode row with a thumbnail, title, subtitle, details and a description that a tap on
 * the row shows or hides. Setting episode fills the views. The host sets season, episodeIndex,
 * categoryTitle and viewPosition, and only viewPosition is read here, to scroll a parent ListView
 * back to the row after a toggle. Child views are looked up by id on every use, so the inflated
 * layout must contain each id referenced here.
 */
package tv.floatleft.flicore.ui.springboard.series.view.components

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.koushikdutta.ion.Ion
import tv.floatleft.flicore.R
import tv.floatleft.flicore.data.domain.Season
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.ui.info.formatSubtitle

class SeriesEpisodeCell @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    var episode: Video? = null
        set(value) {
            // Assigning null stores null but leaves the previous episode's image and text on
            // screen, because the apply block is skipped.
            field = value
            value?.apply {
                // Ion loads the thumbnail into the image view asynchronously, so the image can
                // appear after the text fields below are filled.
                Ion.with(findViewById<ImageView>(R.id.thumbnail_img)).load(cellThumbnail)
                val al = findViewById<TextView>(R.id.episode_title_txt)

                al.text = title
                findViewById<TextView>(R.id.episode_subtitle_txt).text = subtitle
                findViewById<TextView>(R.id.episode_details_txt).text = formatSubtitle(this)
                findViewById<TextView>(R.id.episode_description_txt).text = description
                // The title's style comes from an integer resource passed to
                // Typeface.defaultFromStyle; for example, a value of 1 gives Typeface.BOLD. NORMAL
                // is used when context is null.
                al.setTypeface(Typeface.defaultFromStyle(context?.resources?.getInteger(R.integer.episode_title_typeface_style) ?: Typeface.NORMAL))
            }
        }

    var season: Season? = null
    var episodeIndex: Int = 0
    var categoryTitle: String? = null
    var viewPosition: Int = 0

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The whole row handles taps. The expand button is made non-clickable below, so touches on
        // it reach this listener instead of being consumed by the button.
        setOnClickListener(ExpandClickListener())
        // Pairs each text view with its role; the resulting map is not used
        mapOf(
                "title" to findViewById<TextView>(R.id.episode_title_txt),
                "subtitle" to findViewById<TextView>(R.id.episode_subtitle_txt),
                "details" to findViewById<TextView>(R.id.episode_details_txt),
                "description" to findViewById<TextView>(R.id.episode_description_txt))
        findViewById<Button>(R.id.expand_btn).setClickable(false)
        // Every inflated row starts with the description hidden and expanded set to true; here
        // true means the description is not shown.
        findViewById<TextView>(R.id.episode_description_txt).setVisibility(View.GONE)
        expanded = true
    }

    /**
     * True while the description is hidden; the click listener flips it and swaps the button's
     * image and content description to match.
     */
    private var expanded = true

    /** The adapter's view lookup; the cell is inflated once, so a plain lookup serves. */
    fun findCachedView(id: Int): View = findViewById(id)

    private inner class ExpandClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // When expanded is true, the description is revealed and the button switches to the
            // minimize image; the else branch reverses both.
            if (expanded) {
                findViewById<TextView>(R.id.episode_description_txt).setVisibility(View.VISIBLE)
                expanded = false
                setMinimizedState()
            } else {
                findViewById<TextView>(R.id.episode_description_txt).setVisibility(View.GONE)
                expanded = true
                setMaximizedState()
            }
            // The row's height changes with the description, so a new layout pass is requested.
            requestLayout()

            val p = getParent()
            if (p is ListView) {
                val list = p
                // Posted so the scroll runs after this click returns, once the requested relayout
                // can take effect. viewPosition must be the row's index in the list, or the wrong
                // row is brought into view.
                list.post {
                    list.smoothScrollToPosition(viewPosition)
                }
            }
        }
    }

    private fun setMinimizedState() {
        findViewById<Button>(R.id.expand_btn).setBackgroundResource(R.mipmap.min_button)
        // The content description is set together with the background, so accessibility services
        // announce the action the button now offers.
        findViewById<Button>(R.id.expand_btn).setContentDescription(getResources().getString(R.string.minimize))
    }

    private fun setMaximizedState() {
        findViewById<Button>(R.id.expand_btn).setBackgroundResource(R.drawable.more_caret)
        findViewById<Button>(R.id.expand_btn).setContentDescription(getResources().getString(R.string.maximize))
    }
}
