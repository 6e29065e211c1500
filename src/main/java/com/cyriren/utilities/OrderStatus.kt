package com.cyriren.utilities

/**
 * An order's order_status as the server sends it. OrderEventType holds the same strings under
 * the same names.
 */
object OrderStatus {
    val SEARCHING = "Searching"
    val CONFIRMED = "Confirmed"
    val DRIVER_PENDING = "DriverPending"
    val DRIVER_APPROVED = "DriverApproved"
    // The driver has arrived at the pickup.
    val DRIVER_ARRIVED = "DriverArrived"
    val DRIVER_START = "DriverStart"
    val REACHED = "Reached"
    val ONGOING = "Ongoing"
    val SERVICE_COMPLETE = "SerComplete"
    // Set by the app once the invoice is shown.
    val SERVICE_INVOICED = "SerInvoiced"
    val SERVICE_REJECT = "SerReject"
    val SERVICE_TIMEOUT = "SerTimeout"
    val CUSTOMER_CANCEL = "CustCancel"
    val DRIVER_CANCELLED = "DriverCancelled"
    val SCHEDULED = "Scheduled"
    val DRIVER_SCHEDULE_SERVICE = "DriverScheduleService"
    val DRIVER_SCHEDULED_CANCELLED = "DriverScheduledCancelled"
    val DRIVER_SCHEDULED_TIMEOUT = "DriverScheduledTimeout"
    val SYS_SCHEDULED_CANCELLED = "SysScheduledCancelled"
    val CUSTOMER_CONFIRMATION_PENDING_ETOKEN = "CustConfirmPendingEToken"
    val CUSTOMER_CONFIRM_ETOKEN = "CustConfirmEToken"
    val C_TIMEOUT_ETOKEN = "CTimeoutEToken"
}
