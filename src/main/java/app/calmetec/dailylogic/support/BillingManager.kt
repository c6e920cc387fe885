/*
 * Connects to Google Play Billing, loads the yearly and monthly Plus subscriptions, and publishes
 * their formatted prices and the Plus entitlement into StoreManager. Every public entry point
 * calls connect first, so purchase and restore also work if start failed. During purchase, a
 * CompletableDeferred is stored in pending and the PurchasesUpdatedListener completes it.
 * Entitlement comes from two places: refreshEntitlement rebuilds it from queried subscriptions,
 * and handlePurchase sets it to true from listener updates.
 */
package app.calmetec.dailylogic.support

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import java.text.NumberFormat
import java.util.Currency
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Google Play Billing adapter for the Plus subscriptions (yearly and monthly).
 * Registers itself with the store as its `StoreManager.Billing` backend.
 */
class BillingManager(context: Context, private val store: StoreManager) : StoreManager.Billing {

    private var yearly: ProductDetails? = null
    private var monthly: ProductDetails? = null
    /**
     * Non-null only while purchase is waiting on a launched billing flow. When it is null,
     * listener updates still change entitlement but report to nobody.
     */
    private var pending: CompletableDeferred<Boolean>? = null

    private val purchasesListener = PurchasesUpdatedListener { result, purchases ->
        if (result.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            purchases.forEach(::handlePurchase)
            // Reports the store's purchasedPlus after handling rather than plain true, because
            // handlePurchase only grants entitlement for a PURCHASED Plus product, not for a
            // pending one.
            pending?.complete(store.purchasedPlus)
        } else {
            // A cancel, an error code, or OK with a null list all resolve the waiting purchase as
            // false.
            pending?.complete(false)
        }
    }

    /**
     * Using applicationContext keeps the client from holding whatever Context was passed in, such
     * as an Activity.
     */
    private val client: BillingClient = BillingClient.newBuilder(context.applicationContext)
        .setListener(purchasesListener)
        .enablePendingPurchases(
            PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
        )
        .build()

    init {
        // Runs after the property initializers above, so the store gets a manager whose client is
        // already built.
        store.billing = this
    }

