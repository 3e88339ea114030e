/*
 * Drives an account screen: it shows signed-in or signed-out state and signs users in either with
 * credentials or with an activation code that is polled until the device is activated. It also
 * sells subscriptions through PurchasingService or a BillingClient, picked by DeviceInfo.isFireTv.
 * Store flows are chains of asynchronous callbacks: the authenticator checks the user id,
 * fetchProducts gets product ids, the matching store returns details for a purchase screen, and a
 * finished purchase or receipt is linked through the authenticator before a success dialog
 * appears. Two Handlers hold the polling and code-expiry timers, and cancelCallbacks clears both
 * on detach, activation and expiry. The activity's loadingDialogShown flag goes on when a request
 * starts and off in the callback that ends it.
 */
package tv.floatleft.flicore.ui.account.listener

import android.content.Context
import android.os.Handler
import com.amazon.device.iap.PurchasingListener
import com.amazon.device.iap.PurchasingService
import com.amazon.device.iap.model.FulfillmentResult
import com.amazon.device.iap.model.Product
import com.amazon.device.iap.model.ProductDataResponse
import com.amazon.device.iap.model.PurchaseResponse
import com.amazon.device.iap.model.PurchaseUpdatesResponse
import com.amazon.device.iap.model.Receipt
import com.amazon.device.iap.model.UserData
import com.amazon.device.iap.model.UserDataResponse
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.tortarix.magellan.NavigationType
import com.tortarix.magellan.Navigator
import com.tortarix.magellan.support.SingleActivity
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.R
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.tracking.model.AccessLevel
import tv.floatleft.flicore.auth.AuthHolder
import tv.floatleft.flicore.auth.UserCredentials
import tv.floatleft.flicore.data.domain.MvpdProvider
import tv.floatleft.flicore.data.domain.MvpdProviderRepository
import tv.floatleft.flicore.info.DeviceInfo
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.account.contract.AccountView
import tv.floatleft.flicore.ui.base.MainActivity
import tv.floatleft.flicore.ui.dialogs.showErrorMessageDialog
import tv.floatleft.flicore.ui.mvp.BasePresenter
import tv.floatleft.flicore.ui.custom.dialog.overlay.DialogPresets
import tv.floatleft.flicore.ui.custom.dialog.overlay.OverlayDialogView
import tv.floatleft.flicore.ui.iap.PaywallScreen
import tv.floatleft.flicore.ui.iap.PurchaseAmazonStoreSubscriptionsScreen
import tv.floatleft.flicore.ui.iap.PurchaseGooglePlaySubscriptionsScreen
import tv.floatleft.flicore.ui.iap.SignInScreen
import tv.floatleft.flicore.ui.iap.SubscribeScreen
import tv.floatleft.flicore.ui.mvpd.MvpdListScreen
import tv.floatleft.flicore.ui.mvpd.view.LogOutWebView

/**
 * activity is force-unwrapped for the base class, so it must be non-null at construction even
 * though later code null-checks it.
 */
class AccountPresenter(private val activity: MainActivity?, private val dataSource: MvpdProviderRepository?) : BasePresenter<AccountView>(activity!!), AccountListener {

    /**
     * When signed out, onViewAttached refreshes images unless this is true.
     */
    private var wasSignedIn: Boolean? = false
    /**
     * Three states: true shows sign-out and loads providers, false shows sign-in, and null leaves
     * the view untouched on attach. SignInCallback resets it to false.
     */
    var signedIn: Boolean? = false
    /**
     * Set to the submitted user name on credential sign-in and shown by showSignOut;
     * SignInCallback clears it.
     */
    var accountName: String = ""
    /**
     * Supplies the navigator and the error dialogs; while it is null, those steps are silently
     * skipped.
     */
    var accountScreen: AccountScreen? = null
    var authLogo: MvpdProvider? = null
    /**
     * Holds the latest list from SubscriptionObserver.onNext, handed to the view only when the
     * provider stream completes.
     */
    private var subscriptions = listOf<MvpdProvider>()
    private lateinit var googleBillingProducts: List<SkuDetails>
    /**
     * uiHandler carries the activation polls and handler carries the expiry timer, so
     * cancelCallbacks can clear both by removing all their messages. Both bind to the looper of
     * the thread that builds the presenter.
     */
    private val uiHandler = Handler()
    private val handler = Handler()

