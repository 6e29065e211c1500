package com.cyriren.driver.webservices.models.noticeBoard

/** A notice on the driver's notice board. */
data class NotificationData(
    var title: String? = null,
    var message: String? = null,
    var created_at: String? = null
)
