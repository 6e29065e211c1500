package com.cyriren.utilities

/**
 * The type of an "OrderEvent" on the socket; CUSTOMER_SINGLE_ORDER is the type the app sends for
 * an e-token delivery. Events that set an order's status carry the OrderStatus string, and
 * order_status may also hold a halfway stop, breakdown or e-token cancel.
 */
object OrderEventType {
    val SERVICE_REQUEST = "SerRequest"
    val SERVICE_OTHER_ACCEPT = "SerOtherAccept"
    val SERVICE_REJECT = OrderStatus.SERVICE_REJECT
    val SERVICE_TIMEOUT = OrderStatus.SERVICE_TIMEOUT
    val SERVICE_CANCEL = "SerCancel"
    val SERVICE_COMPLETE = OrderStatus.SERVICE_COMPLETE
    val SERVICE_HALFWAY_STOP = "SerHalfWayStop"
    val SERVICE_HALFWAY_CANCEL = "SerHalfWayCancel"
    val SERVICE_BREAKDOWN_REQUEST = "SerBreakdown"
    val SERVICE_BREAKDOWN_CANCEL = "SerBreakdownCancel"
    val CUSTOMER_CANCEL = OrderStatus.CUSTOMER_CANCEL
    val CUSTOMER_RATED_SERVICE = "CustRatedService"
    val DESTINATION_UPDATED = "DestinationUpdated"
    val DRIVER_START = OrderStatus.DRIVER_START
    val DRIVER_TIME_OUT = "DriverTimeout"
    val DRIVER_SCHEDULE_SERVICE = OrderStatus.DRIVER_SCHEDULE_SERVICE
    val SYSTEM_CANCELLED = "SysCancelled"
    val CUSTOMER_SINGLE_ORDER = "CustSingleOrder"
    val CUSTOMER_CONFIRMATION_PENDING_ETOKEN = OrderStatus.CUSTOMER_CONFIRMATION_PENDING_ETOKEN
    val CUSTOMER_CONFIRM_ETOKEN = OrderStatus.CUSTOMER_CONFIRM_ETOKEN
    val CUSTOMER_CANCELLED_ETOKEN = "CustCancelledEToken"
    val C_TIMEOUT_ETOKEN = OrderStatus.C_TIMEOUT_ETOKEN
}
