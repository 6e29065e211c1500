// Stand-in for the app's backend (served by StubServer): its state, held in memory, and its answer to each
// REST call and socket event.
package stubserver

import com.cyriren.utilities.CommonEventTypes
import com.cyriren.utilities.DateUtils
import com.cyriren.utilities.Events
import com.cyriren.utilities.PaymentType
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.socket.socketio.server.SocketIoSocket
import org.json.JSONObject
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID
import com.cyriren.utilities.OrderEventType as E
import com.cyriren.utilities.OrderStatus as S
import kotlin.math.roundToInt
import kotlin.random.Random

typealias J = MutableMap<String, Any?>

class Upload(val name: String, val fileName: String, val type: String, val bytes: ByteArray)

/** A call's parameters (query, form fields, multipart text parts or JSON members), files and token. */
class Req(val p: Map<String, String>, val files: List<Upload> = emptyList(), val token: String? = null) {
    fun s(k: String) = p[k]
    fun d(k: String) = p[k]?.toDoubleOrNull()
    fun i(k: String) = p[k]?.toDoubleOrNull()?.toInt()
    fun l(k: String) = p[k]?.toDoubleOrNull()?.toLong()
    fun at(prefix: String = "") = d(prefix + "latitude")?.let { la -> d(prefix + "longitude")?.let { doubleArrayOf(la, it) } }
}

class Reply(val status: Int, val json: String)

// Order statuses and event types are the app's own (S, E); these sets group the statuses.
val ACTIVE = setOf(S.CONFIRMED, S.DRIVER_APPROVED, S.DRIVER_ARRIVED, S.ONGOING, E.SERVICE_HALFWAY_STOP)
val UPCOMING = setOf(S.SCHEDULED, S.DRIVER_SCHEDULE_SERVICE)
val DONE = setOf(S.SERVICE_COMPLETE, E.SERVICE_BREAKDOWN_REQUEST, S.CUSTOMER_CONFIRM_ETOKEN)
val CANCELLED = setOf(S.CUSTOMER_CANCEL, S.DRIVER_CANCELLED, S.DRIVER_SCHEDULED_CANCELLED)
val FINAL = DONE + CANCELLED + setOf(S.SERVICE_TIMEOUT, S.SERVICE_REJECT, S.C_TIMEOUT_ETOKEN, E.CUSTOMER_CANCELLED_ETOKEN, E.SYSTEM_CANCELLED)

private val ISO = DateTimeFormatter.ofPattern(DateUtils.UTC_FORMAT).withZone(ZoneOffset.UTC)
fun now() = System.currentTimeMillis()
fun iso(ms: Long): String = ISO.format(Instant.ofEpochMilli(ms))
fun parseTime(s: String?): Long? = s?.trim()?.let { t ->
    runCatching { Instant.parse(t).toEpochMilli() }.getOrNull()
        ?: runCatching { LocalDateTime.parse(t.replace(' ', 'T')).toInstant(ZoneOffset.UTC).toEpochMilli() }.getOrNull()
}
fun round2(x: Double) = Math.round(x * 100) / 100.0
fun fmt(x: Double): String = String.format(Locale.US, "%.2f", x)
fun pos(m: Map<String, Any?>, lat: String, lng: String): DoubleArray? {
    val a = m[lat] as? Double ?: return null
    val b = m[lng] as? Double ?: return null
    return doubleArrayOf(a, b)
}

class Driver(val id: Int, val phoneCode: String, val phone: String) {
    var otp: String? = null
    var token: String? = null
    var verified = false
    val sockets = HashSet<SocketIoSocket>()
    val ratings = ArrayList<Int>()
    val user: J = linkedMapOf("user_id" to id, "phone_code" to phoneCode, "phone_number" to phone)
    /** The driver's profile as the app's AppDetail reads it. */
    val d: J = linkedMapOf(
        "user_detail_id" to id, "user_id" to id, "user_type_id" to 2, "language_id" to 1, "category_id" to 0,
        "category_brand_id" to 0, "online_status" to "0", "directional_hire" to "0", "approved" to "0",
        "accountStep" to 1, "notifications" to "1", "qr_code" to "qr_driver_$id.png", "user" to user,
        "user_rating" to mapOf("rating_avg" to "0", "rating_count" to "0"),
        "user_driver_detail_products" to emptyList<Any>()
    )

    fun at() = pos(d, "latitude", "longitude")
}

/** An order: [m] is what the app reads (OrderNew); the rest is the server's own bookkeeping. */
class Ord(val m: J, val product: Seed.Product) {
    val id get() = m["order_id"] as Long
    var driver: Driver? = null
    var direct = false // a road pickup or delivery: its driver's alone
    val offered = HashSet<Int>()
    val rejected = HashSet<Int>()
    var expires = 0L
    var at = 0L
    var doneAt = 0L
    var asked: String? = null // a halfway stop or breakdown the customer asked for
    var previous = 0.0 // charges of the driver before a breakdown
    var earned = 0.0
    val track = ArrayList<DoubleArray>()
    var status: String
        get() = m["order_status"] as String
        set(v) { m["order_status"] = v; m["updated_at"] = iso(now()) }

    fun pickup() = pos(m, "pickup_latitude", "pickup_longitude")!!
    fun dropoff() = pos(m, "dropoff_latitude", "dropoff_longitude") ?: pickup()
    @Suppress("UNCHECKED_CAST")
    fun stops() = (m["ride_stops"] as List<Map<String, Any?>>).mapNotNull { pos(it, "latitude", "longitude") }
}

/** The server's state and its answer to each call; all of it held in memory. */
class Backend {
    var baseUrl = "http://127.0.0.1/"
    @Volatile var lastOtp: String? = null
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val drivers = ArrayList<Driver>()
    private val orders = LinkedHashMap<Long, Ord>()
    private val riders = HashMap<String, J>()
    private val riderRatings = HashMap<Any?, MutableList<Int>>()
    private val uploads = HashMap<String, Upload>()
    private val messages = ArrayList<J>()
    private val notices = ArrayList(Seed.notices)
    private var nextId = 1001L

