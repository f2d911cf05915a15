/*
 * Loads the subscription list from the server through ApiClient, fetches the matching store SKU
 * details from Google Play Billing, and turns store purchases into subscriptions verified by the
 * server. Construction starts the billing connection. Once setup succeeds and the activity holds a
 * non-blank API token, it loads subscriptions, then SKU details, then syncs purchases the store
 * already holds. Purchases from onPurchasesUpdated or syncPurchases go through handlePurchase,
 * which verifies them with the server and acknowledges them with the store before refresh reloads
 * the list. The subscriptions, skuDetails and updating fields are shared by coroutines launched in
 * MainScope.
 */
package app.telnofen.client

import androidx.appcompat.widget.AppCompatTextView
import app.telnofen.MainActivity
import app.telnofen.R
import app.telnofen.model.Subscription
import app.telnofen.model.api.AndroidPurchase
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.querySkuDetails
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

class SubscriptionDataSource(client: OkHttpClient, private val mainActivity: MainActivity) :
    ApiClient<Subscription>(client, null),
    Iterable<Subscription>,
    PurchasesUpdatedListener,
    BillingClientStateListener,
    CoroutineScope by MainScope() {
    /**
     * Purchase results reach onPurchasesUpdated through the listener, and enablePendingPurchases
     * lets purchases arrive in the pending state that handlePurchase reports.
     */
    var billingClient = BillingClient.newBuilder(mainActivity)
            .setListener(this)
            .enablePendingPurchases()
            .build()

    /**
     * Set only while updateSubscriptions runs; refresh and updateSubscriptions return at once
     * while it is true, so overlapping reloads are dropped rather than queued.
     */
    private var updating = false
    private var skuDetails: List<SkuDetails>? = null
    /**
     * Null means not loaded yet or being reloaded; get and iterator start a refresh when they find
     * it null.
     */
    var subscriptions: List<Subscription>? = null
    private val purchaseAdapter = moshi.adapter(AndroidPurchase::class.java)
    private val subscriptionAdapter = moshi.adapter(Subscription::class.java)
    private val subscriptionListAdapter = moshi.adapter<List<Subscription>>(
            Types.newParameterizedType(
                    List::class.java,
                    Subscription::class.java
            )
    )
    /**
     * The same OkHttpClient given to the constructor, used directly by verifyPurchase.
     */
    private val httpClient5 = client

    init {
        billingClient.startConnection(this)
    }

    /**
     * Returns only what is cached. If nothing is loaded it launches a refresh and returns null at
     * once, so data appears on a later call. With three loaded items, get(2) returns the third and
     * get(3) or get(-1) return null.
     */
    fun get(index: Int): Subscription? {
        if (subscriptions == null) {
            launch {
                refresh()
            }
        }
        return if (index < 0 || index >= (subscriptions?.size ?: 0)) {
            null
        } else {
            subscriptions?.getOrNull(index)
        }
    }

    /** The store's details of the SKU with that code, once they are loaded. */
    fun getSkuDetails(code: String): SkuDetails? = skuDetails?.firstOrNull { it.sku == code }

    /**
     * Returns true only for state 1 when the server verifies the purchase. State 2 shows a pending
     * notice and any other state does nothing; both return false. Only the first SKU of the
     * purchase is sent for verification.
     */
    suspend fun handlePurchase(purchase: Purchase): Boolean {
        when (purchase.purchaseState) {
            1 -> {
                val androidPurchase = AndroidPurchase(
                    purchaseToken = purchase.purchaseToken,
                    subscriptionCode = purchase.skus.first()
                )

                val subscription = verifyPurchase(androidPurchase)
                when (subscription) {
                    null -> {
                        Snackbar.make(
                            mainActivity.navigationView,
                            R.string.purchase_error,
                            Snackbar.LENGTH_INDEFINITE
                        ).apply {
                            setAction(R.string.ok) { }
                            show()
                        }
                    }
                    else -> {
                        if (!purchase.isAcknowledged) {
                            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.purchaseToken)
                            // The callback-based acknowledge is bridged into this coroutine with a
                            // CompletableDeferred, so true is returned only after the store has
                            // answered.
                            withContext(Dispatchers.IO) {
                                CompletableDeferred<BillingResult>().let { cb ->
                                    billingClient.acknowledgePurchase(acknowledgePurchaseParams.build()) {
                                        cb.complete(it)
                                    }
                                    cb.await()
                                }
                            }
                        }
                        return true
                    }
                }

            }
            2 -> {
                Snackbar.make(
                    mainActivity.navigationView,
                    R.string.purchase_pending,
                    Snackbar.LENGTH_LONG
                ).apply {
                    setAction(R.string.ok) { }
                    show()
                }
            }
        }
        return false
    }

    /**
     * Order matters: SKU details are queried for the codes of the subscriptions just loaded, so if
     * loading leaves subscriptions null, updateSkuDetails does nothing.
     */
    suspend fun refresh() {
        if (updating) return
        onRefreshStarted()
        // Clearing the list first makes get and iterator treat it as not loaded while the reload
        // runs.
        subscriptions = null
        updateSubscriptions()
        updateSkuDetails()
        onRefreshFinished()
    }

    @Suppress("EXPERIMENTAL_API_USAGE")
    suspend fun syncPurchases() {
        val purchaseQueryResult =
            billingClient.queryPurchases(BillingClient.SkuType.SUBS)
        var purchaseUpdated = false
        purchaseQueryResult.purchasesList?.forEach { purchase ->
            if (handlePurchase(purchase)) purchaseUpdated = true
        }
        if (purchaseUpdated) {
            refresh()
            withContext(Dispatchers.Main) {
                mainActivity.updateLoginMenu()
            }
        }

    }

    suspend fun updateSkuDetails() {
        // Does nothing until subscriptions are loaded; then it asks the store about every loaded
        // code, for example codes A and B give a list of two SKUs.
        subscriptions?.let { subscriptions ->
            val skuList = ArrayList<String>()
            subscriptions.forEach { skuList.add(it.code) }
            val params = SkuDetailsParams.newBuilder()
            params.setSkusList(skuList)
                    .setType(BillingClient.SkuType.SUBS)

            val skuDetailsResult = withContext(Dispatchers.IO) {
                billingClient.querySkuDetails(params.build())
            }
            // The store may return no list, which leaves skuDetails null so getSkuDetails returns
            // null.
            skuDetails = skuDetailsResult.skuDetailsList
        }
    }

    suspend fun updateSubscriptions() {
        if (updating) return
        updating = true
        // The list comes from ApiClient's get with an empty id array; a null result leaves
        // subscriptions null.
        subscriptions = get(LongArray(0))?.toList()
        // Only codes of subscribed entries are passed on: entries A subscribed and B not give
        // ["A"].
        mainActivity.subscribedTo = subscriptions?.filter { it.subscribed }?.map { it.code }?.toTypedArray()
        updating = false
    }

    /**
     * Same lazy loading as get: while nothing is loaded it starts a refresh and iterates an empty
     * list.
     */
    override fun iterator(): Iterator<Subscription> {
        if (subscriptions == null) {
            launch {
                refresh()
            }
        }
        return (subscriptions ?: emptyList()).iterator()
    }

    /**
     * Sends the purchase to the server for verification.
     * @return the verified subscription, or null if the verification request failed
     */
    suspend fun verifyPurchase(purchase: AndroidPurchase): Subscription? {
        // The purchase is posted as JSON and the reply is read as a single Subscription.
        val url = "${baseUrl()}/verifyPurchase"
        val jsonData = purchaseAdapter.toJson(purchase)
        val request = Request.Builder()
            .url(url)
            .post(jsonData.toRequestBody(JSON_MEDIA_TYPE))
            .build()
        // Any failure, including a non-2xx reply, is recorded in Crashlytics along with the URL
        // and turned into a null result, which handlePurchase shows as a purchase error.
        try {
            return withContext(Dispatchers.IO) {
                FirebasePerfOkHttpClient.execute(httpClient5.newCall(request)).use { response ->
                    if (!response.isSuccessful) throw IOException("Unexpected code: $response")
                    entityAdapter().fromJson(response.body!!.source())
                }
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("SubscriptionDataSource.verifyPurchase Error: $e")
            FirebaseCrashlytics.getInstance()
                .setCustomKey("url", url)
            FirebaseCrashlytics.getInstance().recordException(e)
            return null
        }
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        val responseCode = billingResult.responseCode
        when {
            responseCode == BillingResponseCode.OK && purchases != null -> {
                // The dialog is shown before the text view is looked up so its views exist; the
                // lookup is null-safe in case the view is absent.
                mainActivity.progressDialog.show()
                mainActivity.progressDialog.hide()
                mainActivity.progressDialog.findViewById<AppCompatTextView>(R.id.loading_dialog_text)
                    ?.setText(R.string.purchase_starting)
                mainActivity.progressDialog.show()
                // The dialog is hidden only after a purchase is verified; if none is verified it
                // stays open.
                launch {
                    purchases.forEach { purchase ->
                        if (handlePurchase(purchase)) {
                            refresh()
                            mainActivity.updateLoginMenu()
                            mainActivity.progressDialog.hide()
                        }
                    }
                }
            }
            responseCode == BillingResponseCode.USER_CANCELED -> {
                // The user cancelled the purchase flow; nothing to report.
            }
            // The store on the device cannot do this purchase, so a message about an old store is
            // shown.
            responseCode == BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                Snackbar.make(
                    mainActivity.navigationView,
                    R.string.purchase_old_store,
                    Snackbar.LENGTH_LONG
                ).apply {
                    setAction(R.string.ok) { }
                    show()
                }
            }
            else -> {
                // Every other response code shows the purchase error. If building that snackbar
                // throws, the exception is logged and a generic error is shown instead.
                try {
                    Snackbar.make(
                        mainActivity.navigationView,
                        R.string.purchase_error,
                        Snackbar.LENGTH_LONG
                    ).apply {
                        setAction(R.string.ok) { }
                        show()
                    }
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance()
                        .log("SubscriptionDataSource.onPurchasesUpdated Error: $e")
                    FirebaseCrashlytics.getInstance()
                        .recordException(e)
                    Snackbar.make(
                        mainActivity.navigationView,
                        R.string.generic_error,
                        Snackbar.LENGTH_LONG
                    ).apply {
                        setAction(R.string.ok) { }
                        show()
                    }
                }
            }
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Nothing is loaded after a failed setup or without a non-blank API token; loading then
        // waits for a later get, iterator or refresh call.
        if (billingResult.responseCode == BillingResponseCode.OK) {
            val apiToken = mainActivity.apiToken
            if (!apiToken.isNullOrBlank()) {
                launch {
                    // Subscriptions load first so that SKU details and purchase checks have codes
                    // to work with.
                    updateSubscriptions()
                    updateSkuDetails()
                    syncPurchases()
                }
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        // Reconnects right away, which leads to onBillingSetupFinished and another load when setup
        // succeeds.
        billingClient.startConnection(this)
    }

    companion object {
        private const val DEFAULT_INDEX = 0
    }

    /**
     * These overrides give ApiClient the JSON adapters, cache namespace and server address it uses
     * for Subscription requests.
     */
    override fun entityAdapter(): JsonAdapter<Subscription> = subscriptionAdapter
    override fun entityListAdapter(): JsonAdapter<List<Subscription>> = subscriptionListAdapter
    override fun cacheNamespace() = "Subscription"
    override fun baseUrl() = Urls.SUBSCRIPTION_URL



}
