package com.cyriren.driver.webservices.models.customers

/** The customers of a delivery area. */
data class CustomersModel(var customers: ArrayList<Customer>? = null)