    private val offerSeconds = 45
    private val etokenWaitMs = 120_000L
    private val scheduleLeadMs = 30 * 60_000L
    private val radiusKm = 30.0
    private val adminShare = 0.1
    private val editable = setOf(
        "mulkiya_number", "mulkiya_validity", "home_address", "home_latitude", "home_longitude", "vehicle_name",
        "vehicle_color", "vehicle_number", "vehicle_registration_number", "vehicle_rc_expiry", "insurance_expiry", "organisation_id",
        "timezone", "fcm_id", "latitude", "longitude", "language_id", "bank_name", "bank_account_number", "address"
    )
    private val bookingTexts = listOf(
        "details", "material_details", "pickup_person_name", "pickup_person_phone", "invoice_number",
        "delivery_person_name", "friend_name", "friend_phone_code", "friend_phone_number", "additional_info"
    )

    private fun log(s: String) = println("[server] $s")
    private fun plain(body: Any?) = Reply(200, gson.toJson(body))
    private fun ok(result: Any?, msg: String = "Success") = plain(mapOf("statusCode" to 200, "msg" to msg, "result" to result))
    private fun fail(code: Int, msg: String, result: Any? = null) =
        Reply(code, gson.toJson(mapOf("statusCode" to code, "msg" to msg, "result" to result)))

    @Synchronized
    fun upload(id: String) = uploads[id]

    @Synchronized
    fun handle(method: String, path: String, r: Req): Reply {
        val call = "$method $path"
        when (path.substringBefore('/')) {
            "maps", "roads" -> return when (call) {
                "GET maps/api/directions/json" -> plain(Maps.directions(r.p))
                "GET roads/v1/snapToRoads" -> plain(Maps.snapToRoads(r.p))
                else -> fail(404, "No such call")
            }
            "customer" -> return customer(call, r)
            "admin" -> return admin(call, r)
            "driver" -> {}
            else -> return fail(404, "No such call")
        }
        if (call == "POST driver/sendOtp") return sendOtp(r)
        val me = byToken(r.token) ?: return fail(401, "Your session has ended, please sign in again")
        if (call == "POST driver/verifyOtp") return verifyOtp(me, r)
        if (!me.verified) return fail(401, "Verify your phone number first")
        return driver(call, me, r)
    }

    private fun byToken(t: String?) = t?.takeIf { it.isNotEmpty() }?.let { tok -> drivers.find { it.token == tok } }
    private fun driverById(id: Int) = drivers.find { it.id == id }
    /** The drivers an order is offered to who have not rejected it. */
    private fun holders(o: Ord) = (o.offered - o.rejected).mapNotNull { driverById(it) }
    private fun mine(me: Driver, statuses: Set<String>) = orders.values.filter { it.driver == me && it.status in statuses }

    // ---- sign-in, sign-up and profile

    private fun sendOtp(r: Req): Reply {
        val phone = r.s("phone_number")?.filter { it.isDigit() }?.takeIf { it.isNotEmpty() } ?: return fail(400, "Enter your phone number")
        val code = r.s("phone_code") ?: ""
        val found = drivers.find { it.phone == phone && it.phoneCode == code }
        val me = found ?: Driver(drivers.size + 1, code, phone).also { drivers += it }
        me.otp = String.format(Locale.US, "%04d", Random.nextInt(10000))
        me.token = UUID.randomUUID().toString()
        me.verified = false
        me.d["access_token"] = me.token
        store(me, r)
        lastOtp = me.otp
        log("SMS to $code$phone: <#> ${me.otp} is your verification code. ${r.s("hash_code") ?: ""}")
        return ok(mapOf(
            "type" to if (found == null) "register" else "login", "access_token" to me.token,
            "Versioning" to mapOf("ANDROID" to mapOf("force" to 1.0, "normal" to 1.0))
        ))
    }

    private fun verifyOtp(me: Driver, r: Req): Reply {
        if (me.otp == null || r.s("otp") != me.otp) return fail(400, "That code is not right")
        me.otp = null
        me.verified = true
        return ok(common(me))
    }

    private fun common(me: Driver) = mapOf("AppDetail" to me.d, "services" to services())

    private fun services() = Seed.categories.map { c ->
        mapOf("category_id" to c.id, "name" to c.name, "image_url" to image(c.name), "default_brands" to (c.brands.firstOrNull()?.id ?: 0).toString(),
            "brands" to c.brands.map { mapOf("category_brand_id" to it.id, "name" to it.name, "image_url" to image(it.name)) })
    }

    private fun image(name: Any?) = baseUrl + "images/" + name.toString().lowercase().replace(' ', '_') + ".png"

    /** Keeps the profile fields and uploaded files a call sends. */
    private fun store(me: Driver, r: Req) {
        for ((k, v) in r.p) when {
            v.isEmpty() -> {} // the app sends a field it has no value for as ""
            k == "name" -> me.user["name"] = v
            k !in editable -> {}
            k.endsWith("latitude") || k.endsWith("longitude") -> me.d[k] = v.toDoubleOrNull()
            k.endsWith("_id") -> me.d[k] = v.toIntOrNull() ?: v
            else -> me.d[k] = v
        }
        r.files.groupBy { it.name }.forEach { (name, files) ->
            val ids = files.map { keep(it) }
            fun put(key: String, i: Int) { if (i < ids.size) { me.d[key] = ids[i]; me.d[key + "_url"] = baseUrl + "uploads/" + ids[i] } }
            when (name) {
                "mulkiya" -> { put("mulkiya_front", 0); put("mulkiya_back", 1) }
                "profile_pic" -> put("profile_pic", 0)
                else -> me.d[name] = ids.map { baseUrl + "uploads/" + it }
            }
        }
    }

    private fun keep(f: Upload): String {
        val id = "${uploads.size + 1}-" + f.fileName.replace(Regex("[^A-Za-z0-9._-]"), "_")
        uploads[id] = f
        return id
    }

