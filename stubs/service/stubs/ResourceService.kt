package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.Executors

/**
 * Stand-in for the resource service, which can't be had here. On port 80 of this machine it
 * answers the four POSTs of app.network.Services (ResourceService/GetPaste, GetSlice, GetBubble,
 * GetTemplate) from the lists in data/, one page of page_param.page_size items at page_param.page_count
 * (from 1), and serves the files that the items' file_url name from files/, whatever the host.
 * The host names the app uses resolve here through stubs/hosts.
 */
object ResourceService {
    private val root = File(System.getProperty("stubs.service", "stubs/service"))
    private val lists = mapOf(
        "GetPaste" to "pastes.json", "GetSlice" to "slices.json",
        "GetBubble" to "bubbles.json", "GetTemplate" to "templates.json"
    )
    private var server: HttpServer? = null

    @Synchronized
    fun start() {
        if (server != null) return
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0).apply {
            createContext("/") { exchange -> exchange.use { answer(it) } }
            executor = Executors.newFixedThreadPool(4)
            start()
        }
    }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        val service = path.removePrefix("ResourceService/")
        val list = lists[service]
        if (exchange.requestMethod == "POST" && list != null) {
            val query = JsonParser.parseString(String(exchange.requestBody.readBytes())).asJsonObject
            send(exchange, 200, "application/json", page(list, query).toString().toByteArray())
            return
        }
        val files = File(root, "files").canonicalFile
        val file = File(files, path).canonicalFile
        if (exchange.requestMethod == "GET" && file.isFile && file.path.startsWith(files.path)) {
            val type = if (file.name.endsWith(".svg")) "image/svg+xml" else "image/png"
            send(exchange, 200, type, file.readBytes())
        } else {
            send(exchange, 404, "text/plain", "not found".toByteArray())
        }
    }

    private fun page(list: String, query: JsonObject): JsonObject {
        val items = JsonParser.parseString(File(root, "data/$list").readText()).asJsonArray
        val param = query.getAsJsonObject("page_param")
        val size = param?.get("page_size")?.asInt ?: 10
        val count = param?.get("page_count")?.asInt ?: 1
        val from = ((count - 1) * size).coerceIn(0, items.size())
        val data = JsonArray()
        for (i in from until minOf(from + size, items.size())) data.add(items[i])
        val head = JsonObject()
        head.addProperty("code", 200)
        head.addProperty("msg", "ok")
        val response = JsonObject()
        response.add("base_rsp", head)
        response.add("data", data)
        return response
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }
}
