/*
 * Used as an Rx map step that casts each response to Vast and has the repository's mapper attach
 * it to one fixed cue point; any other response type fails the cast.
 */
package tv.floatleft.flicast.nbc.universal.data.nbc

import rx.functions.Func1
import tv.floatleft.flicore.data.domain.CuePoint
import tv.floatleft.flicore.data.domain.Vast

class VastCategoryMapper<T, R>(
    private val contentRepository: NbcContentRepository,
    private val cuePoint: CuePoint
) : Func1<T, R> {

    override fun call(response: T): R {
        val vast = response as Vast
        val entityMapper = contentRepository.contentEntityDataMapper
        @Suppress("UNCHECKED_CAST")
        return entityMapper.attachVast(cuePoint, vast) as R
    }
}
