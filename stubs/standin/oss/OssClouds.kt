// Replacement for the cloud-storage SDK behind App.ossClouds (not served). upLoading keeps the
// bytes under their key in the folder named by the system property qrcode.oss.dir (default
// <java.io.tmpdir>/qrcode-oss), and answers false when they can't be stored there.
// obtainTemporary gives an http link on this machine, at qrcode.oss.host (default 127.0.0.1) and
// qrcode.oss.port (default 0: any free port), that serves those bytes until the given seconds
// have passed and answers 403 after that.
package standin.oss

import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import kotlin.concurrent.thread

class OssClouds {
    private val dir = File(
        System.getProperty("qrcode.oss.dir", System.getProperty("java.io.tmpdir") + "/qrcode-oss")
    )
    private val host = System.getProperty("qrcode.oss.host", "127.0.0.1")
    private val links = ConcurrentHashMap<String, Pair<File, Long>>()
    private var server: ServerSocket? = null

    fun upLoading(key: String, bytes: ByteArray): Boolean = runCatching {
        val file = File(dir, key)
        file.parentFile?.mkdirs()
        file.writeBytes(bytes)
    }.isSuccess

    fun obtainTemporary(key: String, seconds: Int): String {
        val token = UUID.randomUUID().toString()
        links[token] = File(dir, key) to System.currentTimeMillis() + seconds * 1000L
        return "http://$host:${serve().localPort}/$token"
    }

    @Synchronized
    private fun serve(): ServerSocket = server ?: ServerSocket(
        Integer.getInteger("qrcode.oss.port", 0), 50, InetAddress.getByName(host)
    ).also { socket ->
        server = socket
        thread(isDaemon = true) {
            while (true) {
                val client = socket.accept()
                thread(isDaemon = true) { answer(client) }
            }
        }
    }

    private fun answer(client: Socket) = client.use {
        val reader = it.getInputStream().bufferedReader()
        val token = reader.readLine()?.split(" ")?.getOrNull(1)?.trimStart('/')
        while (!reader.readLine().isNullOrEmpty()) Unit
        val link = links[token]
        val out = it.getOutputStream()
        if (link == null || System.currentTimeMillis() >= link.second || !link.first.isFile) {
            out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
        } else {
            val bytes = link.first.readBytes()
            out.write("HTTP/1.1 200 OK\r\nContent-Length: ${bytes.size}\r\nConnection: close\r\n\r\n".toByteArray())
            out.write(bytes)
        }
        out.flush()
    }
}