    private fun step(me: Driver, r: Req, next: Int, vararg required: String): Reply {
        required.firstOrNull { r.s(it).isNullOrBlank() }?.let { return fail(400, "${it.replace('_', ' ')} is required") }
        val current = me.d["accountStep"] as Int
        if (current < next - 1) return fail(400, "Finish the earlier sign-up step first")
        store(me, r)
        me.d["accountStep"] = maxOf(current, next)
        return ok(common(me), "Saved")
    }

    private fun chooseProducts(me: Driver, r: Req): Reply {
        val category = Seed.category(r.i("category_id")) ?: return fail(400, "Choose a service")
        val brand = category.brands.find { it.id == r.i("category_brand_id") } ?: return fail(400, "Choose a brand")
        val ids = Regex("\\d+").findAll(r.s("category_brand_product_ids") ?: "").map { it.value.toInt() }.toSet()
        val chosen = brand.products.filter { it.id in ids }.ifEmpty { return fail(400, "Choose at least one product") }
        me.d["category_id"] = category.id
        me.d["category_brand_id"] = brand.id
        me.d["user_driver_detail_products"] = chosen.map { mapOf("category_brand_product_id" to it.id) }
        return ok(mapOf("AppDetail" to me.d, "products" to chosen.map { it.json() }), "Saved")
    }

    private fun onlineStatus(me: Driver, r: Req): Reply {
        val online = r.s("online_status") ?: return fail(400, "online_status is required")
        if (online == "1" && me.d["approved"] != "1") return fail(400, "Your account is waiting for approval")
        me.d["online_status"] = online
        r.s("directional_hire")?.let { me.d["directional_hire"] = it }
        return plain(mapOf("statusCode" to 200, "msg" to "Status updated",
            "online_status" to me.d["online_status"], "directional_hire" to me.d["directional_hire"]))
    }

    // ---- the driver's calls

    private fun driver(call: String, me: Driver, r: Req): Reply = when (call) {
        "POST driver/addPersonalDetails" -> { store(me, r); ok(common(me), "Saved") }
        "POST driver/addMulkiyanDetails" -> step(me, r, 2, "mulkiya_number")
        "POST driver/addSecondStepDetails" -> step(me, r, 3, "vehicle_registration_number")
        "POST driver/addFinalStepDetails" -> step(me, r, 4, "name")
        "GET driver/searchOrg" -> ok(Seed.organisations.map { it + ("image_url" to image(it["name"])) })
        "GET driver/getProductsByBrand" ->
            Seed.brand(r.i("category_brand_id"))?.let { b -> ok(b.products.map { it.json() }) } ?: fail(404, "No such brand")
        "POST driver/addBankDetails2" -> chooseProducts(me, r)
        "POST driver/updateProfileAddress", "POST driver/updateProfile", "POST driver/updateProfileWithImage" -> {
            store(me, r)
            plain(mapOf("statusCode" to 200, "msg" to "Profile updated", "AppDetail" to me.d))
        }
        "POST driver/picUpdate" -> { store(me, r); ok(common(me), "Picture updated") }
        "POST driver/updateOnLineStatus" -> onlineStatus(me, r)
        "POST driver/updateSettings" -> {
            r.s("notifications")?.let { me.d["notifications"] = it }
            r.i("language_id")?.let { me.d["language_id"] = it }
            ok(me.d, "Settings saved")
        }
        "POST driver/logout" -> { me.token = null; me.verified = false; me.d["online_status"] = "0"; ok(null, "Signed out") }
        "GET driver/onGoingOrder" -> plain(mapOf("statusCode" to 200, "msg" to "Success", "result" to mine(me, ACTIVE).map { it.m },
            "pendingOrders" to orders.values.filter { it.status == S.SEARCHING && me.id in it.offered && me.id !in it.rejected }.map { it.m } +
                mine(me, setOf(S.DRIVER_SCHEDULE_SERVICE)).map { it.m }))
        "GET driver/getOrderDetails" -> orders[r.l("order_id")]?.takeIf { it.driver == me || me.id in it.offered }
            ?.let { plain(mapOf("statusCode" to 200, "msg" to "Success", "order" to it.m)) } ?: fail(404, "No such order")
        "GET driver/supportList" -> ok(Seed.support.map { it + ("image_url" to image(it["name"])) })
        "POST driver/acceptService" -> accept(me, r)
        "POST driver/rejectService" -> reject(me, r)
        "POST driver/cancelService" -> ride(me, r, ACTIVE + UPCOMING) { o ->
            o.m["cancel_reason"] = r.s("cancel_reason")
            o.m["cancelled_by"] = "Driver"
            o.status = if (o.status in UPCOMING) S.DRIVER_SCHEDULED_CANCELLED else S.DRIVER_CANCELLED
            null
        }
        "POST driver/reachedService" -> ride(me, r, setOf(S.CONFIRMED, S.DRIVER_APPROVED)) { it.status = S.DRIVER_ARRIVED; null }
        "POST driver/startService" -> ride(me, r, setOf(S.CONFIRMED, S.DRIVER_APPROVED, S.DRIVER_ARRIVED)) { it.status = S.ONGOING; turn(me, it); null }
        "POST driver/changeTurn" -> ride(me, r, ACTIVE) { turn(me, it); null }
        "POST driver/endService" -> ride(me, r, setOf(S.ONGOING)) {
            complete(it, distance(it, r, r.at() ?: it.dropoff()), S.SERVICE_COMPLETE, r.s("payment_type")); it.m
        }
        "POST driver/endHalfwayStop" -> ride(me, r, setOf(S.ONGOING, E.SERVICE_HALFWAY_STOP)) { o ->
            val here = r.at() ?: me.at() ?: o.dropoff()
            o.m["dropoff_latitude"] = here[0]
            o.m["dropoff_longitude"] = here[1]
            complete(o, distance(o, r, here), S.SERVICE_COMPLETE, r.s("payment_type")); o.m
        }
        "POST driver/breakdownStop" -> ride(me, r, setOf(S.ONGOING)) { o ->
            val here = r.at() ?: me.at() ?: o.pickup()
            breakdown(o, here, distance(o, r, here)); o.m
        }
        "POST driver/halfwaystopAcceptReject" -> answer(me, r, "halfway") { o, yes -> if (yes) o.status = E.SERVICE_HALFWAY_STOP }
        "POST driver/breakDowntopAcceptReject" -> answer(me, r, "breakdown") { o, yes ->
            val here = me.at() ?: o.pickup()
            if (yes) breakdown(o, here, distance(o, r, here))
        }
        "POST driver/rateService" -> ride(me, r, DONE) { o ->
            val stars = r.d("ratings")?.roundToInt()?.takeIf { it in 1..5 } ?: return@ride fail(400, "Pick a rating from 1 to 5")
            o.m["ratingByDriver"] = rating(stars, r.s("comments"), "Driver")
            @Suppress("UNCHECKED_CAST") val u = o.m["user"] as J
            val all = riderRatings.getOrPut(u["user_id"]) { ArrayList() }.apply { add(stars) }
            u["rating_avg"] = String.format(Locale.US, "%.1f", all.average())
            u["rating_count"] = all.size
            null
        }
        "POST driver/confirmUnConfirmService" -> ride(me, r, UPCOMING + S.DRIVER_APPROVED) { o ->
            o.status = if (r.i("approve") == 1) S.DRIVER_APPROVED else S.DRIVER_SCHEDULED_CANCELLED; o.m
        }
        "POST driver/addStopsDuringRide" -> ride(me, r, ACTIVE) { o ->
            val stops = stops(r.s("stops"), 1) ?: return@ride fail(400, "The stops could not be read")
            @Suppress("UNCHECKED_CAST") val on = o.m["ride_stops"] as MutableList<J>
            // The app sends the booked stops again with the new ones.
            on.addAll(stops.filter { s -> on.none { it["latitude"] == s["latitude"] && it["longitude"] == s["longitude"] } })
            mine(me, ACTIVE).map { it.m }
        }
        "POST driver/requestService" -> roadPickup(me, r)
        "GET driver/getBookingsHistory" -> {
            val list = if (r.i("type") == 2) mine(me, UPCOMING).sortedBy { it.at }
            else mine(me, FINAL).sortedByDescending { it.m["updated_at"] as String }
            ok(page(list, r).map { it.m })
        }
        "GET driver/areasList" -> areas(r)
        "GET driver/customersList" -> customers(r)
        "POST driver/initiateWaterOrder" -> startDelivery(me, r)
        "POST driver/endWaterService" -> ride(me, r, setOf(S.ONGOING)) { o ->
            if (o.m["organisation_coupon_user_id"] == 0) return@ride fail(400, "This is not an e-token delivery")
            r.i("product_quantity")?.let { o.m["product_quantity"] = it }
            complete(o, distance(o, r, r.at() ?: o.dropoff()), S.CUSTOMER_CONFIRMATION_PENDING_ETOKEN)
            o.expires = now() + etokenWaitMs
            push(me, S.CUSTOMER_CONFIRMATION_PENDING_ETOKEN, listOf(o.m))
            log("Customer of order ${o.id} asked to confirm the delivery (customer/confirmEToken)")
            o.m
        }
        "POST driver/sendMessage" -> {
            val text = r.s("message")?.takeIf { it.isNotBlank() }
            if (text == null) fail(400, "Write a message") else {
                messages += mutableMapOf("user_detail_id" to me.id, "message" to text, "created_at" to iso(now()))
                log("Contact us, driver ${me.id}: $text")
                ok(null, "Message sent")
            }
        }
        "GET driver/getDemoVideos" -> ok(mapOf("videos" to Seed.videos.map { it + ("url" to baseUrl + it["url"]) }))
        "GET driver/earnings" -> earnings(me, r)
        "GET driver/getHeatMap" -> heatMap(me)
        "GET driver/getNotificationListing" -> ok(notices)
        else -> fail(404, "No such call")
    }

