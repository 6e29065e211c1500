/*
 * Runs a sign-up screen where the user picks a service, then a brand, then one or more products,
 * and submits the choice through the presenter. Services come from the LoginModel saved in
 * SharedPrefs under SERVICES, kept only for four categories. Picking a service fills the brand
 * spinner; when the service's default_brands is not "0", the brand picker is hidden and products
 * are fetched at once for the first brand. The presenter answers through onProductsSuccess, which
 * refills the product multi-select, and onApiSuccess, which saves the returned details and opens
 * HomeActivity. brandProductIds links the product selection callback to the continue button.
 */
package com.cyriren.driver.ui.signup.addBankDetails

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.cyriren.driver.R
import com.cyriren.driver.ui.MultiSelectionSpinner
import com.cyriren.driver.ui.home.HomeActivity
import com.cyriren.driver.utils.EmojiExcludeFilter
import com.cyriren.driver.webservices.models.BankDetailsResult
import com.cyriren.driver.webservices.models.RequestPersonalDetails
import com.cyriren.driver.webservices.models.homeapi.Product
import com.cyriren.utilities.CategoryId
import com.cyriren.utilities.DialogIndeterminate
import com.cyriren.utilities.SharedPrefs
import com.cyriren.utilities.showSWWerror
import com.cyriren.utilities.showSWWerrorWithError
import com.cyriren.utilities.showSnack
import com.cyriren.utilities.constants.ACCESS_TOKEN
import com.cyriren.utilities.constants.ACCESS_TOKEN_KEY
import com.cyriren.utilities.constants.PRODUCTS
import com.cyriren.utilities.constants.PROFILE
import com.cyriren.utilities.constants.SERVICES
import com.cyriren.utilities.webservices.models.Brand
import com.cyriren.utilities.webservices.models.LoginModel
import com.cyriren.utilities.webservices.models.Service
import kotlinx.android.synthetic.main.fragment_add_bank_details.*

