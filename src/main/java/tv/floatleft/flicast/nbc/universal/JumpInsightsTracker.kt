/*
 * Passes app analytics events on to JumpKit. The constructor reads the Jump settings from the app
 * config and sets up JumpKit, all before any event arrives. After that, track turns an auth change
 * into a login or logout user event. It turns a play-page screen view into a play-button click.
 * The content details for that click come from JumpPlaybackTracker's ContextFactory, so the click
 * and the playback session describe a title the same way.
 */
package tv.floatleft.flicast.nbc.universal

import jump.JumpKit
import jump.insights.models.api.JKEvent
import jump.insights.models.contextinformation.JKContextUserInfo
import jump.insights.models.contextinformation.JKUserInfo
import jump.insights.models.contextinformation.JKUserSex
import jump.insights.models.contextinformation.JKUserType
import jump.insights.models.track.events.JKClickEventType
import jump.insights.models.track.events.JKUserEventType
import tv.floatleft.flicast.nbc.universal.auth.NbcAuthProvider
import tv.floatleft.flicore.builders.AnalyticsBridge
import tv.floatleft.flicore.event.AuthEvent
import tv.floatleft.flicore.event.BaseEvent
import tv.floatleft.flicore.event.ScreenViewEvent
import tv.floatleft.flicore.tracking.model.AccessLevel
import tv.floatleft.flicore.auth.AuthHolder
import tv.floatleft.flicore.config.FLIConfig.AppConfigHolder
import tv.floatleft.flicore.data.domain.MediaItem

class JumpInsightsTracker(private val authenticator: NbcAuthProvider) :
        AnalyticsBridge<ContentIds>(emptyList(), "", ::ContentIds) {

    init {
        // Reads extras["jump"]["pro"]. If either level is missing or has another type, the safe
        // casts give null and JumpKit.init gets null.
        val jumpProvider = AppConfigHolder.getInstance().model.extras?.get("jump") as? Map<*, *>
        val jumpConfig = jumpProvider?.get("pro") as String?
        JumpKit.prepare()
        JumpKit.init(jumpConfig)
    }

    /**
     * Only AuthEvent and ScreenViewEvent lead to JumpKit calls. Every other event type passes
     * through untouched.
     */
    override fun track(event: BaseEvent) {
        if (event is AuthEvent) {
            when (event.authState) {
                AccessLevel.AUTHENTICATED -> {
                    // On login the user info is set first and the LOGIN event is tracked after it.
                    // The provider name comes from AuthHolder, and the display name comes from the
                    // session store's selected provider, which may be null.
                    JumpKit.Tracker.setUserInfo(JKUserInfo(JKUserType.MVPD,
                            AuthHolder.selectedProviderName.toString(), "", "", JKUserSex.UNDEFINED,
                            "", authenticator.sessionStore.selectedProvider?.displayName))
                    JumpKit.Tracker.track(JKEvent.newInstance(JKUserEventType.LOGIN, JKContextUserInfo()))
                }
                AccessLevel.UNAUTHENTICATED -> {
                    // Logout runs in the reverse order of login: LOGOUT is tracked while the user
                    // info is still set, and the info is cleared after.
                    JumpKit.Tracker.track(JKEvent.newInstance(JKUserEventType.LOGOUT, JKContextUserInfo()))
                    JumpKit.Tracker.setUserInfo(null)
                }
                else -> {
                    // do nothing
                }
            }
        } else if (event is ScreenViewEvent) {
            // This is a substring match, so a path such as "/shows/x/play" counts. If adInfo is
            // not a MediaItem, nothing is tracked.
            if (event.pagePath.contains("/play")) {
                (event.adInfo as? MediaItem)?.let {
                    val contentInfo = JumpPlaybackTracker.ContextFactory.toContextContent(it)
                    JumpKit.Tracker.track(JKEvent.newInstance(JKClickEventType.PLAY_BUTTON, contentInfo))
                }
            }
        }
    }
}
