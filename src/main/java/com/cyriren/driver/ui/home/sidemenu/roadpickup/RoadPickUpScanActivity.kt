/*
 * Shows the QR code image saved in SharedPrefs so a passenger can scan it, and adds a back button
 * that returns to the previous screen.
 */
package com.cyriren.driver.ui.home.sidemenu.roadpickup

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.cyriren.driver.R
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.constants.QRCODE

class RoadPickUpScanActivity : AppCompatActivity(), View.OnClickListener {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_roadpckup)
        setListeners()
        // Glide loads whatever string is stored under QRCODE, with an empty default when nothing
        // is stored.
        Glide.with(this).load(SharedPrefs.with(this).getString(QRCODE, ""))
            .into(findViewById<ImageView>(R.id.ivScan))
    }

    private fun setListeners() {

        findViewById<AppCompatImageView>(R.id.img_back).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.movedriver.R.id.img_back -> {
                onBackPressed()
            }
        }
    }
}
