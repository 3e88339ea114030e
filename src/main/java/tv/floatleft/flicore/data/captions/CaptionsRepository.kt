/*
 * Wraps a captions data source and exposes it unchanged to callers.
 */
package tv.floatleft.flicore.data.captions

import tv.floatleft.flicore.data.captions.source.CaptionsDataSource

class CaptionsRepository(val dataSource: CaptionsDataSource) {
}
