package stubserver

import com.cyriren.utilities.Events
import com.google.gson.JsonParser
import io.socket.engineio.server.EngineIoServer
import io.socket.engineio.server.JettyWebSocketHandler
import io.socket.socketio.server.SocketIoServer
import io.socket.socketio.server.SocketIoSocket
import org.eclipse.jetty.server.Server
import org.eclipse.jetty.server.ServerConnector
import org.eclipse.jetty.servlet.ServletContextHandler
import org.eclipse.jetty.servlet.ServletHolder
import org.eclipse.jetty.websocket.server.NativeWebSocketServletContainerInitializer
import org.eclipse.jetty.websocket.server.WebSocketUpgradeFilter
import org.json.JSONObject
import java.net.InetSocketAddress
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import javax.servlet.MultipartConfigElement
import javax.servlet.http.HttpServlet
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse

/**
 * Stands in for the app's backend, which cannot be had: its REST calls (driver/...), its socket.io
 * events (Socket.IO v4 on the same port) and the Google Directions, Roads and Static Maps web services
 * (a map image as one plain tile) the app calls over HTTP, plus calls for the customer's and the
 * admin's side (customer/..., admin/...), so that a run or a test can place orders and approve drivers.
 * State is held in memory (Backend); the seed data is in Seed.
 *
 * On its own: `mvn -B test-compile exec:java [-Dserver.port=8080]` (or the port as the first
 * argument); in a test: `StubServer.start()` on a free port, then [lastOtp] and [stop].
 * It listens on 127.0.0.1 only.
 */
object StubServer {

    private var jetty: Server? = null
    private var ticker: ScheduledExecutorService? = null
    private var backend: Backend? = null
    private var engine: EngineIoServer? = null

    /** The OTP of the last sendOtp, as the SMS carries it. */
    val lastOtp: String? get() = backend?.lastOtp

    /** While set, the driver's calls get a gateway's error page (502, HTML), as when the backend behind it is down. */
    @Volatile
    var gatewayDown = false

    @JvmStatic
    fun main(args: Array<String>) {
        val port = args.firstOrNull()?.toIntOrNull() ?: System.getProperty("server.port")?.toIntOrNull() ?: 8080
        println("[server] listening at ${start(port)}")
        jetty?.join()
    }

    /** Starts the server on [port] (0: a free one) and returns its address, ending in "/". */
    @Synchronized
    fun start(port: Int = 0): String {
        stop()
        val b = Backend()
        val engineIo = EngineIoServer()
        SocketIoServer(engineIo).namespace("/").on("connection") { args ->
            val socket = args[0] as SocketIoSocket
            if (!b.connect(socket)) socket.disconnect(true)
            socket.on("disconnect") { b.disconnect(socket) }
            for (event in listOf("update", Events.COMMON_EVENT)) socket.on(event) { a ->
                val ack = b.event(socket, event, a.firstOrNull())
                (a.lastOrNull() as? SocketIoSocket.ReceivedByLocalAcknowledgementCallback)?.sendAcknowledgement(JSONObject(ack))
            }
        }
        val context = ServletContextHandler(ServletContextHandler.NO_SESSIONS)
        context.contextPath = "/"
        context.addServlet(ServletHolder(object : HttpServlet() {
            override fun service(req: HttpServletRequest, resp: HttpServletResponse) = engineIo.handleRequest(req, resp)
        }).apply { isAsyncSupported = true }, "/socket.io/*")
        NativeWebSocketServletContainerInitializer.configure(context) { _, ws ->
            ws.addMapping("/socket.io/*") { _, _ -> JettyWebSocketHandler(engineIo) }
        }
        WebSocketUpgradeFilter.configure(context)
        val rest = ServletHolder(object : HttpServlet() {
            override fun service(req: HttpServletRequest, resp: HttpServletResponse) = serve(b, req, resp)
        })
        rest.registration.setMultipartConfig(MultipartConfigElement(System.getProperty("java.io.tmpdir")))
        context.addServlet(rest, "/")
        val server = Server(InetSocketAddress("127.0.0.1", port))
        server.handler = context
        server.start()
        val url = "http://127.0.0.1:${(server.connectors[0] as ServerConnector).localPort}/"
        b.baseUrl = url
        backend = b
        engine = engineIo
        jetty = server
        ticker = Executors.newSingleThreadScheduledExecutor { Thread(it, "server-ticker").apply { isDaemon = true } }
            .apply { scheduleAtFixedRate({ b.tick() }, 1, 1, TimeUnit.SECONDS) }
        return url
    }

    @Synchronized
    fun stop() {
        ticker?.shutdownNow()
        jetty?.stop()
        engine?.shutdown()
        engine = null
        ticker = null
        jetty = null
        backend = null
        gatewayDown = false
    }

    private fun serve(b: Backend, req: HttpServletRequest, resp: HttpServletResponse) {
        val path = req.requestURI.removePrefix("/")
        if (gatewayDown && path.startsWith("driver/")) {
            resp.status = 502
            resp.contentType = "text/html"
            resp.writer.write("<html><body><h1>502 Bad Gateway</h1></body></html>")
            return
        }
        if (path == "maps/api/staticmap") { // a map image stands in as one plain tile (no map is drawn)
            resp.contentType = "image/png"
            javax.imageio.ImageIO.write(java.awt.image.BufferedImage(60, 30, java.awt.image.BufferedImage.TYPE_INT_RGB)
                .apply { graphics.run { color = java.awt.Color(0xCFE3D4); fillRect(0, 0, 60, 30) } }, "png", resp.outputStream)
            return
        }
        if (path.startsWith("uploads/")) {
            val file = b.upload(path.removePrefix("uploads/")) ?: return resp.sendError(404)
            resp.contentType = file.type
            resp.outputStream.write(file.bytes)
            return
        }
        val params = HashMap<String, String>()
        val files = ArrayList<Upload>()
        val type = req.contentType ?: ""
        if (type.startsWith("multipart/")) for (part in req.parts) {
            val bytes = part.inputStream.use { it.readBytes() }
            if (part.submittedFileName != null) files += Upload(part.name, part.submittedFileName, part.contentType ?: "application/octet-stream", bytes)
            else params[part.name] = String(bytes, Charsets.UTF_8)
        } else if (type.startsWith("application/json")) {
            JsonParser.parseReader(req.reader).takeIf { it.isJsonObject }?.asJsonObject?.entrySet()?.forEach { (k, v) ->
                if (!v.isJsonNull) params[k] = if (v.isJsonPrimitive) v.asString else v.toString()
            }
        }
        req.parameterMap.forEach { (k, v) -> params.putIfAbsent(k, v.last()) }
        params.values.removeAll { it == "null" } // the app sends a missing value as "null"
        val token = req.getHeader("Authorization")?.removePrefix("Bearer")?.trim()
        val reply = try {
            b.handle(req.method, path, Req(params, files, token))
        } catch (e: RuntimeException) {
            e.printStackTrace()
            Reply(500, """{"statusCode":500,"msg":"${e.javaClass.simpleName}"}""")
        }
        resp.status = reply.status
        resp.contentType = "application/json; charset=utf-8"
        resp.writer.write(reply.json)
    }
}
