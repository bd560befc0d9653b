/*
 * Holds the limits for starting, verifying and disposing of a session; the start timeout,
 * verification timeout and pre-verification delay grow linearly with the attempt number.
 */
package com.intellij.jupyter.core.executor.kernel.session

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

data class SessionVerificationTimings(
  val sessionStartMaxAttemptCount: Int = 3,
  private val sessionStartTimeout: Duration = 15.seconds,
  val sessionValidateTaskEnabled: Boolean = true,
  private val sessionVerificationTimeout: Duration = 5.seconds,
  private val beforeVerificationDelay: Duration = 1.seconds,
  val sessionDisposalTimeout: Duration = 20.seconds
) {
  init {
    // Checked at construction, so a bad pair throws IllegalArgumentException; since both timeouts
    // scale by the same factor, the order holds for every positive attempt.
    require(sessionVerificationTimeout <= sessionStartTimeout) {
      "`sessionVerificationTimeout` must be equal to or lower than `sessionStartTimeout`: " +
      "$sessionVerificationTimeout <= $sessionStartTimeout"
    }
  }

  /**
   * With the 15s default, attempt 2 allows 30s.
   */
  fun sessionStartTimeout(attempt: Int): Duration =
    sessionStartTimeout * attempt

  fun sessionVerificationTimeout(attempt: Int): Duration =
    sessionVerificationTimeout * attempt

  /**
   * The first attempt has no delay; with the 1s default, attempt 3 waits 2s.
   */
  fun beforeVerificationDelay(attempt: Int): Duration =
    beforeVerificationDelay * (attempt - 1)

  companion object {
    val DEFAULT = SessionVerificationTimings()
  }
}
