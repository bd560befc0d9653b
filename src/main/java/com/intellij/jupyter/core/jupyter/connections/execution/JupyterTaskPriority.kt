package com.intellij.jupyter.core.jupyter.connections.execution

/** Queued tasks run in this order: HIGH first; equal priorities keep their submission order. */
enum class JupyterTaskPriority {
  HIGH, NORMAL, LOW
}
