/*
 * Models a server check as idle, running, or finished with a millisecond value, an HTTP status
 * code or a network error message.
 */
package net.torretia.mtgportal.feature.settings

/** States and results of a server check. */
public sealed interface ServerCheck {
  public data object Idle : ServerCheck

  public data object Running : ServerCheck

  public data class Ok(
    val millis: Long,
  ) : ServerCheck

  public data class HttpError(
    val code: Int,
  ) : ServerCheck

  public data class NetworkError(
    val message: String,
  ) : ServerCheck
}
