/*
 * A search screen view that inflates a layout holding an input field, a results list and a
 * no-results label. It passes queries to a presenter and renders whatever the presenter sends
 * back. Debounced typing and the keyboard's search action both go through performSearch, which
 * asks for either a query search or a default search. The presenter answers through showResults or
 * clearResults, and showResults stores the shown list in results, which updateContentState later
 * reads and replaces. The keyboard flag is saved and restored alongside the parent's view state.
 */
package tv.floatleft.flicore.ui.search

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.jakewharton.rxbinding.widget.RxTextView
import java.util.concurrent.TimeUnit
import tv.floatleft.flicore.R
import tv.floatleft.flicore.config.getNavigation
import tv.floatleft.flicore.config.getSearch
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.Channel2
import tv.floatleft.flicore.data.domain.Content
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.domain.ViewAll
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequestDelegate
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequester
import tv.floatleft.flicore.ui.custom.adapters.VerticalLinearLayoutManager
import tv.floatleft.flicore.ui.custom.adapters.DefaultItemAdapter
import tv.floatleft.flicore.ui.custom.components.ContentCallbacks
import tv.floatleft.flicore.ui.custom.components.CustomRecyclerView
import tv.floatleft.flicore.ui.search.presenter.SearchActions
import tv.floatleft.flicore.ui.search.view.ISearchView
import tv.floatleft.flicore.info.DeviceInfo
import tv.floatleft.flicore.util.property.weakReference

