/*
 * Stand-in for the app's REST backend (the nine calls of rest/STApiInterface.kt under "/api/") and
 * for the speed-test file server that MapActivity downloads from (GET /files/test1Mb.db, reached
 * through the JVM's http.proxyHost / http.proxyPort). It keeps its data in memory, loaded from
 * seed.json beside it, and answers from what it is sent. Not part of the app.
 */
package stubs

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.TimeZone
import java.util.UUID
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

typealias Row = MutableMap<String, Any?>

class Backend(port: Int) {
    private val json = Moshi.Builder().build().adapter(Any::class.java)
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val speedTestFile = ByteArray(1 shl 20).also { Random().nextBytes(it) }
    private val utc = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }
    private val month = SimpleDateFormat("yyyy-MM", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }

    private var provinces = listOf<Row>()
    private var locationTypes = listOf<Row>()
    private val users = mutableListOf<Row>()
    private val pois = mutableListOf<Row>()
    private val visits = mutableListOf<Row>()
    private val tokens = mutableMapOf<String, Int>()

    val port: Int get() = server.address.port

    init {
        reset()
        server.createContext("/") { exchange -> handle(exchange) }
    }

    fun start(): Backend = apply { server.start() }

    fun stop() = server.stop(0)

    /** Drops everything stored since the start and loads seed.json again. */
    @Synchronized
    fun reset() {
        @Suppress("UNCHECKED_CAST")
        val seed = json.fromJson(Backend::class.java.getResourceAsStream("/seed.json")!!.reader().readText()) as Map<String, List<Row>>
        provinces = seed.getValue("provinces").map { numbers(it) }
        locationTypes = seed.getValue("location_types").map { numbers(it) }
        users.clear(); users.addAll(seed.getValue("users").map { numbers(it) })
        pois.clear(); pois.addAll(seed.getValue("pois").map { numbers(it) })
        visits.clear()
        tokens.clear()
    }

    /** JSON numbers come back as Double: ids, radius and target are whole numbers. */
    private fun numbers(row: Map<String, Any?>): Row =
        row.mapValues { (_, v) -> if (v is Double) v.toInt() else v }.toMutableMap()

    private class Reply(val status: Int, val body: Any?)

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            synchronized(this) { route(exchange) }
        } catch (e: Exception) {
            Reply(400, mapOf("message" to e.toString()))
        }
        val bytes = reply.body as? ByteArray ?: json.toJson(reply.body).toByteArray()
        exchange.responseHeaders.add("Content-Type", if (reply.body is ByteArray) "application/octet-stream" else "application/json")
        exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(exchange: HttpExchange): Reply {
        val call = "${exchange.requestMethod} ${exchange.requestURI.path}"
        if (call == "GET /files/test1Mb.db") return Reply(200, speedTestFile)
        @Suppress("UNCHECKED_CAST")
        val body = if (exchange.requestMethod == "POST") json.fromJson(exchange.requestBody.reader().readText()) as Map<String, Any?> else mapOf()
        when (call) {
            "POST /api/register" -> return register(body)
            "POST /api/login" -> return login(body)
        }
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val caller = users.find { it["id"] == tokens[token] } ?: return Reply(401, mapOf("message" to "Unauthenticated."))
        val query = query(exchange)
        val start = query["startDateTime"]?.toLong() ?: 0L
        val end = query["endDateTime"]?.toLong() ?: Long.MAX_VALUE
        return when (call) {
            "GET /api/poi/provinces" -> Reply(200, mapOf("provinces" to provinces))
            "GET /api/poi/location_types" -> Reply(200, mapOf("location_types" to locationTypes))
            "POST /api/poi/create" -> createPoi(caller, body)
            "POST /api/poi/near_by_poi" -> nearByPois(caller, body)
            "POST /api/poi/visit" -> visit(caller, body)
            "GET /api/poi/report" -> {
                val userId = query["userID"]?.toInt()?.takeIf { it != 0 } ?: caller["id"]
                val user = users.find { it["id"] == userId } ?: return Reply(404, mapOf("message" to "No such user."))
                Reply(200, report(user, start, end))
            }
            "GET /api/poi/supervisor_report" -> Reply(200, report(caller, start, end) + mapOf(
                "users_report" to users.filter { it["report_to"] == caller["id"] }
                    .map { report(it, start, end).minus("visits") + mapOf("user" to public(it)) }
            ))
            else -> Reply(404, mapOf("message" to "Not found: $call"))
        }
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }.associate {
            val (k, v) = it.split("=", limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    /** The fields of [names] that are missing or empty in [body], as ResponseError's "errors". */
    private fun required(body: Map<String, Any?>, vararg names: String): MutableMap<String, List<String>> =
        names.filter { body[it]?.toString().isNullOrEmpty() }
            .associateWith { listOf("The ${it.replace('_', ' ')} field is required.") }.toMutableMap()

    private fun invalid(errors: Map<String, List<String>>) =
        Reply(422, mapOf("message" to "The given data was invalid.", "errors" to errors))

    private fun public(user: Row): Map<String, Any?> = user.minus("password")

    private fun register(body: Map<String, Any?>): Reply {
        val errors = required(body, "first_name", "middle_name", "last_name", "username", "password", "phone", "email")
        for (unique in listOf("username", "email")) {
            if (users.any { it[unique] == body[unique] }) errors[unique] = listOf("The $unique has already been taken.")
        }
        if (errors.isNotEmpty()) return invalid(errors)
        val user = body.filterKeys { it in listOf("first_name", "middle_name", "last_name", "username", "password", "phone", "email") }.toMutableMap()
        user += mapOf(
            "id" to nextId(users), "is_approved" to "0", "is_supervisor" to "0", "is_manager" to "0",
            "is_senior_manager" to "0", "is_super_admin" to "0", "created_at" to utc.format(Date())
        )
        users.add(user)
        return Reply(201, public(user))
    }

    private fun login(body: Map<String, Any?>): Reply {
        val name = body["email"]
        val user = users.find { it["username"] == name || it["email"] == name }
        if (user == null || user["password"] != body["password"] || user["is_approved"] != "1") {
            return Reply(401, mapOf("message" to "These credentials do not match our records."))
        }
        val token = UUID.randomUUID().toString()
        tokens[token] = user["id"] as Int
        return Reply(200, mapOf("token" to token, "user" to public(user)))
    }

    private fun createPoi(caller: Row, body: Map<String, Any?>): Reply {
        val errors = required(body, "geofencing_name", "location_id", "province_id", "latitude", "longitude", "radius")
        if (errors.isNotEmpty()) return invalid(errors)
        val poi: Row = mutableMapOf(
            "id" to nextId(pois), "geofencing_name" to body["geofencing_name"],
            "latitude" to body["latitude"].toString(), "longitude" to body["longitude"].toString(),
            "radius" to body["radius"].toString().toInt(), "target" to 0,
            "location_id" to body["location_id"].toString().toInt(), "province_id" to body["province_id"].toString().toInt(),
            "status" to 1, "created_by" to caller["id"], "created_at" to utc.format(Date())
        )
        pois.add(poi)
        return Reply(200, mapOf("poi" to poi))
    }

    private fun nearByPois(caller: Row, body: Map<String, Any?>): Reply {
        val latitude = body["latitude"].toString().toDouble()
        val longitude = body["longitude"].toString().toDouble()
        val start = (body["startDateTime"] as? Number)?.toLong() ?: 0L
        val end = (body["endDateTime"] as? Number)?.toLong() ?: Long.MAX_VALUE
        val list = pois.map { poi ->
            val mine = visits.filter { it["user_id"] == caller["id"] && it["poi_id"] == poi["id"] }
            mapOf(
                "poi" to poi + mapOf("distance" to metres(latitude, longitude, poi)),
                "location_type" to locationTypes.find { it["id"] == poi["location_id"] },
                "assign_target_visits_per_month" to poi["target"],
                "poi_visited_of_current_month" to mine.count { thisMonth(it) },
                "is_visited_current_day" to if (mine.any { at(it) in start until end }) 1 else 0
            )
        }.sortedBy { (it["poi"] as Map<*, *>)["distance"] as Double }
        return Reply(200, mapOf("near_by_pois" to list))
    }

    private fun visit(caller: Row, body: Map<String, Any?>): Reply {
        val errors = required(body, "poi_id", "latitude", "longitude", "accuracy")
        val poiId = body["poi_id"]?.toString()?.toIntOrNull()
        if (errors.isEmpty() && pois.none { it["id"] == poiId }) errors["poi_id"] = listOf("The selected poi id is invalid.")
        if (errors.isNotEmpty()) return invalid(errors)
        val visit: Row = mutableMapOf(
            "id" to nextId(visits), "user_id" to caller["id"], "poi_id" to poiId,
            "latitude" to body["latitude"], "longitude" to body["longitude"], "accuracy" to body["accuracy"],
            "created_at" to utc.format(Date())
        )
        visits.add(visit)
        return Reply(200, visit)
    }

    /** What poi/report gives for [user]: the visits between the bounds, and the month's counts. */
    private fun report(user: Row, start: Long, end: Long): Map<String, Any?> {
        val mine = visits.filter { it["user_id"] == user["id"] }
        val today = mine.filter { at(it) in start until end }
        val monthCount = mine.count { thisMonth(it) }
        val target = pois.sumOf { it["target"] as Int }
        return mapOf(
            "visits" to today.map { v -> mapOf("poi" to pois.find { it["id"] == v["poi_id"] }, "visit" to v) },
            "poi_visited_of_current_day" to today.size,
            "poi_visited_of_current_month" to monthCount,
            "assign_target_visits_per_month" to target,
            "kpi" to if (target == 0) 0.0 else monthCount * 100.0 / target
        )
    }

    private fun at(visit: Row): Long = utc.parse(visit["created_at"] as String).time

    private fun thisMonth(visit: Row): Boolean = (visit["created_at"] as String).startsWith(month.format(Date()))

    private fun nextId(rows: List<Row>): Int = (rows.maxOfOrNull { it["id"] as Int } ?: 0) + 1

    /** Great-circle distance in metres from the point to the POI. */
    private fun metres(latitude: Double, longitude: Double, poi: Row): Double {
        val (lat1, lon1) = Math.toRadians(latitude) to Math.toRadians(longitude)
        val lat2 = Math.toRadians(poi["latitude"].toString().toDouble())
        val lon2 = Math.toRadians(poi["longitude"].toString().toDouble())
        val h = sin((lat2 - lat1) / 2).pow(2) + cos(lat1) * cos(lat2) * sin((lon2 - lon1) / 2).pow(2)
        return 2 * 6371000.0 * asin(sqrt(h))
    }
}

/** Starts the stand-in alone: the first argument is the port (8080 when absent). */
fun main(args: Array<String>) {
    val backend = Backend(args.firstOrNull()?.toInt() ?: 8080).start()
    println("Backend stand-in on http://127.0.0.1:${backend.port}/api/")
}
