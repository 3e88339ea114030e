package tv.floatleft.flicore.ui.mvpd.view

import tv.floatleft.flicore.data.domain.MvpdProvider
import tv.floatleft.flicore.ui.mvp2.PresentableView
import tv.floatleft.flicore.ui.mvpd.presenter.ProvidersContract

interface MvpdProvidersView : PresentableView<ProvidersContract> {
    /** The grid shows mostPopular, the searchable list shows providers. */
    fun showProviders(mostPopular: List<MvpdProvider>?, providers: List<MvpdProvider>?)
}
