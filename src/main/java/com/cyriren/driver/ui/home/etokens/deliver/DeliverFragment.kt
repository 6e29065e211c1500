/*
 * Shows a delivery screen where the driver enters a quantity and submits delivery for the order
 * passed in as JSON, then waits for the customer's eToken confirmation. Status reaches the screen
 * by two routes: order events pushed over the socket, and a Timer that asks for the order's status
 * over the socket every 20 seconds. Both routes lead to the same outcomes: confirmed opens the
 * invoice, pending disables the button, and timeout or cancel closes the activity. onResume
 * registers the listener and starts polling. onPause unregisters it and cancels the timer under
 * the same lock the restart uses.
 */
package com.cyriren.driver.ui.home.etokens.deliver

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cyriren.driver.R
import com.cyriren.driver.ui.home.invoice.InvoiceFragment
import com.cyriren.driver.utils.signOut
import com.cyriren.driver.webservices.ApiResponse
import com.cyriren.driver.webservices.models.order.Order
import com.cyriren.driver.webservices.models.order.OrderNew
import com.cyriren.utilities.AppSocket
import com.cyriren.utilities.CheckNetworkConnection
import com.cyriren.utilities.DialogIndeterminate
import com.cyriren.utilities.Events
import com.cyriren.utilities.OrderEventType
import com.cyriren.utilities.StatusCode
import com.cyriren.utilities.showSWWerror
import com.cyriren.utilities.showSnack
import com.cyriren.utilities.constants.ACCESS_TOKEN
import com.cyriren.utilities.constants.ORDER
import com.cyriren.utilities.constants.SUCCESS_CODE

import io.socket.client.Ack
import io.socket.emitter.Emitter

import kotlinx.android.synthetic.main.fragment_deliver.*

import org.jetbrains.anko.runOnUiThread
import org.json.JSONObject

import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

class DeliverFragment : Fragment(), DeliverContract.View{


    //region vars
    var order: OrderNew? = null
    /**
     * Created in onViewCreated; until then showLoader does nothing.
     */
    private var dialogIndeterminate : DialogIndeterminate? = null
    private val presenter = DeliverPresenter()
    /**
     * Replaced on every restart because a cancelled Timer cannot schedule again; reads and swaps
     * happen under the fragment's monitor.
     */
    private var checkIdleTimer = Timer()

    //endregion

    //region listeners

    private val orderEventListener = Emitter.Listener { args ->
        restartCheckIdleTimer(20000L)
        // Every pushed event moves the next poll 20 seconds out, even when the activity is gone.
        // View work is posted to the UI thread because socket callbacks touch views.
        activity?.runOnUiThread {
            // Types other than the four handled below are ignored.
            when (JSONObject(args[0].toString()).getString("type")) {
                OrderEventType.CUSTOMER_CONFIRM_ETOKEN -> {
                    // The first element of the "order" array is applied only if its order_id
                    // matches the current order; for example, with order 42 on screen, an event
                    // for 57 changes nothing.
                    val newOrder: OrderNew? = Gson().fromJson(
                        JSONObject(args[0].toString()).getJSONArray("order").get(0).toString(),
                        OrderNew::class.java)
                    if (order?.order_id == newOrder?.order_id) {
                        order = newOrder
                        openInvoiceFragment()
                    }
                }
                OrderEventType.CUSTOMER_CONFIRMATION_PENDING_ETOKEN -> {
                    val newOrder: OrderNew? = Gson().fromJson(
                        JSONObject(args[0].toString()).getJSONArray("order").get(0).toString(),
                        OrderNew::class.java)
                    if (order?.order_id == newOrder?.order_id) {
                        order = newOrder
                        tvDeliver.text = getString(R.string.approval_pending)
                        tvDeliver.setEnabled(false)
                    }
                }
                // Timeout and cancel events check no order_id. They broadcast "tokenRequest"
                // before showing the message and finishing the activity.
                OrderEventType.C_TIMEOUT_ETOKEN -> {
                    activity?.sendBroadcast(Intent("tokenRequest"))
                    Toast.makeText(activity, R.string.order_timeout_error, Toast.LENGTH_LONG).show()
                    activity?.finish()
                }
                OrderEventType.CUSTOMER_CANCELLED_ETOKEN -> {
                    activity?.sendBroadcast(Intent("tokenRequest"))
                    Toast.makeText(activity, R.string.order_cancelled_by_customer, Toast.LENGTH_LONG).show()
                    activity?.finish()
                }
            }
        }
    }

