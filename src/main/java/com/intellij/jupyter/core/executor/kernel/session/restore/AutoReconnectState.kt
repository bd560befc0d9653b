package com.intellij.jupyter.core.executor.kernel.session.restore

/**
 * Per-file choice about reconnecting a remote kernel session; only ENABLED triggers an automatic
 * restore.
 */
internal enum class AutoReconnectState {
  ENABLED,

  DISABLED,

  /** No choice has been made yet. */
  NOT_CONFIGURED
}
