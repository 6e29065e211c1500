package com.cyriren.driver.webservices

/** The server's answer: a status code, a message and the call's result. */
data class ApiResponse<T>(
    var statusCode: Int? = null,
    var msg: String? = null,
    var result: T? = null
)
