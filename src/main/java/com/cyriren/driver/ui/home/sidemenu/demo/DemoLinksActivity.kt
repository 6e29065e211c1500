/*
 * Hosts the demo video screen: on create it attaches itself to a presenter, asks for the videos
 * when the device is online, and lets the presenter's callbacks switch a flipper between loading,
 * list and empty states. The flipper's children are 0 while loading, 1 for the list and 2 when no
 * videos came back. Errors show as snackbars on the list.
 */
package com.cyriren.driver.ui.home.sidemenu.demo

import android.os.Bundle
import android.view.View
import android.widget.ViewFlipper
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.cyriren.driver.R
import com.cyriren.driver.webservices.models.demo.DemoVideosResponse
import com.cyriren.utilities.CheckNetworkConnection
import com.cyriren.utilities.showSWWerror
import com.cyriren.utilities.showSnack

class DemoLinksActivity : AppCompatActivity(), DemoContract.View {
    private val presenter = DemoPresenter()
    private val adapter = DemoAdapter()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_demo_links)
        presenter.attachView(this)
        // The request finishes through an asynchronous callback, so the adapter set on the next
        // line is in place before any results arrive.
        hitDemoVideosApi()
        setupAdapter()
        setListeners()



    }

    private fun setupAdapter() {
        findViewById<RecyclerView>(R.id.rvDemo).adapter=adapter
    }

    private fun setListeners() {
        findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }

        })
    }

    private fun hitDemoVideosApi() {
                    if (CheckNetworkConnection.isOnline(this)) {
                        presenter.getDemoVideos() }
                    else findViewById<RecyclerView>(R.id.rvDemo).showSnack(getString(R.string.network_error))

                }

    override fun onApiSuccess(response: DemoVideosResponse) {
        // The presenter calls showLoader(false) first, which already shows child 1, so only an
        // empty result needs to change the flipper again.
        with(response.videos.isNotEmpty()){
            if (this){
                findViewById<ViewFlipper>(R.id.viewFlipperDemo).displayedChild = 1
                adapter.setList(response.videos)
            }else {
                findViewById<ViewFlipper>(R.id.viewFlipperDemo).displayedChild = 2
            }

        }
    }

    override fun showLoader(isLoading: Boolean) {
       when(isLoading){
           true -> findViewById<ViewFlipper>(R.id.viewFlipperDemo).displayedChild = 0
           false -> findViewById<ViewFlipper>(R.id.viewFlipperDemo).displayedChild = 1
       }
    }

    override fun apiFailure() {
        findViewById<RecyclerView>(R.id.rvDemo).showSWWerror()
    }

    override fun handleApiError(code: Int?, error: String?) {
       // A null message appears as the text null.
       findViewById<RecyclerView>(R.id.rvDemo).showSnack(error.toString())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in onCreate.
        presenter.detachView()
    }

}
