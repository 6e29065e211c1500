/*
 * Holds a single integer request code, OPENPICKUPLOCATION, set to 111.
 */
package com.cyriren.utilities

object RequestCode
{
    val OPENPICKUPLOCATION = 111
}
