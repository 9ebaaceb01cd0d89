package com.miretor.wingdriver.ui.posterminal

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.miretor.wingdriver.App
import com.miretor.wingdriver.db.model.ReceiveChargeItem
import com.miretor.wingdriver.network.gson.GsonHolder

/**
 * Keeps, per order, a card payment the terminal has approved but the server has not been told of
 * yet, so that it is reported the next time the order's payment is collected. Stored on the device,
 * so it survives a restart of the app.
 */
class POSTransactionsManager {

    data class POSTransactionItem(
        val orderId: Long,
        val chargeItems: List<ReceiveChargeItem>,
        val receiptNumber: String?,
        val terminalNumber: String?
    )

    companion object {

        private const val PREFS = "pos_transactions"
        private const val KEY = "transactions"

        private fun prefs() = App.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

        private fun load(): MutableMap<String, POSTransactionItem> {
            val json = prefs().getString(KEY, null) ?: return mutableMapOf()
            val type = object : TypeToken<MutableMap<String, POSTransactionItem>>() {}.type
            return GsonHolder.gson.fromJson(json, type) ?: mutableMapOf()
        }

        private fun store(transactions: Map<String, POSTransactionItem>) {
            prefs().edit().putString(KEY, GsonHolder.gson.toJson(transactions)).apply()
        }

        /**
         * The approved payment still to be reported for the order, or null.
         */
        fun getTransaction(orderId: Long?): POSTransactionItem? {
            if (orderId == null) return null
            return load()[orderId.toString()]
        }

        fun saveTransaction(transaction: POSTransactionItem) {
            val transactions = load()
            transactions[transaction.orderId.toString()] = transaction
            store(transactions)
        }

        fun removeTransaction(orderId: Long?) {
            if (orderId == null) return
            val transactions = load()
            if (transactions.remove(orderId.toString()) != null) store(transactions)
        }
    }
}