    //endregion

    //region lifecycle methods

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_deliver, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(this)
        dialogIndeterminate = DialogIndeterminate(activity)
        // Gson returns null when the ORDER argument is missing, leaving order null.
        order = Gson().fromJson<OrderNew>(arguments?.getString(ORDER), OrderNew::class.java)
        setListeners()
    }

    override fun onResume() {
        super.onResume()
        // Polls at once only when the socket is connected; otherwise the timer first starts when
        // an order event arrives.
        if(AppSocket.get().isConnected) {
            restartCheckIdleTimer(0)
        }
        AppSocket.get().on(Events.ORDER_EVENT, orderEventListener)
    }

    override fun onPause() {
        super.onPause()
        // Removes the same listener instance added in onResume, so no events reach a paused
        // screen.
        AppSocket.get().off(Events.ORDER_EVENT, orderEventListener)
        synchronized(this) { checkIdleTimer.cancel() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with attachView in onViewCreated.
        presenter.detachView()
    }

    //endregion

    //region private methods
    private fun setListeners() {
        tvDeliver.setOnClickListener {
            val quantity = etQuantity?.text?.toString()?.trim()
            // A blank quantity after trimming, or one that parses to 0, shows an error instead of
            // sending. For example, " 0 " trims to "0", parses to 0 and is rejected, while "007"
            // parses to 7 and is sent.
            if(quantity?.isEmpty() == true || quantity?.let { Integer.parseInt(it) } == 0) {

                rootView?.showSnack(R.string.quantity_empty_error)
            } else deliverOrderApiCall()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun deliverOrderApiCall() {
        if (CheckNetworkConnection.isOnline(activity)) {
            // Built with nullable values because the dropoff coordinates may be null; the
            // unchecked cast only changes the static type.
            val params = HashMap<String, String?>()
            params["order_id"] = order?.order_id.toString()
            // The location sent is the order's dropoff point, not the device's position.
            params["latitude"] = order?.dropoff_latitude?.toString()
            params["longitude"] = order?.dropoff_longitude?.toString()
            // Re-reads the field and trims it the same way the click check did.
            params["product_quantity"]= etQuantity.text.toString().trim()
            presenter.deliverOrderApi(params as HashMap<String, String>)
        } else CheckNetworkConnection.showNetworkError(rootView)
    }

    override fun onApiSuccess(data: OrderNew?) {
        // Switches to the same pending state as a pending event, so the button cannot send the
        // request again.
        order = data
        tvDeliver.text = getString(R.string.approval_pending)
        tvDeliver.setEnabled(false)
    }

    fun openInvoiceFragment() {
        val invoiceFragment = InvoiceFragment ()
        val bundle = Bundle()
        // The invoice receives the current order as JSON under "order". replace() adds no
        // back-stack entry, so Back does not return to this screen.
        bundle.putString("order", Gson().toJson(order))
        invoiceFragment.arguments = bundle
        fragmentManager?.beginTransaction()?.replace(R.id.container, invoiceFragment)?.commit()
    }
    //endregion

    // region implemented methods

    override fun showLoader(isLoading: Boolean) {
        dialogIndeterminate?.show(isLoading)
    }

    override fun apiFailure() {
        rootView?.showSWWerror()
    }

    override fun handleApiError(code: Int?, error: String?) {

        // UNAUTHORIZED signs the user out; any other error shows its message, or an empty snack
        // when the message is null.
        if(code == StatusCode.UNAUTHORIZED)
            signOut(activity)
        else {
            rootView.showSnack(error ?: "")
        }
    }

    // endregion implemented methods

    //region check idle timer

    // Polls the order status over the socket, then reschedules itself every 20 seconds while the
    // screen is resumed
    @Synchronized
    fun restartCheckIdleTimer(checkIdleTimeInterval: Long) {
        // Under the same lock as onPause's cancel, so a poll running as the screen pauses starts
        // no new Timer.
        if (!isResumed) return
        checkIdleTimer.cancel()
        checkIdleTimer = Timer()
        // Schedules a single run; repetition comes from the task calling restart again. Example:
        // onResume passes 0, so the first poll runs at once and the next follows 20000 ms later.
        // An event at 12 s pushes that next poll to 32 s.
        checkIdleTimer.schedule(object : TimerTask() {
            override fun run() {
                if (CheckNetworkConnection
                        .isOnline(activity)) {
                    checkOrderStatus()
                }
                // This runs on the old timer's thread. Cancelling that timer from inside its own
                // task lets this run finish. Rescheduling even when offline lets polling resume
                // once the connection returns; a paused screen reschedules nothing.
                restartCheckIdleTimer(20000L)
            }
        }, checkIdleTimeInterval)
    }

    private fun checkOrderStatus() {
        val orderJsObj = JSONObject()

        // Asks for one order, identified by its order_token, using the constant access token.
        orderJsObj.put(
            "type", (OrderEventType.CUSTOMER_SINGLE_ORDER)
        )
        orderJsObj.put("access_token", ACCESS_TOKEN)
        orderJsObj.put("order_token", order?.order_token)

        AppSocket.get().emit(
            Events.COMMON_EVENT, orderJsObj, Ack {
                // The ack's first argument is parsed as ApiResponse<Order>. Nothing happens unless
                // the status code equals SUCCESS_CODE and the result's order_id matches the
                // current order.
                val response: ApiResponse<Order>? = Gson().fromJson(it[0].toString(),
                    object : TypeToken<ApiResponse<Order>>(){}.type)
                val result = response?.result
                if (response?.statusCode != null && response?.statusCode == SUCCESS_CODE) {

                    if (order?.order_id == result?.order_id) {
                        // Dropped when the fragment has no context. Unlike the push listener, the
                        // order field is not updated from the result.
                        context?.let { res ->
                            res.runOnUiThread {
                                                when(result?.order_status) {
                                                    // Unlike the pushed confirm event, this path also
                                                    // broadcasts "tokenRequest" before opening the
                                                    // invoice.
                                                    OrderEventType.CUSTOMER_CONFIRM_ETOKEN -> {
                                                        activity?.sendBroadcast(Intent("tokenRequest"))
                                                        openInvoiceFragment()
                                                    }
                                                    OrderEventType.CUSTOMER_CONFIRMATION_PENDING_ETOKEN -> {
                                                        tvDeliver.text = getString(R.string.approval_pending)
                                                        tvDeliver.setEnabled(false)
                                                    }
                                                    OrderEventType.C_TIMEOUT_ETOKEN -> {
                                                        activity?.sendBroadcast(Intent("tokenRequest"))
                                                        Toast.makeText(activity, R.string.order_timeout_error, Toast.LENGTH_LONG).show()
                                                        activity?.finish()
                                                    }
                                                    OrderEventType.CUSTOMER_CANCELLED_ETOKEN -> {
                                                        activity?.sendBroadcast(Intent("tokenRequest"))
                                                        Toast.makeText(activity, R.string.order_cancelled_by_customer, Toast.LENGTH_LONG).show()
                                                        activity?.finish()
                                                    }
                                                }
                                            }
                        }
                    }
                }
            })
    }


    //endregion
}
