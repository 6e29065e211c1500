/*
 * Drives VerifyOtpPresenter, RestClient and AppSocket against the test server run by the
 * TestServer.Running rule. Each test first sends an OTP for its own phone number and stores the
 * returned token in the global ACCESS_TOKEN, which later calls rely on. Answers reach the
 * recording OtpView on the main looper, so await runs the looper until a field is filled. After
 * each test the socket is disconnected and cleared, so no connection reaches the next test.
 */
package com.cyriren.driver.webservices

import com.cyriren.driver.Driving
import com.cyriren.driver.TestServer
import com.cyriren.driver.ui.signup.verifytop.VerifyOtpContract
import com.cyriren.driver.ui.signup.verifytop.VerifyOtpPresenter
import com.cyriren.driver.webservices.models.SendOtp
import com.cyriren.utilities.AppSocket
import com.cyriren.utilities.Events
import com.cyriren.utilities.OrderEventType
import com.cyriren.utilities.OrderStatus
import com.cyriren.utilities.constants.ACCESS_TOKEN
import com.cyriren.utilities.webservices.models.LoginModel
import io.socket.client.Ack
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The app's server link (RestClient, a presenter, AppSocket) against the in-process stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ServerLinkTest {

    /**
     * Records each presenter callback in a field for await to read. A call that got no answer is
     * kept as a null code with "no answer", apart from a server error.
     */
    private class OtpView : VerifyOtpContract.View {
        var sent: SendOtp? = null
        var login: LoginModel? = null
        var error: Pair<Int?, String?>? = null
        override fun onOtpApiSuccess(response: SendOtp?) { sent = response }
        override fun onApiSuccess(response: LoginModel?) { login = response }
        override fun handleApiError(code: Int?, error: String?) { this.error = code to error }
        override fun apiFailure() { error = null to "no answer" }
        override fun showLoader(isLoading: Boolean) {}
    }

    private val otpView = OtpView()
    private val presenter = VerifyOtpPresenter().apply { attachView(otpView) }

    @get:Rule
    val server = TestServer.Running()

    @After
    fun disconnect() {
        AppSocket.get().disconnect()
        AppSocket.get().setSocket(null)
    }

    /** Retrofit answers on the main looper: run it until the view has the answer. */
    private fun <T> await(answer: () -> T?): T {
        // until fails with this label if the answer never arrives.
        Driving.until("the view's answer") { answer() != null }
        return answer()!!
    }

    private fun sendOtp(phone: String) {
        presenter.sendOtpApiCall(mapOf("phone_code" to "971", "phone_number" to phone, "timezone" to "Asia/Dubai",
            "latitude" to "25.08", "longitude" to "55.14", "fcm_id" to "fcm"))
        // The send-OTP answer's token goes into ACCESS_TOKEN before verifyOtp is called.
        ACCESS_TOKEN = await { otpView.sent }.access_token
    }

    @Test
    fun theRightOtpReachesTheViewWithTheProfile() {
        sendOtp("501000001")
        presenter.verifyOtp(mapOf("otp" to StubServer.lastOtp!!))

        val login = await { otpView.login }
        assertEquals(ACCESS_TOKEN, login.appDetail?.access_token)
        // A freshly verified phone number is expected at account step 1.
        assertEquals(1, login.appDetail?.accountStep)
        assertTrue(login.services!!.isNotEmpty())
    }

    @Test
    fun aWrongOtpReachesHandleApiErrorWithTheServersMessage() {
        sendOtp("501000002")
        // Adds one to the right code and wraps within four digits, so the result always differs:
        // 9999 becomes 0000, 0042 becomes 0043.
        val wrong = ((StubServer.lastOtp!!.toInt() + 1) % 10000).toString().padStart(4, '0')
        presenter.verifyOtp(mapOf("otp" to wrong))

        assertEquals(400 to "That code is not right", await { otpView.error })
        assertNull(otpView.login)
    }

    @Test
    fun theSocketAnswersTheAppsEventThroughItsAck() {
        sendOtp("501000003")
        presenter.verifyOtp(mapOf("otp" to StubServer.lastOtp!!))
        await { otpView.login }
        // execute() runs the call on the test thread and returns its body directly, with no looper
        // involved.
        val order = RestClient.get().initiateWaterOrder(mapOf("organisation_coupon_user_id" to "1",
            "latitude" to "25.08", "longitude" to "55.14")).execute().body()!!.result!!

        // As the delivery screen polls its order.
        val acks = LinkedBlockingQueue<String>()
        AppSocket.get().init()
        AppSocket.get().emit(Events.COMMON_EVENT, JSONObject().put("type", OrderEventType.CUSTOMER_SINGLE_ORDER)
            .put("access_token", ACCESS_TOKEN).put("order_token", order.order_token), Ack { acks.put(it[0].toString()) })

        // Waits up to 20 seconds; an empty poll gives null and fails the test.
        val ack = JSONObject(acks.poll(20, TimeUnit.SECONDS) ?: throw AssertionError("no ack"))
        assertEquals(200, ack.getInt("statusCode"))
        assertEquals(order.order_id, ack.getJSONObject("result").getLong("order_id"))
        assertEquals(OrderStatus.ONGOING, ack.getJSONObject("result").getString("order_status"))
    }
}
