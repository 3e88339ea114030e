/*
 * Names the content ID list and publisher that JumpInsightsTracker's analytics bridge builds.
 */
package tv.floatleft.flicast.nbc.universal

import tv.floatleft.flicore.reporting.ReporterBase

class ContentIds(ids: List<String>, publisher: String) : ReporterBase(ids, publisher)
