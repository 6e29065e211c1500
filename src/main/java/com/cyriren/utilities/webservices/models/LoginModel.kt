package com.cyriren.utilities.webservices.models

/** Result of the OTP check: the same server object as a sign-up step's result. */
typealias LoginModel = com.cyriren.driver.webservices.models.ResponseCommon