    /** Runs [action] on the driver's order named by order_id when its status is one of [from]. */
    private fun ride(me: Driver, r: Req, from: Set<String>, action: (Ord) -> Any?): Reply {
        val o = orders[r.l("order_id")]?.takeIf { it.driver == me } ?: return fail(404, "No such order")
        if (o.status !in from) return fail(400, "This order is ${o.status}", o.m)
        val result = action(o)
        return if (result is Reply) result else ok(result)
    }

    private fun answer(me: Driver, r: Req, what: String, act: (Ord, Boolean) -> Unit) = ride(me, r, setOf(S.ONGOING)) { o ->
        if (o.asked != what) fail(400, "The customer has not asked for a $what") else {
            o.asked = null
            act(o, r.s("status").equals("Accepted", true))
            o.m
        }
    }

    private fun rating(stars: Int, comments: String?, by: String) =
        mapOf("ratings" to stars, "comments" to comments, "created_by" to by, "created_at" to iso(now()))

    private fun turn(me: Driver, o: Ord) = mine(me, ACTIVE).forEach { it.m["my_turn"] = if (it == o) "1" else "0" }

    private fun assign(o: Ord, me: Driver) {
        o.driver = me
        o.m["driver_user_id"] = me.id
        o.m["driver_user_detail_id"] = me.id
        o.m["driver"] = mapOf("user_detail_id" to me.id)
    }

    private fun accept(me: Driver, r: Req): Reply {
        val o = orders[r.l("order_id")]?.takeIf { me.id in it.offered } ?: return fail(404, "No such order")
        if (o.status != S.SEARCHING || me.id in o.rejected) return fail(400, "This request is no longer open", o.m)
        assign(o, me)
        o.status = if (o.m["future"] == "1") S.SCHEDULED else S.CONFIRMED
        if (o.status == S.CONFIRMED) o.m["my_turn"] = if (mine(me, ACTIVE).size == 1) "1" else "0"
        for (d in holders(o) - me) push(d, E.SERVICE_OTHER_ACCEPT, o.m)
        log("Order ${o.id} ${o.status} by driver ${me.id}")
        return ok(o.m, "Request accepted")
    }

