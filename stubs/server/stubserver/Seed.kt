package stubserver

/**
 * The stand-in server's seed data: service categories with their brands, products and prices,
 * organisations, support services, notices, demo videos, e-token delivery areas and their
 * customers. Everything else the server holds comes from the calls it gets.
 */
object Seed {

    /** Prices: a base (alpha) charge, per unit, per km and per kg. */
    class Product(
        val id: Int, val name: String, val actual: Int, val alpha: Double,
        val perQty: Double, val perKm: Double, val perWeight: Double
    ) {
        fun json(): J = linkedMapOf(
            "category_brand_product_id" to id, "name" to name, "description" to "$name, priced per unit and km",
            "sort_order" to id, "actual_value" to actual, "alpha_price" to alpha, "price_per_quantity" to perQty,
            "price_per_distance" to perKm, "price_per_weight" to perWeight
        )
    }

    class Brand(val id: Int, val name: String, val products: List<Product>)
    class Category(val id: Int, val name: String, val brands: List<Brand>)

    val categories = listOf(
        Category(1, "Gas", listOf(
            Brand(11, "Blue Flame", listOf(Product(111, "Cylinder 11 kg", 60, 5.0, 60.0, 1.0, 0.0), Product(112, "Cylinder 22 kg", 110, 5.0, 110.0, 1.0, 0.0))),
            Brand(12, "City Gas", listOf(Product(121, "Cylinder 25 kg", 120, 5.0, 120.0, 1.0, 0.0))))),
        Category(2, "Mineral water", listOf(
            Brand(20, "Oasis", emptyList()), // no products yet
            Brand(21, "Clear Spring", listOf(Product(211, "Bottle 5 gal", 12, 2.0, 12.0, 0.5, 0.0), Product(212, "Pack 24 x 0.5 l", 15, 2.0, 15.0, 0.5, 0.0))))),
        Category(3, "Water tanker", emptyList()), // no brands yet
        Category(4, "Freight", listOf(
            Brand(41, "Pickup", listOf(Product(411, "Pickup 1 ton", 0, 30.0, 0.0, 2.5, 0.05))),
            Brand(42, "Truck", listOf(Product(421, "Truck 3 ton", 0, 60.0, 0.0, 4.0, 0.04))))),
        Category(5, "Tow", listOf(
            Brand(51, "Flatbed", listOf(Product(511, "Car tow", 0, 80.0, 0.0, 5.0, 0.0))))),
        Category(7, "Freight small", listOf(
            Brand(71, "Van", listOf(Product(711, "Van", 0, 20.0, 0.0, 2.0, 0.05))))),
        Category(10, "Ambulance", listOf(
            Brand(101, "Care", listOf(Product(1011, "Ambulance", 0, 50.0, 0.0, 3.0, 0.0)))))
    )

    fun category(id: Int?) = categories.find { it.id == id }
    fun brand(id: Int?) = categories.flatMap { it.brands }.find { it.id == id }
    fun product(id: Int?) = categories.flatMap { c -> c.brands.flatMap { it.products } }.find { it.id == id }
    fun categoryOf(p: Product) = categories.first { c -> c.brands.any { p in it.products } }
    fun brandOf(p: Product) = categories.flatMap { it.brands }.first { p in it.products }

    val organisations = listOf(
        org(1, "Harbour Water Supply", "LIC-1001"), org(2, "Desert Gas Distribution", "LIC-1002"),
        org(3, "Gulf Freight Partners", "LIC-1003")
    )

    private fun org(id: Int, name: String, licence: String): J =
        linkedMapOf("organisation_id" to id, "name" to name, "image" to "org$id.png", "licence_number" to licence)

    val support = listOf("Roadside help", "Fuel delivery", "Tyre change", "Battery jump start")
        .mapIndexed { i, n -> linkedMapOf<String, Any?>("category_id" to 100 + i, "name" to n) }

    val notices = listOf(
        "Welcome" to "Go online from the home screen to start getting requests.",
        "Documents" to "Keep your vehicle registration valid to stay approved.",
        "Weekend demand" to "Pickups are busiest on Friday evenings near the marina."
    ).mapIndexed { i, (t, m) ->
        linkedMapOf<String, Any?>("notification_id" to i + 1, "title" to t, "message" to m, "created_at" to "2024-01-0${i + 1}T08:00:00.000Z")
    }

    val videos = listOf(
        "Going online" to "How to go online and take a request",
        "Ending a ride" to "Ending a ride, the invoice and rating the customer",
        "E-token deliveries" to "Delivering to organisation customers with e-tokens"
    ).mapIndexed { i, (t, d) -> linkedMapOf<String, Any?>("title" to t, "description" to d, "url" to "videos/demo${i + 1}.mp4") }

    val days = listOf("sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday")

    /** Delivery areas and the days (Sunday..Saturday) they are served. */
    val areas = listOf(
        area(1, 1, "Marina", "Marina Walk", 25.0805, 55.1403, "1111100"),
        area(2, 1, "Downtown", "Boulevard Plaza", 25.1972, 55.2744, "0111110"),
        area(3, 2, "Deira", "Al Rigga Road", 25.2637, 55.3226, "1010101")
    )

    private fun area(id: Int, org: Int, label: String, address: String, lat: Double, lng: Double, days: String): J {
        val a: J = linkedMapOf(
            "organisation_area_id" to id, "organisation_id" to org, "label" to label, "address" to address,
            "address_latitude" to lat, "address_longitude" to lng, "category_id" to 2,
            "deleted" to "0", "blocked" to "0", "created_at" to "2024-01-01T08:00:00.000Z", "updated_at" to "2024-01-01T08:00:00.000Z"
        )
        Seed.days.forEachIndexed { i, d -> a["${d}_service"] = days[i] - '0' }
        return a
    }

    /** E-token customers of the areas, each with the product and bottles they take. */
    val customers = listOf(
        customer(1, 1, "Amira Haddad", 501110001, "Tower 4, Marina Walk", 25.0812, 55.1410, 211, 3),
        customer(2, 1, "Omar Khalil", 501110002, "Tower 9, Marina Walk", 25.0790, 55.1395, 211, 2),
        customer(3, 2, "Lina Saeed", 501110003, "Boulevard Plaza 2", 25.1968, 55.2751, 212, 1),
        customer(4, 3, "Yusuf Rahman", 501110004, "Al Rigga Road 17", 25.2641, 55.3230, 211, 4)
    )

    private fun customer(id: Int, area: Int, name: String, phone: Long, address: String, lat: Double, lng: Double, product: Int, qty: Int): J {
        val p = product(product)!!
        return linkedMapOf(
            "organisation_coupon_user_id" to id, "organisation_area_id" to area, "name" to name, "phone_number" to phone,
            "address" to address, "latitude" to lat, "longitude" to lng, "category_brand_product_id" to product,
            "brand_name" to brandOf(p).name, "product_name" to p.name, "bottle_quantity" to qty, "ratings_avg" to "4"
        )
    }
}