    /**
     * Replaced on every connectBilling call; it must be set before a disconnect, SKU query or
     * billing flow touches it.
     */
    private lateinit var googleBillingClient: BillingClient
    /**
     * These response fields keep only the listener's successful responses.
     */
    private var userDataResponse: UserDataResponse? = null
    private var purchaseUpdatesResponse: PurchaseUpdatesResponse? = null
    /**
     * Set by onProductSelected and read when purchase updates have no more pages, so it must be
     * set before that callback runs.
     */
    private lateinit var amazonStorePurchasedProduct: Product
    private var purchaseResponse: PurchaseResponse? = null

    /**
     * Each attach while signed in starts a new provider subscription, which runs on the IO
     * scheduler and delivers on the main thread.
     */
    override fun onViewAttached(view: AccountView) {
        super.onViewAttached(view)
        when (signedIn) {
            true -> {
                view.showSignOut(accountName)
                dataSource?.observeProviders()?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.io())?.subscribe(SubscriptionObserver())
            }
            false -> {
                if (wasSignedIn != true) {
                    view.updateImages()
                }
                view.showSignIn()
            }
            null -> {}
        }
    }

    override fun onViewDetached() {
        cancelCallbacks()
        super.onViewDetached()
    }

    /**
     * An error takes priority over the success flag. If both are null, only the loading dialog is
     * hidden.
     */
    override fun onCredentialsSubmitted(credentials: UserCredentials) {
        trackSignInView()
        activity?.loadingDialogShown = true
        activity?.authenticate(credentials) { t, success ->
            activity!!.loadingDialogShown = false
            when {
                t != null -> accountScreen?.showErrorMessageDialog(t.message ?: "", null)
                success != null -> when (success) {
                    true -> {
                        Analytics.authTracker.setState(AccessLevel.AUTHENTICATED)
                        Analytics.authTracker.flush()
                        accountName = credentials.user
                        view?.showSignOut(accountName)
                        Analytics.navigationTracker
                                .setPath("/Sign In Success")
                                .setTitle("Sign In")
                                .track()
                    }
                    else -> accountScreen?.showErrorMessageDialog(activity.resources.getString(R.string.authorization_error_msg), null)
                }
            }
        }
    }

    /**
     * When a code arrives, it is shown and the old timers are cleared before new ones start. This
     * gives one polling chain and one expiry timer even when the expiry dialog calls this again.
     */
    override fun onSignInClicked() {
        activity?.loadingDialogShown = true
        activity?.authenticator?.requestToken { _, code ->
            when {
                code != null -> {
                    view?.showActivationCode(code)
                    cancelCallbacks()
                    scheduleRefresh()
                    scheduleCodeExpiration()
                }
            }
        }
        // This runs as soon as requestToken returns, not when its callback delivers the
        // code.
        activity?.loadingDialogShown = false
    }

    // Polls the activation state of the device every 5 seconds.
    private fun scheduleRefresh() {
        uiHandler.postDelayed({ refreshAction() }, 5000L)
    }

    // The activation code expires after 5 minutes.
    private fun scheduleCodeExpiration() {
        handler.postDelayed(LinkExpiredRunnable(), 300000L)
    }

    override fun onSignOutClicked() {
        trackSignInView()
        Analytics.navigationTracker
                .setPath("")
                .setTitle("Show MVPD List")
                .track()

        accountScreen?.navigator?.d(MvpdListScreen())
    }

    /**
     * Each poll asks for the entitlement. Only a true answer cancels both timers and fetches the
     * user id; a false or null answer lets polling go on.
     */
    private fun refreshAction() {
        activity?.authenticator?.refreshEntitlement { _, activated ->
            if (activated != null && activated) {
                cancelCallbacks()
                completeActivation()
            }
        }
        // The next poll is posted without waiting for the answer. At 5000 ms apart within the
        // 300000 ms expiry, that is at most 60 polls per code.
        scheduleRefresh()
    }

    /**
     * Navigation to the root happens only when user info comes back non-null; otherwise nothing
     * happens, and polling has already been cancelled.
     */
    private fun completeActivation() {
        activity?.authenticator?.fetchUserId { _, userInfo ->
            if (userInfo != null) {
                returnToRoot()
            }
        }
    }

    /**
     * Shows a confirm/cancel dialog carrying the given message. Only the confirm button runs
     * SignInAction, which signs the user out.
     */
    override fun onActivationCodeSubmitted(message: String) {
        Analytics.navigationTracker
                .setPath("/Confirm Sign Out")
                .setTitle("Confirm Sign Out")
                .track()

        if (activity != null) {
            val dialog = DialogPresets.createDialog(activity, R.layout.sign_out_dialog)
                    .setTitle(activity.resources.getString(R.string.sign_out))
                    .setMessage(message)
                    .setPositiveText(activity.resources.getString(R.string.confirm))
                    .setNegativeText(activity.resources.getString(R.string.cancel))
            dialog.positiveButtonAction = SignInAction()
            activity.showDialog(dialog)
        }
    }

    override fun showSignInScreen(goForward: Boolean) {
        if (goForward) {
            accountScreen?.navigator?.b(SignInScreen())
        } else {
            accountScreen?.navigator?.d(SignInScreen())
        }
    }

    override fun onRefresh() {
        accountScreen?.navigator?.d(PaywallScreen())
    }

    override fun onLinkDeviceResult(sku: String?) {
        accountScreen?.navigator?.b(SubscribeScreen(sku))
    }

    /**
     * An error shows a registration dialog. A registered id shows an already-registered dialog
     * whose button navigates back, and an unregistered id moves on to loading store products.
     */
    override fun onDeviceSelected(credentials: UserCredentials) {
        activity?.loadingDialogShown = true
        activity?.authenticator?.validateUserId(credentials.user) { t, registered ->
            if (t != null) {
                activity!!.loadingDialogShown = false
                activity.showDialog(DialogPresets.errorDialog(activity)
                        .setTitle(activity.resources.getString(R.string.purchase_registration_error_title))
                        .setMessage(activity.resources.getString(R.string.purchase_registration_error_message)))
            }
            if (registered != null) {
                val navigator = accountScreen?.navigator
                if (registered) {
                    activity!!.loadingDialogShown = false
                    val dialog = DialogPresets.errorDialog(activity)
                            .setTitle(activity.resources.getString(R.string.purchase_subscriptions_registered_title))
                            .setMessage(activity.resources.getString(R.string.purchase_subscriptions_registered_message))
                    dialog.positiveButtonAction = NavigateBackAction(navigator)
                    activity.showDialog(dialog)
                } else {
                    // The loading dialog stays on here; the product callbacks or showProductsError
                    // turn it off.
                    fetchProducts()
                }
            }
        }
    }

    /**
     * The listener is registered before the request, so the answer reaches
     * onPurchaseUpdatesResponse. The purchase itself starts there only after every update page has
     * been handled.
     */
    override fun onProductSelected(product: Product) {
        amazonStorePurchasedProduct = product
        PurchasingService.registerListener(context, amazonPurchasingListener)
        PurchasingService.getPurchaseUpdates(false)
    }

    /**
     * Opens a fresh billing connection and launches the purchase flow only when setup reports 0.
     * Any other code shows the connection error.
     */
    override fun onSubscriptionChanged(skuDetail: SkuDetails) {
        connectBilling(object : BillingClientStateListener {
            override fun onBillingSetupFinished(responseCode: Int) {
                when (responseCode) {
                    0 -> launchBillingFlow(skuDetail)
                    else -> showBillingConnectionError()
                }
            }

            // Reconnects the current client field with the same listener, so a restored connection
            // runs setup handling again.
            override fun onBillingServiceDisconnected() {
                googleBillingClient.startConnection(this)
            }
        })

    }

    /**
     * Every call builds a new client and overwrites the field. With a null activity, no client is
     * built and the callback never fires.
     */
    private fun connectBilling(callback: BillingClientStateListener) {
        if (activity != null) {
            // The updates listener is attached at build time, so the result of any billing flow
            // started on this client goes to billingUpdatesListener.
            googleBillingClient = BillingClient.newBuilder(activity.applicationContext).setListener(billingUpdatesListener).build()
            googleBillingClient.startConnection(callback)
        }
    }

    // Fetches the subscription ids and opens the store of the device.
    private fun fetchProducts() {
        activity?.authenticator?.fetchLinkedDevices { t, productIds ->
            if (t != null) {
                showProductsError()
            }
            // An error and a product list are handled independently. If both are null, the loading
            // dialog stays on.
            if (productIds != null) {
                val context = context
                if (context != null) {
                    if (DeviceInfo.isFireTv(context)) {
                        requestAmazonProducts(productIds)
                    } else {
                        requestGoogleProducts(productIds)
                    }
                }
            }
        }
    }

    /**
     * The ids pass as a set, so duplicates collapse: ["a", "a", "b"] requests two products. The
     * answer arrives in onProductDataResponse.
     */
    private fun requestAmazonProducts(skus: ArrayList<String>) {
        PurchasingService.registerListener(context, amazonPurchasingListener)
        PurchasingService.getProductData(skus.toSet())
    }

    private fun requestGoogleProducts(skus: ArrayList<String>) {
        connectBilling(object : BillingClientStateListener {
            override fun onBillingSetupFinished(responseCode: Int) {
                when (responseCode) {
                    0 -> querySkuDetails(skus)
                    else -> showBillingConnectionError()
                }
            }

            override fun onBillingServiceDisconnected() {
                googleBillingClient.startConnection(this)
            }
        })
    }

    private fun querySkuDetails(skus: ArrayList<String>) {
        val params = SkuDetailsParams.newBuilder()
        // Only subscription-type SKUs are queried.
        params.setSkusList(skus).setType("subs")
        googleBillingClient.querySkuDetailsAsync(params.build(), object : SkuDetailsResponseListener {
            override fun onSkuDetailsResponse(responseCode: Int, skuDetailsList: List<SkuDetails>?) {
                activity?.loadingDialogShown = false
                // Success needs code 0 and a non-empty list. Code 0 with an empty list still shows
                // the products error.
                if (responseCode == 0 && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    // Kept from a successful, non-empty query. Registering a purchase sends only the
                    // purchase, so a presenter that never ran the query can register one too.
                    googleBillingProducts = skuDetailsList
                    accountScreen?.navigator?.b(PurchaseGooglePlaySubscriptionsScreen(skuDetailsList))
                } else {
                    showProductsError()
                }
                // The connection ends whatever the answer. A later purchase reconnects through
                // onSubscriptionChanged.
                googleBillingClient.endConnection()
            }
        })
    }

    private fun launchBillingFlow(skuDetails: SkuDetails) {
        val params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        // The outcome comes back through billingUpdatesListener, not through a return value.
        googleBillingClient.launchBillingFlow(activity, params)
    }

    private fun handlePurchase(purchase: Purchase) {
        activity?.loadingDialogShown = true
        // Links one purchase per call. Two purchases in one update give two link calls and
        // possibly two success dialogs.
        activity?.authenticator?.linkBillingPurchases(null, listOf(purchase)) { throwable, success ->
            activity!!.loadingDialogShown = false
            if (throwable != null) {
                showPurchaseError(null)
            }
            if (success != null) {
                showPurchaseFinished()
            }
        }
    }

    private fun handleReceipt(receipt: Receipt, data: UserData) {
        activity?.loadingDialogShown = true
        // Canceled receipts are never linked. Their branch shows the canceled dialog without
        // hiding the loading dialog.
        if (receipt.isCanceled) {
            showPurchaseCanceled()
        } else {
            activity?.authenticator?.linkAmazonAccount(receipt, data) { throwable, success ->
                activity!!.loadingDialogShown = false
                if (throwable != null) {
                    showPurchaseError(null)
                }
                if (success != null) {
                    // The store is told the receipt is fulfilled only after linking succeeds, so a
                    // failed link leaves the receipt unfulfilled.
                    PurchasingService.notifyFulfillment(receipt.receiptId, FulfillmentResult.FULFILLED)
                    showPurchaseFinished()
                }
            }
        }
    }

    private fun showPurchaseFinished() {
        Analytics.navigationTracker
                .setPath("/devicelinking/success")
                .setTitle("Link Device - Successful")
                .track()

        // The navigator is captured when the dialog is built. Its OK button navigates with that
        // instance, or does nothing if it was null.
        val navigator = accountScreen?.navigator
        if (activity != null) {
            val context: Context? = activity
            val dialog = OverlayDialogView(context, R.layout.success_dialog)
                    .setPositiveText(context?.resources?.getString(R.string.success_ok))
                    .setNegativeText(null)
                    .setTitle(activity.resources.getString(R.string.purchase_success_title))
                    .setMessage(activity.resources.getString(R.string.purchase_success_msg))
            dialog.positiveButtonAction = NavigateBackAction(navigator)
            activity.showDialog(dialog)
        }
    }

    private fun showPurchaseCanceled() {
        // Handler() binds to the calling thread's looper, so the dialog is posted 20 ms later on
        // that thread instead of being shown inline.
        Handler().postDelayed({
            if (activity != null) {
                activity.showDialog(DialogPresets.errorDialog(activity)
                        .setTitle(activity.resources.getString(R.string.purchase_canceled_error_title))
                        .setMessage(activity.resources.getString(R.string.purchase_canceled_error_message)))
            }
        }, 20L)
    }

    private fun showPurchaseError(code: Int?) {
        // The code is formatted into the error title. For example, code 5 becomes the argument
        // "5", and a null code becomes an empty string.
        val message = code?.toString() ?: ""
        Handler().postDelayed({
            if (activity != null) {
                activity.showDialog(DialogPresets.errorDialog(activity)
                        .setTitle(activity.resources.getString(R.string.purchase_subscriptions_error_title, message))
                        .setMessage(activity.resources.getString(R.string.purchase_subscriptions_error_message)))
            }
        }, 20L)
    }

    fun returnToRoot() {
        cancelCallbacks()
        // Timers are cancelled first, so no poll or expiry dialog fires after leaving this screen.
        val navigator = SingleActivity.c()
        navigator.a(NavigationType.GO)
    }

    private fun cancelCallbacks() {
        // A null token removes every pending runnable and message on that handler.
        uiHandler.removeCallbacksAndMessages(null)
        handler.removeCallbacksAndMessages(null)
    }

    private fun showProductsError() {
        // Both error helpers hide the loading dialog before showing their error dialog.
        activity?.loadingDialogShown = false
        if (activity != null) {
            activity.showDialog(DialogPresets.errorDialog(activity)
                    .setTitle(activity.resources.getString(R.string.products_retrieval_error_title))
                    .setMessage(activity.resources.getString(R.string.products_retrieval_error_message)))
        }
    }

    private fun showBillingConnectionError() {
        activity?.loadingDialogShown = false
        if (activity != null) {
            activity.showDialog(DialogPresets.errorDialog(activity)
                    .setTitle(activity.resources.getString(R.string.billing_connection_error_title))
                    .setMessage(activity.resources.getString(R.string.billing_connection_error_message)))
        }
    }

    private val billingUpdatesListener = object : PurchasesUpdatedListener {
        override fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?) {
            when {
                // The code treats 0 with a non-empty list as success and 1 as a cancel. Anything
                // else, including 0 with an empty or null list, goes to showPurchaseError with
                // that code.
                responseCode == 0 && purchases != null && !purchases.isEmpty() -> purchases.forEach { handlePurchase(it) }
                responseCode == 1 -> showPurchaseCanceled()
                else -> showPurchaseError(responseCode)
            }
            // The connection ends right after dispatching; the link calls that follow do not use
            // the client.
            googleBillingClient.endConnection()
        }
    }

    private val amazonPurchasingListener = object : PurchasingListener {
        override fun onUserDataResponse(response: UserDataResponse?) {
            if (response != null &&
                    response.requestStatus == UserDataResponse.RequestStatus.SUCCESSFUL) {
                // Unsuccessful or null user-data responses are ignored and leave the previous
                // value in place.
                userDataResponse = response
            }
        }

        override fun onProductDataResponse(response: ProductDataResponse?) {
            // The loading dialog is hidden before checking, so both the purchase screen and the
            // error dialog appear without it.
            activity?.loadingDialogShown = false
            if (response != null && response.requestStatus == ProductDataResponse.RequestStatus.SUCCESSFUL
                    && response.productData != null && !response.productData.isEmpty()) {
                accountScreen?.navigator?.b(PurchaseAmazonStoreSubscriptionsScreen(response.productData))
            } else {
                showProductsError()
            }
        }

        override fun onPurchaseUpdatesResponse(response: PurchaseUpdatesResponse?) {
            if (response != null &&
                    response.requestStatus == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
                purchaseUpdatesResponse = response
                // Every receipt on this page is handled, whether it was canceled or not, before
                // the next page or the purchase is requested.
                response.receipts.forEach { handleReceipt(it, response.userData) }
                // Pages are fetched until hasMore is false. Only then is the product chosen in
                // onProductSelected bought, with the loading dialog shown until
                // onPurchaseResponse.
                if (response.hasMore()) {
                    PurchasingService.getPurchaseUpdates(false)
                } else {
                    PurchasingService.purchase(amazonStorePurchasedProduct.sku)
                    activity?.loadingDialogShown = true
                }
            }
        }

        // Non-successful purchase responses only hide the loading dialog, with no message.
        override fun onPurchaseResponse(response: PurchaseResponse?) {
            activity?.loadingDialogShown = false
            if (response != null && response.requestStatus == PurchaseResponse.RequestStatus.SUCCESSFUL) {
                purchaseResponse = response
                handleReceipt(response.receipt, response.userData)
            }
        }
    }

    /**
     * Created on first use, which is the first provider logout URL load.
     */
    private val logOutWebView: LogOutWebView by lazy {
        LogOutWebView(activity)
    }

    private inner class LinkExpiredRunnable : Runnable {
        /**
         * Clears both timers, then offers a dialog whose dismissal requests a new code through
         * onSignInClicked. That restarts polling and expiry.
         */
        override fun run() {
            cancelCallbacks()
            if (activity != null) {
                val dialog = DialogPresets.errorDialog(activity)
                        .setTitle(activity.resources.getString(R.string.device_link_error_title))
                        .setMessage("The activation code has expired.\n Please try again.")
                        .setPositiveText(activity.resources.getString(R.string.device_link_error_msg))
                dialog.dismissAction = { onSignInClicked() }
                activity.showDialog(dialog)
            }
        }
    }

    private inner class SignInAction : () -> Unit {
        override fun invoke() {
            // The view is updated before logout runs, then the callback is invoked directly with
            // nulls, so no logout URL is loaded on this path.
            when {
                AppConfig.getInstance().isSignInRequired() -> returnToRoot()
                else -> view?.showSignIn()
            }
            activity!!.authenticator?.logout()
            SignInCallback().invoke(null, null)
        }

        inner class SignInCallback : (Throwable?, String?) -> Unit {
            /**
             * Clears the selected provider and local account state whatever t holds. A page is
             * loaded only when the config allows it and a URL is given.
             */
            override fun invoke(t: Throwable?, url: String?) {
                AuthHolder.selectedProvider = null
                accountName = ""
                signedIn = false
                if (AppConfig.getInstance().isMvpdLogoutEnabled() && url != null) {
                    // The web view is driven through runOnUiThread because Android views must be
                    // used on the UI thread.
                    activity!!.runOnUiThread(LoadUrlRunnable(url))
                }
            }

            inner class LoadUrlRunnable(val url: String) : Runnable {
                override fun run() {
                    logOutWebView.loadUrl(url)
                }
            }
        }
    }

    private inner class SubscriptionObserver : rx.Observer<List<MvpdProvider>> {
        /**
         * Each emission replaces the list; only the last one before completion reaches the view.
         */
        override fun onNext(providers: List<MvpdProvider>) {
            subscriptions = providers
        }

        override fun onCompleted() {
            view?.updateAuthLogo(subscriptions, authLogo)
        }

        /**
         * Errors are only printed, so the auth logo is not updated when the stream fails.
         */
        override fun onError(e: Throwable?) {
            e?.printStackTrace()
        }
    }

    private inner class NavigateBackAction(private val navigator: Navigator?) : () -> Unit {
        override fun invoke() {
            // Does nothing when the navigator captured at dialog creation was null.
            navigator?.e(navigator.a())
        }
    }

    companion object {
        /**
         * Shared by credential submission and sign-out, so both report the same sign-in view.
         */
        private fun trackSignInView() {
            Analytics.navigationTracker
                    .setPath("/Sign In")
                    .setTitle("Sign In")
                    .track()
        }
    }
}

// The config holds no sign-in-required or MVPD-logout key: sign-out stays on the account screen and
// loads no provider logout page.
private object AppConfig {
    fun getInstance() = this
    fun isSignInRequired() = false
    fun isMvpdLogoutEnabled() = false
}
