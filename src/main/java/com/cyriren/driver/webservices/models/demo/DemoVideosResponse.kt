package com.cyriren.driver.webservices.models.demo

/** The demo videos offered to drivers. */
data class DemoVideosResponse(var videos: ArrayList<VideosItem> = arrayListOf())
