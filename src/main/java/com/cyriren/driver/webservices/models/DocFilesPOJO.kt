package com.cyriren.driver.webservices.models

import java.io.File

/** A document picked for upload. */
data class DocFilesPOJO(val file: File? = null)
