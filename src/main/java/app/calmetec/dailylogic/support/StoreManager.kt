package app.calmetec.dailylogic.support

import android.app.Activity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.calmetec.dailylogic.model.Prefs

/**
 * Entitlement state and store price texts for the Plus subscription, backed by an
 * optional [Billing] implementation.
 */
class StoreManager {
    /**
     * Store billing boundary. While [billing] is null, [purchase] and [restore]
     * report false and [start] does nothing.
     */
    interface Billing {
        suspend fun start()
        suspend fun purchase(activity: Activity, yearly: Boolean): Boolean
        suspend fun restore(): Boolean
    }

    /**
     * Assigning or replacing this object only affects later calls; no started state is kept, so a
     * new implementation is not started until start runs again.
     */
    var billing: Billing? = null

    /** Entitlement, initialized from the value cached in Prefs. */
    var purchasedPlus by mutableStateOf(Prefs.getBool("dl.plusCache", false))
        /**
         * Only in-module code can write these values; Compose readers recompose whenever they
         * change.
         */
        internal set
    /**
     * Each price text stays null until something inside the module sets it, so the UI must handle
     * a missing price.
     */
    var yearlyPriceText by mutableStateOf<String?>(null)
        internal set
    var monthlyPriceText by mutableStateOf<String?>(null)
        internal set
    var yearlyPerMonthText by mutableStateOf<String?>(null)
        internal set
    /**
     * Nothing shown here sets this flag, even when start has run.
     */
    var storeReady by mutableStateOf(false)
        internal set

    suspend fun start() { billing?.start() }
    /** Sets the entitlement and caches it in Prefs. */
    fun setEntitled(plus: Boolean) { purchasedPlus = plus; Prefs.setBool("dl.plusCache", plus) }

    /** Launches the purchase flow; false when no [billing] is set. */
    suspend fun purchase(activity: Activity, yearly: Boolean): Boolean =
        billing?.purchase(activity, yearly) ?: false

    /** Restores purchases; false when no [billing] is set. */
    suspend fun restore(): Boolean =
        billing?.restore() ?: false

    companion object {
        /**
         * Store product identifiers; they must match the products configured in the store exactly.
         */
        const val monthlyID = "appmaker.dailylogic.plus.monthly"
        const val yearlyID = "appmaker.dailylogic.plus.yearly"
    }
}