class AddBankDetailsFragment : AppCompatActivity(), AddBankDetailsContract.View,
    MultiSelectionSpinner.OnMultipleItemsSelectedListener {

    // Created in onCreate before any listener is set, so showLoader finds it ready for any request
    // started from this screen.
    private lateinit var dialogIndeterminate: DialogIndeterminate
    private var loginData: LoginModel? = null
    private val listProducts = arrayListOf<Product>()
    private val presenter = AddBankDetailsPresenter()
    // Comma-joined category_brand_product_id values of the chosen products, e.g. "4,9"; while
    // empty, the continue button shows an error instead of submitting.
    private var brandProductIds = ""
    // A null product list is treated as empty, and rebuilding the spinner also clears any earlier
    // product selection.
    override fun onProductsSuccess(products: ArrayList<Product>?) {
        listProducts.clear()
        listProducts.addAll(products ?: arrayListOf())
        setSpinnerForCategory()
    }

    private var serviceId = ""
    // Stays 0 when the chosen brand has no category_brand_id, and 0 is then sent as the brand id.
    private var brandId: Long = 0
    private var listServices = arrayListOf<Service>()
    private var listbrands = arrayListOf<Brand>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_add_bank_details)

        // If nothing is stored under SERVICES, loginData stays null and the service spinner is
        // left empty.
        loginData = SharedPrefs.with(this@AddBankDetailsFragment).getObject(SERVICES, LoginModel::class.java)
        presenter.attachView(this)
        editText.filters = arrayOf(EmojiExcludeFilter())
        editText2.filters = arrayOf(EmojiExcludeFilter())
        listServices.clear()
        // Keep only gas, freight, water tanker and mineral water services
        for (item in loginData?.services ?: arrayListOf()) {
            if (item.category_id == CategoryId.GAS || item.category_id == CategoryId.FREIGHT || item.category_id == CategoryId.WATER_TANKER || item.category_id == CategoryId.MINERAL_WATER) {
                listServices.add(item)
            }
        }
        dialogIndeterminate = DialogIndeterminate(this@AddBankDetailsFragment)
        setListeners()
        setSpinner()

    }

    private fun setSpinner() {
        val adapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_item, listServices)
        adapter.setDropDownViewResource(R.layout.item_capacity)
        spinner.adapter = adapter
    }


    private fun setSpinnerForCategory() {
        // Clearing here keeps ids picked from a previous brand's products out of the next request.
        brandProductIds = ""
        val list = mutableListOf<String>()
        listProducts.forEach {
            list.add(it.name?:"")
        }

        spinner3.setItems(list)
        // The selection listener is only set when there is at least one product name.
        if (list.isNotEmpty()) {
            spinner3.setListener(this)
        }
    }

    // Indices are not used; the selection is handled by name in selectedStrings.
    override fun selectedIndices(indices: MutableList<Int>?) {

    }

    // Builds a comma-separated list of product ids for the selected product names
    override fun selectedStrings(strings: MutableList<String>?) {
        brandProductIds = ""
        strings?.forEach {
            // Products are matched by name, so when two products share a name the id of the first
            // one in the list is used.
            val product = listProducts.find { candidate -> candidate.name == it }
            val productId = product?.category_brand_product_id
            // For picks with ids 4 and 9 the string grows from "4" to "4,9".
            brandProductIds = if (brandProductIds.isNotEmpty())
                "$brandProductIds,$productId"
            else
                "$productId"
        }
        if (strings?.isEmpty()==true) {
            brandProductIds = ""
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in onCreate.
        presenter.detachView()
    }

    private fun setListeners() {
        btn_continue.setOnClickListener {
            // The ids are sent in brackets, so "4,9" goes out as "[4,9]".
            val productIdList = "[$brandProductIds]"
            if (brandProductIds.isNotEmpty())
                presenter.addBankDetails(
                    RequestPersonalDetails(
                        category_id = serviceId, category_brand_id = brandId, category_brand_product_ids = productIdList
                    )
                )
            else btn_continue.showSWWerrorWithError(R.string.select_category)
        }
        spinner2.onItemSelectedListener = (object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?, position: Int, id: Long
            ) {
                // A brand without an id falls back to 0, and products are still requested for it.
                brandId = listbrands[position].category_brand_id?.toLong() ?: 0
                presenter.getProducts(brandId.toString())
                Glide.with(spinner2.context).load(listbrands[position].image_url).into(imageOffer)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        })
        spinner.onItemSelectedListener = (object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?, position: Int, id: Long
            ) {
                serviceId =listServices[position].category_id.toString()
                // The brand list is replaced, not merged, so only the chosen service's brands are
                // offered.
                listbrands.clear()
                listbrands.addAll(listServices[position].brands)
                // The first brand of the service is taken as the default brand id (0 when it has none).
                brandId = listbrands.firstOrNull()?.category_brand_id?.toLong() ?: 0
                setBrandsAdapter()
                // Any default_brands value other than "0" hides the brand picker, its image, label
                // and divider and loads products for the first brand; with "0", products wait for
                // a pick on spinner2.
                when (listServices[position].default_brands != "0") {
                    true -> {
                        spinner2.visibility = View.GONE
                        imageOffer.visibility = View.GONE
                        textView10.visibility = View.GONE
                        view1.visibility = View.GONE
                        presenter.getProducts(brandId.toString())
                    }
                    else -> {
                        spinner2.visibility = View.VISIBLE
                        imageOffer.visibility = View.VISIBLE
                        textView10.visibility = View.VISIBLE
                        view1.visibility = View.VISIBLE
                    }
                }
                // The rest of the form is shown only once a service has been selected.
                group.visibility = View.VISIBLE
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        })
        ivProfile.setOnClickListener {
            onBackPressed()
        }
    }

    private fun setBrandsAdapter() {
        val adapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_item, listbrands)
        adapter.setDropDownViewResource(R.layout.item_capacity)
        spinner2.adapter = adapter
    }

    override fun onApiSuccess(response: BankDetailsResult?) {
        // A missing token is kept and saved as an empty string.
        ACCESS_TOKEN = response?.appDetail?.access_token ?: ""
        SharedPrefs.with(this@AddBankDetailsFragment).save(ACCESS_TOKEN_KEY, ACCESS_TOKEN)
        SharedPrefs.with(this@AddBankDetailsFragment).save(PROFILE, response?.appDetail)
        SharedPrefs.with(this@AddBankDetailsFragment).save(PRODUCTS, response)
        // finishAffinity closes this screen and the activities below it in the task before
        // HomeActivity starts.
        finishAffinity()
        startActivity(Intent(this@AddBankDetailsFragment, HomeActivity::class.java))

    }

    override fun showLoader(isLoading: Boolean) {
        // The same dialog is shown or hidden according to isLoading.
        dialogIndeterminate.show(isLoading)
    }

    override fun apiFailure() {
        // Failures and API errors are both reported as messages anchored on fabNext.
        fabNext.showSWWerror()
    }

    override fun handleApiError(code: Int?, error: String?) {
        fabNext.showSnack(error.toString())
    }


}
