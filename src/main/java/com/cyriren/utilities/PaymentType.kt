/*
 * Holds fixed string labels naming three payment methods as singleton properties.
 */
package com.cyriren.utilities

object PaymentType
{
    val CARD = "Card"
    val CASH = "Cash"
    val E_TOKEN = "eToken"
}
