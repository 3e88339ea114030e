/*
 * Base for tracked events. The primary constructor is private, so subclasses must use the
 * no-argument one, which copies the publisher, user and session IDs from app config, plus the
 * nullable provider id and cast device name, when the event is created.
 */
package tv.floatleft.flicore.event

import tv.floatleft.flicore.auth.AuthHolder
import tv.floatleft.flicore.cast.CastLabels
import tv.floatleft.flicore.config.FLIConfig.AppConfigHolder
import tv.floatleft.flicore.data.domain.Content

/**
 * Will hold the publisher ID as creation time
 */
abstract class BaseEvent private constructor(
    val publisher: String,
    val userId: String,
    val sessionId: String,
    val deviceId: String?,
    val castId: String?
) : Named {

    var adInfo: Content? = null

    constructor() : this(
        AppConfigHolder.instance.model.publisher,
        AppConfigHolder.instance.model.userInfo.userId,
        AppConfigHolder.instance.model.userInfo.sessionId,
        AuthHolder.selectedProvider?.id,
        CastLabels.selectedDeviceName
    )
}
