/*
 * Loads a category, and the callback receives either an error or the loaded category.
 */
package tv.floatleft.flicore.ui.viewall.interactor

import rx.Subscription
import tv.floatleft.flicore.data.domain.Category

interface ViewAllInteractor {

    fun loadCategory(category: Category, callback: (Throwable?, Category?) -> Unit): Subscription?

}
