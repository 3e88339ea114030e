/*
 * Feeds a pinned-section list that shows one series as four fixed header rows (thumbnail, title,
 * description, season tabs), then one row per episode of the selected season, or one row per media
 * item when the series has only media. The ViewType indices double as the header row positions, so
 * getItemViewType, getView and getItem all branch on the same position numbers and treat every
 * position from HEADER_COUNT on as an episode. selectedSeason is the shared state: getCount,
 * getView and getItem read it, and SeasonClickListener changes it before reporting through the
 * ContentCallbacks. The description row posts ExpandToggleRunnable to decide after layout whether
 * an expand toggle is needed, and isItemViewTypePinned swaps the title background as the list asks
 * about row types.
 */
package tv.floatleft.flicore.ui.springboard.series.view.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.koushikdutta.ion.Ion
import de.halfbit.pinnedsection.PinnedSectionListView
import tv.floatleft.flicore.AppResources
import tv.floatleft.flicore.R
import tv.floatleft.flicore.config.getTheme
import tv.floatleft.flicore.data.domain.MediaItem
import tv.floatleft.flicore.data.domain.Season
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.info.DeviceInfo
import tv.floatleft.flicore.ui.info.progressWidth
import tv.floatleft.flicore.ui.custom.components.ContentCallbacks
import tv.floatleft.flicore.ui.springboard.series.view.components.SeriesEpisodeCell

/**
 * Header rows keep their views in the fields below: the thumbnail and description are built only
 * once, while the title and season list are inflated again on each request.
 */
class SeriesAdapter(private val context: Context?, private val series: Show, private val callbacks: ContentCallbacks?) : BaseAdapter(), PinnedSectionListView.PinnedSectionListAdapter {
    private enum class ViewType constructor(val index: Int) {
        THUMBNAIL(0),
        TITLE(1),
        DESCRIPTION(2),
        SEASON_LIST(3),
        EPISODE(4)
    }

    /**
     * Records which side of the title row the list last asked about; only isItemViewTypePinned
     * flips it.
     */
    private var pinned: Boolean = false
    private var categoryTitle: String? = null
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var thumbnailView: ImageView? = null
    private var titleView: ViewGroup? = null
    private var descriptionView: ViewGroup? = null
    private var seasonListView: ViewGroup? = null
    /**
     * Index into series.seasons; it starts at the show's own seasonIndex and only
     * SeasonClickListener changes it.
     */
    private var selectedSeason: Int = series.seasonIndex

    /**
     * Adds the four header rows to the selected season's episode count, or to the media count when
     * the series has only media. For example, a selected season of 10 episodes gives 14 rows, and
     * an out-of-range selection on a series that has seasons leaves just the 4 headers.
     */
    override fun getCount(): Int {
        var count = HEADER_COUNT
        val season: Season? = if (series.seasons.size > selectedSeason)
            series.getSeason(selectedSeason)
        else
            null
        if (season != null) {
            count += season.episodes.size
        } else if (series.hasOnlyMedia()) {
            count += series.media.size
        }
        return count
    }

    /**
     * Five types, one per ViewType entry; this count must stay above the largest index
     * getItemViewType returns (4).
     */
    override fun getViewTypeCount(): Int {
        return ViewType.values().size
    }

    /**
     * Positions 0 to 3 map to the header type with the same index; every later position, such as
     * 7, is an episode row.
     */
    override fun getItemViewType(position: Int): Int {
        var type = ViewType.EPISODE.index

        if (position == ViewType.THUMBNAIL.index) {
            type = ViewType.THUMBNAIL.index
        } else if (position == ViewType.TITLE.index) {
            type = ViewType.TITLE.index
        } else if (position == ViewType.DESCRIPTION.index) {
            type = ViewType.DESCRIPTION.index
        } else if (position == ViewType.SEASON_LIST.index) {
            type = ViewType.SEASON_LIST.index
        }

        return type
    }

