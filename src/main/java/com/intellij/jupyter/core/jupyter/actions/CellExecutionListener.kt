/*
 * Defines two callbacks for the start and end of a cell's execution. Both default to doing
 * nothing, so an implementation overrides only the one it needs.
 */
package com.intellij.jupyter.core.jupyter.actions

import com.intellij.jupyter.core.jupyter.connections.execution.JupyterExecutionStatus
import com.intellij.jupyter.core.jupyter.nbformat.JupyterEventListener
import com.intellij.notebooks.visualization.NotebookIntervalPointer
import java.time.ZonedDateTime

/**
 * Told when a cell of a notebook starts and stops executing.
 */
interface CellExecutionListener : JupyterEventListener {
  fun executionStarted(cellPointer: NotebookIntervalPointer, startTime: ZonedDateTime) {}

  /**
   * Receives the outcome (OK, ERROR or ABORTED) together with the time the cell stopped.
   */
  fun executionStopped(cellPointer: NotebookIntervalPointer, jupyterStatus: JupyterExecutionStatus, endTime: ZonedDateTime) {}
}
