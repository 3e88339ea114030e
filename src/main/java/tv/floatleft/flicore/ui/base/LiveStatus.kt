package tv.floatleft.flicore.ui.base

import rx.Observable
import tv.floatleft.flicore.data.domain.ContentRepository
import tv.floatleft.flicore.data.domain.Video

/**
 * The live status MainActivity polls: the repository's next (current) content, whose
 * videoInfo.isLive lights the menu's live indicator.
 */
fun ContentRepository.liveStatus(): Observable<Video> = fetchNextContent()
