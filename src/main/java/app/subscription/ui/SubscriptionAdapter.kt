/*
 * Lists subscription products, starting a background load the first time the count is asked for
 * while none are loaded. Each bound row shows either a subscribe button, or a subscribed label
 * together with a manage button when the billing client reports a matching purchase. Ownership is
 * checked in two ways: MainActivity.hasSubscription decides the branch, and a purchase query on
 * the billing client, run on every bind of a subscribed row, decides whether manage appears.
 */
package app.subscription.ui

import android.view.LayoutInflater
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.telnofen.MainActivity
import app.telnofen.R
import app.telnofen.client.SubscriptionRefreshCoroutine
import app.telnofen.client.SubscriptionDataSource
import app.telnofen.main.binding.CardActionsBinding
import com.android.billingclient.api.BillingClient
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.launch

class SubscriptionAdapter(private val mainActivity: MainActivity, private val dataSource: SubscriptionDataSource) : RecyclerView.Adapter<SubscriptionViewHolder>() {

    init {
        setHasStableIds(true)
    }

    override fun getItemCount(): Int {
        try {
            // Subscriptions are loaded asynchronously on first access
            if (dataSource.subscriptions == null) {
                dataSource.launch {
                    // The refresh object is invoked as a function. This call itself still returns
                    // 0 until a later count.
                    SubscriptionRefreshCoroutine(dataSource)()
                }
            }
            return dataSource.subscriptions?.size ?: 0
        } catch (e : Exception) {
            FirebaseCrashlytics.getInstance().log("SubscriptionDataSource.count Error: $e")
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return 0
    }

    /**
     * A position with no subscription maps to id 0.
     */
    override fun getItemId(position: Int): Long = dataSource.get(position)?.timestamp ?: 0L

    override fun onBindViewHolder(holder: SubscriptionViewHolder, position: Int) {
        val subscription = dataSource.get(position) ?: return
        holder.itemId = subscription.timestamp
        // Looked up by the product code so the holder can act on this product.
        holder.skuDetails = dataSource.getSkuDetails(subscription.code)
        holder.titleView.text = subscription.name
        holder.descriptionView.text = subscription.description
        if (mainActivity.hasSubscription(subscription.code))
        {
            holder.subscribedLabel.visibility = VISIBLE
            // INVISIBLE rather than GONE keeps the row's layout the same in both states.
            holder.subscribeButton.visibility = INVISIBLE
            // Manage is shown only when an entry from queryPurchases(SUBS) lists this code. If
            // subscribed with no matching entry, neither button is shown.
            val purchases = dataSource.billingClient.queryPurchases(BillingClient.SkuType.SUBS)
            // With a purchase listing skus ["gold"] and code "gold", owned is true. If
            // purchasesList is null, the safe call yields null and owned is false.
            val owned: Boolean = (purchases.purchasesList?.firstOrNull{ purchase -> purchase.skus.contains(subscription.code) } != null)
            holder.manageButton.visibility = if (owned) VISIBLE else INVISIBLE
        } else {
            // All three views are set in both branches because recycled holders may still show the
            // other state.
            holder.subscribedLabel.visibility = INVISIBLE
            holder.manageButton.visibility = INVISIBLE
            holder.subscribeButton.visibility = VISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubscriptionViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val bind = CardActionsBinding.inflate(
                inflater,
                parent,
                false
            )
        return SubscriptionViewHolder(mainActivity, bind)
    }
}
