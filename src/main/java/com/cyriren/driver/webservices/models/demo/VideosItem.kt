package com.cyriren.driver.webservices.models.demo

/** A demo video: title, description and its link ("...?v=ID"). */
data class VideosItem(
    var title: String? = null,
    var description: String? = null,
    var url: String? = null
)
