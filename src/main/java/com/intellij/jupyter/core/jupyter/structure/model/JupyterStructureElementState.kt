/*
 * Lists the execution states a structure-view element can show, with one-state checks;
 * isRunningOrQueued is true for exactly RUNNING and QUEUED.
 */
package com.intellij.jupyter.core.jupyter.structure.model

enum class JupyterStructureElementState {
  NOT_RUNNING,
  RUNNING,
  QUEUED,
  ERROR,
  COMPLETED,
  CANCELLED;

  val isRunning: Boolean get() = this == RUNNING
  val isQueued: Boolean get() = this == QUEUED
  val isError: Boolean get() = this == ERROR
  val isCompleted: Boolean get() = this == COMPLETED
  val isCancelled: Boolean get() = this == CANCELLED
  val isRunningOrQueued: Boolean get() = isRunning || isQueued
}
