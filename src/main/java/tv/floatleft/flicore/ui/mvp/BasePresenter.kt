/*
 * Base for presenters that keep one view at a time, point that view back at the presenter on
 * attach, and call subclass hooks after the view is set or cleared.
 */
package tv.floatleft.flicore.ui.mvp

import android.content.Context
import rx.Subscription
import tv.floatleft.flicore.ui.base.MainActivity
import tv.floatleft.flicore.ui.mvp2.PresentableView

abstract class BasePresenter<V : PresentableView<*>>(protected val context: Context) {
    var view: V? = null

    open fun attachView(view: V) {
        this.view = view
        @Suppress("UNCHECKED_CAST")
        (view as PresentableView<Any?>).presenter = this
        onViewAttached(view)
    }

    open fun detachView() {
        this.view = null
        onViewDetached()
    }

    open fun onViewAttached(view: V) {}

    open fun onViewDetached() {}

    /** Stops a load still running and takes down the loading dialog that its end would have. */
    protected fun cancelLoad(load: Subscription?, activity: MainActivity) {
        if (load?.isUnsubscribed == false) {
            load.unsubscribe()
            activity.loadingDialogShown = false
        }
    }
}
