package com.cyriren.driver.webservices.models.homeapi

/** A brand's product; the same class as the utilities' model. */
typealias Product = com.cyriren.utilities.webservices.models.Product
