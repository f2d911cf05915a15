package app.subscription.ui

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.widget.RecyclerView

import app.telnofen.MainActivity

import app.core.databinding.SubscriptionRowItemBinding

import app.search.view.ItemDetailsHolder

import com.android.billingclient.api.ProxyBillingActivity
import com.android.billingclient.api.SkuDetails

import g.a.a.a.c0
import g.a.a.a.c_2
import g.a.a.a.d
import g.a.a.a.h_2
import g.a.a.a.i_2
import g.a.a.a.r
import g.a.a.a.x

import g.c.b.b.h.l.a_2

import java.util.ArrayList
import java.util.Arrays
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import org.json.JSONException
import org.json.JSONObject

class SubscriptionViewHolder(val mainActivity: MainActivity, val binding: SubscriptionRowItemBinding) : RecyclerView.ViewHolder(binding.root), View.OnClickListener, ItemDetailsHolder {

    var skuDetails: SkuDetails? = null

    val descriptionView: AppCompatTextView = binding.subscriptionRowItemDescription
    val titleView: AppCompatTextView = binding.subscriptionRowItemTitle

    val subscribeButton: AppCompatButton = binding.subscriptionRowItemSubscribe
    val manageButton: AppCompatButton = binding.subscriptionRowItemManage
    val subscribedLabel: AppCompatTextView = binding.subscriptionRowItemSubscribed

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
        override fun getPosition() = i()

