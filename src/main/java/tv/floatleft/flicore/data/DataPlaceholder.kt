package tv.floatleft.flicore.data

/**
 * Placeholder for checks against models to know if they're placeholder instances
 */
open class DataPlaceholder

/** The same placeholder under the names its callers use. */
typealias ThirdParty = DataPlaceholder
typealias ThirdPartyBaseData = DataPlaceholder
