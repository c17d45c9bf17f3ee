/*
 * Runs a local HTTP CONNECT tunnel on the loopback interface. start binds once under a mutex,
 * preferring port 18888 and falling back to a system-chosen port. It then launches an accept loop
 * that hands each socket to ClientHandler, which calls back into handleClient. handleClient reads
 * the request head and answers 501 to anything other than CONNECT. Otherwise it dials the target
 * and runs an OutboundRelay and an InboundRelay between the two sockets until both finish. stop
 * closes the server socket, which ends the accept loop, and resets the port.
 */
package app.bind

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.BindException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 代理服务器，监听在本地端口（优先 18888，被占用时使用随机可用端口），处理 CONNECT 请求
 */
object ProxyServer {
    private var serverSocket: ServerSocket? = null
    private var serverJob: Job? = null
    /**
     * SupervisorJob keeps one failing child from cancelling the accept loop or other clients. The
     * IO dispatcher suits accept and socket reads, which block threads.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mutex = Mutex()
    
    /**
     * Holds the bound port after start, and repeated start calls return it unchanged. stop resets
     * it to 18888.
     */
    private var port: Int = 18888
    /**
     * 处理一个客户端连接：解析 CONNECT 请求，建立隧道
     * @param clientSocket 与浏览器的 TCP 连接
     */
    suspend fun handleClient(clientSocket: Socket) {
        // use closes the client socket on every exit path, including the early returns below.
        clientSocket.use { socket ->
            val reader = BufferedReader(InputStreamReader(socket.getInputStream()))
            // 读取第一行，如 "CONNECT host:port HTTP/1.1"
            val firstLine = reader.readLine() ?: return
            // 读取并忽略剩余的头部
            var line: String
            do {
                // If the stream ends before the blank line that closes the headers, the connection
                // is dropped without a reply.
                line = reader.readLine() ?: return
            } while (line.isNotEmpty())

            if (!firstLine.startsWith("CONNECT ")) {
                // 非 CONNECT 请求，返回错误
                socket.getOutputStream().use { os ->
                    val response = "HTTP/1.1 501 Not Implemented\r\nConnection: close\r\n\r\n"
                    os.write(response.toByteArray())
                    os.flush()
                }
                return
            }

            // A first line of CONNECT h:8443 HTTP/1.1 yields h:8443.
            val hostPort = firstLine.removePrefix("CONNECT ").substringBefore(' ').trim()
            if (hostPort.isBlank()) return
            val host = hostPort.substringBefore(':')
            // This local value shadows the server's port field. A missing colon or a non-numeric
            // suffix falls back to 443, so both h and h:x give 443.
            val port = hostPort.substringAfter(':', "443").toIntOrNull() ?: 443

            // connect waits at most 10000 ms. On failure it throws out of handleClient, the
            // sockets are closed, and the client receives no reply.
            Socket().use { upstream ->
                upstream.connect(InetSocketAddress(host, port), 10000)
                // 向浏览器返回连接成功响应
                val successResponse = "HTTP/1.1 200 Connection Established\r\n\r\n"
                socket.getOutputStream().apply {
                    write(successResponse.toByteArray())
                    flush()
                }

                // 启动双向中继
                val relay1 = scope.launch {
                    OutboundRelay(socket, upstream).run()
                }
                val relay2 = scope.launch {
                    InboundRelay(upstream, socket).run()
                }
                // 等待两个中继完成（通常会在一侧关闭时结束）
                runCatching { joinAll(relay1, relay2) }
            }
        }
    }
    /**
     * A second call while the server is running returns the current port without binding again.
     */
    suspend fun start(): Int = mutex.withLock {
        if (serverSocket != null) return@withLock port
        val socket = ServerSocket().apply {
            // reuseAddress is set before bind, which is when it takes effect.
            reuseAddress = true
        }
        val loopback = InetAddress.getByName("127.0.0.1")
        val preferredPort = 18888
        try {
            socket.bind(InetSocketAddress(loopback, preferredPort))
        } catch (e: BindException) {
            // Port 0 lets the operating system pick any free port, and localPort below reads the
            // one it chose.
            socket.bind(InetSocketAddress(loopback, 0))
        }
        serverSocket = socket
        port = socket.localPort
        serverJob = scope.launch {
            AcceptLoop(socket)
        }
        port
    }

    /**
     * Accepts until the server socket is closed. Each client runs in this object's scope, not in
     * the accept job, so cancelling that job leaves open tunnels alone; a failed tunnel ends only
     * its own client.
     */
    private fun AcceptLoop(socket: ServerSocket) {
        while (!socket.isClosed) {
            val client = try {
                socket.accept()
            } catch (e: IOException) {
                // accept throws once stop closes the socket, and that is how the loop exits.
                break
            }
            scope.launch { runCatching { ClientHandler(client) } }
        }
    }

    /**
     * 停止代理服务器
     */
    suspend fun stop() {
        mutex.withLock {
            // Closing the socket makes the blocked accept throw and ends the loop. Cancelling the
            // job alone would not interrupt a blocking accept.
            serverSocket?.close()
            serverSocket = null
            port = 18888
        }
        // Waits for the accept loop to end. Client tunnels run in the scope rather than in this
        // job, so they keep running.
        serverJob?.cancelAndJoin()
        serverJob = null
    }

}
