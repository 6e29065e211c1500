/*
 * Integer language ids; CHINESE is 4 and ARABIC 5, unlike their declaration order.
 */
package com.cyriren.utilities

object LanguageIds {
    val ENGLISH = 1
    val HINDI = 2
    val URDU = 3
    val ARABIC = 5
    val CHINESE = 4
}
