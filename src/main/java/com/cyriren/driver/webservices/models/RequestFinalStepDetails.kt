/*
 * Holds a name, three picture strings and three required lists of DocFilesPOJO; only the four
 * String fields default to null.
 */
package com.cyriren.driver.webservices.models

data class RequestFinalStepDetails(
        var fullName: String? = null,
        var userPic: String? = null,
        var picFront: String? = null,
        var picBack: String? = null,
        var addressProof: ArrayList<DocFilesPOJO>,
        var billingProof: ArrayList<DocFilesPOJO>,
        var obligationProof: ArrayList<DocFilesPOJO>
)