    /**
     * @param recycle
     *            An unused view.
     * @return The view to display.
     */
    override fun getView(position: Int, recycle: View?, parent: ViewGroup): View? {
        // Each branch either returns a cached header view or inflates a new one.
        var target: View? = null

        if (position == ViewType.THUMBNAIL.index) {
            // Thumbnail
            // Only create it once.
            if (thumbnailView == null) {
                // Tablets whose theme enables the featured overlay use the featured cell art, and
                // all others use the springboard poster; context must be non-null here or the !!
                // throws.
                val thumbnailUrl: String = if (DeviceInfo.isTablet(context!!) && getTheme().images.useFeaturedInSeriesOverlay) {
                    series.featuredCellThumbnail
                } else {
                    series.springboardPoster
                }
                // Inflated with the parent for its layout params but not attached, because the
                // list attaches the returned view itself.
                thumbnailView = inflater.inflate(AppResources.Layout.series_springboard_thumbnail, parent, false) as ImageView

                // Ion loads the image into the view asynchronously, so the row is returned before
                // the image arrives.
                Ion.with(thumbnailView)
                        .load(thumbnailUrl)
            }
            target = thumbnailView

        } else if (position == ViewType.TITLE.index) {
            // Title
            titleView = inflater.inflate(AppResources.Layout.series_springboard_title, parent, false) as ViewGroup

            // These lookups use nullable casts, so a layout without these ids leaves the title
            // empty instead of throwing.
            val titleTxt = titleView!!.findViewById<View>(R.id.title_txt) as TextView?
            val titleImageView = titleView!!.findViewById<View>(R.id.title_image) as ImageView?

            val color = series.releaseYear
            if (color != null) {
                titleTxt?.setTextColor(color)
            }
            // A logo image replaces the text title and keeps the title as its accessibility
            // description; without a logo the text is shown in the typeface style from resources,
            // falling back to NORMAL when context is null.
            if (series.logo != null) {
                Ion.with(titleImageView)
                        .load(series.logo)
                titleImageView?.contentDescription = series.title
                titleTxt?.visibility = View.GONE
                titleImageView?.visibility = View.VISIBLE
            } else {
                titleTxt?.text = series.title
                titleTxt?.setTypeface(Typeface.defaultFromStyle(context?.resources?.getInteger(AppResources.IntegerRes.series_title_typeface_style) ?: Typeface.NORMAL))
                titleTxt?.visibility = View.VISIBLE
                titleImageView?.visibility = View.GONE
            }

            target = titleView

        } else if (position == ViewType.DESCRIPTION.index) {
            // Description
            if (descriptionView == null) {
                descriptionView = inflater.inflate(AppResources.Layout.series_springboard_description, parent, false) as ViewGroup
                val descriptionTxt = descriptionView!!.findViewById<View>(R.id.description_txt) as TextView
                // The collapsed height comes from the theme's default line count; a negative theme
                // maximum means no limit when expanded.
                val collapsedMaxLines: Int = getTheme().lines.default
                val expandedMaxLines: Int = if (getTheme().lines.max >= 0) getTheme().lines.max else Integer.MAX_VALUE

                descriptionTxt.text = series.description
                val expandButton = descriptionView!!.findViewById<View>(R.id.expand_btn)
                // The text starts collapsed. The post below waits until the text has been laid
                // out, because lineCount and layout are not ready before that.
                descriptionTxt.maxLines = collapsedMaxLines

                descriptionTxt.post(ExpandToggleRunnable(descriptionTxt, collapsedMaxLines, expandButton, expandedMaxLines, this))
            }

            target = descriptionView

        } else if (position == ViewType.SEASON_LIST.index) {
            // Season List
            seasonListView = inflater.inflate(AppResources.Layout.series_springboard_season_list, parent, false) as ViewGroup

            val topLine = seasonListView!!.findViewById<View>(R.id.season_top_line)
            val scrollView = seasonListView!!.findViewById<View>(R.id.season_scroll_view) as HorizontalScrollView

            // A media-only series has no seasons to pick, so the divider and tab strip are hidden,
            // but the row still fills position 3.
            if (series.hasOnlyMedia()) {
                topLine.visibility = View.GONE
                scrollView.visibility = View.GONE
            } else {
                topLine.visibility = View.VISIBLE
                scrollView.visibility = View.VISIBLE

                val seasonsContainer = seasonListView!!.findViewById<View>(R.id.season_content) as LinearLayout
                val seasonTextIdleColor = Color.parseColor(context?.resources?.getString(AppResources.ColorRes.normal_season))
                // The active colour comes from series.banner when it is present and otherwise from
                // the selected_season resource string; both strings go through Color.parseColor.
                val seasonTextActiveColor = Color.parseColor(series.banner ?: context?.resources?.getString(AppResources.ColorRes.selected_season))

                // One tab per season, in order; a null season still gets a clickable tab that
                // keeps the layout's default label.
                for (seasonPosition in 0..series.seasons.size - 1) {
                    val season = series.getSeason(seasonPosition)
                    // Inflated without a parent because it is added to seasonsContainer below.
                    val seasonViewGroup = inflater.inflate(AppResources.Layout.series_springboard_season_cell, null, false) as ViewGroup

                    if (season != null) {
                        val seasonLabel = seasonViewGroup.findViewById<View>(R.id.season_label) as TextView
                        seasonLabel.setText(season.title.toUpperCase())
                    }

                    seasonViewGroup.setOnClickListener(SeasonClickListener(seasonPosition, season, this))

                    // Only the tab at selectedSeason gets the active colour and typeface; all
                    // other tabs get the idle style.
                    if (seasonPosition == selectedSeason) {
                        // selected item
                        (seasonViewGroup.findViewById<View>(R.id.season_label) as TextView).setTextColor(seasonTextActiveColor)
                        (seasonViewGroup.findViewById<View>(R.id.season_label) as TextView).setTypeface(Typeface.defaultFromStyle(context?.resources?.getInteger(R.integer.selected_season_typeface_style) ?: Typeface.NORMAL))
                    } else {
                        (seasonViewGroup.findViewById<View>(R.id.season_label) as TextView).setTextColor(seasonTextIdleColor)
                        (seasonViewGroup.findViewById<View>(R.id.season_label) as TextView).setTypeface(Typeface.defaultFromStyle(context?.resources?.getInteger(R.integer.normal_season_typeface_style) ?: Typeface.NORMAL))
                    }

                    seasonsContainer.addView(seasonViewGroup)
                }
            }

            target = seasonListView

        } else {
            // Episode
            val index = position - HEADER_COUNT
            val episodeCell = inflater.inflate(AppResources.Layout.series_springboard_episode_cell, parent, false) as SeriesEpisodeCell
            // The size check keeps an out-of-range selection from throwing and sends the row to
            // the media list instead.
            var season: Season? = if (series.seasons.size > selectedSeason)
                series.seasons[selectedSeason]
            else
                null
            val episode: MediaItem?
            if (season != null) {
                // An index past the season's episodes leaves the cell with a null episode.
                episode = if (season.episodes.size > index) season.episodes[index] else null
                episodeCell.season = season
            } else {
                // Reached only when no valid season is selected; getCount sizes these rows from
                // media only when the series has only media.
                episode = series.media[index]
            }
            episodeCell.episode = episode
            episodeCell.episodeIndex = index
            episodeCell.viewPosition = index + HEADER_COUNT
            episodeCell.categoryTitle = categoryTitle

            // The progress bar's width is computed from the thumbnail container and the episode,
            // then set on its existing layout params.
            if (episode != null) {
                val progressBar = episodeCell.findCachedView(AppResources.Id.progressBar)
                val lp = progressBar.layoutParams
                val thumbnailContainerLayout = episodeCell.findCachedView(AppResources.Id.thumbnail_container) as FrameLayout
                lp.width = progressWidth(thumbnailContainerLayout, episode)
            }
            // Premium episodes show the lock; otherwise the lock is INVISIBLE rather than GONE, so
            // the cell keeps its layout space.
            if (episode != null && episode.premium) {
                val lockContainer = episodeCell.findCachedView(AppResources.Id.lock) as RelativeLayout
                lockContainer.visibility = View.VISIBLE
            } else {
                val lockContainer = episodeCell.findCachedView(AppResources.Id.lock) as RelativeLayout
                lockContainer.visibility = View.INVISIBLE
            }
            (episodeCell.findCachedView(AppResources.Id.thumbnail_container) as FrameLayout).setOnClickListener(EpisodeClickListener(this, index, season))

            target = episodeCell
        }

        return target
    }

