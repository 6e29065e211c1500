/*
 * Declares every HTTP call the driver app makes to its server, for Retrofit to turn into a working
 * client. RestClient.get() builds that client on a base address ending in "/", so each relative
 * path such as "driver/sendOtp" is appended to it. Every method returns an unstarted Call, which
 * the caller runs with execute() or enqueue(); Gson reads the answer into ApiResponse or a
 * call-specific class. The interface holds no state. @JvmSuppressWildcards keeps Kotlin's Map and
 * List parameters free of Java wildcards, which Retrofit refuses in parameter types.
 */
package com.cyriren.driver.webservices

import com.cyriren.driver.ui.home.sidemenu.earnings.response.EarningResponse
import com.cyriren.driver.ui.home.sidemenu.heatmap.response.HeatMapResponse
import com.cyriren.driver.webservices.models.BankDetailsResult
import com.cyriren.driver.webservices.models.DriverOnlineStatus
import com.cyriren.driver.webservices.models.OrderResponse
import com.cyriren.driver.webservices.models.Organization
import com.cyriren.driver.webservices.models.RequestPersonalDetails
import com.cyriren.driver.webservices.models.ResponseCommon
import com.cyriren.driver.webservices.models.RoadPoints
import com.cyriren.driver.webservices.models.SendOtp
import com.cyriren.driver.webservices.models.customers.Area
import com.cyriren.driver.webservices.models.customers.CustomersModel
import com.cyriren.driver.webservices.models.demo.DemoVideosResponse
import com.cyriren.driver.webservices.models.homeapi.Product
import com.cyriren.driver.webservices.models.noticeBoard.NotificationData
import com.cyriren.driver.webservices.models.order.OrderCommon
import com.cyriren.driver.webservices.models.order.OrderNew
import com.cyriren.utilities.webservices.models.AppDetail
import com.cyriren.utilities.webservices.models.LoginModel
import com.cyriren.utilities.webservices.models.Service
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * The server's calls. Each one lives at "driver/<method name>": reads are GET with query
 * parameters, changes are POST with form fields, multipart parts or a JSON body.
 */
@JvmSuppressWildcards
interface API {

    // ---- sign-in and sign-up

    @FormUrlEncoded
    @POST("driver/sendOtp")
    fun sendOtp(@FieldMap map: Map<String, String>): Call<ApiResponse<SendOtp>>

    /**
     * Takes the same form-encoded field map as sendOtp, but the answer's result is read as a
     * LoginModel.
     */
    @FormUrlEncoded
    @POST("driver/verifyOtp")
    fun verifyOtp(@FieldMap map: Map<String, String>): Call<ApiResponse<LoginModel>>

    /** A map key may name a file part: `profile_pic"; filename="x.png`. */
    @Multipart
    @POST("driver/addPersonalDetails")
    fun addPersonalDetails(@PartMap data: Map<String, RequestBody>): Call<ApiResponse<ResponseCommon>>

    /** The same call with the details as a JSON body. */
    @POST("driver/addPersonalDetails")
    fun addPersonalDetails(@Body details: RequestPersonalDetails): Call<ApiResponse<ResponseCommon>>

    /**
     * Takes no parameters, so the whole list the server returns is read into the result.
     */
    @GET("driver/searchOrg")
    fun searchOrg(): Call<ApiResponse<ArrayList<Organization>>>

    @Multipart
    @POST("driver/addMulkiyanDetails")
    fun addMulkiyanDetails(
        @PartMap data: Map<String, RequestBody>,
        @Part files: List<MultipartBody.Part>
    ): Call<ApiResponse<ResponseCommon>>

    /**
     * Has the same shape as addMulkiyanDetails: text parts from the map, then the rcDocs parts in
     * list order.
     */
    @Multipart
    @POST("driver/addSecondStepDetails")
    fun addSecondStepDetails(
        @PartMap data: Map<String, RequestBody>,
        @Part rcDocs: List<MultipartBody.Part>
    ): Call<ApiResponse<ResponseCommon>>

