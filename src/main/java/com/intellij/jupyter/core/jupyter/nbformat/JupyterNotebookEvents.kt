package com.intellij.jupyter.core.jupyter.nbformat

import com.intellij.jupyter.core.jupyter.connections.execution.JupyterExecutionStatus
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterErrorOutput
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterOutputs
import com.intellij.notebooks.visualization.NotebookIntervalPointer
import java.time.ZonedDateTime

// Changes of a notebook's cells that its listeners are told of, and readings of outputs.

/** Tells the output listeners that the outputs of the cell at [pointer] changed. */
fun JupyterNotebook.outputUpdated(pointer: NotebookIntervalPointer) {
  // The multicaster calls every registered output listener in turn.
  listeners.outputListeners.multicaster.outputUpdated(this, pointer)
}

/** Tells the output listeners that the execution count of the cell at [pointer] changed. */
fun JupyterNotebook.executionInfoUpdated(pointer: NotebookIntervalPointer) {
  listeners.outputListeners.multicaster.executionInfoUpdated(this, pointer)
}

/** Tells the output listeners that any cell's outputs may have changed. */
fun JupyterNotebook.allOutputsUpdated() {
  listeners.outputListeners.multicaster.allOutputsUpdated(this)
}

/** Records the start of a run of the cell at [pointer] and tells the execution listeners. */
fun JupyterNotebook.cellExecutionStarted(pointer: NotebookIntervalPointer, startTime: ZonedDateTime) {
  // When the pointer no longer resolves to a cell, no time is recorded, but the listeners are
  // still told.
  pointer.get()?.let { getCellOrNull(it.ordinal) }?.executionStartTime = startTime
  listeners.cellExecutionListeners.multicaster.executionStarted(pointer, startTime)
}

/** Records the end of a run of the cell at [pointer] and tells the execution listeners. */
fun JupyterNotebook.cellExecutionStopped(pointer: NotebookIntervalPointer, status: JupyterExecutionStatus, endTime: ZonedDateTime) {
  // As at the start: a vanished cell gets no end time, but the listeners hear of the stop.
  pointer.get()?.let { getCellOrNull(it.ordinal) }?.executionEndTime = endTime
  listeners.cellExecutionListeners.multicaster.executionStopped(pointer, status, endTime)
}

/**
 * Drops the outputs and execution count of the cell at [pointer] and tells the listeners; call it
 * in a write action.
 */
fun clearCellOutput(notebook: JupyterNotebook, pointer: NotebookIntervalPointer) {
  // Returns without telling the listeners when the cell no longer exists.
  val cell = pointer.get()?.let { notebook.getCellOrNull(it.ordinal) } ?: return
  cell.outputs = null
  cell.executionCount = null
  // Outputs are reported first and the execution count second, each as a separate event.
  notebook.outputUpdated(pointer)
  notebook.executionInfoUpdated(pointer)
}

/** The text of the last output that has text, errors left out; null when there is none. */
fun lastTextOutput(outputs: JupyterOutputs): String? =
  outputs.getOutputs().filter { it !is JupyterErrorOutput }.asReversed().firstNotNullOfOrNull { it.getTextForCopy() }

/** "name: value" of the first error output; null when there is none. */
fun JupyterOutputs.errorMessage(): String? =
  getOutputs().filterIsInstance<JupyterErrorOutput>().firstOrNull()?.let { "${it.ename}: ${it.evalue}" }
