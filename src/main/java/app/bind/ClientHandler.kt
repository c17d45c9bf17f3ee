/*
 * Top-level entry point that hands one accepted client socket to ProxyServer.handleClient.
 */
package app.bind

import java.net.Socket

/**
 * 单个客户端连接处理函数（协程版本，使用内部俩中继）
 */
suspend fun ClientHandler(socket: Socket) {
    ProxyServer.handleClient(socket)
}
