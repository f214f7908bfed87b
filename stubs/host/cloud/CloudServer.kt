package cloud

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the Aeryx Cloud server, answering the requests CloudSyncService makes: it keeps
 * messages, last-known positions, trail crumbs and distress signals in memory, per PAN and group,
 * and hands them back filtered. On 127.0.0.1, port 0; [refusing] makes it answer 403 to everything.
 */
class CloudServer {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val endpoint = "http://127.0.0.1:${server.address.port}"
    @Volatile var refusing = false
    @Volatile var requests = 0

    private val messages = mutableListOf<JSONObject>()
    private val positions = mutableListOf<JSONObject>()
    private val signals = mutableListOf<JSONObject>()

    init {
        server.createContext("/") { exchange -> synchronized(this) { answer(exchange) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        requests++
        val q = (exchange.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val body = if (exchange.requestMethod == "POST") JSONObject(exchange.requestBody.readBytes().decodeToString()) else null
        val pan = (body?.getInt("pan") ?: q["pan"]?.toInt())
        val groups = q["groups"]?.split(",")?.map { it.toLong() }.orEmpty()
        fun JSONObject.onPan() = getInt("pan") == pan
        val now = System.currentTimeMillis()
        val (code, out) = when {
            refusing -> 403 to null
            body != null -> when (exchange.requestURI.path) {
                "/messages" -> 200 to body.put("id", messages.size + 1L).also { messages += it }
                // The latest position of each device is its last-known; all of them, its owner's trail.
                "/positions" -> 200 to body.also { positions += it }
                "/distress" -> 200 to body.put("id", UUID.randomUUID().toString()).put("status", "active")
                    .put("createdAt", now).put("updatedAt", now).also { signals += it }
                // Only the signal's sender can cancel it.
                "/distress/cancel" -> signals.firstOrNull {
                    it.onPan() && it.getString("id") == body.getString("id") && it.getLong("device") == body.getLong("device")
                }?.let { 200 to it.put("status", "cancelled").put("updatedAt", now) } ?: (404 to null)
                else -> 404 to null
            }
            else -> when (exchange.requestURI.path) {
                "/messages" -> 200 to messages.filter {
                    it.onPan() && it.getLong("id") > q.getValue("after").toLong() && it.getLong("group") in groups &&
                        it.getLong("sender") != q.getValue("device").toLong() && it.getLong("to") in listOf(0L, q.getValue("device").toLong())
                }
                "/positions" -> 200 to positions.filter { it.onPan() && it.getLong("group") in groups }
                    .associateBy { it.getLong("device") }.values.toList()
                "/trail" -> 200 to positions.filter {
                    it.onPan() && it.getLong("owner") == q.getValue("device").toLong() &&
                        it.getLong("ts") in q.getValue("from").toLong()..q.getValue("to").toLong()
                }
                "/distress" -> 200 to signals.filter { it.onPan() }
                else -> 404 to null
            }
        }
        val bytes = (if (out is List<*>) JSONArray(out) else out ?: "").toString().toByteArray()
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
