package tv.floatleft.flicore.ui.menu.options.presenter

/**
 * Option list footer presenter definition.
 */

interface OptionsPresenter
