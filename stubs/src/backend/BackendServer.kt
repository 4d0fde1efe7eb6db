// Stand-in for the shop's backend server (login, catalogue, addresses, orders) and the SMS gateway
// (GET /dev/bulkV2). Plain JDK HttpServer + Gson, in-memory, seeded from stubs/backend-seed.json.
package backend

import com.google.gson.Gson
import com.jalnemex.toyopay.data.model.AddressModel
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

private data class StateRow(val id: Int = 0, val m_state_name: String = "")
private data class CityRow(val id: Int = 0, val m_city_name: String = "", val stateId: Int = 0)
private data class PincodeRow(val id: Int = 0, val m_pincode_value: String = "", val cityId: Int = 0)
private data class CategoryRow(val name: String = "", val Image: String = "")

private data class ProductRow(
    val id: String = "",
    val productId: String = "",
    val productName: String = "",
    val productBrand: String = "",
    val productImage: String = "",
    val productDes: String = "",
    val productCategory: String = "",
    val productPrice: Int = 0,
    val productRating: Float = 0f,
    val productHave: Boolean = false,
    val productDisCount: String = "",
    val productQuantity: Int = 1,
    // only set on ordered lines; Gson leaves nulls out
    val orderUid: String? = null,
    val rzpStatus: String? = null,
    val addressUid: String? = null
)

private data class Seed(
    val states: List<StateRow> = emptyList(),
    val cities: List<CityRow> = emptyList(),
    val pincodes: List<PincodeRow> = emptyList(),
    val categories: List<CategoryRow> = emptyList(),
    val coverProduct: List<ProductRow> = emptyList(),
    val newProduct: List<ProductRow> = emptyList(),
    val saleProduct: List<ProductRow> = emptyList()
)

private class StoredUser(
    val name: String,
    val email: String,
    val phone: String,
    var password: String,
    val uid: String,
    val image: String = ""
)

private data class UserReply(
    val userName: String? = null,
    val userImage: String? = null,
    val userUid: String? = null,
    val userEmail: String? = null,
    val userAddress: List<AddressModel> = emptyList(),
    val userPhone: String? = null,
    val message: String
)

private data class ResetReply(
    val userName: String,
    val userImage: String,
    val userUid: String,
    val userEmail: String,
    val userPhone: Long
)

private data class OrderRow(
    val _id: String,
    val id: String,
    val account_id: String,
    val __v: String,
    val products: List<ProductRow>
)

private data class OrderReply(
    val order: List<ProductRow> = emptyList(),
    val orders: List<OrderRow> = emptyList(),
    val intent_url: String = ""
)

private class BadRequest(message: String) : Exception(message)

private class Reply(val status: Int, val body: Any)