    private suspend fun connect(): Boolean {
        if (client.isReady) return true
        // The isActive checks stop a second resume, for example a disconnect after setup already
        // resumed, which would throw IllegalStateException.
        return suspendCancellableCoroutine { cont ->
            client.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(result: BillingResult) {
                    if (cont.isActive) cont.resume(result.responseCode == BillingClient.BillingResponseCode.OK)
                }

                override fun onBillingServiceDisconnected() {
                    if (cont.isActive) cont.resume(false)
                }
            })
        }
    }

    override suspend fun start() {
        // On a failed connection, storeReady is not set and no prices are published.
        if (!connect()) return
        loadProducts()
        refreshEntitlement()
        store.storeReady = true
    }

    private suspend fun loadProducts() {
        val products = listOf("example.dailylogic.plus.yearly", "example.dailylogic.plus.monthly").map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
        // Query failures are swallowed and the products stay null. purchase then calls
        // loadProducts again.
        val result = runCatching { client.queryProductDetails(params) }.getOrNull() ?: return
        val details = result.productDetailsList ?: return
        yearly = details.firstOrNull { it.productId == "example.dailylogic.plus.yearly" }
        monthly = details.firstOrNull { it.productId == "example.dailylogic.plus.monthly" }
        yearly?.let {
            store.yearlyPriceText = recurringPrice(it)
            store.yearlyPerMonthText = perMonth(it)
        }
        monthly?.let { store.monthlyPriceText = recurringPrice(it) }
    }

    /** Formatted recurring (last paid) price of a subscription. */
    private fun recurringPrice(pd: ProductDetails): String? {
        val offer = pd.subscriptionOfferDetails?.lastOrNull() ?: return null
        // Free phases are skipped. With phases [0, 49.99/year], the price shown is the 49.99
        // phase's formattedPrice.
        val phase = offer.pricingPhases.pricingPhaseList.lastOrNull { it.priceAmountMicros > 0 }
        return phase?.formattedPrice
    }

    /** Yearly price divided by 12, in the product's currency. */
    private fun perMonth(pd: ProductDetails): String? {
        val phase = pd.subscriptionOfferDetails?.flatMap { it.pricingPhases.pricingPhaseList }
            ?.lastOrNull { it.priceAmountMicros > 0 } ?: return null
        return runCatching {
            // Example: 23_990_000 micros / 12 / 1_000_000 = 1.99916…, which is formatted in the
            // default locale with the product's currency. An unknown currency code throws, and the
            // function returns null.
            val monthly = phase.priceAmountMicros / 12.0 / 1_000_000.0
            val fmt = NumberFormat.getCurrencyInstance()
            fmt.currency = Currency.getInstance(phase.priceCurrencyCode)
            fmt.format(monthly)
        }.getOrNull()
    }

    /** Prefers an offer that has a free phase (trial), otherwise the first offer. */
    private fun bestOfferToken(pd: ProductDetails): String? {
        val offers = pd.subscriptionOfferDetails ?: return null
        return offers.firstOrNull { offer ->
            offer.pricingPhases.pricingPhaseList.any { it.priceAmountMicros == 0L }
        }?.offerToken ?: offers.firstOrNull()?.offerToken
    }

    override suspend fun purchase(activity: Activity, yearly: Boolean): Boolean {
        if (!connect()) return false
        // Reloads when either product is missing, even though only one of them is needed.
        if (this.yearly == null || monthly == null) loadProducts()
        val pd = if (yearly) this.yearly else monthly
        val offerToken = pd?.let { bestOfferToken(it) } ?: return false

        val flow = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(
                listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(pd)
                        .setOfferToken(offerToken)
                        .build()
                )
            )
            .build()

        val deferred = CompletableDeferred<Boolean>()
        // Must be set before launchBillingFlow, because the listener can fire as soon as the flow
        // starts.
        pending = deferred
        val launch = client.launchBillingFlow(activity, flow)
        if (launch.responseCode != BillingClient.BillingResponseCode.OK) {
            // Clearing pending here keeps a later listener call from completing this abandoned
            // deferred.
            pending = null
            return false
        }
        val ok = deferred.await()
        pending = null
        return ok
    }

    override suspend fun restore(): Boolean {
        if (!connect()) return false
        refreshEntitlement()
        return store.purchasedPlus
    }

    private suspend fun refreshEntitlement() {
        val params = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
        val result = runCatching { client.queryPurchasesAsync(params) }.getOrNull() ?: return
        // If the query itself fails, the function returned above and entitlement is unchanged. An
        // empty or non-Plus list revokes entitlement through setEntitled(false).
        var entitled = false
        result.purchasesList.forEach { p ->
            if (p.purchaseState == Purchase.PurchaseState.PURCHASED && isPlusProduct(p)) {
                // Play refunds subscriptions that are left unacknowledged, so each active Plus
                // purchase is acknowledged here as well.
                acknowledge(p)
                entitled = true
            }
        }
        store.setEntitled(entitled)
    }

    private fun handlePurchase(p: Purchase) {
        if (p.purchaseState == Purchase.PurchaseState.PURCHASED && isPlusProduct(p)) {
            store.setEntitled(true)
            // The listener is not a suspend context, so this uses the callback form of
            // acknowledgePurchase.
            ackBlocking(p)
        }
    }

    /**
     * True if any product in the purchase is one of the two Plus ids.
     */
    private fun isPlusProduct(p: Purchase): Boolean =
        p.products.any { it == "example.dailylogic.plus.yearly" || it == "example.dailylogic.plus.monthly" }

    private suspend fun acknowledge(p: Purchase) {
        if (p.isAcknowledged) return
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(p.purchaseToken).build()
        // Errors are ignored. Because isAcknowledged stays false, the next refreshEntitlement
        // tries again.
        runCatching { client.acknowledgePurchase(params) }
    }

    private fun ackBlocking(p: Purchase) {
        if (p.isAcknowledged) return
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(p.purchaseToken).build()
        client.acknowledgePurchase(params) { /* result ignored */ }
    }
}