    /**
     * The part name closes the quoted name early, so the header reads name="profile_pic";
     * filename="profile_pic.jpg" and the server sees profilePic as an uploaded file. The four
     * lists follow in this order, each part naming itself, and an empty list adds nothing.
     */
    @Multipart
    @POST("driver/addFinalStepDetails")
    fun addFinalStepDetails(
        @PartMap data: Map<String, RequestBody>,
        @Part("profile_pic\"; filename=\"profile_pic.jpg") profilePic: RequestBody,
        @Part govtIdImages: List<MultipartBody.Part>,
        @Part addressProof: List<MultipartBody.Part>,
        @Part billingProof: List<MultipartBody.Part>,
        @Part obligation: List<MultipartBody.Part>
    ): Call<ApiResponse<ResponseCommon?>?>

    /**
     * Gson writes RequestPersonalDetails as the JSON body, the same request class as the JSON form
     * of addPersonalDetails.
     */
    @POST("driver/addBankDetails2")
    fun addBankDetails2(@Body details: RequestPersonalDetails): Call<ApiResponse<BankDetailsResult?>>

    /**
     * The Long goes into the query as decimal text, e.g. brandId 42 gives ?category_brand_id=42;
     * the list and its entries may each be null.
     */
    @GET("driver/getProductsByBrand")
    fun getProductsByBrand(@Query("category_brand_id") brandId: Long): Call<ApiResponse<ArrayList<Product?>?>>

    // ---- profile and settings

    @Multipart
    @POST("driver/updateProfileAddress")
    fun updateProfileAddress(@PartMap data: Map<String, RequestBody>): Call<ProfileResponse<AppDetail>>

    /**
     * Answers with ProfileResponse, so the updated profile is read from the key "AppDetail" rather
     * than "result".
     */
    @Multipart
    @POST("driver/updateProfile")
    fun updateProfile(@PartMap data: Map<String, RequestBody>): Call<ProfileResponse<AppDetail>>

    /**
     * Sends the text parts from the map, then the image parts, each carrying its own name and
     * filename.
     */
    @Multipart
    @POST("driver/updateProfileWithImage")
    fun updateProfileWithImage(
        @PartMap data: Map<String, RequestBody>,
        @Part images: List<MultipartBody.Part>
    ): Call<ProfileResponse<AppDetail>>

    /**
     * This is the body's only part; through the same name trick as addFinalStepDetails it reaches
     * the server as the file profile_pic.jpg.
     */
    @Multipart
    @POST("driver/picUpdate")
    fun picUpdate(@Part("profile_pic\"; filename=\"profile_pic.jpg") pic: RequestBody): Call<ApiResponse<ResponseCommon>>

    /**
     * The answer is a bare DriverOnlineStatus, not wrapped in ApiResponse, so Gson reads both
     * switches from the top level of the JSON.
     */
    @FormUrlEncoded
    @POST("driver/updateOnLineStatus")
    fun updateOnLineStatus(
        @Field("online_status") status: String,
        @Field("directional_hire") directional: String
    ): Call<DriverOnlineStatus>

    /**
     * Both values go as form fields exactly as passed; the result is the profile as an AppDetail.
     */
    @FormUrlEncoded
    @POST("driver/updateSettings")
    fun updateSettings(
        @Field("notifications") notifications: String,
        @Field("language_id") language_id: String
    ): Call<ApiResponse<AppDetail>>

    /**
     * A POST with no parameters, so Retrofit sends an empty body; the answer is read as an untyped
     * Gson value.
     */
    @POST("driver/logout")
    fun logout(): Call<Any>

    // ---- orders

    @GET("driver/onGoingOrder")
    fun onGoingOrder(): Call<OrderResponse>

    /**
     * The order id goes into the query as decimal text; the answer holds the order under "order",
     * not "result".
     */
    @GET("driver/getOrderDetails")
    fun getOrderDetails(@Query("order_id") orderId: Long): Call<OrderCommon>

    /**
     * Takes no parameters; the services are read into the result list.
     */
    @GET("driver/supportList")
    fun supportList(): Call<ApiResponse<ArrayList<Service>>>

    /**
     * Retrofit turns each Double and Long into text with toString(), e.g. latitude 25.2 gives
     * latitude=25.2 and order id 7 gives order_id=7. A tiny value such as 0.0001 goes as 1.0E-4.
     */
    @FormUrlEncoded
    @POST("driver/acceptService")
    fun acceptService(
        @Field("latitude") latitude: Double,
        @Field("longitude") longitude: Double,
        @Field("order_id") orderId: Long
    ): Call<ApiResponse<OrderNew>>

