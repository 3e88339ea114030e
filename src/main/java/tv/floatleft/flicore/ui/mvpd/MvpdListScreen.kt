/*
 * Screen for choosing a TV provider to sign in with: on show it loads either a country list or a
 * provider list, depending on the tve auth flag, and only while the session is not logged in.
 * Choices come back through the MvpdLoginListener callbacks. A country in onSuccess starts a
 * per-country provider fetch through the presenter, and a provider in onError records analytics,
 * may open a MvpdLoginScreen, and stores the choice. The presenter is built lazily on first use
 * and bound to the view's list in onShow.
 */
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
import tv.floatleft.flicore.ui.base.MainActivity
import tv.floatleft.flicore.ui.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.dialogs.getScreenState
import tv.floatleft.flicore.ui.dialogs.getSession
import tv.floatleft.flicore.ui.custom.adapters.VerticalLinearLayoutManager
import tv.floatleft.flicore.ui.custom.components.CustomRecyclerView
import tv.floatleft.flicore.ui.custom.dialog.overlay.DialogPresets
import tv.floatleft.flicore.ui.custom.transition.noAnimationTransition
import tv.floatleft.flicore.ui.mvpd.presenter.MvpdListPresenter

class MvpdListScreen : Screen<MvpdListView>(), MvpdLoginListener {

    private val authenticator by lazy { getSession() }
    private val mvpdListPresenter by lazy {
        // Throws if the activity is not a MainActivity, or if activityTracker is null or not an
        // ITveRepository.
        MvpdListPresenter(activity as MainActivity, getScreenState()?.contentRepository as ITveRepository)
    }

    override fun createView(context: Context?): MvpdListView {
        // A null context throws here.
        return MvpdListView(context!!, this)
    }

    override fun onShow(context: Context?) {
        super.onShow(context)

        // The uppercasing uses the default locale.
        getBaseActivity()?.title = context?.resources?.getString(
                R.string.sign_in
        )?.toUpperCase()

        // This runs on every show, before any fetch is started.
        mvpdListPresenter.attachView(view.listView)
        // A null session counts as not logged in, so it also takes one of these branches. A
        // logged-in session loads nothing.
        if (FLIConfig.AppConfigHolder.getInstance().auth.tve && !(authenticator?.isLoggedIn ?: false)) {

            // A null result leaves the country list hidden. The list is filled on the ui thread,
            // whichever thread the answer arrives on.
            authenticator?.fetchProfiles { _: Throwable?, result: List<MvpdCountry>? ->
                if (result != null) getBaseActivity()?.runOnUiThread {
                        val listView = view.listView
                        val countryList = listView.findViewById<CustomRecyclerView>(R.id.countryList)
                        countryList.visibility = View.VISIBLE
                        countryList.adapter = listView.CountryAdapter(result)
                        countryList.layoutManager = VerticalLinearLayoutManager(listView.context)
                }
            }
        } else if (!(authenticator?.isLoggedIn ?: false)) {
            // The first callback gets the provider list and the second gets a string. Both hop to
            // the UI thread before touching views or navigation.
            authenticator?.fetchProviders({ _: Throwable?, result: List<MvpdProvider>? ->
                getBaseActivity()?.runOnUiThread {
                    val presenter = mvpdListPresenter
                    // Filled in by the observer once the repository delivers the providers
                    val providers = Ref.ObjectRef<List<MvpdProvider>>()
                    providers.element = emptyList()
                    // The subscription runs on the io scheduler and delivers to the main thread.
                    // The observer gets the presenter, the shared holder and the list from
                    // fetchProviders.
                    presenter.tveRepository?.observeProviders()
                            ?.observeOn(AndroidSchedulers.mainThread())
                            ?.subscribeOn(Schedulers.io())
                            ?.subscribe(MvpdListPresenter.ProvidersObserver(presenter, providers, result))
                }
            }) { result: String ->
                getBaseActivity()?.runOnUiThread {
                    Analytics.navigationTracker.user = null
                    // The string from fetchProviders is passed as the MvpdLoginScreen argument.
                    navigator.noAnimationTransition().d(MvpdLoginScreen(result))
                }
            }
        }
    }

    override fun handleBack(): Boolean {
        Analytics.navigationTracker.user = null
        Analytics.navigationTracker.setPath("").setTitle("Leave MVPD List").track()
        // Back is consumed in every case by returning true, but the navigator is called only while
        // not logged in.
        if(!(authenticator?.isLoggedIn ?: false)) {
            authenticator
            navigator.noAnimationTransition().c()
        }
        return true
    }

    override fun onError(mvpd: MvpdProvider?) {
        // The analytics user is set before tracking, so the event carries the chosen provider. A
        // null provider shows up as "null" in both strings.
        Analytics.navigationTracker.user = MvpdContent(mvpd)
        Analytics.navigationTracker.setPath("Sign In/MVPD Selected | ${mvpd?.displayName}").setTitle("MVPD Selected | ${mvpd?.displayName}").track()
        if (FLIConfig.AppConfigHolder.getInstance().auth.tve) {
            // When tve is off, only analytics and the stored selection happen.
            navigator.noAnimationTransition().d(MvpdLoginScreen(mvpd?.redirectUrl))

        }

        // The selection is stored after navigation is requested, and a null provider is skipped.
        mvpd?.let { authenticator?.setSelectedProvider(it) }
    }

    override fun onFinished() {
        val activity = getBaseActivity()
        if (activity != null) {
            val ctx = getBaseActivity() as Context
            // This shows the no-provider error dialog only when a base activity exists.
            activity.showDialog(DialogPresets.errorDialog(ctx)
                    .setTitle(ctx.resources.getString(R.string.tve_no_provider_error_title))
                    .setMessage(ctx.resources.getString(R.string.tve_no_provider_error_message)))
        }
    }

    override fun onSuccess(mvpdCountry: MvpdCountry?) {
        // registerListener is called even for a null country, but providers are fetched only for a
        // non-null one.
        getScreenState()?.contentRepository?.registerListener(mvpdCountry)
        if (mvpdCountry != null) {
            val presenter = mvpdListPresenter
            // This uses the activity's authenticator rather than this screen's session.
            presenter.activity.authenticator?.fetchProvidersFor(mvpdCountry, MvpdListPresenter.CountryProvidersCallback(presenter))
        }
    }
}
