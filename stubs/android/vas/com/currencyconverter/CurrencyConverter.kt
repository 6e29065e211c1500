// Stand-in for the currency converter library: converts at once with the rates of the table below
// (units of each currency per US dollar; the Gulf currencies at their pegs).
package vas.com.currencyconverter

object CurrencyConverter {
    private val perDollar = mapOf(
        "USD" to 1.0, "AED" to 3.6725, "SAR" to 3.75, "QAR" to 3.64, "OMR" to 0.3845, "BHD" to 0.376,
        "KWD" to 0.307, "JOD" to 0.709, "EGP" to 48.5, "INR" to 83.5, "PKR" to 278.0, "EUR" to 0.92, "GBP" to 0.79
    )

    interface Callback {
        fun onValueCalculated(value: Double?, e: Exception?)
    }

    @JvmStatic
    fun calculate(amount: Double, from: String, to: String, callback: Callback) {
        val fromRate = perDollar[from.uppercase()]
        val toRate = perDollar[to.uppercase()]
        if (fromRate == null || toRate == null) {
            callback.onValueCalculated(null, IllegalArgumentException("No rate for ${if (fromRate == null) from else to}"))
        } else {
            callback.onValueCalculated(amount / fromRate * toRate, null)
        }
    }
}