    /**
     * Uses the same position mapping as getView. Episode rows return the selected season's
     * episode, or null when no valid season is selected or the index is past its episodes, which
     * includes media-only series.
     */
    override fun getItem(position: Int): Any? {
        var item: Any? = null

        if (position == ViewType.THUMBNAIL.index) {
            // Thumbnail
            item = series.springboardPoster
        } else if (position == ViewType.TITLE.index) {
            // Title
            item = series.title
        } else if (position == ViewType.DESCRIPTION.index) {
            // Description
            item = series.description
        } else if (position == ViewType.SEASON_LIST.index) {
            // Season List
            item = series.seasons
        } else {
            // Episode
            val index = position - HEADER_COUNT
            val season: Season? = if (series.seasons.size > selectedSeason)
                series.getSeason(selectedSeason)
            else
                null

            if (season != null && season.episodes.size > index) {
                item = season.episodes.get(index)
            }
        }

        return item
    }

    override fun getItemId(position: Int): Long {
        return 1
    }

    /**
     * Only the title row counts as a pinned section header. Each call also sets the title
     * background from the state before this call, then flips the state: while pinned, a type above
     * the title (0) unpins it, and while unpinned, a type below it (2 to 4) pins it.
     */
    override fun isItemViewTypePinned(viewType: Int): Boolean {
        val sectionHeader = viewType == ViewType.TITLE.index

        // Swap the title background and track whether it is pinned, based on which side of the title we are.
        if (pinned) {
            titleView?.background = context?.resources?.getDrawable(AppResources.Drawable2.pinned_background)
            if (viewType < ViewType.TITLE.index) {
                pinned = false
            }
        } else {
            titleView?.background = context?.resources?.getDrawable(AppResources.Drawable2.unpinned_background)
            if (viewType > ViewType.TITLE.index) {
                pinned = true
            }
        }

        return sectionHeader
    }

