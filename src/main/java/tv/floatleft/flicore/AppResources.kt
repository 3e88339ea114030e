package tv.floatleft.flicore

/**
 * The app's resource ids under the names the code reads them by; each value is R's id.
 */
object AppResources {
    object Dimen {
        const val featured_item_width = R.dimen.featured_item_width
        const val featured_item_height = R.dimen.featured_item_height
        const val featured_cell_ratio = R.dimen.featured_cell_ratio
    }

    object font {
        const val default_font = R.font.default_font
    }
}
