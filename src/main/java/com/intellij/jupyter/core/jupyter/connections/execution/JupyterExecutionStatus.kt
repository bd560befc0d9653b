package com.intellij.jupyter.core.jupyter.connections.execution

import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage

/** The status of an execute_reply. */
enum class JupyterExecutionStatus {
  /**
   * Any other status string, or a missing one, maps to null rather than to one of these.
   */
  OK, ERROR, ABORTED
}

/** The reply's status, or null when it carries none that is known. */
fun JupyterMessage.getSafeExecutionStatus(): JupyterExecutionStatus? = when (messageContent["status"]?.asText()) {
  "ok" -> JupyterExecutionStatus.OK
  "error" -> JupyterExecutionStatus.ERROR
  "aborted" -> JupyterExecutionStatus.ABORTED
  else -> null
}

/** The execution_count of an execute_reply or execute_result; null when absent. */
val JupyterMessage.executionCount: Int?
  get() = messageContent["execution_count"]?.takeIf { it.isInt }?.asInt()
