/*
 * Shows the package screen. The back image finishes through onBackPressed, and the call icon
 * passes contactNo to the system dialer as a tel: URI. ACTION_DIAL only opens the dialer with the
 * number filled in, so the user still places the call.
 */
package com.cyriren.driver.ui.home.sidemenu.packages

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import com.cyriren.driver.R

class PackageActivity : AppCompatActivity() {
    private var contactNo=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_package)

        findViewById<AppCompatImageView>(R.id.img_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        // openCall reads this field when the icon is tapped, not when the listener is attached, so
        // any later change to it changes the number dialed.
        contactNo="+15550100100"
        findViewById<ImageView>(R.id.ivCall).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                openCall()
            }
        })
    }

    private fun openCall() {
        if (contactNo.equals("") && contactNo ==null) {
        } else {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:$contactNo")
            startActivity(intent)
        }
    }
}
