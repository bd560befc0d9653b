/*
 * Holds a shared logger and a helper that turns a monotonic deadline into a timeout in
 * milliseconds.
 */
package com.intellij.jupyter.core.jupyter.connections.managed

import com.intellij.openapi.diagnostic.Logger
import kotlin.time.TimeSource

internal val LOG: Logger = Logger.getInstance("com.intellij.jupyter.core.jupyter.connections.managed")

/** Milliseconds left until [deadline]; null once it has passed. */
internal fun timeRemainsMillis(deadline: TimeSource.Monotonic.ValueTimeMark): Int? {
  // Before the deadline, elapsedNow is negative, so negating it gives the time left. For a
  // deadline 300 ms ahead, elapsedNow is -300 ms and this gives 300.
  val remaining = -deadline.elapsedNow().inWholeMilliseconds
  // At exactly the deadline this returns 0, not null; very long waits are capped at Int.MAX_VALUE.
  return if (remaining < 0) null else remaining.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
}