    private fun reject(me: Driver, r: Req): Reply {
        val o = orders[r.l("order_id")]?.takeIf { me.id in it.offered } ?: return fail(404, "No such order")
        if (o.status == S.SEARCHING) {
            o.rejected += me.id
            if (o.direct) o.status = S.SERVICE_REJECT
        }
        return ok(null, "Request rejected")
    }

    /** The km driven: as the app measured it, else along the tracked positions, else by road to [here]. */
    private fun distance(o: Ord, r: Req, here: DoubleArray): Double =
        r.d("order_distance")?.takeIf { it > 0 }
            ?: o.track.takeIf { it.size > 1 }?.zipWithNext { a, b -> Maps.km(a, b) }?.sum()
            ?: Maps.routeKm(listOf(o.pickup()) + o.stops() + listOf(here))

    /** The fare: the product's base, per unit, per km and per kg prices, plus an earlier driver's part. */
    private fun charges(o: Ord, km: Double): J {
        val p = o.product
        val q = o.m["product_quantity"] as Int
        val w = o.m["product_weight"] as Int
        val parts = listOf(p.alpha, p.perQty * q, p.perKm * km, p.perWeight * w).map(::round2)
        val total = round2(parts.sum() + o.previous)
        return linkedMapOf(
            "order_id" to o.id, "payment_type" to o.m["payment_type"], "product_quantity" to q, "product_weight" to w,
            "order_distance" to fmt(km), "product_actual_value" to p.actual, "product_alpha_charge" to parts[0],
            "product_per_quantity_charge" to parts[1], "product_per_distance_charge" to parts[2],
            "product_per_weight_charge" to parts[3], "initial_charge" to o.m["initial_charge"],
            "admin_charge" to round2(total * adminShare), "buraq_percentage" to adminShare * 100,
            "package_distance" to o.m["package_distance"], "previous_charges" to o.previous,
            "previous_driver_charges" to o.previous, "final_charge" to total, "updated_at" to iso(now())
        )
    }

    private fun complete(o: Ord, km: Double, status: String, paymentType: String? = null) {
        paymentType?.let { o.m["payment_type"] = it }
        val pay = charges(o, km)
        o.m["payment"] = pay
        o.m["final_charge"] = pay["final_charge"]
        o.m["order_distance"] = fmt(km)
        o.earned = pay["final_charge"] as Double - o.previous
        o.doneAt = now()
        o.status = status
        log("Order ${o.id} $status: ${fmt(km)} km, charge ${pay["final_charge"]}")
    }

    /** The driver's part ends where the vehicle broke down; the rest is offered to other drivers. */
    private fun breakdown(o: Ord, here: DoubleArray, km: Double) {
        complete(o, km, E.SERVICE_BREAKDOWN_REQUEST)
        val fields: J = LinkedHashMap(o.m)
        fields["pickup_latitude"] = here[0]
        fields["pickup_longitude"] = here[1]
        fields["pickup_address"] = "Where order ${o.id} broke down"
        fields["ride_stops"] = ArrayList(o.m["ride_stops"] as List<*>)
        val rest = create(fields, o.product, now(), false, o.m["final_charge"] as Double)
        rest.rejected += o.driver!!.id
        rest.expires = now() + offerSeconds * 1000L
        offer(rest)
        log("Order ${rest.id} continues order ${o.id}")
    }

    private fun create(fields: J, product: Seed.Product, at: Long, future: Boolean, previous: Double = 0.0): Ord {
        val o = Ord(fields, product)
        fields.keys.removeAll(listOf("driver", "driver_user_id", "driver_user_detail_id", "ratingByDriver", "ratingByUser", "cancel_reason", "cancelled_by"))
        fields += mapOf(
            "order_id" to nextId++, "order_token" to UUID.randomUUID().toString().take(8), "order_status" to S.SEARCHING,
            "created_at" to iso(now()), "updated_at" to iso(now()), "order_timings" to iso(at),
            "future" to if (future) "1" else "0", "my_turn" to "0"
        )
        o.at = at
        o.previous = previous
        val estimate = charges(o, Maps.routeKm(listOf(o.pickup()) + o.stops() + listOf(o.dropoff())))
        fields["initial_charge"] = estimate["final_charge"]
        fields["final_charge"] = estimate["final_charge"]
        fields["payment"] = estimate
        orders[o.id] = o
        return o
    }

    /** An order from a booking's fields (a customer's, a road pickup's or a delivery's). */
    private fun booking(r: Req, user: J): Ord? {
        val p = Seed.product(r.i("category_brand_product_id")) ?: Seed.brand(r.i("category_brand_id"))?.products?.firstOrNull()
            ?: Seed.category(r.i("category_id"))?.brands?.flatMap { it.products }?.firstOrNull() ?: return null
        val pick = r.at("pickup_") ?: return null
        val stops = stops(r.s("stops"), 0) ?: return null
        val category = Seed.categoryOf(p)
        val brand = Seed.brandOf(p)
        val m: J = linkedMapOf(
            "booking_type" to r.s("booking_type"), "category_id" to category.id, "category_brand_id" to brand.id,
            "category_brand_product_id" to p.id, "product_quantity" to (r.i("product_quantity") ?: 1),
            "product_weight" to (r.i("product_weight") ?: 0), "pickup_address" to (r.s("pickup_address") ?: "Pickup point"),
            "pickup_latitude" to pick[0], "pickup_longitude" to pick[1],
            "dropoff_address" to (r.s("dropoff_address") ?: r.s("pickup_address")),
            "dropoff_latitude" to (r.d("dropoff_latitude") ?: pick[0]), "dropoff_longitude" to (r.d("dropoff_longitude") ?: pick[1]),
            "payment_type" to (r.s("payment_type") ?: PaymentType.CASH), "organisation_coupon_user_id" to (r.i("organisation_coupon_user_id") ?: 0),
            "customer_user_id" to user["user_id"], "user" to user,
            "brand" to listOf(mapOf("category_id" to category.id, "name" to p.name, "brand_name" to brand.name, "product_name" to p.name)),
            "ride_stops" to stops, "order_images_url" to r.files.filter { it.name == "order_images" }.map { mapOf("image_url" to baseUrl + "uploads/" + keep(it)) }
        )
        for (k in bookingTexts) r.s(k)?.let { m[k] = it }
        r.d("package_distance")?.let { m["package_distance"] = it }
        val at = parseTime(r.s("order_timings"))?.takeIf { r.s("future") != "0" } ?: (now() + (r.i("in_minutes") ?: 0) * 60_000L)
        return create(m, p, maxOf(at, now()), r.s("future") == "1" || at > now() + 5 * 60_000L)
    }

