/*
 * Pairs the screen with its presenter for submitting a service, brand and product choice: the
 * presenter sends the request or fetches a brand's products, and answers through the View
 * callbacks.
 */
package com.cyriren.driver.ui.signup.addBankDetails

import com.cyriren.driver.webservices.models.BankDetailsResult
import com.cyriren.driver.webservices.models.RequestPersonalDetails
import com.cyriren.driver.webservices.models.homeapi.Product
import com.cyriren.utilities.basearc.BasePresenter
import com.cyriren.utilities.basearc.BaseView

class AddBankDetailsContract {
    interface View:BaseView{
        fun onApiSuccess(response: BankDetailsResult?)
        fun onProductsSuccess(products: ArrayList<Product>?)
    }
    interface Presenter:BasePresenter<View>{
        fun addBankDetails(requestPersonalDetails: RequestPersonalDetails)
        fun getProducts(brandId: String)
    }
}
