/*
 * Backs an expandable schedule list in which each entry is one group row and its description, when
 * present, is that group's single child row. Group rows show title, subtitle and time block, and
 * entries marked live get either a custom background colour or a visible on-now badge. Child rows
 * repeat the entry's time block in parentheses before the description. Group and child lookups
 * both read the same list by group position, and replacing that list through setGuideItems
 * notifies the list to redraw.
 */
package tv.floatleft.flicore.ui.custom.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import tv.floatleft.flicore.R.color as ColorRes
import tv.floatleft.flicore.R.drawable as DrawableRes
import tv.floatleft.flicore.R.id as Id
import tv.floatleft.flicore.R.integer as IntegerRes
import tv.floatleft.flicore.R.layout as Layout
import tv.floatleft.flicore.data.domain.ScheduleEntry

/** The entry's label is its displayed time block. */
private val ScheduleEntry.label: String get() = displayedTimeBlock

/**
 * A blank onNowCellColor selects the on-now badge for live entries; any other value must be a
 * colour string that Color.parseColor accepts, such as "#336699".
 */
class GuideExpandableAdapter(private val context: Context, guideContent: List<ScheduleEntry> = listOf(), var onNowCellColor: String = "") :
        BaseExpandableListAdapter() {
    /**
     * The group and child lookups both index this list by group position, so group n and its child
     * are the same entry.
     */
    private var guideItems: List<ScheduleEntry>

    init {
        this.guideItems = guideContent
    }

    private fun getGroupAt(groupPosition: Int): ScheduleEntry? {
        return guideItems.getOrNull(groupPosition)
    }

    /**
     * Indexes the list directly, so groupPosition must be within the list.
     */
    private fun getChildAt(groupPosition: Int): ScheduleEntry? {
        return guideItems[groupPosition]
    }

    /**
     * An empty description gives 0 children, so that group has nothing to expand; a description of
     * only spaces is not empty and still yields 1.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return if (guideItems[groupPosition].description != "") 1 else 0
    }

    override fun getGroup(groupPosition: Int): Any? {
        return getGroupAt(groupPosition)
    }

    override fun getGroupCount(): Int {
        return guideItems.size
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return getChildAt(groupPosition)
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(arg0: Int, arg1: Int): Boolean {
        return true
    }

    /**
     * Child ids are positions, and with at most one child per group this is always 0; hasStableIds
     * reports false to match.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    /**
     * Reuses the recycled row when one is given; otherwise it inflates a new group layout. The
     * caret shows the less icon when the group is expanded and the more icon when it is collapsed.
     * When the position has no entry, only the caret is updated.
     */
    @SuppressLint("ResourceType")
    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View? {
        val group = getGroupAt(groupPosition)
        var convertViewVar = convertView
        if (convertViewVar == null) {
            val inflaterService = this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertViewVar = inflaterService.inflate(Layout.lsg_view_group, null)
        }
        if (isExpanded) {
            val indicator = convertViewVar?.findViewById<ImageView>(Id.group_indicator)
            indicator?.setImageDrawable(context.resources.getDrawable(DrawableRes.less))
        } else {
            val indicator = convertViewVar?.findViewById<ImageView>(Id.group_indicator)
            indicator?.setImageDrawable(context.resources.getDrawable(DrawableRes.more_caret))
        }
        if (group != null) {
            // The default background is set first, so a recycled row that carried a live entry's
            // custom colour does not keep it.
            convertViewVar?.setBackgroundColor(ContextCompat.getColor(this.context, ColorRes.lsg_background))
            val onNowLabel = convertViewVar?.findViewById<TextView>(Id.on_now_label)
            onNowLabel?.typeface = Typeface.defaultFromStyle(this.context.resources?.getInteger(IntegerRes.lsg_on_now_typeface_style) ?: Typeface.NORMAL)
            val onNowContainer = convertViewVar?.findViewById<RelativeLayout>(Id.on_now_container)
            if (onNowContainer != null) {
                // This covers three cases. For a live entry with no colour set, the badge is shown
                // and the time label is hidden. For a live entry with a colour, the row is tinted,
                // the time label is shown and the badge stays gone. For an entry that is not live,
                // the time label is shown and the badge is gone.
                var onNowContainerVisibility = View.GONE
                if (group.live) {
                    convertViewVar?.findViewById<TextView>(Id.on_now_time_label)?.text = group.displayedTimeBlock
                    convertViewVar?.findViewById<TextView>(Id.time_label)?.visibility = View.GONE
                    if (!onNowCellColor.isBlank()) {
                        // Color.parseColor throws IllegalArgumentException for a string it cannot
                        // parse, so onNowCellColor must hold a valid colour whenever it is not
                        // blank.
                        convertViewVar?.setBackgroundColor(Color.parseColor(onNowCellColor))
                        convertViewVar?.findViewById<TextView>(Id.time_label)?.visibility = View.VISIBLE
                    } else {
                        onNowContainerVisibility = View.VISIBLE
                    }
                } else {
                    convertViewVar?.findViewById<TextView>(Id.time_label)?.visibility = View.VISIBLE
                }
                onNowContainer.visibility = onNowContainerVisibility
            }
            val listTitle = convertViewVar?.findViewById<TextView>(Id.listTitle)
            listTitle?.text = group.title
            listTitle?.typeface = Typeface.defaultFromStyle(this.context.resources?.getInteger(IntegerRes.lsg_series_title_typeface_style) ?: Typeface.NORMAL)
            val listSubtitle = convertViewVar?.findViewById<TextView>(Id.listSubtitle)
            listSubtitle?.text = group.subtitle
            // The time label text is filled for every entry, including live rows where the label
            // is hidden.
            val timeLabel = convertViewVar?.findViewById<TextView>(Id.time_label)
            timeLabel?.text = group.displayedTimeBlock
        }
        return convertViewVar
    }

    /**
     * The description row ignores childPosition, because the child is the group's own entry.
     */
    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View? {
        val child = getChildAt(groupPosition)
        var convertViewVar = convertView
        if (convertViewVar == null) {
            val inflater = this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertViewVar = inflater.inflate(Layout.lsg_view_item, null)
        }
        val expandedListTextView = convertViewVar?.findViewById<TextView>(Id.expandedListDescription)
        if (expandedListTextView != null) {
            var text = child?.description
            val label = child?.label
            // A non-blank label is prepended, for example a label of "8:00" and a description of
            // "News" become "(8:00) News". A missing entry leaves text null, which ends up as an
            // empty string.
            if (label != null && !label.isBlank()) {
                text = "($label) $text"
            }
            expandedListTextView.text = text ?: ""
        }
        return convertViewVar
    }

    /**
     * Replaces the whole list and triggers a redraw. A change to onNowCellColor alone triggers no
     * redraw, so it only appears when rows are next bound.
     */
    fun setGuideItems(guideContent: List<ScheduleEntry>) {
        this.guideItems = guideContent
        notifyDataSetChanged()
    }
}
