package tv.floatleft.flicore.reporting

/**
 * Base class for metric reporters. Holds the tracker properties that reports are sent to and
 * the publisher name.
 */
abstract class ReporterBase(var properties: List<String>, val publisher: String)
