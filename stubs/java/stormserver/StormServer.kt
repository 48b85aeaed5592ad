// A stand-in for the storm-data server (which can't be had here): it serves the files of one
// folder over HTTP on 127.0.0.1, ignoring query strings, with 404 for anything missing.
package stormserver

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class StormServer private constructor(private val server: HttpServer) {
    /** e.g. "http://127.0.0.1:8765", for the system property cane.server. */
    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}"

    fun stop() {
        server.stop(0)
    }

    companion object {
        /** Serves root on port, or on any free port when port is 0. */
        @JvmStatic
        fun start(root: File, port: Int = 0): StormServer {
            val rootDir = root.canonicalFile
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            server.createContext("/") { exchange ->
                val file = File(rootDir, exchange.requestURI.path.trimStart('/')).canonicalFile
                if (file.isFile && file.path.startsWith(rootDir.path + File.separator)) {
                    val body = file.readBytes()
                    exchange.responseHeaders.add("Content-Type", "text/plain; charset=utf-8")
                    exchange.sendResponseHeaders(200, body.size.toLong())
                    exchange.responseBody.use { it.write(body) }
                } else {
                    exchange.sendResponseHeaders(404, -1)
                    exchange.close()
                }
            }
            server.start()
            return StormServer(server)
        }
    }
}

/** Arguments: the folder to serve (default stubs/data) and the port (default 8765; 0 = any free). */
fun main(args: Array<String>) {
    val server = StormServer.start(File(args.getOrElse(0) { "stubs/data" }), args.getOrElse(1) { "8765" }.toInt())
    println("Storm-data stand-in serving at ${server.baseUrl} (run with -Dcane.server=${server.baseUrl})")
}
