package tv.floatleft.flicore.ui.springboard.screen

import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.ui.playback.PlaybackApi

/**
 * What every springboard interactor offers: the playback API, with the resume lookup also under
 * the name the springboards call.
 */
interface SpringboardScreen : PlaybackApi {
    fun loadResumePosition(content: Video, callback: (Throwable?, Long) -> Unit) = getResumePosition(content, callback)
}
