package com.intellij.jupyter.core.jupyter.connections.exceptions

/** A failure of running code on a Jupyter server that may show its own UI to the user. */
open class JupyterExecutionException(message: String?, cause: Throwable?) : Exception(message, cause) {
  /**
   * Never null, so callers can show it without a null check.
   */
  override val message: String get() = super.message ?: ""

  /**
   * Takes the cause's message; the message is null when the cause or its message is null.
   */
  constructor(cause: Throwable?) : this(cause?.message, cause)

  /** Shows the error in a way of its own; true when it did, so no generic dialog follows. */
  open suspend fun customShowErrorToUser(): Boolean = false
}