    private fun stops(json: String?, withRide: Int): MutableList<J>? {
        if (json.isNullOrBlank()) return ArrayList()
        return runCatching {
            JsonParser.parseString(json).asJsonArray.map<_, J> { e ->
                val s = e.asJsonObject
                linkedMapOf<String, Any?>("latitude" to s["latitude"].asDouble, "longitude" to s["longitude"].asDouble,
                    "priority" to (s["priority"]?.asInt ?: 0), "address" to s["address"]?.asString, "added_with_ride" to withRide)
            }.toMutableList()
        }.getOrNull()
    }

    private fun rider(r: Req): J {
        val phone = r.s("phone_number")?.filter { it.isDigit() }?.takeIf { it.isNotEmpty() } ?: "0"
        return riders.getOrPut(phone) {
            linkedMapOf("user_id" to 5001 + riders.size, "name" to (r.s("name") ?: "Customer"), "phone_code" to (r.s("phone_code") ?: ""),
                "phone_number" to phone, "rating_avg" to "0", "rating_count" to 0)
        }
    }

    private fun requestMessage(o: Ord) = "New ${Seed.categoryOf(o.product).name} request from ${o.m["pickup_address"]}"

    private fun roadPickup(me: Driver, r: Req): Reply {
        val o = booking(r, rider(r)) ?: return fail(400, "A pickup point, a product and readable stops are required")
        o.direct = true
        o.offered += me.id
        o.expires = now() + offerSeconds * 1000L
        push(me, E.SERVICE_REQUEST, o.m, requestMessage(o))
        return ok(o.m, "Booking made")
    }

    // ---- dispatch: offers, timeouts and scheduled orders

    private fun eligible(d: Driver, o: Ord): Boolean {
        if (!d.verified || d.d["online_status"] != "1" || d.d["approved"] != "1" || d.d["category_id"] != o.m["category_id"]) return false
        val at = d.at()
        if (at != null && Maps.km(at, o.pickup()) > radiusKm) return false
        val home = pos(d.d, "home_latitude", "home_longitude")
        return d.d["directional_hire"] != "1" || home == null || Maps.km(o.dropoff(), home) < Maps.km(o.pickup(), home)
    }

    private fun offer(o: Ord) {
        for (d in drivers) if (d.id !in o.offered && d.id !in o.rejected && eligible(d, o)) {
            o.offered += d.id
            push(d, E.SERVICE_REQUEST, o.m, requestMessage(o))
        }
    }

    /** Run every second: offers searching orders to drivers who became eligible, times orders out. */
    @Synchronized
    fun tick() {
        val now = now()
        for (o in orders.values.toList()) when (o.status) {
            S.SEARCHING -> if (now >= o.expires) {
                o.status = if (o.offered.isNotEmpty() && o.offered.all { it in o.rejected }) S.SERVICE_REJECT else S.SERVICE_TIMEOUT
                for (d in holders(o)) push(d, E.DRIVER_TIME_OUT, o.m)
                log("Order ${o.id} ${o.status}")
            } else if (!o.direct) offer(o)
            S.SCHEDULED -> if (o.at - now <= scheduleLeadMs) {
                o.status = S.DRIVER_SCHEDULE_SERVICE
                push(o.driver, S.DRIVER_SCHEDULE_SERVICE, o.m)
            }
            S.CUSTOMER_CONFIRMATION_PENDING_ETOKEN -> if (now >= o.expires) {
                o.status = S.C_TIMEOUT_ETOKEN
                push(o.driver, S.C_TIMEOUT_ETOKEN, listOf(o.m))
            }
        }
    }

    /** Sends an "OrderEvent" to the driver's sockets. */
    private fun push(d: Driver?, type: String, order: Any?, message: String? = null) {
        if (d == null) return
        val json = gson.toJson(mapOf("type" to type, "order" to order, "message" to message))
        log("OrderEvent $type to driver ${d.id}" + if (d.sockets.isEmpty()) " (not connected)" else "")
        d.sockets.forEach { it.send(Events.ORDER_EVENT, JSONObject(json)) }
    }

    // ---- e-token deliveries

    private fun <T> page(list: List<T>, r: Req) = list.drop(r.i("skip") ?: 0).take(r.i("take") ?: list.size)

    private fun areas(r: Req): Reply {
        val day = r.i("day")?.let { Seed.days[(it - 1).coerceIn(0, 6)] }
        val here = r.at()
        val list = Seed.areas.filter { day == null || it["${day}_service"] == 1 }.map { a ->
            LinkedHashMap(a).apply { put("distance", here?.let { round2(Maps.km(it, pos(a, "address_latitude", "address_longitude")!!)) }) }
        }.sortedBy { it["distance"] as Double? ?: 0.0 }
        return ok(page(list, r))
    }

    private fun todayOrder(c: Map<String, Any?>) = orders.values.lastOrNull {
        it.m["organisation_coupon_user_id"] == c["organisation_coupon_user_id"] && (it.m["created_at"] as String).take(10) == iso(now()).take(10)
    }

    private fun customers(r: Req): Reply {
        val here = r.at()
        val list = Seed.customers.filter { it["organisation_area_id"] == r.i("organisation_area_id") }
            .sortedBy { c -> here?.let { Maps.km(it, pos(c, "latitude", "longitude")!!) } ?: 0.0 }
            .map { c -> LinkedHashMap(c).apply { put("todayOrderStatus", todayOrder(c)?.status ?: "NoOrder") } }
        return ok(mapOf("customers" to page(list, r)))
    }

