/*
 * Shows the support services list in a two-column grid. onCreate attaches this screen to a
 * SupportPresenter, sets up the grid around an empty list, then asks the presenter to load. The
 * presenter answers through the View callbacks below. These either fill the list, switch the
 * flipper when the answer is empty, show an error, or sign the user out. attachView in onCreate
 * and detachView in onDestroy bracket the screen's life.
 */
package com.cyriren.driver.ui.home.support

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyriren.driver.R
import com.cyriren.driver.ui.home.SupportServicesAdapter
import com.cyriren.driver.utils.GridSpacingItemDecoration
import com.cyriren.driver.utils.signOut
import com.cyriren.utilities.LocaleManager
import com.cyriren.utilities.StatusCode
import com.cyriren.utilities.showSWWerror
import com.cyriren.utilities.showSnack
import com.cyriren.utilities.webservices.models.Service
import kotlinx.android.synthetic.main.activity_support.*

class SupportActivity : AppCompatActivity(), SupportContract.View {

    // Starts empty and is handed to the adapter in setAdapter; loaded items are appended to this
    // same list, then the adapter is told to redraw.
    private var supportList: ArrayList<Service> = arrayListOf()
    private val presenter = SupportPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support)
        // Attached before getSupportList so the presenter has a view to report the result to.
        presenter.attachView(this)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        setAdapter()
        presenter.getSupportList()
    }

    private fun setAdapter() {
        // Two vertical columns, not reversed; GridSpacingItemDecoration below is given the same
        // span count of 2.
        rvSupportList.layoutManager = GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
        rvSupportList.adapter = SupportServicesAdapter(supportList)
        val spacingInPixels = resources.getDimensionPixelSize(R.dimen.fab_margin)
        rvSupportList.addItemDecoration(GridSpacingItemDecoration(2, spacingInPixels, true))
    }

    override fun onSupportListApiSuccess(response: List<Service>?) {
        // Null and an empty list are treated alike: the flipper moves to its child at index 2 and
        // supportList stays as it was.
        if (response.isNullOrEmpty()) {
            flipperSupport.displayedChild = 2
            return
        }
        flipperSupport.displayedChild = 1
        // addAll appends, so a second successful load would place its items after the ones already
        // shown.
        supportList.addAll(response)
        rvSupportList.adapter?.notifyDataSetChanged()
    }

    override fun showLoader(isLoading: Boolean) {
    }

    override fun apiFailure() {
        rvSupportList?.showSWWerror()
    }

    override fun handleApiError(code: Int?, error: String?) {
        // UNAUTHORIZED signs the user out; any other code shows the message in a snackbar, where a
        // null message becomes the text "null".
        if (code == StatusCode.UNAUTHORIZED) signOut(this) else rvSupportList?.showSnack(error.toString())
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun attachBaseContext(newBase: Context) {
        // The context returned by LocaleManager.setLocale becomes the base, applied before the
        // activity inflates any layout.
        super.attachBaseContext(LocaleManager.setLocale(newBase))
    }
}
