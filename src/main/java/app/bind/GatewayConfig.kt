package app.bind

import kotlinx.serialization.Serializable

/**
 * Host and port are both required on input; the one-argument constructor is only for code.
 */
@Serializable
data class GatewayConfig(
  val host: String,
  val port: Int,
) {
  // Loopback gateway on the given port.
  constructor(port: Int) : this("127.0.0.1", port)
}
