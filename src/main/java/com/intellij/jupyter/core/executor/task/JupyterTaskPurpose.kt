package com.intellij.jupyter.core.executor.task

/** Interrupting a notebook cancels queued CELL_EXECUTION tasks and keeps SERVICE ones. */
enum class JupyterTaskPurpose {
  /**
   * Tasks built with Options.silentExecution are SERVICE.
   */
  CELL_EXECUTION, SERVICE
}