    /**
     * Sends the same three fields as acceptService, but the answer is untyped, so no order comes
     * back.
     */
    @FormUrlEncoded
    @POST("driver/rejectService")
    fun rejectService(
        @Field("latitude") latitude: Double,
        @Field("longitude") longitude: Double,
        @Field("order_id") orderId: Long
    ): Call<Any>

    /**
     * Works like rejectService, with the cancel reason added as a form field.
     */
    @FormUrlEncoded
    @POST("driver/cancelService")
    fun cancelService(
        @Field("latitude") latitude: Double,
        @Field("longitude") longitude: Double,
        @Field("order_id") orderId: Long,
        @Field("cancel_reason") reason: String
    ): Call<Any>

    /**
     * Has the same fields and untyped answer as rejectService.
     */
    @FormUrlEncoded
    @POST("driver/startService")
    fun startService(
        @Field("latitude") latitude: Double,
        @Field("longitude") longitude: Double,
        @Field("order_id") orderId: Long
    ): Call<Any>

    /**
     * Has the same fields and untyped answer as startService.
     */
    @FormUrlEncoded
    @POST("driver/reachedService")
    fun reachedService(
        @Field("latitude") latitude: Double,
        @Field("longitude") longitude: Double,
        @Field("order_id") orderId: Long
    ): Call<Any>

    /**
     * The payment type and distance go as text exactly as the caller formats them.
     */
    @FormUrlEncoded
    @POST("driver/endService")
    fun endService(
        @Field("latitude") latitude: Double,
        @Field("longitude") longitude: Double,
        @Field("order_id") orderId: Long,
        @Field("payment_type") paymentType: String,
        @Field("order_distance") orderDistance: String
    ): Call<ApiResponse<OrderNew>>

    /**
     * Works like endService with order_time added; the distance parameter is sent under the field
     * name order_distance.
     */
    @FormUrlEncoded
    @POST("driver/endHalfwayStop")
    fun endHalfwayStop(
        @Field("latitude") latitude: Double,
        @Field("longitude") longitude: Double,
        @Field("order_id") orderId: Long,
        @Field("payment_type") paymentType: String,
        @Field("order_time") orderTime: String,
        @Field("order_distance") distance: String
    ): Call<ApiResponse<OrderNew>>

    /**
     * Works like endHalfwayStop but sends no payment_type field.
     */
    @FormUrlEncoded
    @POST("driver/breakdownStop")
    fun breakdownStop(
        @Field("latitude") latitude: Double,
        @Field("longitude") longitude: Double,
        @Field("order_id") orderId: Long,
        @Field("order_time") orderTime: String,
        @Field("order_distance") orderDistance: String
    ): Call<ApiResponse<OrderNew>>

    /**
     * Sends only the order id and reads an untyped answer.
     */
    @FormUrlEncoded
    @POST("driver/changeTurn")
    fun changeTurn(@Field("order_id") orderId: Long): Call<Any>

    /**
     * The rating goes as Double text, e.g. 4.0 is sent as ratings=4.0, not 4.
     */
    @FormUrlEncoded
    @POST("driver/rateService")
    fun rateService(
        @Field("ratings") rating: Double,
        @Field("order_id") orderId: Long,
        @Field("comments") comments: String
    ): Call<Any>

    /**
     * approve is sent as the Int's decimal text, e.g. approve=1.
     */
    @FormUrlEncoded
    @POST("driver/confirmUnConfirmService")
    fun confirmUnConfirmService(
        @Field("latitude") latitude: Double,
        @Field("longitude") longitude: Double,
        @Field("order_id") orderId: Long,
        @Field("approve") approve: Int
    ): Call<ApiResponse<OrderNew>>

    /**
     * Sends status and order_time as given, with no coordinates.
     */
    @FormUrlEncoded
    @POST("driver/halfwaystopAcceptReject")
    fun halfwaystopAcceptReject(
        @Field("order_id") orderId: Long,
        @Field("order_time") orderTime: String,
        @Field("status") status: String
    ): Call<ApiResponse<OrderNew>>

