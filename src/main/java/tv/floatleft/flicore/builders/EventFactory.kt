package tv.floatleft.flicore.builders

import tv.floatleft.flicore.reporting.GoogleReporter

/**
 * Super class for any event bridge that uses GoogleReporter
 */
abstract class EventFactory(properties: List<String>, publisher: String) :
    AnalyticsBridge<GoogleReporter>(properties, publisher, ::GoogleReporter)
