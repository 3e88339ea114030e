/*
 * Combines PlaybackController, built on a repository that may be null, with SpringboardScreen, and
 * adds nothing of its own.
 */
package tv.floatleft.flicore.ui.springboard.screen

import tv.floatleft.flicore.data.resume.ResumePositionRepository
import tv.floatleft.flicore.ui.playback.PlaybackController

open class DefaultSpringboardScreen(repository: ResumePositionRepository?) : PlaybackController(repository), SpringboardScreen {}
