// Stand-in for the release host the region data comes from (its releases API and download links),
// on 127.0.0.1 with an ephemeral port. A release is a folder under [root] named by its tag: a
// lookup of the release answers its `published_at`, the time the folder was last written, and a
// download serves the file from that folder, once [gate] (if set) is open. Anything else is 404.
package au.net.solraro.aeryx.routing

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.Instant

class RegionDataServer(private val root: File) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}"
    /** While set and closed, downloads wait: a test can see one in progress. */
    var gate: java.util.concurrent.CountDownLatch? = null
    /** While set, a download announces its whole length but sends only this many bytes, then the link drops. */
    var cutAfter: Int? = null

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val release = Regex(".*/releases/tags/([^/]+)").matchEntire(path)?.let { File(root, it.groupValues[1]) }
            val file = Regex(".*/releases/download/([^/]+)/([^/]+)").matchEntire(path)
                ?.let { File(File(root, it.groupValues[1]), it.groupValues[2]) }
            val body = when {
                release != null && release.isDirectory -> {
                    val published = Instant.ofEpochSecond(release.lastModified() / 1000)
                    """{"tag_name":"${release.name}","published_at":"$published"}""".toByteArray()
                }
                file != null && file.isFile -> file.also { gate?.await() }.readBytes()
                else -> null
            }
            exchange.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it, 0, if (file != null) cutAfter ?: it.size else it.size) }
            exchange.close()
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
