package com.intellij.jupyter.core.jupyter.connections.execution.message

/** The execution_state a kernel reports in its status messages. */
enum class JupyterKernelState {
  STARTING, BUSY, IDLE, ERROR;

  /**
   * Only BUSY counts; STARTING and ERROR are not busy.
   */
  val isBusy: Boolean get() = this == BUSY

  companion object {
    /** "restarting" counts as starting, "dead" and unknown states as an error. */
    fun fromValue(value: String?): JupyterKernelState = when (value) {
      "starting", "restarting" -> STARTING
      "busy" -> BUSY
      "idle" -> IDLE
      else -> ERROR
    }
  }
}
