/*
 * Stand-in for the Geddam API server, which can't be reached here: the paths of ApiService and
 * NetworkService, on the JDK's HTTP server at 127.0.0.1 on a free port. A form body goes to the same
 * routes as a JSON body. Point the app at it with the setting
 * geddam.api.url (System.setProperty("geddam.api.url", server.url)).
 */
package com.evvario.geddam.server

import com.evvario.geddam.data.remote.LoginRequest
import com.evvario.geddam.data.remote.NewTripResponse
import com.evvario.geddam.data.remote.PostTripRequest
import com.evvario.geddam.data.remote.RegisterRequest
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

class ApiServer : AutoCloseable {
    /**
     * Both sides' accounts, by phone.
     */
    val accounts = LinkedHashMap<String, RegisterRequest>()
    val trips = ArrayList<NewTripResponse>()
    private val tokens = HashMap<String, String>()
    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url get() = "http://127.0.0.1:${server.address.port}/api/"

    init {
        server.createContext("/api/") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val text = exchange.requestBody.reader().readText()
        val type = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
        val body = if (type.startsWith("application/x-www-form-urlencoded")) gson.toJson(fields(text)) else text
        val phone = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { tokens[it] }
        val route = exchange.requestMethod + " " + exchange.requestURI.path.removePrefix("/api/")
        val (status, answer) = synchronized(this) { route(route, body, phone) }
        val bytes = gson.toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun route(route: String, body: String, phone: String?): Pair<Int, Any> = when (route) {
        "POST provider/new", "POST user/new" -> register(gson.fromJson(body, RegisterRequest::class.java))
        "POST provider/login", "POST user/login" -> login(gson.fromJson(body, LoginRequest::class.java))
        "GET trips" -> 200 to trips
        "POST trips/new" -> if (phone == null) refused() else postTrip(phone, gson.fromJson(body, PostTripRequest::class.java))
        "POST trips/cancel" -> if (phone == null) refused() else cancel(phone)
        "POST user/sendPush" -> sendPush(gson.fromJson(body, JsonObject::class.java))
        else -> 404 to mapOf("error" to "no such path")
    }

    private fun register(request: RegisterRequest): Pair<Int, Any> {
        if (request.phone in accounts) return 422 to mapOf("error" to "phone already registered")
        accounts[request.phone] = request
        return 200 to mapOf("success" to "registered")
    }

    private fun login(request: LoginRequest): Pair<Int, Any> {
        if (accounts[request.phone]?.password != request.password) return refused()
        val token = UUID.randomUUID().toString()
        tokens[token] = request.phone
        return 200 to mapOf("access_token" to token, "token" to token, "token_type" to "bearer", "expires_in" to 3600)
    }

    private fun postTrip(phone: String, request: PostTripRequest): Pair<Int, Any> {
        val now = now()
        trips.add(NewTripResponse(now, trips.size + 1, request.providerName, request.providerPhone,
            providerId(phone), request.providerSeats, 0, request.providerStreet, request.providerTime, now))
        return 200 to mapOf("success" to "trip posted")
    }

    /**
     * Posts the trip for the account with the push's phone; the push itself can't be sent here. An
     * account made by NetworkService.doRegister has no name.
     */
    private fun sendPush(push: JsonObject): Pair<Int, Any> {
        val phone = push["phone"].asString
        val account = accounts[phone] ?: return refused()
        val (street, seats, time) = listOf("street", "seats", "time").map { push[it].asString }
        return postTrip(phone, PostTripRequest(account.name.orEmpty(), phone, street, seats, time))
    }

    /**
     * Marks the account's open trips full (status 1).
     */
    private fun cancel(phone: String): Pair<Int, Any> {
        val open = trips.withIndex().filter { it.value.provider_id == providerId(phone) && it.value.status == 0 }
        if (open.isEmpty()) return 404 to mapOf("error" to "no open trip")
        open.forEach { trips[it.index] = it.value.copy(status = 1, updated_at = now()) }
        return 200 to mapOf("success" to "trip full")
    }

    private fun providerId(phone: String) = accounts.keys.indexOf(phone) + 1

    /**
     * A form body's URL-decoded fields.
     */
    private fun fields(form: String) = form.split("&").filter { it.isNotEmpty() }
        .associate { decode(it.substringBefore("=")) to decode(it.substringAfter("=", "")) }

    private fun decode(text: String) = URLDecoder.decode(text, "UTF-8")

    private fun refused() = 401 to mapOf("error" to "unauthenticated")

    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
}
