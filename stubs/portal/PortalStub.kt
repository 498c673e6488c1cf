// Stand-in for the self-hosted portal server this app is the client of (it cannot be had here): a
// small HTTP server on loopback (the JDK's com.sun.net.httpserver) answering every endpoint the
// app calls from the in-memory PortalStore. A password makes it a protected server. Images are
// plain placeholders. Tests and the start harness run it in-process. See README, "Stand-ins".
package stub.portal

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import net.torretia.mtgportal.core.network.dto.UiConfigDto
import net.torretia.mtgportal.core.network.dto.WishlistDto
import stub.portal.PortalStore.Companion.JSON

class PortalStub(
    /** Null: an open server; else the password of a protected one. */
    @Volatile var password: String? = null,
    val store: PortalStore = PortalStore(),
    /** 0: any free port. */
    port: Int = 0,
) : AutoCloseable {
    val admin = AdminState()

    /** The version code of the release offered under /download; null offers none. */
    @Volatile var releaseVersionCode: Int? = null

    /** How many of the next answers are lost after their work is done, as by a dropped connection (the app sees a 503). */
    @Volatile var loseReplies = 0

    /** Every request path with its query, in arrival order (what the app asked for). */
    val requested = java.util.concurrent.ConcurrentLinkedQueue<String>()

    class Call(val exchange: HttpExchange, val params: List<String>, val query: Map<String, String>, val body: String) {
        fun header(name: String): String? = exchange.requestHeaders.getFirst(name)
    }

    class Reply(val status: Int, val body: ByteArray = ByteArray(0), val type: String = "application/json",
                val headers: Map<String, String> = emptyMap())

    private class Route(val method: String, val pattern: Regex, val open: Boolean, val handle: (Call) -> Reply)

    private val routes = ArrayList<Route>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The address to give the app, e.g. http://127.0.0.1:41234. */
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        // Readable without the password ("open" routes); every other one needs it on a protected server.
        route("GET", "/api/health", open = true) { Reply(204) }
        route("GET", "/api/auth-check", open = true) {
            Reply(if (password == null || it.header(PASSWORD_HEADER) == password) 204 else 403)
        }
        route("GET", "/api/config", open = true) { json(UiConfigDto.serializer(), store.config) }
        route("GET", "/api/sets", open = true) {
            json(MapSerializer(String.serializer(), net.torretia.mtgportal.core.network.dto.SetDto.serializer()), store.setDtos())
        }
        route("GET", "/api/wishlist", open = true) { json(WishlistDto.serializer(), store.wishlistDto()) }
        route("GET", "/download/magic-portal.json", open = true) {
            val code = releaseVersionCode ?: return@route Reply(404)
            Reply(200, """{"versionCode":$code,"versionName":"0.1.$code"}""".toByteArray())
        }
        route("GET", "/img/sets/{file}", open = true) {
            Reply(200, """<svg xmlns="http://www.w3.org/2000/svg" viewBox="0 0 32 32"><circle cx="16" cy="16" r="14" fill="#000"/></svg>""".toByteArray(), "image/svg+xml")
        }
        route("GET", "/img/symbols/{file}", open = true) {
            Reply(200, """<svg xmlns="http://www.w3.org/2000/svg" viewBox="0 0 32 32"><circle cx="16" cy="16" r="15" fill="#ccc"/></svg>""".toByteArray(), "image/svg+xml")
        }
        route("GET", "/img/cards/{size}/{face}/{a}/{b}/{file}", open = true) { call ->
            val card = store.cards.firstOrNull { it.id == call.params[4].removeSuffix(".jpg") && it.image } ?: return@route Reply(404)
            Reply(200, jpeg(cardPicture(store, card)), "image/jpeg")
        }

        adminRoutes()
        collectionRoutes()
        statsRoutes()

        server.createContext("/") { ex -> serve(ex) }
        // One thread: the store needs no locking.
        server.executor = Executors.newSingleThreadExecutor { Thread(it, "portal-stub").apply { isDaemon = true } }
        server.start()
    }

    fun route(method: String, path: String, open: Boolean = false, handle: (Call) -> Reply) {
        routes += Route(method, Regex(path.replace(Regex("\\{\\w+}"), "([^/]+)")), open, handle)
    }

    fun <T> json(serializer: KSerializer<T>, value: T, status: Int = 200) =
        Reply(status, JSON.encodeToString(serializer, value).toByteArray())

    fun error(status: Int, code: String) = Reply(status, """{"error":"$code"}""".toByteArray())

    private fun serve(ex: HttpExchange) {
        var reply = try {
            val path = ex.requestURI.rawPath
            requested += ex.requestURI.toString()
            val route = routes.firstOrNull { it.method == ex.requestMethod && it.pattern.matches(path) }
            when {
                route == null -> error(404, "not_found")
                !route.open && password != null && ex.requestHeaders.getFirst(PASSWORD_HEADER) != password -> error(403, "forbidden")
                else -> {
                    val params = route.pattern.matchEntire(path)!!.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }
                    val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
                    }
                    route.handle(Call(ex, params, query, ex.requestBody.readBytes().toString(Charsets.UTF_8)))
                }
            }
        } catch (e: Exception) {
            error(400, (e.message ?: e.javaClass.simpleName).replace("\"", "'"))
        }
        if (loseReplies > 0 && ex.requestURI.path.startsWith("/api/")) {
            loseReplies--
            reply = error(503, "unavailable")
        }
        reply.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        if (reply.body.isEmpty()) {
            ex.sendResponseHeaders(reply.status, -1)
        } else {
            ex.responseHeaders.add("Content-Type", reply.type)
            ex.sendResponseHeaders(reply.status, reply.body.size.toLong())
            ex.responseBody.write(reply.body)
        }
        ex.close()
    }

    override fun close() = server.stop(0)

    companion object {
        const val PASSWORD_HEADER = "X-Upload-Password"
    }
}
