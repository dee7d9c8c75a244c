/*
 * Stores, as one transaction event request, data for the purchases made after the last recorded
 * transaction time. Purchases are handled one after another: purchaseTime and productId come from
 * each purchase's JSON, the time is checked against the Timestamp in iapTransactionStore, and
 * successfully fetched product details feed getTransactionData. Once every purchase is done,
 * getTransactionRequest wraps the list with the adapter version and origin.
 */
package com.unity3d.ads.core.data.manager

import com.google.protobuf.Timestamp
import com.unity3d.ads.core.domain.billing.ProductDetailsResult
import com.unity3d.services.store.gpbl.bridges.PurchaseBridge
import gatewayprotocol.v1.TransactionEventRequestOuterClass
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.awaitAll

internal suspend fun TransactionEventManager.processPurchases(
    purchases: List<PurchaseBridge>,
    origin: TransactionEventRequestOuterClass.TransactionOrigin,
) {
    val transactionEvents = mutableListOf<TransactionEventRequestOuterClass.TransactionData>()
    val deferredList = purchases.map { CompletableDeferred<Unit>() }

    purchases.forEachIndexed { index, purchase ->
        try {
            val rawTimestamp = purchase.originalJson.optLong("purchaseTime", -1L)
            // A missing purchaseTime gives -1 and so a null time, which skips the purchase.
            val txTime = if (rawTimestamp < 0) null else rawTimestamp.milliseconds
            val productId = purchase.originalJson.optString("productId")
            if (
                txTime != null &&
                productId.isNotBlank()
            ) {
                val recorded = Timestamp.parseFrom(iapTransactionStore.get().data)
                // Compared in whole seconds: 1,700,000,000,500 ms gives 1,700,000,000 s, skipped
                // if the stored seconds are equal.
                if (recorded.seconds < txTime.inWholeSeconds) {
                    val details =
                        productDetailsFetcher.fetchProductDetails(productId)
                    if (details is ProductDetailsResult.Success) {
                        val transaction = getTransactionData(
                            purchase,
                            details.productDetailsJson,
                        )
                        transactionEvents.add(transaction)
                    }
                }
            }
        } catch (e: Exception) {
            // A purchase that cannot be processed is skipped
        }
        // Runs after the try/catch, so a skipped or failed purchase still completes its deferred.
        deferredList[index].complete(Unit)
    }

    deferredList.awaitAll()

    if (transactionEvents.isNotEmpty()) {
        val transactionEventRequest = getTransactionRequest(
            transactionEvents,
            billingClientAdapter.getAdapterVersion(),
            origin,
        )
        transactionEventRepository.addTransactionEvent(transactionEventRequest)
    }
}
