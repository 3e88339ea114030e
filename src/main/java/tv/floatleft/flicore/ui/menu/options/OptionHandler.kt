package tv.floatleft.flicore.ui.menu.options

import tv.floatleft.ScreenDefinition

/**
 * Implemented by screens that react to a chosen options menu entry.
 */
interface OptionHandler {
    // Handles the selection of an options menu entry
    fun showOption(option: ScreenDefinition, argument: String?)
}