    private fun startDelivery(me: Driver, r: Req): Reply {
        val c = Seed.customers.find { it["organisation_coupon_user_id"] == r.i("organisation_coupon_user_id") } ?: return fail(404, "No such customer")
        todayOrder(c)?.takeIf { it.status !in FINAL }?.let { return fail(400, "A delivery to ${c["name"]} is already under way", it.m) }
        val here = r.at() ?: me.at() ?: return fail(400, "latitude and longitude are required")
        val fields = mapOf(
            "category_brand_product_id" to c["category_brand_product_id"], "product_quantity" to c["bottle_quantity"],
            "pickup_latitude" to here[0], "pickup_longitude" to here[1], "pickup_address" to "Driver's position",
            "dropoff_latitude" to c["latitude"], "dropoff_longitude" to c["longitude"], "dropoff_address" to c["address"],
            "payment_type" to PaymentType.E_TOKEN, "organisation_coupon_user_id" to c["organisation_coupon_user_id"],
            "name" to c["name"], "phone_number" to c["phone_number"], "future" to "0"
        ).mapValues { it.value.toString() }
        val req = Req(fields)
        val o = booking(req, rider(req))!!
        o.direct = true
        assign(o, me)
        o.status = S.ONGOING
        turn(me, o)
        return ok(o.m, "Delivery started")
    }

    // ---- side menu

    private fun earnings(me: Driver, r: Req): Reply {
        val from = parseTime(r.s("start_date")) ?: 0L
        val to = parseTime(r.s("end_date"))?.let { it + 86_399_999 } ?: Long.MAX_VALUE // the end date's whole day
        val done = mine(me, DONE)
        val inRange = done.filter { it.doneAt in from..to }
        val daily = inRange.groupBy { iso(it.doneAt).take(10) }.toSortedMap().map { (day, os) ->
            mapOf("_id" to day, "bookings" to os.size, "earning" to round2(os.sumOf { it.earned }))
        }
        return ok(mapOf(
            "totalEarnings" to round2(done.sumOf { it.earned }), "weeklyEarnings" to round2(inRange.sumOf { it.earned }),
            "totalBooking" to inRange.size, "totalUpcomingBooking" to mine(me, UPCOMING).size,
            "totalCancelledBooking" to mine(me, CANCELLED).count { (parseTime(it.m["updated_at"] as String) ?: 0L) in from..to },
            "daily" to daily
        ))
    }

    /** Pickup points of all orders, counted per cell of about a km. */
    private fun heatMap(me: Driver): Reply {
        val here = me.at()
        val cells = orders.values.groupBy { Math.round(it.pickup()[0] * 100) to Math.round(it.pickup()[1] * 100) }.values
        return ok(cells.map { os ->
            val p = doubleArrayOf(os.map { it.pickup()[0] }.average(), os.map { it.pickup()[1] }.average())
            mapOf("pickup_latitude" to p[0], "pickup_longitude" to p[1], "count" to os.size,
                "distance" to (here?.let { Maps.km(it, p).roundToInt() } ?: 0))
        }.sortedByDescending { it["count"] as Int })
    }

    // ---- the customer's and the admin's side

    private fun customer(call: String, r: Req): Reply {
        if (call == "POST customer/placeOrder") {
            val o = booking(r, rider(r)) ?: return fail(400, "pickup_latitude, pickup_longitude and a category or product are required")
            o.expires = now() + (r.i("timeout") ?: offerSeconds) * 1000L
            offer(o)
            log("Order ${o.id} placed for ${o.m["order_timings"]}, offered to drivers ${o.offered}")
            return ok(o.m, "Order placed")
        }
        val o = orders[r.l("order_id")] ?: return fail(404, "No such order")
        return when (call) {
            "GET customer/order" -> ok(o.m)
            "POST customer/cancelOrder" -> {
                if (o.status in FINAL) return fail(400, "This order is ${o.status}", o.m)
                val searching = o.status == S.SEARCHING
                o.m["cancel_reason"] = r.s("reason")
                o.m["cancelled_by"] = "Customer"
                o.status = S.CUSTOMER_CANCEL
                if (searching) for (d in holders(o)) push(d, E.SERVICE_CANCEL, o.m)
                else push(o.driver, E.CUSTOMER_CANCEL, o.m)
                ok(o.m, "Order cancelled")
            }
            "POST customer/changeDestination" -> {
                if (o.status !in ACTIVE || o.driver == null) return fail(400, "This order is ${o.status}", o.m)
                val at = r.at("dropoff_")
                    ?: return fail(400, "dropoff_latitude and dropoff_longitude are required")
                o.m["dropoff_latitude"] = at[0]
                o.m["dropoff_longitude"] = at[1]
                o.m["dropoff_address"] = r.s("dropoff_address") ?: "Dropoff point"
                push(o.driver, E.DESTINATION_UPDATED, o.m)
                ok(o.m, "Destination changed")
            }
            "POST customer/halfwayStop" -> ask(o, "halfway", E.SERVICE_HALFWAY_STOP, o.m)
            "POST customer/cancelHalfwayStop" -> unask(o, "halfway", E.SERVICE_HALFWAY_CANCEL)
            "POST customer/breakdown" -> ask(o, "breakdown", E.SERVICE_BREAKDOWN_REQUEST,
                listOf(mapOf("order_id" to o.id, "pickup_latitude" to o.pickup()[0], "pickup_longitude" to o.pickup()[1])))
            "POST customer/cancelBreakdown" -> unask(o, "breakdown", E.SERVICE_BREAKDOWN_CANCEL)
            "POST customer/confirmEToken" -> {
                if (o.status != S.CUSTOMER_CONFIRMATION_PENDING_ETOKEN) return fail(400, "This order is ${o.status}", o.m)
                o.status = if (r.i("confirm") == 0) E.CUSTOMER_CANCELLED_ETOKEN else S.CUSTOMER_CONFIRM_ETOKEN
                o.doneAt = now()
                push(o.driver, o.status, listOf(o.m))
                ok(o.m, o.status)
            }
            "POST customer/rate" -> {
                if (o.status !in DONE) return fail(400, "This order is ${o.status}", o.m)
                val stars = r.i("ratings")?.takeIf { it in 1..5 } ?: return fail(400, "ratings must be 1 to 5")
                o.m["ratingByUser"] = rating(stars, r.s("comments"), "Customer")
                o.driver?.let { d ->
                    d.ratings += stars
                    d.d["user_rating"] = mapOf("rating_avg" to String.format(Locale.US, "%.1f", d.ratings.average()), "rating_count" to d.ratings.size.toString())
                    push(d, E.CUSTOMER_RATED_SERVICE, o.m)
                }
                ok(o.m, "Thanks for rating")
            }
            else -> fail(404, "No such call")
        }
    }

