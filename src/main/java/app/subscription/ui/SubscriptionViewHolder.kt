/*
 * Binds one subscription card in a RecyclerView list and sends taps on it either to the store's
 * subscriptions page or into a billing purchase flow. The card root and both buttons share one
 * click handler, so the action depends on the held skuDetails and on whether the manage button is
 * showing, not on which view was tapped. getItemDetails gives the recyclerview-selection library
 * the adapter position and itemId.
 */
package app.subscription.ui

import android.content.Intent
import android.net.Uri
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.widget.RecyclerView

import app.telnofen.MainActivity

import app.telnofen.main.binding.CardActionsBinding

import app.search.view.ItemDetailsHolder

import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails

class SubscriptionViewHolder(val mainActivity: MainActivity, val binding: CardActionsBinding) : RecyclerView.ViewHolder(binding.root), View.OnClickListener, ItemDetailsHolder {

    /**
     * While this is null, or its sku is null, any tap opens the general subscriptions page instead
     * of starting a purchase.
     */
    var skuDetails: SkuDetails? = null

    val descriptionView: AppCompatTextView = binding.subtitleText
    val titleView: AppCompatTextView = binding.titleText

    val subscribeButton: AppCompatButton = binding.primaryButton
    val manageButton: AppCompatButton = binding.secondaryButton
    val subscribedLabel: AppCompatTextView = binding.footerText

    /**
     * Selection key returned by getItemDetails; it stays 0 until assigned, so unassigned holders
     * share key 0.
     */
    @JvmField
    var itemId: Long = 0

    init {
        binding.apply {
            root.setOnClickListener(this@SubscriptionViewHolder)
            manageButton.setOnClickListener(this@SubscriptionViewHolder)
            subscribeButton.setOnClickListener(this@SubscriptionViewHolder)
        }
    }

    override fun getItemDetails(): ItemDetailsLookup.ItemDetails<Long> = object : ItemDetailsLookup.ItemDetails<Long>() {
        // adapterPosition is RecyclerView.NO_POSITION (-1) while the holder is not bound to an
        // adapter item.
        override fun getPosition() = adapterPosition

        override fun getSelectionKey() = itemId
    }

    /**
     * Checks run in a fixed order: missing sku, then visible manage button, then purchase. So
     * whenever manageButton is visible, a tap on the subscribe button also opens the manage page.
     */
    override fun onClick(v: View) {
        if (skuDetails?.sku == null) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = StringBuilder("https://play.google.com/store/account/subscriptions?package=app.telnofen").let {
                Uri.parse(it.toString())
            }
            mainActivity.startActivity(intent)
        } else if (manageButton.isVisible) {
            val intent = Intent(Intent.ACTION_VIEW)
            // Puts the sku and the package into the query, so the page opens on this one
            // subscription.
            intent.data = StringBuilder("https://play.google.com/store/account/subscriptions?sku=").apply {
                append(skuDetails?.sku ?: "null")
                append("&package=app.telnofen")
            }.let {
                Uri.parse(it.toString())
            }
            mainActivity.startActivity(intent)
        } else {
            // This branch is reached only after skuDetails?.sku was non-null, which required
            // skuDetails to be non-null at that read.
            val details = skuDetails!!
            // Throws NullPointerException when the activity has no userIdHash, before any billing
            // call.
            val accountId = mainActivity.userIdHash!!

            // Launches the Play billing flow for the selected SKU.
            mainActivity.subscriptions.billingClient.launchBillingFlow(mainActivity,
                BillingFlowParams.newBuilder().setSkuDetails(details).setObfuscatedAccountId(accountId).build())
        }
    }
}