    /**
     * Works like halfwaystopAcceptReject with order_distance added; the fields go in parameter
     * order, status before order_time.
     */
    @FormUrlEncoded
    @POST("driver/breakDowntopAcceptReject")
    fun breakDowntopAcceptReject(
        @Field("order_id") orderId: Long,
        @Field("status") status: String,
        @Field("order_time") orderTime: String,
        @Field("order_distance") orderDistance: String
    ): Call<ApiResponse<OrderNew>>

    /** stops: JSON list of {latitude, longitude, priority, address}. */
    @FormUrlEncoded
    @POST("driver/addStopsDuringRide")
    fun addStopsDuringRide(
        @Field("order_id") orderId: Int,
        @Field("stops") stops: String
    ): Call<ApiResponse<ArrayList<OrderNew>>>

    /** The booking's fields as text parts ("stops" as JSON) and its images as "order_images". */
    @Multipart
    @POST("driver/requestService")
    fun requestService(
        @PartMap params: Map<String, RequestBody>,
        @Part files: List<MultipartBody.Part>
    ): Call<ApiResponse<OrderNew>>

    /** type: 1 past, 2 upcoming. */
    @GET("driver/getBookingsHistory")
    fun getBookingsHistory(
        @Query("skip") skip: Int,
        @Query("take") take: Int,
        @Query("type") type: Int
    ): Call<ApiResponse<ArrayList<OrderNew>>>

    // ---- e-token deliveries

    @GET("driver/areasList")
    fun areasList(@QueryMap map: Map<String, String>): Call<ApiResponse<List<Area>>>

    /**
     * Retrofit URL-encodes each map entry and sends it as one query parameter; the result holds
     * the customers.
     */
    @GET("driver/customersList")
    fun customersList(@QueryMap map: Map<String, String>): Call<ApiResponse<CustomersModel>>

    /**
     * Each map entry becomes one form field named by its key; the result is an OrderNew.
     */
    @FormUrlEncoded
    @POST("driver/initiateWaterOrder")
    fun initiateWaterOrder(@FieldMap map: Map<String, String>): Call<ApiResponse<OrderNew>>

    /**
     * Builds its form fields from the map as initiateWaterOrder does.
     */
    @FormUrlEncoded
    @POST("driver/endWaterService")
    fun endWaterService(@FieldMap map: Map<String, String>): Call<ApiResponse<OrderNew>>

    // ---- side menu

    @FormUrlEncoded
    @POST("driver/sendMessage")
    fun sendMessage(@Field("message") msg: String): Call<Any>

    /**
     * Takes no parameters; the result holds the videos.
     */
    @GET("driver/getDemoVideos")
    fun getDemoVideos(): Call<ApiResponse<DemoVideosResponse>>

    /** Dates as "yyyy-MM-dd HH:mm:ss". */
    @GET("driver/earnings")
    fun earnings(
        @Query("start_date") startDate: String,
        @Query("end_date") endDate: String
    ): Call<ApiResponse<EarningResponse>>

    /**
     * The type admits a null ApiResponse as well as a null result.
     */
    @GET("driver/getHeatMap")
    fun getHeatMap(): Call<ApiResponse<ArrayList<HeatMapResponse>>?>

    /**
     * Takes no parameters; the notices come back as the result list.
     */
    @GET("driver/getNotificationListing")
    fun getNotificationListing(): Call<ApiResponse<ArrayList<NotificationData>>>

    // ---- maps web services (Google-shaped answers, served at the same address)

    /** Snap-to-roads: path "lat,lng". */
    @GET("roads/v1/snapToRoads")
    fun getRoadPoints(@Query("path") path: String, @Query("key") key: String): Call<RoadPoints>

    /** Directions at a URL built by the caller (relative to RestClient.mapsUrl()). */
    @GET
    fun getPolyLine(@Url url: String): Call<ResponseBody>

    /** Directions; called on a client whose base is RestClient.mapsUrl(). */
    @GET("directions/json")
    fun getDirections(
        @Query("origin") origin: String,
        @Query("destination") destination: String,
        @Query("language") language: String,
        @Query("key") key: String
    ): Call<ResponseBody>
}