        // itemId is the selection key and stays 0 until assigned, so rows never given an id share
        // key 0.
        override fun getSelectionKey() = itemId
    }

    override fun onClick(v: View) {
        // Taps on the row, the manage button and the subscribe button all come here. The action
        // depends on skuDetails and manageButton's visibility, not on which view was tapped.
        if (skuDetails?.a() == null) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = StringBuilder("https://play.google.com/store/account/subscriptions?package=app.telnofen").let {
                Uri.parse(it.toString())
            }
            mainActivity.startActivity(intent)
        } else if (manageButton.isVisible) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = StringBuilder("https://play.google.com/store/account/subscriptions?sku=").apply {
                append(skuDetails?.a() ?: "null")
                append("&package=app.telnofen")
            }.let {
                Uri.parse(it.toString())
            }
            mainActivity.startActivity(intent)
        } else {
            // This branch is reached only after skuDetails?.a() was non-null, which required
            // skuDetails to be non-null at that read.
            val details = skuDetails!!
            val skuDetailsList = ArrayList<SkuDetails>()
            skuDetailsList.add(details)
            // Throws NullPointerException when the activity has no userId, before any billing
            // call.
            val accountId = mainActivity.userId!!

            // Validates the selected SKUs before the purchase parameters are built.
            if (skuDetailsList.isEmpty()) {
                throw IllegalArgumentException("SkuDetails must be provided.")
            }
            for (i in 0 until skuDetailsList.size) {
                if (skuDetailsList[i] == null) {
                    throw IllegalArgumentException("SKU cannot be null.")
                }
            }
            if (skuDetailsList.size > 1) {
                val first = skuDetailsList[0]
                val firstType = first.b()
                for (i in 0 until skuDetailsList.size) {
                    val other = skuDetailsList[i]
                    // Pairs where either side is play_pass_subs are exempt from the same-type and
                    // same-package rules.
                    if (firstType != "play_pass_subs" && other.b() != "play_pass_subs" && firstType != other.b()) {
                        throw IllegalArgumentException("SKUs should have the same type.")
                    }
                }
                val firstPackageName = first.c()
                for (i in 0 until skuDetailsList.size) {
                    val other = skuDetailsList[i]
                    if (firstType != "play_pass_subs" && other.b() != "play_pass_subs" && firstPackageName != other.c()) {
                        throw IllegalArgumentException("All SKUs must have the same package name.")
                    }
                }
            }

            val flowParams = h_2()
            // flowParams.a is true whenever the first SKU has a non-empty c(), which is also the
            // value sent as skuPackageName.
            flowParams.a = !skuDetailsList[0].c().isEmpty()
            flowParams.b = accountId
            flowParams.d = null
            flowParams.c = null
            flowParams.e = 0
            flowParams.f = skuDetailsList
            flowParams.g = false

            val billingClient: c_2 = mainActivity.subscriptions.billingClient
            val activity: Activity = mainActivity
            val clientImpl = billingClient as d

            // Launches the Play billing flow for the selected SKU.
            if (!clientImpl.a()) {
                clientImpl.e(r.l)
                return
            }
            val selectedSkus = ArrayList<SkuDetails>()
            selectedSkus.addAll(flowParams.f)
            val firstSku = selectedSkus[0]
            val skuType = firstSku.b()
            // Subscription SKUs need h. Other item types skip this check.
            if (skuType == "subs" && !clientImpl.h) {
                a_2.f("BillingClient", "Current client doesn't support subscriptions.")
                clientImpl.e(r.n)
            } else if ((flowParams.g || flowParams.b != null || flowParams.d != null || flowParams.e != 0 || flowParams.a) && !clientImpl.k) {
                a_2.f("BillingClient", "Current client doesn't support extra params for buy intent.")
                clientImpl.e(r.g)
            } else if (selectedSkus.size > 1 && !clientImpl.r_2) {
                a_2.f("BillingClient", "Current client doesn't support multi-item purchases.")
                clientImpl.e(r.o)
            } else {
                var skuListText = ""
                // Joins the SKUs' string forms with ", ", for example "A, B" for two SKUs. The
                // result is used only in log messages.
                for (i in 0 until selectedSkus.size) {
                    skuListText = "$skuListText${selectedSkus[i]}"
                    if (i < selectedSkus.size - 1) {
                        skuListText = "$skuListText, "
                    }
                }
                a_2.e("BillingClient", "Constructing buy intent for $skuListText, item type: $skuType")

                val future: Future<*>
                if (clientImpl.k) {
                    val pendingPurchasesEnabled = clientImpl.m
                    val pendingPurchasesSupported = clientImpl.s
                    val buyIntentBundle = Bundle()
                    buyIntentBundle.putString("playBillingLibraryVersion", clientImpl.b)
                    val prorationMode = flowParams.e
                    if (prorationMode != 0) {
                        buyIntentBundle.putInt("prorationMode", prorationMode)
                    }
                    if (!TextUtils.isEmpty(flowParams.b)) {
                        buyIntentBundle.putString("accountId", flowParams.b)
                    }
                    if (!TextUtils.isEmpty(flowParams.d)) {
                        buyIntentBundle.putString("obfuscatedProfileId", flowParams.d)
                    }
                    if (flowParams.g) {
                        buyIntentBundle.putBoolean("vr", true)
                    }
                    if (!TextUtils.isEmpty(null)) {
                        buyIntentBundle.putStringArrayList("skusToReplace", ArrayList(Arrays.asList<String?>(null)))
                    }
                    if (!TextUtils.isEmpty(flowParams.c)) {
                        buyIntentBundle.putString("oldSkuPurchaseToken", flowParams.c)
                    }
                    if (!TextUtils.isEmpty(null)) {
                        buyIntentBundle.putString("oldSkuPurchaseId", null)
                    }
                    if (!TextUtils.isEmpty(null)) {
                        buyIntentBundle.putString("paymentsPurchaseParams", null)
                    }
                    if (pendingPurchasesEnabled && pendingPurchasesSupported) {
                        buyIntentBundle.putBoolean("enablePendingPurchases", true)
                    }
                    val skuDetailsTokens = ArrayList<String>()
                    val offerIdTokens = ArrayList<String>()
                    val offerIds = ArrayList<String>()
                    val offerTypes = ArrayList<Int>()
                    val serializedDocIds = ArrayList<String>()
                    var hasOfferIdToken = false
                    var hasOfferId = false
                    var hasOfferType = false
                    var hasSerializedDocId = false
                    for (i in 0 until selectedSkus.size) {
                        val sku = selectedSkus[i]
                        // skuDetailsTokens only grows for SKUs with a non-empty token, so it can
                        // be shorter than selectedSkus. The offer lists below take one entry per
                        // SKU, using "" or 0 when absent, so their indexes match selectedSkus.
                        if (!sku.b.optString("skuDetailsToken").isEmpty()) {
                            skuDetailsTokens.add(sku.b.optString("skuDetailsToken"))
                        }
                        var offerIdToken = ""
                        try {
                            // The offer id token comes from sku.a parsed as JSON, not from sku.b.
                            // If parsing fails, the token stays "" and does not abort the
                            // purchase.
                            offerIdToken = JSONObject(sku.a).optString("offer_id_token")
                        } catch (e: JSONException) {
                        }
                        val offerId = sku.b.optString("offer_id")
                        val offerType = sku.b.optInt("offer_type")
                        val serializedDocId = sku.b.optString("serializedDocid")
                        offerIdTokens.add(offerIdToken)
                        hasOfferIdToken = hasOfferIdToken or !TextUtils.isEmpty(offerIdToken)
                        offerIds.add(offerId)
                        hasOfferId = hasOfferId or !TextUtils.isEmpty(offerId)
                        offerTypes.add(offerType)
                        hasOfferType = hasOfferType or (offerType != 0)
                        hasSerializedDocId = hasSerializedDocId or !TextUtils.isEmpty(serializedDocId)
                        serializedDocIds.add(serializedDocId)
                    }
                    // Each list is put into the bundle only when at least one entry is non-empty
                    // or non-zero. With a single plain SKU, none of these keys are sent.
                    if (!skuDetailsTokens.isEmpty()) {
                        buyIntentBundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens)
                    }
                    if (hasOfferIdToken) {
                        // A non-empty offer id token anywhere in the list needs p. Without it, r.h
                        // is reported and no buy request is sent.
                        if (!clientImpl.p) {
                            clientImpl.e(r.h)
                            return
                        }
                        buyIntentBundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens)
                    }
                    if (hasOfferId) {
                        buyIntentBundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds)
                    }
                    if (hasOfferType) {
                        buyIntentBundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes)
                    }
                    if (hasSerializedDocId) {
                        buyIntentBundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds)
                    }
                    val hasSkuPackageName: Boolean
                    if (!TextUtils.isEmpty(firstSku.c())) {
                        buyIntentBundle.putString("skuPackageName", firstSku.c())
                        hasSkuPackageName = true
                    } else {
                        hasSkuPackageName = false
                    }
                    if (!TextUtils.isEmpty(null)) {
                        buyIntentBundle.putString("accountName", null)
                    }
                    if (selectedSkus.size > 1) {
                        // The first SKU is the primary item. The rest go into two parallel lists,
                        // so additionalSkus[i] has type additionalSkuTypes[i].
                        val additionalSkus = ArrayList<String>(selectedSkus.size - 1)
                        val additionalSkuTypes = ArrayList<String>(selectedSkus.size - 1)
                        for (i in 1 until selectedSkus.size) {
                            additionalSkus.add(selectedSkus[i].a())
                            additionalSkuTypes.add(selectedSkus[i].b())
                        }
                        buyIntentBundle.putStringArrayList("additionalSkus", additionalSkus)
                        buyIntentBundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes)
                    }
                    // PROXY_PACKAGE is read from the intent that started the activity. A
                    // package-manager lookup failure is recorded as "package not found" instead of
                    // stopping the purchase.
                    if (!TextUtils.isEmpty(activity.intent.getStringExtra("PROXY_PACKAGE"))) {
                        val proxyPackage = activity.intent.getStringExtra("PROXY_PACKAGE")
                        buyIntentBundle.putString("proxyPackage", proxyPackage)
                        try {
                            buyIntentBundle.putString("proxyPackageVersion", clientImpl.e.packageManager.getPackageInfo(proxyPackage!!, 0).versionName)
                        } catch (e: PackageManager.NameNotFoundException) {
                            buyIntentBundle.putString("proxyPackageVersion", "package not found")
                        }
                    }
                    // The first matching rule wins. 15 needs both q and a non-empty package name,
                    // and m gives 9 even when g is set. For example, q true with an empty c() and
                    // m true gives 9.
                    val apiVersion = if (clientImpl.q && hasSkuPackageName) {
                        15
                    } else if (clientImpl.m) {
                        9
                    } else if (flowParams.g) {
                        7
                    } else {
                        6
                    }
                    // The request is scheduled with a 5000 ms limit, and get() below waits the
                    // same 5000 ms. A timeout or cancellation is reported as r.m, and any other
                    // exception as r.l.
                    future = clientImpl.g(c0(clientImpl, apiVersion, firstSku, skuType, flowParams, buyIntentBundle), 5000L, null, clientImpl.c)
                } else {
                    future = clientImpl.g(x(clientImpl, firstSku, skuType), 5000L, null, clientImpl.c)
                }
                try {
                    val result = future.get(5000L, TimeUnit.MILLISECONDS) as Bundle
                    val responseCode = a_2.a(result, "BillingClient")
                    a_2.d(result, "BillingClient")
                    // A non-zero response code is wrapped in an i_2 and reported, and no billing
                    // activity is started.
                    if (responseCode != 0) {
                        a_2.f("BillingClient", "Unable to buy item, Error response code: $responseCode")
                        val billingResult = i_2()
                        billingResult.a = responseCode
                        clientImpl.e(billingResult)
                        return
                    }
                    // ProxyBillingActivity receives the BUY_INTENT PendingIntent from the response
                    // bundle as an extra and is started from the main activity.
                    val intent = Intent(activity, ProxyBillingActivity::class.java)
                    intent.putExtra("BUY_INTENT", result.getParcelable<PendingIntent>("BUY_INTENT"))
                    activity.startActivity(intent)
                } catch (e: TimeoutException) {
                    a_2.f("BillingClient", "Time out while launching billing flow: ; for sku: $skuListText; try to reconnect")
                    clientImpl.e(r.m)
                    return
                } catch (e: CancellationException) {
                    a_2.f("BillingClient", "Time out while launching billing flow: ; for sku: $skuListText; try to reconnect")
                    clientImpl.e(r.m)
                    return
                } catch (e: Exception) {
                    a_2.f("BillingClient", "Exception while launching billing flow: ; for sku: $skuListText; try to reconnect")
                    clientImpl.e(r.l)
                    return
                }
                val launchResult = r.k
            }
        }
    }
}
