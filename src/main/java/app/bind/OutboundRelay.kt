/*
 * Copies bytes from one socket to another on whatever thread runs it, then half-closes the target.
 */
package app.bind

import java.net.Socket

class OutboundRelay(
    private val source: Socket,
    private val target: Socket,
) : Runnable {
    override fun run() {
        val input = source.getInputStream()
        val output = target.getOutputStream()
        // copyTo returns only at the source's end of stream, so the half-close then passes that
        // end onward.
        input.copyTo(output)
        try {
            target.shutdownOutput()
        } catch (e: Throwable) {
            // Half-close is best effort.
        }
    }
}
