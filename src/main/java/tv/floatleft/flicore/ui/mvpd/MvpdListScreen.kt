package tv.floatleft.flicore.ui.mvpd

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.tortarix.magellan.Screen
import kotlin.jvm.internal.Ref
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.R
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.data.domain.ITveRepository
import tv.floatleft.flicore.data.domain.MvpdContent
import tv.floatleft.flicore.data.domain.MvpdCountry
import tv.floatleft.flicore.data.domain.MvpdProvider
import tv.floatleft.flicore.ui.base.BaseActivity
import tv.floatleft.flicore.ui.base.extensions.baseActivity
import tv.floatleft.flicore.ui.base.extensions.screenState
import tv.floatleft.flicore.ui.custom.adapters.VerticalLinearLayoutManager
import tv.floatleft.flicore.ui.custom.components.CustomRecyclerView
import tv.floatleft.flicore.ui.custom.dialog.overlay.DialogPresets
import tv.floatleft.flicore.ui.custom.transition.noAnimationTransition
import tv.floatleft.flicore.ui.mvpd.presenter.MvpdListPresenter

class MvpdListScreen : Screen<MvpdListView>(), MvpdLoginListener {

    /**
     * Resolved on first access, from onShow, after the screen is attached to an activity.
     */
    private val authenticator by lazy { screenState?.tracker }
    private val mvpdListPresenter by lazy {
        // Throws if the activity is not a BaseActivity, or if activityTracker is null or not an
        // ITveRepository.
        MvpdListPresenter(activity as BaseActivity, screenState?.activityTracker as ITveRepository)
    }

    override fun createView(context: Context?): ViewGroup {
        // Throws if Magellan passes a null context.
        return MvpdListView(context!!, this)
    }

    override fun onShow(context: Context?) {
        super.onShow(context)

        baseActivity?.title = context?.resources?.getString(
                R.string.sign_in
        )?.toUpperCase()

        // Attached before either fetch starts, so their callbacks find the presenter wired to the
        // list.
        mvpdListPresenter.attachView(view.listView)
        // A null authenticator counts as logged out. A logged-in user gets neither the country
        // list nor the provider list.
        if (FLIConfig.AppConfigHolder.getInstance().isTveEnabled && !(authenticator?.isLoggedIn ?: false)) {

            // A null result leaves the country list hidden.
            authenticator?.fetchProfiles { _: MvpdCountry?, result: List<MvpdCountry>? ->
                if (result != null) {
                        val listView = view.listView
                        val countryList = listView.findViewById<CustomRecyclerView>(R.id.countryList)
                        countryList.visibility = View.VISIBLE
                        countryList.adapter = listView.CountriesAdapter(result)
                        countryList.layoutManager = VerticalLinearLayoutManager(listView.context)
                }
            }
        } else if (!(authenticator?.isLoggedIn ?: false)) {
            authenticator?.fetchProviders({ _: MvpdProvider?, result: List<MvpdProvider>? ->
                baseActivity?.runOnUiThread {
                    val presenter = mvpdListPresenter
                    // Filled in by the observer once the repository delivers the providers
                    val providers = Ref.ObjectRef<List<MvpdProvider>>()
                    // Starts empty so the observer holds a non-null list before the repository
                    // delivers.
                    providers.element = emptyList()
                    // Nothing subscribes when the repository is null. Loading runs on io and
                    // results arrive on the main thread.
                    presenter.tveRepository?.getProviders()
                            ?.observeOn(AndroidSchedulers.mainThread())
                            ?.subscribeOn(Schedulers.io())
                            ?.subscribe(MvpdListPresenter.ProvidersObserver(presenter, providers, result))
                }
            }) { result: String? ->
                baseActivity?.runOnUiThread {
                    // The tracked user is cleared before opening the login screen for this result.
                    Analytics.getNavigationTracker().user = null
                    noAnimationTransition(navigator).d(MvpdLoginScreen(result))
                }
            }
        }
    }

    override fun handleBack(): Boolean {
        Analytics.getNavigationTracker().user = null
        Analytics.getNavigationTracker().setPath("").setTitle("Leave MVPD List").track()
        if(!(authenticator?.isLoggedIn ?: false)) {
            authenticator
            noAnimationTransition(navigator).c()
        }
        // Back is always consumed. It only navigates away while logged out.
        return true
    }

    override fun onError(mvpd: MvpdProvider?) {
        Analytics.getNavigationTracker().user = MvpdContent(mvpd)
        Analytics.getNavigationTracker().setPath("Sign In/MVPD Selected | ${mvpd?.displayName}").setTitle("MVPD Selected | ${mvpd?.displayName}").track()
        if (FLIConfig.AppConfigHolder.getInstance().isTveEnabled) {
            // Login is only opened when TVE is enabled, but the provider is recorded either way.
            noAnimationTransition(navigator).d(MvpdLoginScreen(mvpd?.redirectUrl))

        }

        authenticator?.setSelectedProvider(mvpd)
    }

    override fun onFinished() {
        val activity = baseActivity
        // With no activity, the no-provider error is dropped.
        if (activity != null) {
            val ctx = baseActivity as Context
            activity.pollTick(DialogPresets.errorDialog(ctx)
                    .setTitle(ctx.resources.getString(R.string.tve_no_provider_error_title))
                    .setMessage(ctx.resources.getString(R.string.tve_no_provider_error_message)))
        }
    }

    override fun onSuccess(mvpdCountry: MvpdCountry?) {
        // Registered even for a null country. Country selection only runs for a non-null one.
        screenState?.activityTracker?.registerListener(mvpdCountry)
        if (mvpdCountry != null) {
            val presenter = mvpdListPresenter
            presenter.activity.authenticator?.selectCountry(mvpdCountry, MvpdListPresenter.CountryProvidersCallback(presenter))
        }
    }
}
