package com.intellij.jupyter.core.jupyter.connections.execution.message

/** The kernel socket a message travels on; [value] is its name on the wire. */
enum class JupyterMessageChannel(val value: String) {
  SHELL("shell"),
  IOPUB("iopub"),
  STDIN("stdin"),
  CONTROL("control");

  companion object {
    /**
     * Null or an unknown name gives null, unlike JupyterMessageType.fromValue, which falls back to
     * UNKNOWN.
     */
    fun fromValue(value: String?): JupyterMessageChannel? = entries.firstOrNull { it.value == value }
  }
}
