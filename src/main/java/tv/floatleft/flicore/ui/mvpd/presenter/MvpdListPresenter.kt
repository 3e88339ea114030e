package tv.floatleft.flicore.ui.mvpd.presenter

import kotlin.jvm.internal.Ref
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.data.domain.ITveRepository
import tv.floatleft.flicore.data.domain.MvpdProvider
import tv.floatleft.flicore.ui.base.MainActivity
import tv.floatleft.flicore.ui.mvp.BasePresenter
import tv.floatleft.flicore.ui.mvpd.view.MvpdProvidersView

/**
 * Shows the providers the auth service lists, with the ones the repository keeps (the selected
 * provider) in the grid.
 */
class MvpdListPresenter(val activity: MainActivity, val tveRepository: ITveRepository?) : BasePresenter<MvpdProvidersView>(activity), ProvidersContract {

    /** Collects the repository's providers into mostPopular, then shows them with result. */
    class ProvidersObserver(private val presenter: MvpdListPresenter, private val mostPopular: Ref.ObjectRef<List<MvpdProvider>>,
                            private val result: List<MvpdProvider>?) : rx.Observer<List<MvpdProvider>> {
        override fun onNext(providers: List<MvpdProvider>) {
            mostPopular.element = providers
        }

        override fun onCompleted() {
            presenter.view?.showProviders(mostPopular.element, result)
        }

        override fun onError(e: Throwable?) {
            presenter.view?.showProviders(mostPopular.element, result)
        }
    }

    /** The providers of the chosen country, shown on the ui thread. */
    class CountryProvidersCallback(private val presenter: MvpdListPresenter) : (Throwable?, List<MvpdProvider>?) -> Unit {
        override fun invoke(error: Throwable?, providers: List<MvpdProvider>?) {
            presenter.activity.runOnUiThread {
                val mostPopular = Ref.ObjectRef<List<MvpdProvider>>()
                mostPopular.element = emptyList()
                presenter.tveRepository?.observeProviders()
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribeOn(Schedulers.io())
                        ?.subscribe(ProvidersObserver(presenter, mostPopular, providers))
                        ?: presenter.view?.showProviders(mostPopular.element, providers)
            }
        }
    }
}
