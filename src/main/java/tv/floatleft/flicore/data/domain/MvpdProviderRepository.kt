/*
 * Contract for a source that emits provider lists as an RxJava Observable.
 */
package tv.floatleft.flicore.data.domain

import rx.Observable

interface MvpdProviderRepository {
    fun observeProviders(): Observable<List<MvpdProvider>>
}
