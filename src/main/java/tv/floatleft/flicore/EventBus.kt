/*
 * Shared event bus; a PublishSubject delivers each posted event only to current subscribers,
 * replaying nothing.
 */
package tv.floatleft.flicore

import rx.Observable
import rx.subjects.PublishSubject

object EventBus {

    private val eventSubject = PublishSubject.create<Any>()

    fun observe(): Observable<Any> = eventSubject.asObservable()

    fun post(event: Any) {
        eventSubject.onNext(event)
    }
}
