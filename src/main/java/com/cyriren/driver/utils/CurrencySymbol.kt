package com.cyriren.driver.utils

/**
 * The currency code prices are shown in, e.g. "AED".
 */
val currencySymbol: String
    get() = getCurrencySymbol()
