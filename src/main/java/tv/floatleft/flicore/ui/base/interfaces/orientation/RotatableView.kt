package tv.floatleft.flicore.ui.base.interfaces.orientation

/** Marks a screen view that may rotate: MainActivity does not force portrait when it is shown. */
interface RotatableView
