package tv.floatleft.flicore.data

/**
 * Placeholder for checks against models to know if they're placeholder instances
 */
open class DataPlaceholder