class SearchView(ctx: Context,
                 var delegate: ContentCallbacks
) : RelativeLayout(ctx), OrientationRequester, ContentCallbacks, ISearchView {


    /**
     * Held weakly, and the context is cast with as?, so this is null when the context does not
     * implement OrientationRequestDelegate.
     */
    override val orientationRequestDelegate by weakReference { ctx as? OrientationRequestDelegate }

    /**
     * Null until set from outside; every call through it uses ?., so a search made before it is
     * set does nothing.
     */
    override var presenter: SearchActions? = null
    /**
     * The last list handed to the adapter after a lone Category is unwrapped.
     */
    private var results: List<Content> = emptyList()

    /**
     * Changed only by showKeyboard and hideKeyboard, and saved with the instance state.
     */
    private var keyboardShown = false

    init {
        View.inflate(ctx, R.layout.search_view, this)

        applyDefaultOrientation(ctx)

        // With the navigation menu enabled, the list gets a bottom margin of one nav menu item
        // height, truncated to whole pixels; otherwise the margin is 0.
        val defaultMargin = if (getNavigation().navigationMenu.enabled) ctx.resources.getDimension(R.dimen.nav_menu_item_height).toInt() else 0
        // The cast requires the list's parent in search_view to be a LinearLayout.
        var params = (findViewById<CustomRecyclerView>(R.id.resultsList).layoutParams as LinearLayout.LayoutParams)
        params.setMargins(0, 0, 0, defaultMargin)
        findViewById<CustomRecyclerView>(R.id.resultsList).layoutParams = params

        // Only actions with a null KeyEvent are handled, and of those only IME_ACTION_SEARCH;
        // returning true consumes it, while every other case returns false and leaves it to the
        // default handling.
        findViewById<EditText>(R.id.search_input).setOnEditorActionListener { v, actionId, event ->
            if (event == null) {
                when (actionId) {
                    EditorInfo.IME_ACTION_SEARCH -> {
                        hideKeyboard()
                        performSearch(findViewById<EditText>(R.id.search_input).text.toString())
                        true
                    }
                    else -> false
                }
            } else {
                false
            }
        }

        // Only the text left after a 350 ms pause in typing is searched. The debounced value is
        // posted so that performSearch runs on the view's UI thread. The current text is also
        // emitted on subscribe, so an empty field leads to searchDefault after the delay.
        RxTextView.textChanges(findViewById<EditText>(R.id.search_input))
                .debounce(350, TimeUnit.MILLISECONDS)
                .map { it.toString() }
                .subscribe { query -> post { performSearch(query) } }

        // Gives the list an empty adapter before any results arrive.
        findViewById<CustomRecyclerView>(R.id.resultsList).adapter = DefaultItemAdapter(emptyList())
    }

    companion object {
        private const val SUPER_STATE = "super-state"
        private const val KEYBOARD_STATE = "keyboard-state"
    }

    /**
     * An empty query asks for the default results, while any other text is searched as is; for
     * example, "" calls searchDefault, and " " calls search because a space still has length 1.
     */
    private fun performSearch(query: String) {
        if (query.length > 0) {
            presenter?.search(query)
        } else {
            presenter?.searchDefault()
        }
    }

    /**
     * The parent's state is nested under SUPER_STATE next to the keyboard flag, and
     * onRestoreInstanceState reads the same two keys back.
     */
    override fun onSaveInstanceState(): Parcelable {
        val bundle = Bundle()
        bundle.putParcelable(SUPER_STATE, super.onSaveInstanceState())
        bundle.putBoolean(KEYBOARD_STATE, keyboardShown)
        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable?) {

        // A state that is not a Bundle goes to the parent unchanged; otherwise the keyboard is set
        // to match the saved flag before the parent restores its own state.
        if (state is Bundle) {
            if(state.getBoolean(KEYBOARD_STATE)) {
                showKeyboard()
            } else {
                hideKeyboard()
            }

            // Relies on SUPER_STATE being present, which onSaveInstanceState always writes.
            val parcelable: Parcelable = state.getParcelable(SUPER_STATE)
            super.onRestoreInstanceState(parcelable)
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    public fun showKeyboard() {
        keyboardShown = true
        val imm = context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Shows the keyboard through toggleSoftInput with SHOW_FORCED, without the input field's
        // window token that hideKeyboard uses.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    public fun hideKeyboard() {
        keyboardShown = false

        val imm = context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.search_input).windowToken, 0)
    }

    override fun showResults(query: String, results: List<Content>) {
        val first = results.firstOrNull()
        // A lone Category result is unwrapped into its own items, so [Category(a, b, c)] is shown
        // as [a, b, c].
        val finalResults = if (first is Category && results.size == 1) first.content else results

        this.results = finalResults

        if (finalResults.isEmpty()) {
            findViewById<TextView>(R.id.no_results).visibility = View.VISIBLE
            findViewById<CustomRecyclerView>(R.id.resultsList).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.no_results).visibility = View.GONE
            findViewById<CustomRecyclerView>(R.id.resultsList).visibility = View.VISIBLE

            // Values other than "grid" and "vertical" leave the current layout manager in place.
            val resultsLayout = getSearch().results_layout

            //prepare recycler view
            when (resultsLayout) {
                "grid" -> {
                    val tablet = DeviceInfo.isTablet(context)
                    // A tablet in landscape uses tablet_land and a tablet in portrait uses tablet;
                    // every other device uses mobile, so a phone in landscape still uses mobile.
                    val itemsPerLine = if (tablet && DeviceInfo.isLandscape(context)) getSearch().grid.tablet_land else if (tablet) getSearch().grid.tablet else getSearch().grid.mobile
                    findViewById<CustomRecyclerView>(R.id.resultsList).layoutManager = GridLayoutManager(context, itemsPerLine)
                }
                "vertical" -> {
                    findViewById<CustomRecyclerView>(R.id.resultsList).layoutManager = VerticalLinearLayoutManager(context)
                }
            }
            // A new adapter is built for each result set, with delegate as its listener, so item
            // events go to the outer callbacks and not to this view's empty handlers.
            val adapter = DefaultItemAdapter(this.results)
            adapter.listener = delegate
            findViewById<CustomRecyclerView>(R.id.resultsList).adapter = adapter
            (findViewById<CustomRecyclerView>(R.id.resultsList).adapter as DefaultItemAdapter).notifyDataSetChanged()
        }

    }

    fun updateContentState(content: Video?) {

        if (content != null) {
            if (content.featured) {
                // This runs only for a non-null featured video. If the first stored result is not a
                // Category, nothing is updated. Matching items get the new flag, and the results
                // are reduced to that one category.
                val category = results.firstOrNull() as? Category ?: return
                category.content
                        .filter { it.contentId == content.contentId }
                        .forEach { it.featured = content.featured }
                results = listOf(category)
                findViewById<CustomRecyclerView>(R.id.resultsList).adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Changes only visibility; results and the adapter are left as they were, so
     * updateContentState still works on the old list.
     */
    override fun clearResults() {
        findViewById<TextView>(R.id.no_results).visibility = View.VISIBLE
        findViewById<CustomRecyclerView>(R.id.resultsList).visibility = View.GONE
    }

    /**
     * Passed on to delegate; the remaining callbacks below do nothing in this view.
     */
    override fun onEpisodeUpdated(content: Video, row: Int) {
        delegate.onEpisodeUpdated(content, row)
    }

    override fun onRefresh() {
        //no-op
    }

    override fun onItemSelected(viewAll: ViewAll) {

    }

    override fun onFolderSelected(category: Category) {

    }

    override fun onRangeSelected(start: Int, end: Int) {

    }

    override fun onPlaylistSelected(guide: Channel2) {

    }

    override fun onEpisodeChanged(content: Video, direction: Int) {

    }

    override fun onOptionSelected(series: Show) {

    }

}