    private fun ask(o: Ord, what: String, type: String, payload: Any): Reply {
        if (o.status != S.ONGOING || o.driver == null) return fail(400, "The ride is not under way", o.m)
        o.asked = what
        push(o.driver, type, payload)
        return ok(o.m, "The driver was asked")
    }

    private fun unask(o: Ord, what: String, type: String): Reply {
        if (o.asked != what) return fail(400, "No $what was asked", o.m)
        o.asked = null
        push(o.driver, type, o.m)
        return ok(o.m, "Request withdrawn")
    }

    private fun admin(call: String, r: Req): Reply {
        when (call) {
            "GET admin/messages" -> return ok(messages)
            "POST admin/deleteNotice" -> {
                notices.removeAll { it["notification_id"] == r.i("notification_id") }
                return ok(notices, "Notice deleted")
            }
            "POST admin/cancelOrder", "POST admin/completeOrder" -> return office(call, r)
            "POST admin/approveDriver" -> {}
            else -> return fail(404, "No such call")
        }
        val phone = r.s("phone_number")?.filter { it.isDigit() }
        val d = drivers.find { it.phone == phone || it.id == r.i("user_detail_id") } ?: return fail(404, "No such driver")
        d.d["approved"] = if (r.s("approved") == "0") "0" else "1"
        if (d.d["approved"] == "0") d.d["online_status"] = "0"
        log("Driver ${d.id} approved=${d.d["approved"]}")
        return ok(d.d, if (d.d["approved"] == "1") "Driver approved" else "Driver blocked")
    }

    /** The office cancels an order (its drivers hear SYSTEM_CANCELLED) or ends a ride under way (SERVICE_COMPLETE). */
    private fun office(call: String, r: Req): Reply {
        val o = orders[r.l("order_id")] ?: return fail(404, "No such order")
        if (call == "POST admin/completeOrder") {
            if (o.status != S.ONGOING) return fail(400, "This order is ${o.status}", o.m)
            complete(o, distance(o, r, o.driver?.at() ?: o.dropoff()), S.SERVICE_COMPLETE)
            push(o.driver, E.SERVICE_COMPLETE, o.m)
            return ok(o.m, "Ride ended")
        }
        if (o.status in FINAL) return fail(400, "This order is ${o.status}", o.m)
        val told = if (o.status == S.SEARCHING) holders(o) else listOfNotNull(o.driver)
        o.status = E.SYSTEM_CANCELLED
        told.forEach { push(it, E.SYSTEM_CANCELLED, o.m) }
        return ok(o.m, "Order cancelled")
    }

    // ---- socket.io

    @Synchronized
    fun connect(s: SocketIoSocket): Boolean {
        val d = byToken((s.connectData as? JSONObject)?.optString("token")) ?: return false
        d.sockets += s
        return true
    }

    @Synchronized
    fun disconnect(s: SocketIoSocket) = drivers.forEach { it.sockets -= s }

    /** An event the app emits ("update" or "CommonEvent"); returns its ack. */
    @Synchronized
    fun event(s: SocketIoSocket, name: String, data: Any?): String {
        val j = runCatching { JsonParser.parseString(data.toString()).asJsonObject }.getOrNull() ?: JsonObject()
        fun str(k: String) = j[k]?.takeIf { it.isJsonPrimitive }?.asString
        val me = byToken(str("access_token")) ?: drivers.find { s in it.sockets }
            ?: return gson.toJson(mapOf("statusCode" to 401, "msg" to "Unknown driver"))
        val at = str("latitude")?.toDoubleOrNull()?.let { la -> str("longitude")?.toDoubleOrNull()?.let { doubleArrayOf(la, it) } }
        at?.let { me.d["latitude"] = it[0]; me.d["longitude"] = it[1] }
        val type = str("type")
        return gson.toJson(when {
            name == "update" || type == CommonEventTypes.UPDATE_DATA -> {
                str("language_id")?.toIntOrNull()?.let { me.d["language_id"] = it }
                str("timezone")?.let { me.d["timezone"] = it }
                (str("notification_token") ?: str("fcm_id"))?.let { me.d["fcm_id"] = it }
                mapOf("statusCode" to 200, "msg" to "Updated", "AppDetail" to me.d)
            }
            type == "DCurrentOrders" -> {
                val live = mine(me, setOf(S.ONGOING, E.SERVICE_HALFWAY_STOP))
                if (at != null) live.filter { it.track.lastOrNull()?.contentEquals(at) != true }.forEach { it.track += at }
                mapOf("statusCode" to 200, "msg" to "Success", "result" to mapOf("orders" to live.map { o ->
                    mapOf("order_id" to o.id, "CRequest" to mapOf("full_track" to gson.toJson(o.track.map { mapOf("latitude" to it[0], "longitude" to it[1]) })))
                }))
            }
            type == E.CUSTOMER_SINGLE_ORDER -> orders.values.find { it.driver == me && it.m["order_token"] == str("order_token") }
                ?.let { mapOf("statusCode" to 200, "msg" to "Success", "result" to it.m) }
                ?: mapOf("statusCode" to 404, "msg" to "No such order")
            else -> mapOf("statusCode" to 400, "msg" to "Unknown event type $type")
        })
    }
}