    /**
     * The episode field holds the row's season; it only decides whether the selected season index
     * or 0 is reported.
     */
    private class EpisodeClickListener : View.OnClickListener {
        private val adapter: SeriesAdapter
        private val index: Int
        private val episode: Season?

        constructor(adapter: SeriesAdapter, index: Int, episode: Season?) {
            this.adapter = adapter
            this.index = index
            this.episode = episode
        }

        override fun onClick(view: View) {
            // Cells built from the media list carry a null season, so they report 0 as the season
            // index.
            adapter.callbacks?.onRangeSelected(index, if (episode != null) adapter.selectedSeason else 0)
        }
    }

    private class SeasonClickListener : View.OnClickListener {
        private val index: Int
        private val season: Season?
        private val adapter: SeriesAdapter

        constructor(index: Int, season: Season?, adapter: SeriesAdapter) {
            this.index = index
            this.season = season
            this.adapter = adapter
        }

        /**
         * Clicking the tab already selected does nothing. Otherwise selectedSeason is updated
         * before the callback, with an empty title for a null season; this listener does not call
         * notifyDataSetChanged itself.
         */
        override fun onClick(view: View) {
            val header = season?.title
            if (adapter.selectedSeason != index) {
                adapter.selectedSeason = index
                adapter.callbacks?.onSeasonSelected(index, header ?: "")
            }
        }
    }

    /**
     * Runs once after the description is laid out and decides whether the text was cut short.
     */
    private class ExpandToggleRunnable : Runnable {
        private val textView: TextView
        private val collapsedMaxLines: Int
        private val expandButton: View
        private val expandedMaxLines: Int
        private val adapter: SeriesAdapter

        constructor(textView: TextView, collapsedMaxLines: Int, expandButton: View, expandedMaxLines: Int, adapter: SeriesAdapter) : super() {
            this.textView = textView
            this.collapsedMaxLines = collapsedMaxLines
            this.expandButton = expandButton
            this.expandedMaxLines = expandedMaxLines
            this.adapter = adapter
        }

        override fun run() {
            // The text counts as cut short when it filled exactly the collapsed line count and its
            // last visible line (index collapsedMaxLines - 1) was ellipsized. For example, with a
            // 3-line limit, 3 laid-out lines with an ellipsis on line index 2 show the button.
            if (textView.lineCount == collapsedMaxLines && textView.layout.getEllipsisCount(collapsedMaxLines - 1) > 0) {
                expandButton.visibility = View.VISIBLE
                // Clicking the text toggles between the collapsed and expanded limits, checking
                // maxLines against the collapsed value to decide which way to switch.
                textView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        if (textView.maxLines == collapsedMaxLines) {
                            textView.maxLines = expandedMaxLines
                            // The button is looked up again in the cached description view so its
                            // icon and accessibility label can be swapped.
                            adapter.descriptionView?.let {
                                val button: View? = it.findViewById<View>(R.id.expand_btn)
                                button?.setBackgroundResource(R.mipmap.min_button)
                                button?.contentDescription = adapter.context?.resources?.getString(AppResources.StringRes.minimize)
                            }
                        } else {
                            textView.maxLines = collapsedMaxLines
                            adapter.descriptionView?.let {
                                val button: View? = it.findViewById<View>(R.id.expand_btn)
                                button?.setBackgroundResource(AppResources.Drawable2.more_caret)
                                button?.contentDescription = adapter.context?.resources?.getString(AppResources.StringRes.maximize)
                            }
                        }
                    }
                })
            } else {
                // Text that fits within the collapsed limit gets no toggle.
                expandButton.visibility = View.GONE
            }
        }
    }

    companion object {
        // Rows before the episodes: thumbnail, title, description and season list.
        private val HEADER_COUNT = 4
    }
}
