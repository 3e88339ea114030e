/*
 * Names the tracker ID list and publisher that VastEventHandler's bridge builds.
 */
package tv.floatleft.flicast.nbc.universal

import tv.floatleft.flicore.reporting.ReporterBase

class TrackerIds(trackerIds: List<String>, publisher: String) : ReporterBase(trackerIds, publisher)
