package com.cyriren.driver.webservices.models.noticeBoard

/** A notice on the driver's notice board. */
data class NotificationData(
    var notification_id: Int? = null,
    var title: String? = null,
    var message: String? = null,
    var created_at: String? = null
)
