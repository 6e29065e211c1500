package com.cyriren.utilities.constants

/** The signed-in driver's token, sent with every server call; "" when signed out. */
var ACCESS_TOKEN: String = ""