class BackendServer(
    port: Int = 8000,
    seedFile: File = File("stubs/backend-seed.json")
) {
    private val requestedPort = port
    private val gson = Gson()
    private val seed: Seed = loadSeed(seedFile)

    private val lock = Any()
    private val users = ArrayList<StoredUser>()
    private val addresses = LinkedHashMap<String, MutableList<AddressModel>>()
    private val orders = LinkedHashMap<String, MutableList<OrderRow>>()
    private val smsLog = ArrayList<Pair<String, String>>()
    private var orderCount = 0

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** The bound port once started (port 0 picks a free one), else the port asked for. */
    val port: Int
        get() = server?.address?.port ?: requestedPort

    /** (number, message) of every SMS the gateway accepted, in the order sent. */
    val sentSms: List<Pair<String, String>>
        get() = synchronized(smsLog) { smsLog.toList() }

    private val catalogue: List<ProductRow> =
        (seed.coverProduct + seed.newProduct + seed.saleProduct).distinctBy { it.productId }

    private fun loadSeed(file: File): Seed {
        require(file.isFile) { "Seed file not found: ${file.absolutePath}" }
        return gson.fromJson(file.readText(), Seed::class.java)
    }

    fun start(): BackendServer {
        check(server == null) { "already started" }
        val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0)
        val pool = Executors.newFixedThreadPool(4)
        http.createContext("/") { exchange -> handle(exchange) }
        http.executor = pool
        http.start()
        server = http
        executor = pool
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            route(exchange)
        } catch (e: BadRequest) {
            Reply(400, mapOf("message" to e.message))
        } catch (e: JsonParseException) {
            Reply(400, mapOf("message" to "Malformed JSON"))
        } catch (e: Exception) {
            Reply(500, mapOf("message" to (e.message ?: "Server error")))
        }
        val bytes = gson.toJson(reply.body).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(exchange: HttpExchange): Reply {
        val path = exchange.requestURI.path.trimEnd('/')
        val method = exchange.requestMethod.uppercase()
        if (method == "GET") {
            return when (path) {
                "/getcategory" -> Reply(200, seed.categories)
                "/getproduct" -> Reply(200, mapOf(
                    "coverProduct" to seed.coverProduct,
                    "newProduct" to seed.newProduct,
                    "saleProduct" to seed.saleProduct
                ))
                "/dev/bulkV2" -> sendSms(exchange.requestURI.rawQuery)
                else -> notFound()
            }
        }
        if (method != "POST") return notFound()
        val handler: ((JsonObject) -> Reply) = when (path) {
            "/login" -> ::login
            "/register" -> ::register
            "/resetpassword" -> ::resetPassword
            "/states" -> { _ -> Reply(200, seed.states) }
            "/city" -> ::cities
            "/pincode" -> ::pincodes
            "/getproductscat" -> ::productsOfCategory
            "/address" -> ::addAddress
            "/getaddress" -> ::getAddresses
            "/placeorder", "/placeorderintent" -> ::placeOrder
            "/getorder" -> ::getOrders
            else -> return notFound()
        }
        val text = exchange.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
        val element: JsonElement = JsonParser.parseString(text)
        if (!element.isJsonObject) throw BadRequest("Malformed JSON")
        return handler(element.asJsonObject)
    }

    private fun notFound() = Reply(404, mapOf("message" to "Not found"))

    private fun JsonObject.str(name: String): String =
        get(name)?.takeUnless { it.isJsonNull }?.asString?.trim() ?: ""

    private fun JsonObject.int(name: String): Int =
        get(name)?.takeUnless { it.isJsonNull }?.asInt ?: 0

    private fun findUser(emailOrPhone: String): StoredUser? =
        users.firstOrNull { it.email.equals(emailOrPhone, ignoreCase = true) || it.phone == emailOrPhone }

    private fun userReply(user: StoredUser, message: String) = UserReply(
        userName = user.name,
        userImage = user.image,
        userUid = user.uid,
        userEmail = user.email,
        userAddress = addresses[user.uid]?.toList() ?: emptyList(),
        userPhone = user.phone,
        message = message
    )

    private fun login(body: JsonObject): Reply = synchronized(lock) {
        val id = body.str("email")
        val password = body.str("password")
        val user = findUser(id)
        if (id.isEmpty() || user == null || user.password != password) {
            Reply(200, UserReply(message = "Invalid email/phone or password"))
        } else {
            Reply(200, userReply(user, "Login successful"))
        }
    }

    private fun register(body: JsonObject): Reply = synchronized(lock) {
        val name = body.str("userName")
        val email = body.str("userEmail")
        val phone = body.str("userPhone")
        val password = body.str("password")
        if (name.isEmpty() || email.isEmpty() || phone.isEmpty() || password.isEmpty()) {
            return Reply(200, UserReply(message = "All fields are required"))
        }
        if (users.any { it.email.equals(email, ignoreCase = true) || it.phone == phone }) {
            return Reply(200, UserReply(message = "Email or phone already registered"))
        }
        val user = StoredUser(name, email, phone, password, UUID.randomUUID().toString())
        users.add(user)
        Reply(200, userReply(user, "Registered successfully"))
    }

    private fun resetPassword(body: JsonObject): Reply = synchronized(lock) {
        val id = body.str("email")
        val password = body.str("password")
        val user = if (id.isEmpty()) null else findUser(id)
        if (user == null) return Reply(404, mapOf("message" to "User not found"))
        if (password.isEmpty()) throw BadRequest("Password is required")
        user.password = password
        val phone = user.phone.filter { it.isDigit() }.toLongOrNull() ?: 0L
        Reply(200, ResetReply(user.name, user.image, user.uid, user.email, phone))
    }

    private fun cities(body: JsonObject): Reply {
        val stateId = body.int("id")
        return Reply(200, seed.cities.filter { it.stateId == stateId }
            .map { mapOf("id" to it.id, "m_city_name" to it.m_city_name) })
    }

    private fun pincodes(body: JsonObject): Reply {
        val cityId = body.int("id")
        return Reply(200, seed.pincodes.filter { it.cityId == cityId }
            .map { mapOf("id" to it.id, "m_pincode_value" to it.m_pincode_value) })
    }

    private fun productsOfCategory(body: JsonObject): Reply {
        val category = body.str("productCategory")
        return Reply(200, mapOf("Product" to catalogue.filter { it.productCategory == category }))
    }

    private fun addAddress(body: JsonObject): Reply = synchronized(lock) {
        val userUid = body.str("userUid")
        if (userUid.isEmpty()) throw BadRequest("userUid is required")
        val address = AddressModel(
            userUid = userUid,
            name = body.str("name"),
            phone = body.str("phone"),
            address = body.str("address"),
            city = body.str("city"),
            state = body.str("state"),
            pincode = body.str("pincode"),
            landmark = body.str("landmark"),
            addressUid = UUID.randomUUID().toString()
        )
        val list = addresses.getOrPut(userUid) { ArrayList() }
        list.add(address)
        Reply(200, mapOf("address" to list.toList()))
    }

    private fun getAddresses(body: JsonObject): Reply = synchronized(lock) {
        Reply(200, mapOf("address" to (addresses[body.str("userUid")]?.toList() ?: emptyList())))
    }

    private fun placeOrder(body: JsonObject): Reply {
        val userUid = body.str("userUid")
        val rzpStatus = body.str("rzpStatus")
        val addressUid = body.str("addressUid")
        if (userUid.isEmpty()) throw BadRequest("userUid is required")
        val lines = body.get("products")
        if (lines == null || !lines.isJsonArray || lines.asJsonArray.size() == 0) {
            throw BadRequest("No products in the order")
        }
        val ordered = lines.asJsonArray.map { element ->
            if (!element.isJsonObject) throw BadRequest("Malformed product line")
            val line = element.asJsonObject
            val productId = line.str("productId")
            val product = catalogue.firstOrNull { it.productId == productId || it.id == productId }
                ?: throw BadRequest("Unknown product: $productId")
            product.copy(productQuantity = line.int("productQuantity"))
        }
        val order = synchronized(lock) {
            orderCount++
            val orderUid = String.format("ORD%06d", orderCount)
            val stamped = ordered.map { it.copy(orderUid = orderUid, rzpStatus = rzpStatus, addressUid = addressUid) }
            orders.getOrPut(userUid) { ArrayList() }.add(OrderRow(orderUid, orderUid, userUid, "0", stamped))
            stamped
        }
        return Reply(200, OrderReply(order = order))
    }

    private fun getOrders(body: JsonObject): Reply = synchronized(lock) {
        Reply(200, OrderReply(orders = orders[body.str("userUid")]?.toList() ?: emptyList()))
    }

    // Stands in for the SMS gateway's send call, but no text is sent: the (number, message) pair
    // is only appended to smsLog, where sentSms reads it, and printed to standard output, while
    // the gateway it imitates delivers the SMS to the phone.
    private fun sendSms(rawQuery: String?): Reply {
        val params = HashMap<String, String>()
        rawQuery?.split("&")?.forEach { part ->
            if (part.isEmpty()) return@forEach
            val key = URLDecoder.decode(part.substringBefore("="), Charsets.UTF_8)
            val value = URLDecoder.decode(part.substringAfter("=", ""), Charsets.UTF_8)
            params[key] = value
        }
        val number = params["numbers"] ?: ""
        if (!Regex("\\d{10}").matches(number)) {
            return Reply(200, mapOf("return" to false, "status_code" to 411, "message" to "Invalid Numbers"))
        }
        val message = params["message"] ?: ""
        synchronized(smsLog) { smsLog.add(number to message) }
        println("SMS to $number: $message")
        return Reply(200, mapOf(
            "return" to true,
            "request_id" to UUID.randomUUID().toString(),
            "message" to listOf("SMS sent successfully.")
        ))
    }
}

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 8000
    val server = if (args.size > 1) BackendServer(port, File(args[1])) else BackendServer(port)
    server.start()
    println("Backend running at http://127.0.0.1:${server.port}/")
}
